/*
 * Shows one scheduled visit, identified by the extra "key_1", as loaded from the server: its date,
 * message and chosen options as tags. The confirm button is hidden for visit states 3 and 4 passed
 * as "key_2". Its click listener is attached only after the detail loads, and confirming sends
 * isconfirmed 3 for the same id, then finishes with result code 1.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.activity;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.ui.dialog.DialogBuilder;
import com.eeesys.fast.gofast.util.ToastUtils;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.visit.model.Option;
import com.soltebex.njglyyBoneSurgery_doctor.visit.model.Survey;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class VisitDetailActivity extends BaseActivity {
    private TextView dateText;
    private Button confirmButton;
    private List<Option> options = new ArrayList<>();
    private TagFlowLayout tagLayout;
    private TextView messageText;
    private Survey survey;

    /**
     * Empty body; the call after loading has no effect.
     */
    public void setDate(String date) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_visit_detail;
    }

    @Override
    public void initView() {
        dateText = (TextView) findViewById(R.id.tv_time);
        messageText = (TextView) findViewById(R.id.tv_message);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        tagLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);


        // A missing "key_2" defaults to 0, which keeps the button visible.
        int visitState = this.getIntent().getIntExtra("key_2", 0);
        if (visitState == 3 || visitState == 4) {
            confirmButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void initListener() {
        Param param = new Param("http://api.clinic.example:18088/v2/visit/show.jsp");
        // A missing "key_1" sends id 0.
        param.addRequestParams("id", this.getIntent().getIntExtra("key_1", 0));
        HttpHelper.request(VisitDetailActivity.this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                LogUtils.logError(response.getResult());
                survey = response.getObject("survey", Survey.class);
                String message;
                // With exactly two questions, options come from the second and the message from
                // the first answer of the first; otherwise at least three questions are needed,
                // with options from the third and the message from the second.
                if (survey.getQuests().size() == 2) {
                    options = survey.getQuests().get(1).getOptions();
                    message = survey.getQuests().get(0).getOptions().get(0).getAnswer();
                } else {
                    options = survey.getQuests().get(2).getOptions();
                    message = survey.getQuests().get(1).getOptions().get(0).getAnswer();
                }

                messageText.setText(message);
                // The date is shown exactly as the server sends it.
                dateText.setText(survey.getDate());
                setDate(survey.getDate());


                TagAdapter<Option> adapter = new TagAdapter<Option>(options) {

                    @Override

                    public View getView(FlowLayout parent, int position, Option option) {
                        TextView view = (TextView) LayoutInflater.from(VisitDetailActivity.this).inflate(R.layout.visitdetail_tv, tagLayout, false);
                        view.setText(option.getContent());
                        return view;
                    }
                };

                tagLayout.setAdapter(adapter);

                // Until the detail loads, and if it fails, the button has no listener and does
                // nothing.
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmArrival();
                    }
                });
            }

            @Override
            public void onFailure(ResponseResult response) {

            }
        });
    }

    @Override
    protected void initWidgets() {
        titleText.setText("复诊详情");
    }

    public void confirmArrival() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.title_note).setMessage("是否确认复诊").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the request, so a failure shows only the toast.
                dialog.dismiss();
                Param param = new Param("http://api.clinic.example:18088/v2/visit/modify.jsp");
                param.addRequestParams("id", getIntent().getIntExtra("key_1", 0));
                // State 3 is one of the states that hide the confirm button when this visit is
                // opened again.
                param.addRequestParams("isconfirmed", 3);
                HttpHelper.request(VisitDetailActivity.this, param, new RequestCallback() {
                    @Override
                    public void onSuccess(ResponseResult response) {
                        LogUtils.logError(response.getResult());
                        // Result code 1 is the code VisitActivity's onActivityResult treats as a
                        // reload of the arrangement list.
                        setResult(1);
                        finish();
                    }

                    @Override
                    public void onFailure(ResponseResult response) {
                        // On failure the screen stays open and shows the server's message.
                        ToastUtils.show(VisitDetailActivity.this, response.getMessage());
                    }
                });
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

}
