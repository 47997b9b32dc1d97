/*
 * Runs the sign-in screen. It prefills the last saved account name, checks that both fields are
 * non-empty, and posts the user name with an MD5 digest of the password to the login endpoint. A
 * successful reply is accepted only when the returned user's role is "200". In that case the user,
 * token and login time go into UserSession, the account name is stored for the next prefill, a
 * VisitHelper login starts on a background thread, and MainActivity replaces this screen. A layout
 * listener keeps the form above the soft keyboard, and Back exits the app instead of returning.
 */
package com.soltebex.njglyyBoneSurgery_doctor.user.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.util.PreferenceUtils;
import com.eeesys.fast.gofast.util.ToastUtils;
import com.eeesys.fast.gofast.viewutils.CleanableEditText;
import com.soltebex.njglyyBoneSurgery_doctor.CustomApplication;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.main.activity.MainActivity;
import com.soltebex.njglyyBoneSurgery_doctor.user.model.Auth;
import com.soltebex.njglyyBoneSurgery_doctor.user.model.User;
import com.soltebex.njglyyBoneSurgery_doctor.user.session.UserSession;
import com.soltebex.njglyyBoneSurgery_doctor.visit.chat.VisitHelper;

import org.xutils.common.util.MD5;

public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private CleanableEditText usernameInput;
    private CleanableEditText passwordInput;
    private String username;
    private String password;
    private CheckBox showPasswordCheckBox;
    private ResponseResult loginResponse;
    /**
     * Preference key shared by saveAccount and loadSavedAccount; changing it loses the previously
     * remembered account name.
     */
    private final String accountKey = "USERSACCOUNT";
    private ScrollView loginScrollView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        // Runs before any view lookup; the log line after it prints how many entries activityStack
        // still holds once this call returns.
        CustomApplication.finishAllActivities();
        LogUtils.logError(CustomApplication.activityStack.size() + "======initView========");
        titleLayout.setBackgroundColor(0);
        usernameInput = findViewById(R.id.et_username);
        passwordInput = findViewById(R.id.et_password);
        loginScrollView = findViewById(R.id.scrollView);

        showPasswordCheckBox = findViewById(R.id.checkBox1);

        // Prefills the account saved after the last successful login; loadSavedAccount falls back
        // to an empty string, so a first launch shows an empty field.
        usernameInput.setText(loadSavedAccount());

        showPasswordCheckBox.setOnCheckedChangeListener(this);
        liftLoginAreaAboveSoftInput();

    }

    @Override
    public void initData() {
        // TextUtils.equals tolerates a null extra, so starting this screen without "type" simply
        // skips the dialog; only the exact value "101" shows it.
        String type = getIntent().getStringExtra("type");
        if (TextUtils.equals(type, "101")) {
            new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setMessage(R.string.dialog_login_inother)
                    .setPositiveButton(R.string.dialog_ok, null).show();
        }
    }

    @Override
    protected void initWidgets() {
        titleLayout.setBackgroundColor(0);
        titleText.setText(R.string.login_title);
        leftImage.setVisibility(View.GONE);
    }

    public void login(View view) {
        if (validateLoginInput())
            requestLogin();
    }

    /**
     * 显示或隐藏密码
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkBox1:
                if (isChecked) {
                    //显示密码
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //隐藏密码
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
        }
    }


    /**
     * Stores the trimmed texts in the username and password fields and stops at the first empty
     * one with its own toast; e.g. an account of "  " trims to empty and is rejected before the
     * password is looked at.
     */
    private boolean validateLoginInput() {
        username = usernameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(this, "请输入账号");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, "请输入密码");
            return false;
        }

        return true;
    }

    /**
     * Reads the inputs again with the same trimming as validateLoginInput, so the sent values
     * equal what was validated; the password is sent only as its MD5 digest.
     */
    private void requestLogin() {
        Param param = new Param("http://api.service.example:18088/v2/user/login");
        // Strips the token from this request; a token is only saved after this call succeeds.
        param.removeToken();
        param.addRequestParams("user_name", usernameInput.getText().toString().trim());
        param.addRequestParams("password", MD5.md5(passwordInput.getText().toString().trim()));
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                loginResponse = response;
                User user = loginResponse.getObject("user", User.class);
                LogUtils.logError(user.toString());
                LogUtils.logError(user.getRole());
                Auth auth = loginResponse.getObject("auth", Auth.class);

                // Any role other than "200" shows a generic failure toast and saves nothing, even
                // though the HTTP call itself succeeded.
                if (user.getRole().equals("200")) {
                    // Session data is written before MainActivity starts, so the next screen can
                    // read the user and token from UserSession.
                    saveLoginState(user, auth);
                    saveAccount(usernameInput.getText().toString().trim());
                    // The chat login runs on its own thread so this callback goes straight on to
                    // open MainActivity without waiting; its outcome is not checked here.
                    new Thread() {
                        @Override
                        public void run() {
                            new VisitHelper(LoginActivity.this).login("txby_" + user.getUid(), "txby_patient", true);
                        }
                    }.start();

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);

                    startActivity(intent);
                    // Finishing keeps the login screen off the back stack once MainActivity is
                    // shown.
                    finish();

                } else {
                    ToastUtils.show(LoginActivity.this, "登录失败");
                }
            }

            @Override
            public void onFailure(ResponseResult response) {
                LogUtils.logError(response.toString());
                ToastUtils.show(LoginActivity.this, response.getMessage());
            }
        });
    }

    private void saveLoginState(User user, Auth auth) {
        UserSession.saveLoginName(this, user.getUser_name());
        UserSession.saveToken(this, auth.getToken());
        UserSession.saveLoginTime(this);
        UserSession.saveUser(this, user);
    }

    private void saveAccount(String account) {
        PreferenceUtils.put(this, accountKey, account);
    }

    private String loadSavedAccount() {
        return (String) PreferenceUtils.get(this, accountKey, "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back so the default handling never runs; this screen finishes
        // and exitApp(true) is called instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            CustomApplication.exitApp(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Sets the bottom margin of the login scroll view to the height the window loses at the
     * bottom, so the fields stay reachable while the keyboard is up. The view's layout params must
     * be LinearLayout.LayoutParams, or the cast in the listener fails.
     */
    private void liftLoginAreaAboveSoftInput() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.sv_login);
        final View decorView = getWindow().getDecorView();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect visibleFrame = new Rect();
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = decorView.getRootView().getHeight();
                // Example: a root height of 1920 and a visible bottom of 1200 give 720, so the
                // margin becomes 720; when the keyboard closes the bottom returns to 1920 and the
                // margin goes back to 0.
                int heightDifference = screenHeight - visibleFrame.bottom;

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                // requestLayout causes another global layout pass that runs this callback again;
                // returning when the margin already matches stops that from repeating forever.
                if (params.bottomMargin == heightDifference) return;
                params.setMargins(0, 0, 0, heightDifference);

                // 根据软键盘高度抬起登录区域
                scrollView.requestLayout();
            }

        });
    }

}
