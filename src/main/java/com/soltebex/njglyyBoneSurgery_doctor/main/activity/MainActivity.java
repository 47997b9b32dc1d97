/*
 * Loads the doctor's patient groups with the session token, refills the list the adapter shows in
 * place, and opens each feature screen from its own click handler. The groups come from one
 * request in loadData, and the list widget is set up in initView over the same list object the
 * request fills.
 */
package com.soltebex.njglyyBoneSurgery_doctor.main.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.google.gson.reflect.TypeToken;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.data.activity.PatientSearchActivity;
import com.soltebex.njglyyBoneSurgery_doctor.data.adapter.PatientGroupAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.PatientGroup;
import com.soltebex.njglyyBoneSurgery_doctor.question.activity.QuestionActivity;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity.QuestionnaireActivity;
import com.soltebex.njglyyBoneSurgery_doctor.user.activity.PersonalActivity;
import com.soltebex.njglyyBoneSurgery_doctor.visit.activity.VisitActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：医生的患者分组及各功能入口
 */
public class MainActivity extends BaseActivity {
    /**
     * The adapter keeps this list object, so it is cleared and refilled, never reassigned.
     */
    private List<PatientGroup> groups = new ArrayList<>();
    private PatientGroupAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initWidgets() {
        titleText.setText(R.string.app_name);
        // The left title image is hidden here, and the title text comes from the app name
        // resource.
        leftImage.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        ListView groupList = (ListView) findViewById(R.id.lv_group);
        adapter = new PatientGroupAdapter(this, groups);
        groupList.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        // No parameter but the token is sent.
        Param param = new Param("http://api.service.example:18088/v2/group/query");
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Clearing first makes a reload replace the rows instead of appending to them; a
                // failed request leaves the old rows as they were.
                groups.clear();
                groups.addAll(response.getList("groups", new TypeToken<List<PatientGroup>>() {
                }));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ResponseResult response) {
            }
        });
    }

    /**
     * Click handlers with the (View) signature that a layout's android:onClick needs; each starts
     * its screen without extras and leaves this one on the back stack.
     */
    public void search(View view) {
        startActivity(new Intent(this, PatientSearchActivity.class));
    }

    public void visit(View view) {
        startActivity(new Intent(this, VisitActivity.class));
    }

    public void questionnaire(View view) {
        startActivity(new Intent(this, QuestionnaireActivity.class));
    }

    public void question(View view) {
        startActivity(new Intent(this, QuestionActivity.class));
    }

    public void personal(View view) {
        startActivity(new Intent(this, PersonalActivity.class));
    }
}
