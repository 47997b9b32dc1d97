/*
 * A form for sending a questionnaire: the doctor picks recipients and a survey theme, then the
 * right-hand title button posts them to the create endpoint. Recipients come from one of two
 * places. With style 2, a single patient is passed in and the receiver row is locked. Otherwise
 * they come from VisitContactActivity, whose result fills patientParams and the receiver summary.
 * Survey titles are fetched once in loadData and offered in a single-choice dialog, which stores
 * the chosen survey id as the theme view's tag. A successful send returns result code 2 so the
 * caller reloads.
 */
package com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.google.gson.reflect.TypeToken;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.Patient;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Contact;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.ContactGroup;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.SurveyTitle;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SendQuestionnaireActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout addqReceiver;
    private LinearLayout addqTheme;
    private TextView receiverView, themeView;
    /**
     * Holds the full group list returned by VisitContactActivity, checked flags included. It is
     * handed back on the next pick so earlier selections reappear.
     */
    private List<ContactGroup> selectedContacts;
    private List<SurveyTitle> surveyTitles = new ArrayList<SurveyTitle>();
    /**
     * -1 means no row is preselected in the theme dialog. After a choice it keeps that row, so
     * reopening the dialog shows it checked.
     */
    private int selectedThemeIndex = -1;
    private ImageView receiverAddIcon;
    /**
     * Holds one map per recipient, each with only "patient_uid". This list is what gets serialized
     * and sent, separately from the text shown in receiverView.
     */
    private List<Map<String, String>> patientParams = new ArrayList<Map<String, String>>();

    private void showThemeDialog(final List<SurveyTitle> titles) {
        String[] themes = new String[titles.size()];
        for (int i = 0; i < titles.size(); i++) {
            themes[i] = titles.get(i).getSurvey_title();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(themes, selectedThemeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The survey id travels in the view's tag rather than a field, and
                // sendQuestionnaire reads it back as a string.
                themeView.setTag(titles.get(which).getSurvey_id());
                themeView.setText(titles.get(which).getSurvey_title());
                selectedThemeIndex = which;
                dialog.dismiss();
            }
        });
        builder.show();

    }

    private void sendQuestionnaire() {
        // Both checks show the same toast. At least one recipient is needed, and the theme text
        // must be non-blank, which happens only after a choice in the dialog.
        if (patientParams != null && patientParams.size() > 0) {
            if (!TextUtils.isEmpty(themeView.getText().toString().trim())) {
                // Only the current day is sent, with no time of day.
                String timestamp = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
                Param param = new Param("http://api.questionnaire.example:18088/v2/visit/create.jsp");
                param.addRequestParams("category", 3);
                param.addRequestParams("date", timestamp);
                // patientParams becomes a JSON array of {"patient_uid": ...} objects, which is
                // then passed through EncodeUtils before being added.
                param.addRequestParams("patients", EncodeUtils.encode(JsonUtils.toJson(patientParams)));
                param.addRequestParams("survey_id", themeView.getTag() + "");
                HttpHelper.request(this, param, new RequestCallback() {
                    @Override
                    public void onSuccess(ResponseResult response) {
                        LogUtils.logError(response.getResult());
                        ToastUtils.show(SendQuestionnaireActivity.this, "发送成功");
                        // Result code 2 is the value QuestionnaireActivity checks before reloading
                        // its list.
                        setResult(2);
                        finish();
                    }

                    @Override
                    public void onFailure(ResponseResult response) {
                    }
                });
            } else {
                ToastUtils.show(this, R.string.chiose_content);
            }
        } else {
            ToastUtils.show(this, R.string.chiose_content);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_addquestionnaire;
    }

    @Override
    public void initView() {
        addqReceiver = (LinearLayout) findViewById(R.id.addq_receiver);
        addqTheme = (LinearLayout) findViewById(R.id.addq_theme);
        receiverView = (TextView) findViewById(R.id.tv_receivers);
        themeView = (TextView) findViewById(R.id.tv_theme);
        receiverAddIcon = (ImageView) findViewById(R.id.im_receiversadd);
        addqReceiver.setOnClickListener(this);
        addqTheme.setOnClickListener(this);
        int style = getIntent().getIntExtra("style", 0);
        // Style 2 means the caller supplied one patient, so the receiver row loses its click
        // listener and the add icon is hidden. If "key_1" is missing, patientParams stays empty
        // and sending is refused.
        if (style == 2) {
            addqReceiver.setOnClickListener(null);
            receiverAddIcon.setVisibility(View.INVISIBLE);
            Patient patient = (Patient) getIntent().getSerializableExtra("key_1");
            if (patient != null) {
                receiverView.setText(patient.getPatient_name());
                Map<String, String> map = new HashMap<String, String>();
                map.put("patient_uid", patient.getPatient_uid());
                patientParams.add(map);
            }
        }
    }

    @Override
    public void loadData() {
        Param param = new Param("http://api.questionnaire.example:18088/v2/visit/titles.jsp");
        param.addRequestParams("category", "3");
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                LogUtils.logError(response.getResult());
                // The list is replaced wholesale. Until this response arrives, theme() finds the
                // list empty and only shows a toast.
                surveyTitles = response.getList("surveys", new TypeToken<List<SurveyTitle>>() {
                });
            }

            @Override
            public void onFailure(ResponseResult response) {
            }
        });
    }

    @Override
    protected void initWidgets() {
        titleText.setText("问卷发送");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("发送");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendQuestionnaire();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 2) {
            // The list is cleared first so a new pick replaces the previous recipients instead of
            // adding to them.
            patientParams.clear();
            Bundle bundle = data.getExtras();
            List<Contact> contactList = (List<Contact>) bundle.getSerializable("list");
            selectedContacts = (List<ContactGroup>) bundle.getSerializable("selectlist");
            if (contactList != null && !contactList.isEmpty()) {
                StringBuffer sb = new StringBuffer();
                // Builds a short summary of two names followed by a count. One contact gives "A".
                // Two give "A、B". Three give "A、B等3人". Five give "A、B等5人", because indexes above 2
                // append nothing. Every contact still has its uid added to patientParams.
                for (int i = 0; i < contactList.size(); i++) {
                    if (i == 2) {
                        sb.append("等" + contactList.size() + "人");
                    } else if (contactList.size() != 1 && i != 1) {
                        if (i == 0) {
                            sb.append(contactList.get(i).getPatient_name() + "、");
                        }
                    } else {
                        sb.append(contactList.get(i).getPatient_name());
                    }
                    Map<String, String> map = new HashMap<String, String>(1);
                    map.put("patient_uid", contactList.get(i).getPatient_uid());
                    patientParams.add(map);
                }
                receiverView.setText(sb);
            } else {
                // An empty selection clears the summary, and patientParams was already cleared
                // above.
                receiverView.setText("");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addq_receiver:
                receiver(view);
                break;
            case R.id.addq_theme:
                theme(view);
                break;
        }
    }

    public void receiver(View view) {
        Intent intent = new Intent(this, VisitContactActivity.class);
        // On later picks, the previously returned groups let VisitContactActivity skip its network
        // load and show the earlier checks. On the first pick selectedContacts is still null, so
        // the contacts are fetched.
        intent.putExtra("list", (Serializable) selectedContacts);
        startActivityForResult(intent, 1);
    }

    public void theme(View view) {
        if (surveyTitles == null || surveyTitles.size() == 0) {
            ToastUtils.show(this, "暂无问卷主题");
        } else {
            showThemeDialog(surveyTitles);
        }
    }
}
