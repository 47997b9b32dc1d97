// Stand-in for the Hyphenate EaseUI common helpers: a user's initial letter and a message's digest text.
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseCommonUtils {
    /** Sets the first letter of the nick (upper case), or "#" when it does not start with a Latin letter. */
    public static void setUserInitialLetter(EaseUser user) {
        // A nick in Chinese characters gets "#" here, while EaseUI takes its initial from the
        // pinyin.
        String nick = user.getNick();
        char c = nick == null || nick.isEmpty() ? '#' : Character.toUpperCase(nick.charAt(0));
        user.setInitialLetter(c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
    }

    /** The text shown for a message in lists and notifications. */
    public static String getMessageDigest(EMMessage message, Context context) {
        return message == null ? "" : message.getBody().getMessage();
    }
}
