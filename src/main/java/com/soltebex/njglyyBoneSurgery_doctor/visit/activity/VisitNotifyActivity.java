/*
 * Screen for composing and sending a revisit notice to patients. The doctor picks receivers,
 * either through the contact picker or as one fixed patient passed in with style 2, and picks the
 * content (date, message and survey answers) on a second screen. Both picker screens answer
 * through onActivityResult, which only accepts result code 2. Receivers collect as one-entry maps
 * in patientParams and the content in surveyJson, date and msg. The send action needs at least one
 * receiver and a survey, posts them with category 2, and on success returns result 2 and closes.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.util.EncodeUtils;
import com.eeesys.fast.gofast.util.JsonUtils;
import com.eeesys.fast.gofast.util.ToastUtils;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.Patient;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity.VisitContactActivity;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Contact;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.ContactGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 复诊通知：接收人 + 复诊内容（VisitContentActivity），发送
 */
public class VisitNotifyActivity extends BaseActivity {
    private LinearLayout receiverLayout;
    private TextView receiverView, contentView;
    private ImageView receiverAddIcon;
    /**
     * The groups last chosen in the contact picker, handed back to it by receiver(); null until
     * the picker first returns.
     */
    private List<ContactGroup> selectedContacts;
    /**
     * One map per receiver, each holding only patient_uid, sent as a JSON array in the patients
     * parameter; cleared whenever the contact picker returns, so it always reflects the latest
     * choice.
     */
    private List<Map<String, String>> patientParams = new ArrayList<Map<String, String>>();
    //VisitContentActivity 返回的内容
    private String surveyJson, date, msg;
    /**
     * Picker state returned by the content screen, passed back to it unchanged by content().
     */
    private Serializable selectedOptions;

    @Override
    public int getLayoutId() {
        return R.layout.activity_visit_notify;
    }

    @Override
    public void initView() {
        receiverLayout = (LinearLayout) findViewById(R.id.ll_receiver);
        receiverView = (TextView) findViewById(R.id.tv_receivers);
        receiverAddIcon = (ImageView) findViewById(R.id.im_receiversadd);
        contentView = (TextView) findViewById(R.id.tv_content);
        // Style 2 fixes the receiver to the patient in extra key_1; clearing the layout's click
        // listener and hiding the add icon stop the doctor from changing it.
        if (getIntent().getIntExtra("style", 0) == 2) {
            receiverLayout.setOnClickListener(null);
            receiverAddIcon.setVisibility(View.INVISIBLE);
            Patient patient = (Patient) getIntent().getSerializableExtra("key_1");
            // Without a patient extra the receiver stays empty, and sendVisit then refuses to
            // send.
            if (patient != null) {
                receiverView.setText(patient.getPatient_name());
                addPatient(patient.getPatient_uid());
            }
        }
    }

    @Override
    protected void initWidgets() {
        titleText.setText("复诊通知");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("发送");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVisit();
            }
        });
    }

    private void addPatient(String uid) {
        // Sized for its single patient_uid entry.
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("patient_uid", uid);
        patientParams.add(map);
    }

    private void sendVisit() {
        // Both a receiver and a survey from the content screen are required; date is not checked
        // separately because it arrives in the same result as surveyJson.
        if (patientParams.isEmpty() || surveyJson == null) {
            ToastUtils.show(this, R.string.chiose_content);
            return;
        }
        Param param = new Param("http://api.questionnaire.example:18088/v2/visit/create.jsp");
        param.addRequestParams("category", 2);
        param.addRequestParams("date", date);
        // Receivers and survey are JSON strings, each passed through EncodeUtils.encode before
        // being added as a parameter.
        param.addRequestParams("patients", EncodeUtils.encode(JsonUtils.toJson(patientParams)));
        param.addRequestParams("survey", EncodeUtils.encode(surveyJson));
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                ToastUtils.show(VisitNotifyActivity.this, "发送成功");
                // Result code 2 tells the calling screen that the notice was sent; it is the same
                // code this screen expects from its own pickers.
                setResult(2);
                finish();
            }

            @Override
            public void onFailure(ResponseResult response) {
            }
        });
    }

    public void receiver(View view) {
        Intent intent = new Intent(this, VisitContactActivity.class);
        // On the first open selectedContacts is null, and the cast lets null through.
        intent.putExtra("list", (Serializable) selectedContacts);
        startActivityForResult(intent, 1);
    }

    public void content(View view) {
        Intent intent = new Intent(this, VisitContentActivity.class);
        // Passes back what the content screen last returned, so it can show those choices again.
        intent.putExtra("po", selectedOptions);
        intent.putExtra("msg", msg);
        intent.putExtra("date", date);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, leaves the current receivers and content
        // unchanged.
        if (resultCode != 2) {
            return;
        }
        if (requestCode == 1) {
            // Receivers are rebuilt from scratch, so earlier picks are dropped.
            patientParams.clear();
            List<Contact> contactList = (List<Contact>) data.getSerializableExtra("list");
            selectedContacts = (List<ContactGroup>) data.getSerializableExtra("selectlist");
            StringBuilder sb = new StringBuilder();
            // Every contact becomes a receiver, but only the first two names are shown, joined by
            // 、; for five contacts the label reads "A、B等5人".
            for (int i = 0; i < contactList.size(); i++) {
                if (i < 2) {
                    sb.append(i == 0 ? "" : "、").append(contactList.get(i).getPatient_name());
                }
                addPatient(contactList.get(i).getPatient_uid());
            }
            if (contactList.size() > 2) {
                sb.append("等" + contactList.size() + "人");
            }
            receiverView.setText(sb);
        } else if (requestCode == 2) {
            // po_choise is the survey JSON that sendVisit posts, and po is the state kept for
            // reopening the content screen.
            surveyJson = data.getStringExtra("po_choise");
            selectedOptions = data.getSerializableExtra("po");
            date = data.getStringExtra("date");
            msg = data.getStringExtra("msg");
            contentView.setText(date + " " + msg);
        }
    }
}
