// Stand-in for the gofast framework's BaseApplication (com.eeesys.fast.gofast): the activity stack and xUtils start-up.
package com.eeesys.fast.gofast.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.eeesys.fast.gofast.util.PreferenceUtils;

import org.xutils.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {
    public static Context context;
    // Each entry maps one activity's name to the activity, in the order they were created.
    public static List<Map<String, Activity>> activityStack = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        x.Ext.init(this);
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public void addActivity(String name, Activity activity) {
        Map<String, Activity> map = new HashMap<>();
        map.put(name, activity);
        activityStack.add(map);
    }

    // Removes the newest entry under this name.
    public void removeActivity(String name) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).containsKey(name)) {
                activityStack.remove(i);
                return;
            }
        }
    }

    public static boolean isActivityRunning(Class<?> cls) {
        for (Map<String, Activity> map : activityStack) {
            for (Activity activity : map.values()) {
                if (activity != null && activity.getClass() == cls && !activity.isFinishing()) {
                    return true;
                }
            }
        }
        return false;
    }

    // With finishAll, finishes every activity in the stack and empties it.
    public static void exitApp(boolean finishAll) {
        if (!finishAll) {
            return;
        }
        List<Map<String, Activity>> all = new ArrayList<>(activityStack);
        activityStack.clear();
        for (Map<String, Activity> map : all) {
            for (Activity activity : map.values()) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public void setLoginState(boolean login) {
        PreferenceUtils.put(this, "login_state", login);
    }
}
