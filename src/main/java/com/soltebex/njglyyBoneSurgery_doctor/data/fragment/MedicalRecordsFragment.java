/*
 * Shows a timeline list page that sends the case request once, the first time the page is both
 * visible and has a view. onCreateView and setUserVisibleHint each set one flag and call
 * loadIfReady. loadIfReady starts requestCaseList only when both flags are set and no reply has
 * been handled. Either reply binds the TimelineAdapter over timeLines to the ExpandableListView.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.data.adapter.TimelineAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.TimeLine;

import java.util.ArrayList;
import java.util.List;

public class MedicalRecordsFragment extends Fragment {
    public static Fragment newInstance() {
        return new MedicalRecordsFragment();
    }

    private ExpandableListView listView;
    private TimelineAdapter adapter;
    /**
     * visibleToUser tracks the visibility hint, viewCreated says listView is available, and
     * dataLoaded prevents repeat requests after a reply.
     */
    private boolean visibleToUser = false;
    private boolean viewCreated = false;
    private boolean dataLoaded = false;

    private List<TimeLine> timeLines = new ArrayList<>();

    private void initViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.tl_fragment_content);

        adapter = new TimelineAdapter(this, timeLines, "", new TimelineAdapter.OnTimeLineLongClickListener() {
            @Override
            public void onItemLongClick(int groupPosition, int position) {

            }
        });
    }

    private void loadIfReady() {
        // For example, a visible hint before the view exists sends nothing. onCreateView then sets
        // viewCreated and calls here, and the request goes out. Later hints do nothing once
        // dataLoaded is true.
        if (visibleToUser && viewCreated && !dataLoaded) {
            requestCaseList();
        }
    }

    private void requestCaseList() {
        Param param = new Param("http://api.example:18088/v2/case/show");
        param.setShowToast(false);
        HttpHelper.request(getActivity(), param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Both success and failure replies set dataLoaded. onError does not, so an error
                // is retried the next time the page becomes visible.
                dataLoaded = true;
                listView.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable throwable, boolean isNetError, boolean isServerError) {

            }

            @Override
            public void onFailure(ResponseResult response) {
                dataLoaded = true;
                listView.setAdapter(adapter);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline_content, null);
        initViews(view);
        viewCreated = true;
        // A recreated view needs its own load to bind the adapter to its new listView. initViews
        // runs first because the callbacks use listView.
        dataLoaded = false;
        loadIfReady();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visibleToUser = true;
            loadIfReady();
        } else {
            visibleToUser = false;
        }
    }
}
