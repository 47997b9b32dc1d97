/*
 * Offers tagged, debug and error logging calls that discard their messages, so call sites such as
 * the avatar upload stay silent.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.util;

/**
 * Logging is disabled; these methods do nothing.
 */
public class LogUtils {

    private static String TAG = "LOG";

    public static void logTagged(String tag, String msg) {
    }

    public static void logDebug(String msg) {
    }

    public static void logError(String msg) {
    }

}
