/*
 * Shows the doctor's follow-up visits in two tabs, each backed by a VisitsFragment page.
 * onCreateView builds the tab strip and pager through initViews. initViews must set up both page
 * fields before loadVisits runs, because the request callback writes its results straight into
 * those pages. loadVisits fetches all visits in one request and splits them between the two pages
 * by confirmation code.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.frament;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.google.gson.reflect.TypeToken;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.question.adapter.QuestionPagerAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Questionnaire;

import java.util.ArrayList;
import java.util.List;

public class MyArrangementFragment extends Fragment {

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private QuestionPagerAdapter pagerAdapter;

    /**
     * Set only in initViews. The loadVisits callback uses them to give each page its share of the
     * visits.
     */
    private VisitsFragment unconfirmedFragment, confirmedFragment;

    /**
     * Page list handed to the pager adapter. It is filled only while empty, so a second initViews
     * on the same instance reuses the same two pages.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private void initViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout_myarrangement);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpage_myarrangement);

        tabLayout.addTab(tabLayout.newTab().setText("未复诊"));
        tabLayout.addTab(tabLayout.newTab().setText("已复诊"));

        List<String> tabTitles = new ArrayList<>();

        if (fragments.isEmpty()) {
            // after a recreation the child manager holds the restored pages, and the pager shows those
            List<Fragment> pages = getChildFragmentManager().getFragments();
            // The cast assumes the child manager holds exactly the two pages, in pager order. Any
            // other count, including zero on first creation, creates fresh pages.
            unconfirmedFragment = pages.size() == 2 ? (VisitsFragment) pages.get(0) : new VisitsFragment();
            confirmedFragment = pages.size() == 2 ? (VisitsFragment) pages.get(1) : new VisitsFragment();
            fragments.add(unconfirmedFragment);
            fragments.add(confirmedFragment);
        }

        // Titles must match the order of the fragments list: index 0 is the unconfirmed page and
        // index 1 the confirmed page.
        tabTitles.add("未复诊");
        tabTitles.add("已复诊");

        pagerAdapter = new QuestionPagerAdapter(getChildFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager rebuilds the tab list from the pager adapter, replacing the tabs
        // added by hand above.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    public void loadVisits() {
        Param param = new Param("http://api.app.example:18088/v2/visit/query.jsp");
        param.addRequestParams("category", "2");
        param.setShowToast(false);
        HttpHelper.request(getActivity(), param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult result) {
                LogUtils.logError(result.getResult());

                List<Questionnaire> visitList = result.getList("visits", new TypeToken<List<Questionnaire>>(){});
                List<Questionnaire> unConfirmedList = new ArrayList<Questionnaire>();
                List<Questionnaire> confirmedList = new ArrayList<Questionnaire>();
                // Splits by confirmation code. Codes 3 or 4 go to the confirmed page, and any
                // other value, for example 0 or 1, goes to the unconfirmed page. Within each list
                // the server's order is kept.
                for (Questionnaire visit: visitList) {
                        if (visit.getIsconfirmed() == 3 || visit.getIsconfirmed() == 4) {
                            confirmedList.add(visit);
                        } else {
                            unConfirmedList.add(visit);
                        }
                }

                // setVisits copies each list into the page's own list. A page that has no view yet
                // keeps the data for its onCreateView.
                unconfirmedFragment.setVisits(unConfirmedList);
                confirmedFragment.setVisits(confirmedList);
            }

            @Override
            public void onFailure(ResponseResult result) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run before loadVisits so both page fields are set when the response
        // arrives.
        rootView = inflater.inflate(R.layout.fragment_myarrangement, null);
        initViews();
        loadVisits();
        return rootView;
    }
}
