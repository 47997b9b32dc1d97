/*
 * Lets the doctor tick patients from grouped contacts in an expandable list and returns them to
 * SendQuestionnaireActivity. loadData reuses a group list passed in under "list" when there is
 * one, keeping its checked flags and expanding the groups that hold a checked contact. Otherwise
 * it fetches the groups from the contact endpoint. The adapter also serves as the child click
 * listener. Tapping the right title button collects the checked contacts, removes duplicate
 * patient uids, and returns that list together with the whole group list under result code 2.
 */
package com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.question.adapter.VisitContactAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Contact;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.ContactGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VisitContactActivity extends BaseActivity implements View.OnClickListener {
    public  VisitContactAdapter  contactAdapter;
    private ExpandableListView   listView;
    /**
     * The adapter is given this same list object, so onClick reads whatever checked flags the list
     * holds when the button is pressed.
     */
    private List<ContactGroup>   contactGroups = new ArrayList<>();

    /**
     * 更新“完成”按钮的已选联系人个数
     */
    public void updateCompleteCount(int count) {
        // Only the label changes here. initWidgets starts it at 0.
        rightText.setText("完成(" + count + ")");
    }

    public void expandCheckedGroups(List<ContactGroup> groups) {
        // The loop runs to the adapter's group count while indexing groups, so groups needs at
        // least that many entries. loadData passes the same list the adapter holds.
        int groupCount = contactAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            int childCount = groups.get(i).getContact() == null ? 0 : groups.get(i).getContact().size();
            for (int j = 0; j < childCount; j++) {
                // One checked child is enough to expand its group, which is why the loop breaks.
                if (groups.get(i).getContact().get(j).isChecked()) {
                    listView.expandGroup(i);
                    break;
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_visit_contact;
    }

    @Override
    public void initView() {
        listView = (ExpandableListView) findViewById(R.id.elv_contact);
    }

    @Override
    public void loadData() {
        contactGroups = (List<ContactGroup>) getIntent().getSerializableExtra("list");
        // A null or empty extra means there is no earlier selection, so the groups are fetched
        // from the server instead.
        if (contactGroups == null || contactGroups.size() == 0) {
            loadContacts();
        } else {
            contactAdapter = new VisitContactAdapter(this, contactGroups);
            listView.setAdapter(contactAdapter);
            listView.setOnChildClickListener(contactAdapter);
            expandCheckedGroups(contactGroups);
        }
    }

    @Override
    protected void initWidgets() {
        titleText.setText("选择联系人");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成(0)");
        rightText.setOnClickListener(this);
    }

    public void loadContacts() {
        Param param = new Param("http://api.questionnaire.example:18088/v2/visit/contact.jsp");
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                contactGroups = response.getList("contacts", new TypeToken<List<ContactGroup>>() {
                });
                // If the response has no groups, no adapter is set and only a toast is shown.
                if (contactGroups == null || contactGroups.size() == 0) {
                    ToastUtils.show(VisitContactActivity.this, R.string.message_empty);
                } else {
                    contactAdapter = new VisitContactAdapter(VisitContactActivity.this, contactGroups);
                    listView.setAdapter(contactAdapter);
                    listView.setOnChildClickListener(contactAdapter);
                }
            }

            @Override
            public void onFailure(ResponseResult response) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // contactGroups is null only when neither the intent nor the response supplied a
                // list. An empty list still returns an empty selection.
                if (contactGroups == null) {
                    ToastUtils.show(this, "数据为空!");
                } else {
                    int groupCount = contactGroups.size();
                    List<Contact> list = new ArrayList<>();
                    for (int i = 0; i < groupCount; i++) {
                        int childCount = contactGroups.get(i).getContact() == null ? 0 : contactGroups.get(i).getContact().size();
                        for (int j = 0; j < childCount; j++) {
                            Contact contact = contactGroups.get(i).getContact().get(j);
                            if (contact.isChecked()) {
                                list.add(contact);
                            }
                        }
                    }
                    // drop contacts that appear in several groups
                    List<Contact> relist = new ArrayList<Contact>();
                    // The first occurrence of each patient_uid is kept. For example, checked
                    // entries with uids X, Y, X yield two recipients, X and Y.
                    List<String> idlist = new ArrayList<String>();
                    for (int k = 0; k < list.size(); k++) {
                        if (!idlist.contains(list.get(k).getPatient_uid())) {
                            relist.add(list.get(k));
                            idlist.add(list.get(k).getPatient_uid());
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", (Serializable) relist);
                    // The whole group list goes back too, so SendQuestionnaireActivity can pass it
                    // in again and restore these checks.
                    bundle.putSerializable("selectlist", (Serializable) contactGroups);
                    // Request code 1 with result code 2 is the pair SendQuestionnaireActivity
                    // checks for.
                    setResult(2, new Intent().putExtras(bundle));
                    finish();
                }
                break;

            default:
                break;
        }
    }


}
