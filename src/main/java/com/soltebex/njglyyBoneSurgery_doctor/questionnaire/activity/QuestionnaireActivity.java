/*
 * Shows the doctor's sent questionnaires in two tabs, one QuestionnairFragment per page. initView
 * builds the tabs, the two fragments and the pager. loadData fetches every visit of category 3 in
 * one request and splits them by confirmation state between the two fragments. The edit icon opens
 * SendQuestionnaireActivity for a result. When that screen returns result code 2, which it sets
 * only after a successful send, the whole list is fetched again so both tabs include the new
 * questionnaire.
 */
package com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.google.gson.reflect.TypeToken;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.question.adapter.QuestionPagerAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.fragment.QuestionnairFragment;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Questionnaire;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private QuestionPagerAdapter pagerAdapter;
    /**
     * Both fragments are the same class, and what each one shows depends only on the list loadData
     * passes to updateList. unreadFragment is page 0 and readFragment is page 1.
     */
    private QuestionnairFragment unreadFragment;
    private QuestionnairFragment readFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private Boolean needRefresh = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_questionnaire;
    }

    @Override
    public void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout_question);
        viewPager = (ViewPager) findViewById(R.id.viewpage_admin);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText("未答卷"));
        tabLayout.addTab(tabLayout.newTab().setText("已答卷"));
        // tabTitles must keep the same order as fragments, because the adapter pairs them by
        // index: title 0 goes with unreadFragment.
        List<String> tabTitles = new ArrayList<>();

        unreadFragment = new QuestionnairFragment();
        readFragment = new QuestionnairFragment();
        tabTitles.add("未答卷");
        tabTitles.add("已答卷");
        fragments = new ArrayList<>();
        fragments.add(unreadFragment);
        fragments.add(readFragment);

        pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);//给ViewPager设置适配器
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the tab text
        // actually shown comes from tabTitles, not from the tabs added above.
        tabLayout.setupWithViewPager(viewPager);//将TabLayout和ViewPager关联起来。
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

    }

    @Override
    public void loadData() {
        Param param = new Param("http://api.questionnaire.example:18088/v2/visit/query.jsp");
        param.addRequestParams("category", "3");
        param.setShowToast(false);
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                LogUtils.logError(response.getResult());
                // Entries whose isconfirmed is 3 go to the second tab, and every other value goes
                // to the first. Both lists are rebuilt on each call, so a reload replaces the
                // fragments' contents instead of appending to them.
                List<Questionnaire> list = response.getList("visits", new TypeToken<List<Questionnaire>>() {
                });
                List<Questionnaire> unlist = new ArrayList<Questionnaire>();
                List<Questionnaire> readlist = new ArrayList<Questionnaire>();
                for (Questionnaire qu : list) {
                    if (qu.getIsconfirmed() == 3) {
                        readlist.add(qu);
                    } else {
                        unlist.add(qu);
                    }
                }
                unreadFragment.updateList(unlist);
                readFragment.updateList(readlist);

            }

            @Override
            public void onFailure(ResponseResult response) {

            }
        });
    }

    @Override
    protected void initWidgets() {
        titleText.setText("问卷随访");
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.mipmap.ic_edit);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QuestionnaireActivity.this, SendQuestionnaireActivity.class);
                // Request code 1 is the value onActivityResult below matches.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Leaving the send screen with back does not produce result code 2, so only a confirmed
        // send triggers a reload.
        if (requestCode == 1 && resultCode == 2) {
            needRefresh = true;
            loadData();
        }
    }

}
