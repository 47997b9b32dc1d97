/*
 * Shows one patient's follow-up timeline and lets the doctor add to it or delete from it. The
 * Patient arrives as a fragment argument. The first time the page is visible with a view,
 * loadTimeLines queries the timeline for that patient and the signed-in doctor, refills the shared
 * timeLines list, and binds or refreshes the TimelineAdapter. A long click on a point leads
 * through a confirm dialog to deleteTimeLinePoint. The add dialog opens other screens, and their
 * result codes trigger a reload.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.data.adapter.TimelineAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.Patient;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.TimeLine;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.TimeLinePoint;
import com.soltebex.njglyyBoneSurgery_doctor.data.view.ExitDialog;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity.SendQuestionnaireActivity;
import com.soltebex.njglyyBoneSurgery_doctor.user.session.UserSession;
import com.soltebex.njglyyBoneSurgery_doctor.visit.activity.VisitNotifyActivity;

import java.util.ArrayList;
import java.util.List;

public class FollowupFragment extends Fragment {
    /**
     * newInstance and initViews share this Bundle key. initViews reads the arguments without a
     * null check, so the fragment must be created through newInstance.
     */
    private static String patientArgKey = "patient";

    public static FollowupFragment newInstance(Patient patient) {
        FollowupFragment fragment = new FollowupFragment();
        Bundle args = new Bundle();
        args.putSerializable(patientArgKey, patient);
        fragment.setArguments(args);
        return fragment;
    }

    private ExpandableListView listView;
    private TimelineAdapter adapter;
    private String patientUid;
    private Patient patient;
    /**
     * The initial load runs only once visibleToUser and viewCreated are both true and dataLoaded
     * is false. Any success or failure reply sets dataLoaded.
     */
    private boolean visibleToUser = false;
    private boolean viewCreated = false;
    private boolean dataLoaded = false;

    private List<TimeLine> timeLines = new ArrayList<>();

    private void initViews(View view) {
        patient = (Patient) getArguments().getSerializable(patientArgKey);
        patientUid = patient.getPatient_uid();
        listView = (ExpandableListView) view.findViewById(R.id.tl_fragment_content);

        // A long click reports the group and child position of a point. confirmDelete passes them
        // unchanged to deleteTimeLinePoint, which uses them as indexes into timeLines.
        adapter = new TimelineAdapter(this, timeLines, patientUid, new TimelineAdapter.OnTimeLineLongClickListener() {
            @Override
            public void onItemLongClick(int groupPosition, int position) {
                confirmDelete(groupPosition, position);
            }
        });

    }

    private void loadIfReady() {
        // If the visible hint arrives before onCreateView, nothing is sent until onCreateView
        // calls this again. After one reply, dataLoaded keeps later hints from reloading.
        if (visibleToUser && viewCreated && !dataLoaded) {
            loadTimeLinesInitially();
        }
    }

    /**
     * loadModeFirst binds the adapter to listView on the first reply. loadModeRefresh assumes the
     * adapter is already bound and only calls notifyDataSetChanged.
     */
    protected final int loadModeFirst = 1;
    protected final int loadModeRefresh = 2;

    private void loadTimeLinesInitially() {
        loadTimeLines(loadModeFirst);
    }

    private void loadTimeLines(final int mode) {
        Param param = new Param("http://api.example:18088/v2/timeline/query");
        param.addRequestParams("patient_uid", patientUid);
        param.addRequestParams("doctor_uid", UserSession.getInstance().getUser(getActivity()).getUid());
        param.setShowToast(false);
        HttpHelper.request(getActivity(), param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Refresh replies set this flag too. onError leaves it unchanged, so an initial
                // load that errors is retried on the next visible hint.
                dataLoaded = true;
                LogUtils.logError(response.getResult());
                parseTimeLines(response);
                if (mode == loadModeFirst)
                    listView.setAdapter(adapter);
                else
                    adapter.notifyDataSetChanged();
                // Runs after the adapter has the new data, so every current group is expanded,
                // including groups added by this reply.
                refreshExpandedGroups();
            }

            @Override
            public void onError(Throwable throwable, boolean isNetError, boolean isServerError) {

            }

            @Override
            public void onFailure(ResponseResult response) {
                dataLoaded = true;
                LogUtils.logError(response.getResult());
                listView.setAdapter(adapter);
            }
        });
    }

    //弹出dialog
    private AlertDialog addDialog;

    /**
     * Each call inflates a new dialog and overwrites addDialog. The click listener is attached
     * only to this dialog's views, so addDialog is always set before a click can cancel it.
     */
    public void showAddDialog() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.addtimeline_dialog, null);
        TextView question = (TextView) dialogView.findViewById(R.id.tladd_question);
        TextView visit = (TextView) dialogView.findViewById(R.id.tladd_vist);
        TextView surgery = (TextView) dialogView.findViewById(R.id.tladd_surgery);
        AddOptionClickListener clickListener = new AddOptionClickListener();
        question.setOnClickListener(clickListener);
        visit.setOnClickListener(clickListener);
        surgery.setOnClickListener(clickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog_style);
        builder.setView(dialogView);
        addDialog = builder.show();
    }

    public class AddOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            Intent intent = null;
            // Every option closes the dialog. The questionnaire and visit options also start a
            // screen with style 2 and the patient under key_1, and the surgery option only closes
            // the dialog. Results come back to onActivityResult with request code 0.
            switch (id) {
                case R.id.tladd_question:
                    addDialog.cancel();
                    intent = new Intent(getActivity(), SendQuestionnaireActivity.class);
                    intent.putExtra("style", 2);
                    intent.putExtra("key_1", patient);
                    break;
                case R.id.tladd_vist:
                    addDialog.cancel();
                    intent = new Intent(getActivity(), VisitNotifyActivity.class);
                    intent.putExtra("style", 2);
                    intent.putExtra("key_1", patient);
                    break;
                case R.id.tladd_surgery:
                    addDialog.cancel();
                    break;
            }
            if (intent != null) {
                startActivityForResult(intent, 0);
            }
        }
    }

    public void confirmDelete(final int groupPosition, final int position) {
        //确认是否删除时间轴节点
        ExitDialog.ExitDialogBuilder builder = new ExitDialog.ExitDialogBuilder(getActivity());
        builder.setTitle(R.string.friendlytoast).setMessage("删除该时间轴节点？")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    // The dialog closes before the delete request starts. The cancel button only
                    // dismisses it and leaves the timeline unchanged.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        deleteTimeLinePoint(groupPosition, position);
                    }
                });
        builder.create().show();
    }

    public void parseTimeLines(ResponseResult response) {
        // The list is cleared and refilled in place because the adapter holds this same list
        // instance.
        timeLines.clear();
        List<TimeLine> modelArray = response.getList("time_lines", new TypeToken<List<TimeLine>>() {
        });
        timeLines.addAll(modelArray);
    }

    public void refreshExpandedGroups() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
        // Returning true consumes every group click, so tapping a group header never collapses it.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                return true;
            }
        });
    }

    public void deleteTimeLinePoint(int groupPosition, int position) {
        Param param = new Param("http://api.example:18088/v2/timeline/destroy");
        // For example, a long click on the third point of the first group gives (0, 2).
        // timeLines.get(0).getTime_line().get(2) then yields the point whose id is sent.
        TimeLinePoint point = timeLines.get(groupPosition).getTime_line().get(position);
        param.addRequestParams("id", point.getId());

        HttpHelper.request(getActivity(), param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                LogUtils.logError(response.getResult());
                // The reload's own success callback also calls refreshExpandedGroups once the new
                // data has been parsed.
                loadTimeLines(loadModeRefresh);
                ToastUtils.show(getActivity(), R.string.delete_success);
                refreshExpandedGroups();
            }

            @Override
            public void onFailure(ResponseResult response) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode. Codes 1 and 2 both reload in refresh mode.
        // Any other code, including a cancelled screen, changes nothing.
        switch (resultCode) {
            case 1:
                loadTimeLines(loadModeRefresh);
                break;
            case 2:
                loadTimeLines(loadModeRefresh);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline_content, null);
        initViews(view);
        viewCreated = true;
        // Reset so that a recreated view gets a fresh load that binds the adapter to its new
        // listView. initViews runs first because it sets listView and patientUid, which the
        // request and its callbacks use.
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
