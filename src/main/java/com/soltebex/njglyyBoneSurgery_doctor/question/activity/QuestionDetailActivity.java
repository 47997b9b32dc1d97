/*
 * Shows one question, received from the list screen as an intent extra, above its replies, and
 * lets the user post a reply. initView must set question and build the header before loadData
 * runs, because both dereference question. loadData fetches the replies and creates the adapter.
 * sendReply checks the input and calls postReply, whose response replaces the whole contents of
 * replies.
 */
package com.soltebex.njglyyBoneSurgery_doctor.question.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.AvatarLoader;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.DateUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.SoftInputUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.question.adapter.ReplyDetailsAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.question.model.Question;
import com.soltebex.njglyyBoneSurgery_doctor.question.model.ReplyDetailsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情
 */
public class QuestionDetailActivity extends BaseActivity {
    private ListView repliesList;
    private EditText replyInput;
    private TextView submitButton;
    private View headerView;
    private ReplyDetailsAdapter adapter;
    /**
     * Backing list for ReplyDetailsAdapter; both requests fill it in place rather than replacing
     * it.
     */
    private List<ReplyDetailsItem> replies = new ArrayList<ReplyDetailsItem>();
    private Question question;

    /**
     * The header is added here, before either request sets an adapter, which older Android
     * ListView versions require for addHeaderView.
     */
    private void initViews() {
        headerView = LayoutInflater.from(this).inflate(R.layout.question_item_head, null);
        repliesList.addHeaderView(headerView);
        ImageView masterView = (ImageView) headerView.findViewById(R.id.master);
        TextView author = (TextView) headerView.findViewById(R.id.author);
        TextView date = (TextView) headerView.findViewById(R.id.date);
        TextView oldReply = (TextView) headerView.findViewById(R.id.old_reply);
        TextView content = (TextView) headerView.findViewById(R.id.content);

        // With a null avatar no image load is attempted, and the header keeps whatever its layout
        // shows.
        if (question.getAvatar() != null) {
            AvatarLoader.loadImageWithError(this, masterView, question.getAvatar(), R.mipmap.default_avatar);
        }
        author.setText(question.getUser_name());
        // A null or empty create_time leaves the date view unset instead of passing it to
        // DateUtils.
        if (!TextUtils.isEmpty(question.getCreate_time())) {
            date.setText(DateUtils.formatDateTime(question.getCreate_time()));
        }
        // The question's title goes into the old_reply view, and its body into content.
        oldReply.setText(question.getTitle());
        content.setText(question.getContent());
    }

    /**
     * Posts the trimmed input as a reply to this question's id. The replies array in the response
     * is taken as the complete list: old entries are cleared, not appended to, and the input box
     * is emptied.
     */
    private void postReply() {
        Param param = new Param("http://api.service.example:18088/v2/quest/reply");
        param.addRequestParams("quest_id", question.getId());
        param.addRequestParams("content", replyInput.getText().toString().trim());
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult result) {
                LogUtils.logError(result.getResult());
                List<ReplyDetailsItem> newReplies = result.getList("replies", new TypeToken<List<ReplyDetailsItem>>() {
                });
                replyInput.setText("");
                replies.clear();
                replies.addAll(newReplies);
                // adapter is still null if the first loadData has not succeeded; in that case it
                // is created here instead of being notified.
                if (adapter == null) {
                    adapter = new ReplyDetailsAdapter(QuestionDetailActivity.this, replies);
                    repliesList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(ResponseResult result) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_detail;
    }

    @Override
    public void initView() {
        repliesList = (ListView) findViewById(R.id.question_list);
        replyInput = (EditText) findViewById(R.id.reply);
        submitButton = (TextView) findViewById(R.id.submit);
        // Must come before initViews and loadData, which both read question; if the extra is
        // missing, question is null.
        question = (Question) getIntent().getSerializableExtra("key_1");
        initViews();
        SoftInputUtils.adjustPaddingForKeyboard(findViewById(R.id.question_detail_root),
                findViewById(R.id.question_detail_root));
        hideKeyboardOnClick = true;
    }

    @Override
    public void loadData() {
        // Fetches the replies without the token. Unlike postReply, it appends to replies and
        // always sets a new adapter.
        Param param = new Param("http://api.service.example:18088/v2/quest/show");
        param.removeToken();
        param.addRequestParams("quest_id", question.getId());
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult result) {
                LogUtils.logError(result.getResult());
                List<ReplyDetailsItem> newReplies = result.getList("replies", new TypeToken<List<ReplyDetailsItem>>() {
                });
                // Appends to whatever replies already holds rather than clearing it first.
                replies.addAll(newReplies);
                adapter = new ReplyDetailsAdapter(QuestionDetailActivity.this, replies);
                repliesList.setAdapter(adapter);
            }

            @Override
            public void onFailure(ResponseResult result) {

            }
        });
    }


    @Override
    protected void initWidgets() {
        titleText.setText("问题正文");
    }


    /**
     * Has the public void (View) shape that an android:onClick attribute in a layout calls.
     */
    public void sendReply(View v) {
        // Both checks use the trimmed text. Empty input gets one message and one or two characters
        // get the too-short message, so "ok" is rejected and "yes" is sent.
        if (TextUtils.isEmpty(replyInput.getText().toString().trim())) {
            ToastUtils.show(this, "请输入回复内容");
            return;
        }
        if (replyInput.getText().toString().trim().length() > 2) {
            SoftInputUtils.hideSoftInput(this, getCurrentFocus());
            postReply();
        } else {
            ToastUtils.show(this, "您的回复内容太短！");

        }
    }
}
