/*
 * Wires the application to the chat library and owns app-wide logout. onCreate stores the
 * singleton and registers this object as the chat helper's logout listener, so a login elsewhere
 * arrives at isLoginInOther and then logout. initChat is separate from onCreate, so chat setup and
 * the profile provider exist only once some caller invokes it. finishAllActivities trims the
 * shared static activity stack that BaseActivity fills and drains.
 */
package com.soltebex.njglyyBoneSurgery_doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.eeesys.fast.gofast.base.BaseApplication;
import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.ChatUserInfo;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.user.activity.LoginActivity;
import com.soltebex.njglyyBoneSurgery_doctor.user.session.UserSession;
import com.soltebex.njglyyBoneSurgery_doctor.visit.activity.VisitActivity;

import java.util.Map;

public class CustomApplication extends BaseApplication implements DemoHelper.Logout {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static CustomApplication instance;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        MultiDex.install(this);
        super.onCreate();
        instance = this;
        DemoHelper.getInstance().setLogoutListener(this);
    }

    public void initChat() {
        LogUtils.logDebug("初始化环信");
        DemoHelper.getInstance().init(this, VisitActivity.class);
        // The chat UI calls this provider per username, so each lookup builds a fresh user object
        // from cached data.
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return buildEaseUser(username);
            }
        });
        DemoHelper.getInstance().setIcon(R.mipmap.ic_notify2);
        LogUtils.logDebug("初始化完成");
    }

    /**
     * 构建默认EaseUser
     */
    private EaseUser buildEaseUser(String username) {
        // Avatar and nickname come from the ChatUserInfo store, and the initial letter is derived
        // afterwards so it reflects the nickname just set.
        EaseUser easeUser = new EaseUser(username);
        easeUser.setAvatar(ChatUserInfo.getInstance(getContext()).getAvatar(username));
        easeUser.setNick(ChatUserInfo.getInstance(getContext()).getNick(username));
        EaseCommonUtils.setUserInitialLetter(easeUser);
        return easeUser;
    }

    /**
     * 关闭除最后一个以外的所有界面
     */
    public static void finishAllActivities() {
        try {
            int size = activityStack.size();
            // Starting at size - 2 keeps the last entry, and walking downward means remove(i)
            // never shifts an index still to visit. With three entries, indexes 1 and 0 are
            // removed and finished, and the old index 2 is left alone. With zero or one entry the
            // loop does not run.
            for (int i = size - 2; i >= 0; i--) {
                Map<String, Activity> map = activityStack.get(i);
                activityStack.remove(i);
                for (String key : map.keySet()) {
                    Activity activity = map.get(key);
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void isLoginInOther() {
        // Passing true makes the login screen receive type "101".
        logout(getInstance(), true);
    }

    /**
     * 退出登录
     */
    public void logout(Context context, final boolean isLogoutInOther) {
        final String url = "http://api.vendor.example:18088/v2/token/revoke";
        Param param = new Param(url);
        param.setIsShowLoading(false);
        // The revoke request is fire-and-forget: both callbacks are empty and the local state
        // below is cleared at once, so logout completes whatever the network result.
        HttpHelper.request(context, param, new RequestCallback() {
            @Override
            public void onSuccess(final ResponseResult entity) {
            }

            @Override
            public void onFailure(final ResponseResult entity) {
            }
        });
        setLoginState(false);
        UserSession.clearUser(context);
        UserSession.clearToken(context);
        UserSession.clearLoginTime(context);
        // NEW_TASK is needed because the context may be the Application itself, as when
        // isLoginInOther calls this.
        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("type",
                isLogoutInOther ? "101" : ""));
        DemoHelper.getInstance().logout(false, null);
    }
}
