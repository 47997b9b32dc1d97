/*
 * Hosts one chat screen for the user id carried in the launching intent, placing a ChatFragment
 * that receives the same extras and handing back presses to it. A static instance field points at
 * the live activity and is cleared in onDestroy only if it still refers to this object. When a new
 * intent arrives for a different user id, this screen finishes and the intent is started again, so
 * the chat is rebuilt with the new extras.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.hyphenate.easeui.utils.EaseUserUtils;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.SoftInputUtils;
import com.soltebex.njglyyBoneSurgery_doctor.visit.frament.ChatFragment;

public class ChatActivity extends BaseActivity {
    /**
     * Set in onCreate; cleared in onDestroy only by the object it still points to.
     */
    public static ChatActivity instance;
    private ChatFragment chatFragment;
    private String userId;
    private LinearLayout rootLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        SoftInputUtils.adjustPaddingForKeyboard(rootLayout, rootLayout);
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void initWidgets() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        hideKeyboardOnClick = true;
        // Precondition: the launching intent must carry extras, because getExtras() is
        // dereferenced directly here.
        userId = getIntent().getExtras().getString("userId");
        chatFragment = new ChatFragment();
        // 传入参数
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        showPatientName();
    }

    protected void showPatientName() {
        // When no profile is found for the id, the title is left as it was.
        if (userId != null && EaseUserUtils.getUserInfo(userId) != null) {
            titleText.setText(EaseUserUtils.getUserInfo(userId).getNick());
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the fragment alone decides whether the screen closes.
        chatFragment.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against clearing the field when a newer ChatActivity has already replaced this
        // one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String newUserId = intent.getStringExtra("userId");
        // Same user: the running screen is kept; different user: finish, then restart with the new
        // intent so onCreate reads its extras.
        if (userId.equals(newUserId))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }
}
