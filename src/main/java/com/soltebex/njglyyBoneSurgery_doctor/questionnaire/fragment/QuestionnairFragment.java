/*
 * Shows a list of visits in one tab and opens the detail screen for answered ones. The owning
 * screen pushes data through updateList, which may run before or after onCreateView. Both paths
 * meet in the questionnaires list, which the adapter is built over, so that list is refilled in
 * place rather than replaced.
 */
package com.soltebex.njglyyBoneSurgery_doctor.questionnaire.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eeesys.fast.gofast.util.ToastUtils;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity.QuestionnaireDetailActivity;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.adapter.QuestionnaireAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Questionnaire;

import java.util.ArrayList;
import java.util.List;

/*
 * 问卷列表（未答卷 / 已答卷）
 */
public class QuestionnairFragment extends Fragment {
    private List<Questionnaire> questionnaires = new ArrayList<>();
    private QuestionnaireAdapter adapter;

    //列表可能在视图创建前到达
    public void updateList(List<Questionnaire> list) {
        questionnaires.clear();
        questionnaires.addAll(list);
        // The adapter is null before onCreateView; the rows wait in the list and show up once the
        // adapter is built there.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionnair, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_questionnair);
        adapter = new QuestionnaireAdapter(getActivity(), questionnaires);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Questionnaire questionnaire = questionnaires.get(position);
                // Only isconfirmed 3 opens the detail; any other value shows a toast saying that
                // only answered visits can be viewed.
                if (questionnaire.getIsconfirmed() == 3) {
                    Intent intent = new Intent(getActivity(), QuestionnaireDetailActivity.class);
                    // The int visit id is passed as a string under "key_2": 57 becomes "57".
                    intent.putExtra("key_2", "" + questionnaire.getVisit_id());
                    startActivity(intent);
                } else {
                    ToastUtils.show(getActivity(), "已答卷的问卷随访才能查看详情!");
                }
            }
        });
        return view;
    }
}
