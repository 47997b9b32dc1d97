/*
 * Lets the doctor choose which groups a patient is in. initData reads the patient uid from extra
 * "key_1", and loadData fetches every group with its membership status into the groups list. Taps
 * flip a group's status in that list, and the done button sends the chosen group ids and closes
 * with result 3. The adapter is built over that same list object, so the list is cleared and
 * refilled in place and never replaced.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.google.gson.reflect.TypeToken;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.data.adapter.ChangeGroupAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.ChangeGroup;

import java.util.ArrayList;
import java.util.List;

/*
 * 修改患者分组
 */
public class PatientChangeGroup extends BaseActivity {
    private ListView listView;
    private List<ChangeGroup> groups = new ArrayList<>();
    private ChangeGroupAdapter adapter;
    /**
     * Read from the intent in initData and sent with both the load and the save request.
     */
    private String patientUid;

    @Override
    public int getLayoutId() {
        return R.layout.activity_patient_change_group;
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.lv_group);
        adapter = new ChangeGroupAdapter(this, groups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChangeGroup group = groups.get(position);
                // "0" becomes "1" and any other status becomes "0"; the change lives only in
                // memory until saveGroups sends it.
                group.setStatus("0".equals(group.getStatus()) ? "1" : "0");
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initData() {
        patientUid = getIntent().getStringExtra("key_1");
    }

    @Override
    public void loadData() {
        Param param = new Param("http://api.demo.example:18088/v2/group_patient/groups");
        param.addRequestParams("patient_uid", patientUid);
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Cleared before refilling so that a second load does not duplicate rows.
                groups.clear();
                groups.addAll(response.getList("groups", new TypeToken<List<ChangeGroup>>() {
                }));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ResponseResult response) {
            }
        });
    }

    @Override
    protected void initWidgets() {
        titleText.setText("修改分组");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveGroups();
            }
        });
    }

    private void saveGroups() {
        // Joins the ids of every group whose status is not "0" with commas, with no comma before
        // the first: groups A(1), B(0), C(1) give "A,C". If none is chosen, an empty string is
        // sent.
        StringBuilder ids = new StringBuilder();
        for (ChangeGroup group : groups) {
            if (!"0".equals(group.getStatus())) {
                ids.append(ids.length() == 0 ? "" : ",").append(group.getGroup_id());
            }
        }
        Param param = new Param("http://api.demo.example:18088/v2/group_patient/change");
        param.addRequestParams("patient_uid", patientUid);
        param.addRequestParams("group_ids", ids.toString());
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Closes with result code 3 only after the server accepts the change.
                setResult(3);
                finish();
            }

            @Override
            public void onFailure(ResponseResult response) {
            }
        });
    }
}
