/*
 * Picks a working directory for the app's files: a fixed-name folder under the external storage
 * root when that storage is mounted and present, otherwise the same name under the app's internal
 * files directory. The folder is created on demand and failure is reported as null; the path
 * helper just unwraps that result.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.util;

import android.content.Context;
import android.os.Environment;

import com.soltebex.njglyyBoneSurgery_doctor.CustomApplication;

import java.io.File;

public class AppStorage {
    /**
     * Resolved once, at class initialization, through CustomApplication's instance, before any
     * method here runs.
     */
    private static final String packageName = CustomApplication.getInstance().getPackageName();

    /**
     * @param context The context.
     * @return The app directory, or null if it cannot be created.
     */
    public static File getAppDirectory(Context context) {
        File appDir = null;
        try {
            if (isExternalStorageAvailable()) {
                appDir = new File(Environment.getExternalStorageDirectory(), "njglyyBoneSurgery");
            } else {
                appDir = new File(context.getFilesDir(), "njglyyBoneSurgery");
            }
            // An existing folder is kept as is; a missing one that mkdirs cannot create makes the
            // method return null.
            if (!appDir.exists() && !appDir.mkdirs()) {
                appDir = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appDir;
    }

    /**
     * Checks whether external storage is mounted and its directory exists.
     *
     * @return True if external storage is available, false otherwise.
     */
    public static boolean isExternalStorageAvailable() {
        boolean externalStorageAvailable;
        externalStorageAvailable =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        && Environment.getExternalStorageDirectory().exists();
        return externalStorageAvailable;
    }

    public static String getAppDirectoryPath(Context context) {
        File appDir = getAppDirectory(context);
        return appDir == null ? null : appDir.getPath();
    }
}
