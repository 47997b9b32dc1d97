/*
 * Lets the user write a question with a title and a body and post it to the question-creation
 * endpoint. initView turns the toolbar's right text into a submit button. Its click handler checks
 * both fields, hides the keyboard and calls submitQuestion. On success the activity hands result
 * code 11 to its caller and closes; on failure it stays open and shows the server's message.
 */
package com.soltebex.njglyyBoneSurgery_doctor.question.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.util.ToastUtils;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.SoftInputUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;

/**
 * 在线回复--提问
 */
public class AskQuestionActivity extends BaseActivity {
    private EditText titleInput;
    private EditText contentInput;

    /**
     * The trimmed title and content go out as request parameters, and the outcome arrives only
     * through the callback, so the screen stays open until one of its methods runs.
     */
    private void submitQuestion(String title, String content) {
        Param param = new Param("http://api.service.example:18088/v2/quest/create");
        param.addRequestParams("content", content);
        param.addRequestParams("title", title);
        LogUtils.logError(param.getParamsM().toString());
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult result) {
                LogUtils.logError(result.getResult());
                ToastUtils.show(AskQuestionActivity.this, "提交成功");
                // QuestionActivity.onActivityResult reloads its list when it sees result code 11,
                // so changing the value on one side without the other stops that refresh.
                setResult(11);
                finish();
            }

            @Override
            public void onFailure(ResponseResult result) {
                LogUtils.logError(result.getResult());
                // The typed title and content are left in place, so the user can submit again
                // without retyping.
                ToastUtils.show(AskQuestionActivity.this, result.getMessage());

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_askquestion;
    }

    @Override
    public void initView() {
        titleInput = (EditText) findViewById(R.id.question_title);
        contentInput = (EditText) findViewById(R.id.question_content);
        // The toolbar's right-hand text is reused as the submit button for this screen.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.submit);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleInput.getText().toString().trim();
                String content = contentInput.getText().toString().trim();
                // Both checks use trimmed text, so " ab " trims to "ab" (length 2) and is rejected
                // with the title message before the content is looked at.
                if (TextUtils.isEmpty(title) || title.length() < 3) {
                    ToastUtils.show(AskQuestionActivity.this, "标题至少3个字符");
                    return;
                }
                if (TextUtils.isEmpty(content) || content.length() < 3) {
                    ToastUtils.show(AskQuestionActivity.this, "内容至少3个字符");
                    return;
                }
                // The keyboard is hidden only after both fields pass, just before the request is
                // sent.
                SoftInputUtils.hideSoftInput(AskQuestionActivity.this, getCurrentFocus());
                submitQuestion(title, content);
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void initWidgets() {
        titleText.setText("提问");
    }

    @Override
    public void finish() {
        super.finish();
        SoftInputUtils.hideSoftInput(this, getCurrentFocus());
    }
}
