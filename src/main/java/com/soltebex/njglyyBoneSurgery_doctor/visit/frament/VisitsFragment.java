/*
 * Lists one tab's visits and opens the visit detail screen when a row is tapped. The visits list
 * object is created once and never replaced, so the adapter built in onCreateView sees whatever
 * setVisits copies into it. setVisits may therefore be called before or after the view exists.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.frament;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Questionnaire;
import com.soltebex.njglyyBoneSurgery_doctor.visit.adapter.QuestionnaireAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.visit.activity.VisitDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class VisitsFragment extends Fragment {

    private ListView listView;
    private QuestionnaireAdapter adapter;
    /**
     * Shared with the adapter. Only its contents change, never the reference.
     */
    private List<Questionnaire> visits = new ArrayList<>();

    public VisitsFragment(){
    }

    /**
     * Needs listView to be set, so onCreateView calls it only after the view lookup.
     */
    public void initListView() {
        adapter = new QuestionnaireAdapter(getActivity(), visits);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VisitDetailActivity.class);
                // Passes the tapped visit's id and confirmation code. The position indexes the
                // same list the adapter displays.
                intent.putExtra("key_1", visits.get(position).getVisit_id());
                intent.putExtra("key_2", visits.get(position).getIsconfirmed());
                startActivityForResult(intent, 0);
            }
        });
    }

    public void setVisits(List<Questionnaire> visits) {
        // Copies into the existing list instead of replacing it, so the adapter keeps pointing at
        // the data shown.
        this.visits.clear();
        this.visits.addAll(visits);
        if (adapter == null) {
            // no view yet: onCreateView shows these visits
            return;
        }
        adapter.notifyDataSetChanged();

        // An empty list is hidden, and any visit makes it visible again.
        if (this.visits.size() == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionnair, container, false);

        listView = (ListView) view.findViewById(R.id.lv_questionnair);
        // Sets visibility from data that setVisits may have delivered before the view was created.
        listView.setVisibility(visits.size() == 0 ? View.GONE : View.VISIBLE);
        initListView();

        return view;
    }
}
