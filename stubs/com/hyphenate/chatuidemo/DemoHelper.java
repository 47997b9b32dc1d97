// Stand-in for the Hyphenate demo helper: logout on a remote login or removal, logout, and a notification per
// new message that opens the class given to init.
package com.hyphenate.chatuidemo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;

public class DemoHelper {
    private static final DemoHelper instance = new DemoHelper();
    private final Notifier notifier = new Notifier();
    private Context context;
    private Class<?> mainClass;
    private int icon = android.R.drawable.stat_notify_chat;
    private Logout logoutListener;

    private DemoHelper() {
        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected(int error) {
                if ((error == EMError.USER_LOGIN_ANOTHER_DEVICE || error == EMError.USER_REMOVED)
                        && logoutListener != null) {
                    logoutListener.isLoginInOther();
                }
            }
        });
    }

    public static DemoHelper getInstance() {
        return instance;
    }

    public void init(Context context, Class<?> mainClass) {
        this.context = context.getApplicationContext();
        this.mainClass = mainClass;
    }

    public void setLogoutListener(Logout logoutListener) {
        this.logoutListener = logoutListener;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public interface Logout {
        void isLoginInOther();
    }

    public class Notifier {
        /** Posts a notification of the message; a tap opens the class given to init. */
        public void onNewMsg(EMMessage message) {
            if (context == null) {
                return;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel("chat", "chat", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, "chat");
            } else {
                builder = new Notification.Builder(context);
            }
            EaseUser user = EaseUserUtils.getUserInfo(message.getFrom());
            Intent intent = new Intent(context, mainClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            builder.setSmallIcon(icon)
                    .setContentTitle(user != null ? user.getNick() : message.getFrom())
                    .setContentText(EaseCommonUtils.getMessageDigest(message, context))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
            manager.notify(341, builder.build());
        }
    }
}
