/*
 * Searches patients by keyword and opens the timeline of a chosen result. The search handler trims
 * the typed text and posts it as "keywords" to the group patient search service. On a reply it
 * refills the patients list, notifies the adapter and hides the list when nothing matched. Item
 * clicks index that same list, so a row position maps straight to the Patient sent to
 * PatientTimeLineActivity under key_1.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.viewutils.CleanableEditText;
import com.google.gson.reflect.TypeToken;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.data.adapter.PatientAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.Patient;

import java.util.ArrayList;
import java.util.List;

/*
 * 搜索患者列表
 */
public class PatientSearchActivity extends BaseActivity {
    private PatientAdapter adapter;
    /**
     * This list is cleared and refilled in place and never replaced, so the adapter created in
     * initData and the click listener keep working on one list.
     */
    private List<Patient> patients = new ArrayList<>();
    private CleanableEditText searchInput;
    private ListView resultList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_patient_search;
    }

    @Override
    public void initView() {
        adjustSoftInput = false;
        hideKeyboardOnClick = true;
        searchInput = (CleanableEditText) findViewById(R.id.et_keyword);
        resultList = (ListView) findViewById(R.id.lv_searchData);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PatientSearchActivity.this, PatientTimeLineActivity.class);
                // The position indexes patients directly. This holds because every change to the
                // list is followed by notifyDataSetChanged.
                intent.putExtra("key_1", patients.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        adapter = new PatientAdapter(this, patients);
        resultList.setAdapter(adapter);
    }

    @Override
    protected void initWidgets() {
        titleText.setText("患者查询");
    }

    public void tv_search(View view) {
        // A blank or whitespace-only keyword sends no request. For example, "  " trims to "" and
        // only sets the list visible.
        if (searchInput.getText().toString().trim().equals("")) {
            resultList.setVisibility(View.VISIBLE);
        } else {
            Param param = new Param("http://api.demo.example:18088/v2/group_patient/search");
            param.addRequestParams("keywords", searchInput.getText().toString().trim());
            HttpHelper.request(this, param, new RequestCallback() {
                @Override
                public void onSuccess(ResponseResult response) {
                    LogUtils.logError(response.getResult());
                    // Parses the "patients" array of the response into Patient objects through the
                    // Gson type token, which keeps the generic List type that a plain class
                    // literal would lose.
                    List<Patient> list = response.getList("patients", new TypeToken<List<Patient>>() {
                    });
                    // Clearing before addAll makes each search replace the earlier results instead
                    // of appending to them.
                    patients.clear();
                    patients.addAll(list);
                    adapter.notifyDataSetChanged();
                    if (patients.size() == 0) {
                        resultList.setVisibility(View.GONE);
                    } else {
                        resultList.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(ResponseResult response) {
                    LogUtils.logError(response.getResult());
                    // A failed request empties the list, so results of an earlier search are not
                    // shown as if they matched the new keyword.
                    patients.clear();
                    adapter.notifyDataSetChanged();
                    if (patients.size() == 0) {
                        resultList.setVisibility(View.GONE);
                    } else {
                        resultList.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
