/*
 * Form for composing a follow-up visit: a message, options taken from a survey fetched from the
 * server with category 2, and a date. Earlier choices can be prefilled from the extras "po", "msg"
 * and "date", the same keys this screen returns. On confirm the input is validated, the survey id
 * and answered questions are serialized to JSON, and the screen finishes with result code 2
 * carrying both the JSON and the raw selections. Back and exit skip the discard dialog only when
 * nothing was entered and no date was passed in.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.ui.dialog.DialogBuilder;
import com.eeesys.fast.gofast.util.JsonUtils;
import com.eeesys.fast.gofast.utils.TimeUtils;
import com.eeesys.fast.gofast.util.ToastUtils;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.DateUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.SoftInputUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.visit.model.Option;
import com.soltebex.njglyyBoneSurgery_doctor.visit.model.Survey;
import com.soltebex.njglyyBoneSurgery_doctor.visit.model.Upoption;
import com.soltebex.njglyyBoneSurgery_doctor.visit.model.Upquestion;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VisitContentActivity extends BaseActivity {
    /**
     * Number of survey questions; stays 0 until the survey loads with at least one question.
     */
    private int questionCount;
    private Survey survey;
    //回访选择的内容
    public Set<Integer> selectedOptions = new HashSet<>();
    private ArrayList<Upoption> upOptions = new ArrayList<>();
    /**
     * Options of the last survey question, shown as tags; empty until the survey loads.
     */
    private List<Option> options = new ArrayList<>();
    //上传选择的内容
    private ArrayList<Upquestion> upQuestions = new ArrayList<>();
    private HashMap<String, Object> params = new HashMap<>();
    //选择时间
    public String selectedDate;
    private EditText messageEdit;
    private TagFlowLayout tagLayout;
    private TextView timeText;
    //日期选择器
    private TimePickerView timePicker;
    /**
     * True when no date was passed in; a passed date makes every exit ask for confirmation.
     */
    private boolean useCurrentDate = true;

    /**
     * Midnight is appended to both strings so only calendar days are compared: a later day gives
     * true, the same day gives false. A string that fails to parse leaves its Calendar at the
     * current time after the stack trace is printed.
     */
    public static boolean isAfterDate(String date1, String date2) {

        java.text.DateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar c1 = Calendar.getInstance();

        Calendar c2 = Calendar.getInstance();

        try {

            c1.setTime(df.parse(date1 + " 00:00:00"));

            c2.setTime(df.parse(date2 + " 00:00:00"));

        } catch (Exception e) {

            e.printStackTrace();

        }

        int result = c1.compareTo(c2);

        if (result > 0) return true;

        return false;

    }


    /**
     * Checks the message, then the options, then the date, showing a toast only for the first
     * failure; returns true only when all three pass.
     */
    private boolean validateInput() {

        boolean valid = false;

        if (TextUtils.isEmpty(messageEdit.getText().toString().trim())) {

            ToastUtils.show(this, "请填写复诊留言!");

        } else {

            // without the survey (its request failed) there is no content to choose
            if (survey == null || selectedOptions != null && selectedOptions.size() == 0) {

                ToastUtils.show(this, "请选择复诊内容!");

            } else {

                // Today is compared with the chosen label, so a past day is rejected while today
                // itself passes.
                if (isAfterDate(DateUtils.formatFullDate(Calendar.getInstance()), timeText.getText().toString())) {
                    ToastUtils.show(this, "不能选择过去的时间！");
                } else {
                    valid = true;
                }

            }

        }

        return valid;

    }



    /**
     * The positive button finishes without setting a result; the negative one only closes the
     * dialog.
     */
    private void confirmExit() {

        DialogBuilder builder = new DialogBuilder(VisitContentActivity.this);

        builder.setTitle(R.string.dialog_prompt).setMessage(R.string.dialog_sendvist_logout);

        builder.setPositiveButton(R.string.dialog_logout, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

                finish();

            }

        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }

        });

        builder.create().show();

    }

    @Override

    public int getLayoutId() {

        return R.layout.activity_visit_content;

    }

    @Override

    public void initView() {

        messageEdit = (EditText) findViewById(R.id.tv_message);

        tagLayout = (TagFlowLayout) findViewById(R.id.flowlayout);

        timeText = (TextView) findViewById(R.id.tv_time);

        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override

            public boolean onTagClick(View view, int position, FlowLayout parent) {

                // The library's selection set replaces any set copied from the "po" extra.
                selectedOptions = tagLayout.getSelectedList();

                return true;

            }

        });

    }

    @Override

    public void initListener() {

        // Prefills from the "po" extra that visitconfirm returns, so reopening with that intent
        // restores the selection.
        if (getIntent().getSerializableExtra("po") != null) {

            Set<Integer> set = (Set<Integer>) getIntent().getSerializableExtra("po");

            selectedOptions.addAll(set);

        }

        messageEdit.setText(getIntent().getStringExtra("msg"));

        selectedDate = getIntent().getStringExtra("date");

        // A passed date is shown as given; otherwise today is used and the form counts as
        // untouched.
        if (!TextUtils.isEmpty(selectedDate)) {

            useCurrentDate = false;

            timeText.setText(selectedDate);

        } else {

            useCurrentDate = true;

            selectedDate = TimeUtils.getCurrentDate();

            timeText.setText(selectedDate);

        }

        loadSurvey();

    }

    @Override

    protected void initWidgets() {

        titleText.setText("复诊详情");

    }

    @Override

    protected void exit() {
        // An open picker is closed first; the screen closes straight away only when the date was
        // not passed in, the message is blank and no option is selected.
        if (timePicker != null && timePicker.isShowing()) {
            timePicker.dismiss();
        } else {
            if (useCurrentDate) {
                if (TextUtils.isEmpty(messageEdit.getText().toString().trim()) && selectedOptions.size() <= 0) {
                    finish();
                } else {
                    confirmExit();
                }
            } else {
                confirmExit();
            }
        }
    }

    public void loadSurvey() {
        Param param = new Param("http://api.clinic.example:18088/v2/survey/show");
        param.addRequestParams("category", 2);

        HttpHelper.request(this, param, new RequestCallback() {

            @Override
            public void onSuccess(ResponseResult response) {
                survey = response.getObject("survey", Survey.class);

                // If the survey is missing or has no questions, options keeps its previous list
                // and the adapter is still set.
                if (survey != null && survey.getQuests() != null && survey.getQuests().size() > 0) {
                    questionCount = survey.getQuests().size();
                    // Only the last question's options become tags; example: with three questions,
                    // those of the third are shown.
                    options = survey.getQuests().get(survey.getQuests().size() - 1).getOptions();
                }

                TagAdapter<Option> adapter = new TagAdapter<Option>(options) {

                    @Override
                    public View getView(FlowLayout parent, int position, Option option) {

                        TextView view = (TextView) LayoutInflater.from(VisitContentActivity.this).inflate(R.layout.only_textview, tagLayout, false);

                        view.setText(option.getContent());

                        return view;

                    }

                };

                tagLayout.setAdapter(adapter);

                // Applied after setAdapter so tags prefilled from the "po" extra appear selected.
                adapter.setSelectedList(selectedOptions);

            }

            // On failure survey stays null, and validateInput then refuses to confirm.
            @Override

            public void onFailure(ResponseResult response) {

            }

        });

    }

    /**
     * Back repeats the exit rules and is always consumed by returning true; other keys go to the
     * base class.
     */
    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (timePicker != null && timePicker.isShowing()) {
                timePicker.dismiss();
            } else {
                if (useCurrentDate) {

                    if (TextUtils.isEmpty(messageEdit.getText().toString().trim()) && selectedOptions.size() <= 0) {

                        finish();

                        handled = true;

                    } else {
                        confirmExit();
                    }

                } else {

                    confirmExit();

                }
            }
            return true;

        } else {

            handled = super.onKeyDown(keyCode, event);

        }

        return handled;

    }


    //点击事件集合

    public void selectTime(View view) {
        SoftInputUtils.hideSoftInput(this, getCurrentFocus());
        // The picker is built once and reused, so its year range and starting date come from the
        // first call.
        if (timePicker == null) {

            timePicker = new TimePickerView(VisitContentActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);

            timePicker.setTitle("复诊时间");


            timePicker.setCyclic(false);

            timePicker.setCancelable(true);

            Calendar calendar = Calendar.getInstance();
            // Years run from the current year to twenty years later, with no wrap-around.
            timePicker.setRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 20);
            Date date = TimeUtils.parse(selectedDate, "yyyy-MM-dd");
            timePicker.setTime(date);

            timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date) {

                    // Both the label and selectedDate are updated; validateInput and visitconfirm
                    // read the label.
                    String text = DateUtils.formatDate(date);

                    timeText.setText(text);

                    selectedDate = text;

                }

            });

        }
        timePicker.show();
    }


    public void visitconfirm(View view) {

        if (validateInput()) {
            //确认需要传的数据集合
            Iterator iter = selectedOptions.iterator();

            ArrayList list = new ArrayList();

            while (iter.hasNext()) {

                list.add(iter.next());

            }

            for (int i = 0; i < selectedOptions.size(); i++) {

                upOptions.add(new Upoption(options.get((Integer) list.get(i)).getOption_id() + ""));

            }

            //最后一题如果是文字的话

            ArrayList<Upoption> messages = new ArrayList<>();

            // The free-text message is sent as a single answer for text questions.
            messages.add(new Upoption(messageEdit.getText().toString()));
            // Runs only with at least two questions; questions are read last to first, so type 2
            // receives the selected option ids, type 3 the message, other types are skipped, and
            // upQuestions ends up in reverse survey order.
            if (questionCount >= 2) {
                for (int i = survey.getQuests().size() - 1; i >= 0; i--) {
                    if (survey.getQuests().get(i).getType() == 2) {
                        upQuestions.add(new Upquestion(survey.getQuests().get(i).getType(), survey.getQuests().get(i).getQuest_id(), upOptions));
                    } else if (survey.getQuests().get(i).getType() == 3) {
                        upQuestions.add(new Upquestion(survey.getQuests().get(i).getType(), survey.getQuests().get(i).getQuest_id(), messages));
                    }
                }
            }

            params.put("id", survey.getId());

            params.put("quests", upQuestions);

            // The JSON holds the survey id and the answered questions.
            String surveyJson = JsonUtils.toJson(params);

            Intent intent = new Intent();

            intent.putExtra("po_choise", surveyJson);

            // Raw tag positions, date label and message are returned too, so the form can be
            // rebuilt from this intent.
            intent.putExtra("po", (Serializable) selectedOptions);

            intent.putExtra("date", timeText.getText().toString());

            intent.putExtra("msg", messageEdit.getText().toString());

            setResult(2, intent);

            finish();

        }

    }

}
