/*
 * Keeps the signed-in doctor's account data in one private SharedPreferences file under separate
 * keys: the user as Gson JSON, the token, the login time in epoch milliseconds and the login name.
 * Every accessor is static, takes a Context and opens that same file each time, so the singleton
 * instance itself holds no state. Writes go through apply(), which updates the in-memory copy at
 * once and writes to disk in the background, so a read right after a save already sees the new
 * value.
 */
package com.soltebex.njglyyBoneSurgery_doctor.user.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.soltebex.njglyyBoneSurgery_doctor.user.model.User;

/**
 * The logged-in doctor, the token, the login time and the login name, kept in SharedPreferences.
 * The user is stored as JSON.
 */
public class UserSession {
    private static final String PREFS = "user_session";
    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LOGIN_TIME = "login_time";
    private static final String KEY_LOGIN_NAME = "login_name";
    /**
     * Created lazily by init(); getInstance() always calls init() first, so it never returns null.
     */
    private static UserSession instance;

    public static void init() {
        if (instance == null) {
            instance = new UserSession();
        }
    }

    public static UserSession getInstance() {
        init();
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Null when no user is saved.
     */
    public static User getUser(Context context) {
        // With no saved user the stored string is null, and Gson's fromJson returns null for a
        // null string, which gives the documented null result.
        return new Gson().fromJson(prefs(context).getString(KEY_USER, null), User.class);
    }

    public static void saveUser(Context context, User user) {
        // Stores the whole user as one JSON string and replaces any earlier user; getUser reads it
        // back under the same key.
        prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public static void clearUser(Context context) {
        prefs(context).edit().remove(KEY_USER).apply();
    }

    /**
     * An empty string when no token is saved.
     */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, "");
    }

    public static void saveToken(Context context, String token) {
        prefs(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static void clearToken(Context context) {
        prefs(context).edit().remove(KEY_TOKEN).apply();
    }

    public static void saveLoginTime(Context context) {
        // Takes the current wall-clock time itself rather than a value from the caller.
        prefs(context).edit().putLong(KEY_LOGIN_TIME, System.currentTimeMillis()).apply();
    }

    public static void clearLoginTime(Context context) {
        prefs(context).edit().remove(KEY_LOGIN_TIME).apply();
    }

    public static void saveLoginName(Context context, String name) {
        prefs(context).edit().putString(KEY_LOGIN_NAME, name).apply();
    }
}
