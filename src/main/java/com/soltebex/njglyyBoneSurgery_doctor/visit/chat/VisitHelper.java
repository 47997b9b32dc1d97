/*
 * Signs the doctor into the Hyphenate chat service with the given credentials, creating that
 * account first when register is true. The outcome is only logged and nothing is returned to the
 * caller.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;

/**
 * Logs the doctor into the chat service, creating the chat account first when asked.
 */
public class VisitHelper {

    public VisitHelper(Context context) {
    }

    public void login(String user, String password, boolean register) {
        if (register) {
            // createAccount runs synchronously on the calling thread; any HyphenateException, such
            // as one for an existing account, is logged and login is still attempted.
            try {
                EMClient.getInstance().createAccount(user, password);
            } catch (HyphenateException e) {
                // 账号已存在
                LogUtils.logDebug(e.getMessage());
            }
        }
        // The login result arrives only through this callback.
        EMClient.getInstance().login(user, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.logDebug("登录聊天服务器成功");
            }

            @Override
            public void onError(int code, String error) {
                LogUtils.logError("登录聊天服务器失败: " + code + " " + error);
            }
        });
    }
}
