/*
 * Lets the user submit a new phone number. modify checks that the trimmed input is not empty, then
 * sends it to the phone endpoint. On success it logs the raw result, shows a toast and closes the
 * screen, while a transport error shows a connection message.
 */
package com.soltebex.njglyyBoneSurgery_doctor.user.activity;

import android.text.TextUtils;
import android.view.View;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.util.ToastUtils;
import com.eeesys.fast.gofast.viewutils.CleanableEditText;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;

public class ModifyPhoneActivity extends BaseActivity {

    private CleanableEditText phoneInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_phone;
    }

    @Override
    public void initView() {
        phoneInput = findViewById(R.id.et_newphone);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void initWidgets() {
        titleText.setText("更换手机号");
    }

    /**
     * Only emptiness after trimming is checked; no format check is made here, so e.g. "abc"
     * passes.
     */
    private Boolean validateInput() {
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            ToastUtils.show(this, "请输入手机号");
            return false;
        }
        return true;
    }

    public void modify(View view) {
        if (validateInput()) {
            Param param = new Param("http://api.service.example:18088/v2/user/phone");
            // Trimmed again so the sent value is exactly what was validated.
            param.addRequestParams("phone", phoneInput.getText().toString().trim());
            HttpHelper.request(this, param, new RequestCallback() {
                @Override
                public void onSuccess(ResponseResult response) {
                    LogUtils.logError(response.getResult());
                    ToastUtils.show(ModifyPhoneActivity.this, "手机号修改成功");
                    ModifyPhoneActivity.this.finish();
                }

                @Override
                public void onFailure(ResponseResult response) {
                }

                @Override
                public void onError(Throwable ex, boolean isNetError, boolean isServerError) {
                    ToastUtils.show(ModifyPhoneActivity.this, R.string.connection_err_nowifi);
                }
            });
        }
    }
}
