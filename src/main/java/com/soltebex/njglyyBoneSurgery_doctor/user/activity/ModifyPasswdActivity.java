/*
 * Lets the signed-in user change their password. validateInput checks the three fields in a fixed
 * order and stops at the first failure with a toast. Only after that does modify send MD5 digests
 * of the old, new and confirmation passwords to the password endpoint. On success the screen
 * closes shortly after a confirmation toast, and on a transport error a connection message is
 * shown.
 */
package com.soltebex.njglyyBoneSurgery_doctor.user.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.util.ToastUtils;
import com.eeesys.fast.gofast.viewutils.CleanableEditText;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.MD5;

public class ModifyPasswdActivity extends BaseActivity {
    private CleanableEditText oldPasswordInput;
    private CleanableEditText newPasswordInput;
    private CleanableEditText confirmPasswordInput;

    /**
     * Fields are read untrimmed, so surrounding spaces are not dropped but rejected by the
     * whitespace checks below.
     */
    private Boolean validateInput() {
        String pwd_old = oldPasswordInput.getText().toString();
        String pwd = newPasswordInput.getText().toString();
        String pwd_confirm = confirmPasswordInput.getText().toString();
        if (TextUtils.isEmpty(pwd_old)) {
            ToastUtils.show(this, "请输入原密码!");
            return false;
        }

        if (Pattern.compile("\\s").matcher(pwd_old).find()) {
            ToastUtils.show(this, "原密码不能包含空格!");
            return false;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(this, "请输入新密码!");
            return false;
        }

        if (Pattern.compile("\\s").matcher(pwd).find()) {
            ToastUtils.show(this, "新密码不能包含空格!");
            return false;
        }

        if (Pattern.compile("[\u4e00-\u9fa5]").matcher(pwd).find()) {
            ToastUtils.show(this, "新密码不能包含中文!");
            return false;
        }

        // With the CJK range already excluded above, this step enforces length: matches() needs
        // the whole string to be 6 to 20 characters, so "abc12" fails and "abc123" passes.
        Pattern p = Pattern.compile("[^\\u4e00-\\u9fa5]{6,20}");
        Matcher m = p.matcher(pwd);
        if (!m.matches()) {

            ToastUtils.show(this, "新密码要求" + getString(R.string.password_condition));
            return false;
        }

        // Compared on raw text before hashing, so reusing the old password is caught locally.
        if (pwd_old.equals(pwd)) {
            ToastUtils.show(this, "新密码与原密码相同!");
            return false;
        }

        if (TextUtils.isEmpty(pwd_confirm)) {
            ToastUtils.show(this, "请输入确认新密码！");
            return false;
        }
        // The confirmation is checked last; it is also sent to the server as repassword.
        if (!pwd.equals(pwd_confirm)) {
            ToastUtils.show(this, "两次输入的密码不一致!");
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_passwd;
    }

    @Override
    public void initView() {
        oldPasswordInput = findViewById(R.id.et_oldPasswd);
        newPasswordInput = findViewById(R.id.et_newPasswd);
        confirmPasswordInput = findViewById(R.id.et_newPasswd2);

    }

    @Override
    public void initData() {

    }

    @Override
    protected void initWidgets() {
        titleText.setText("修改密码");
    }

    public void modify(View view) {
        if (!validateInput())
            return;
        Param param = new Param("http://api.service.example:18088/v2/user/password");
        // Each field is hashed separately, so all three values are sent only as MD5 digests.
        param.addRequestParams("old_password", MD5.md5(oldPasswordInput.getText().toString()));
        param.addRequestParams("password", MD5.md5(newPasswordInput.getText().toString()));
        param.addRequestParams("repassword", MD5.md5(confirmPasswordInput.getText().toString()));
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                ToastUtils.show(ModifyPasswdActivity.this, "密码修改成功");
                // finish is posted 700 ms later instead of being called at once, so the screen
                // stays up briefly under the success toast.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 700);
            }

            @Override
            public void onFailure(ResponseResult response) {
            }

            @Override
            public void onError(Throwable ex, boolean isNetError, boolean isServerError) {
                ToastUtils.show(ModifyPasswdActivity.this, R.string.connection_err_nowifi);
            }
        });

    }
}
