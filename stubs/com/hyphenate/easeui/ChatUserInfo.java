// Stand-in for the Hyphenate EaseUI user info store: avatar and nick per chat user in SharedPreferences.
package com.hyphenate.easeui;

import android.content.Context;
import android.content.SharedPreferences;

public class ChatUserInfo {
    private final SharedPreferences preferences;

    private ChatUserInfo(Context context) {
        preferences = context.getSharedPreferences("chat_user_info", Context.MODE_PRIVATE);
    }

    public static ChatUserInfo getInstance(Context context) {
        return new ChatUserInfo(context);
    }

    public void savaData(String user, String avatar, String nick) {
        preferences.edit().putString(user + ".avatar", avatar).putString(user + ".nick", nick).apply();
    }

    public String getAvatar(String user) {
        return preferences.getString(user + ".avatar", null);
    }

    public String getNick(String user) {
        return preferences.getString(user + ".nick", null);
    }
}
