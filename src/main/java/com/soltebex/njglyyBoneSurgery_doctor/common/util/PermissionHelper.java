/*
 * Runs Android runtime permission requests for one Activity at a time through a shared instance:
 * requestPermissions stores the activity, permissions, listener and flags, then asks the system
 * only for the ones still denied. The activity must forward onRequestPermissionsResult and
 * onActivityResult here so the stored listener hears the outcome. With rationale enabled, a
 * refusal opens a dialog offering cancel or the app settings screen, and the state is rechecked
 * when settings returns. Because all state lives in fields, a new request replaces the previous
 * one's listener and permissions.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.soltebex.njglyyBoneSurgery_doctor.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private static PermissionHelper instance;
    private Activity activity;
    private PermissionResultListener resultListener;
    /**
     * Used both for the permission request and for the settings screen launch, so both callbacks
     * recognise results by this one code.
     */
    private final int requestCode = 80;
    private String[] permissions = null;
    /**
     * When true, a refusal leads to the help dialog instead of an immediate negative result.
     */
    private boolean rationaleEnabled = false;
    /**
     * Passed to the dialog's setCancelable, so only when true can it be dismissed without choosing
     * a button.
     */
    private boolean showSettingsDialog = false;
    private AlertDialog.Builder dialogBuilder;
    private RationaleCallback retryCallback;

    public PermissionHelper() {
    }

    /**
     * Created on first call; the public constructor still allows separate instances with their own
     * state.
     */
    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    private void openAppSettings(Activity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: Uri opens this app's own details page, where the user can grant permissions
        // by hand.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    //展示自定义提示信息的dialog
    private void showRationaleDialog(final Activity activity, boolean showSettingsDialog, final RationaleCallback callback) {
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.help);
        dialogBuilder.setMessage(R.string.string_help_text);
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports a refusal through the callback when one was given, otherwise
                // straight to the listener with the still-denied list.
                if (callback != null) {
                    callback.onRetryChoice(false);
                } else if (resultListener != null) {
                    resultListener.onPermissionResult(false, getDeniedPermissions(activity, permissions));
                }
            }
        });
        dialogBuilder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(activity);
            }
        });
        dialogBuilder.setCancelable(showSettingsDialog);
        dialogBuilder.show();
    }

    private void startRequest(String[] permissions) {
        // Nothing to ask for counts as granted, reported with an empty denied list.
        if ((permissions == null) || (permissions.length < 1)) {
            if (resultListener != null) {
                resultListener.onPermissionResult(true, new String[0]);
            }
        } else {
            // Before Android M permissions are granted at install, so the request is treated as
            // granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (resultListener != null) {
                    resultListener.onPermissionResult(true, new String[0]);
                }
            } else {
                String[] deniedPermissions = getDeniedPermissions(activity, permissions);
                if (deniedPermissions.length > 0) {
                    // Only the still-denied subset is requested; the reply comes back through
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity, deniedPermissions, requestCode);
                } else {
                    resultListener.onPermissionResult(true, new String[0]);
                }
            }
        }
    }

    private boolean isPermissionDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Handles the return from the settings screen by re-checking the stored permissions, since the
     * user may have changed them there.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultListener != null) {
            resultListener.onPermissionResult(hasAllPermissions(activity, permissions), getDeniedPermissions(activity, permissions));
        }
        if (requestCode == this.requestCode && retryCallback != null) {
            retryCallback.onRetryChoice(true);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] requestedPermissions, @NonNull int[] grantResults) {
        if (this.requestCode == requestCode && resultListener != null) {
            // granted is judged from the permissions the system just asked about, while the denied
            // list always covers the full stored set.
            if (!rationaleEnabled) {
                resultListener.onPermissionResult(hasAllPermissions(activity, requestedPermissions), getDeniedPermissions(activity, permissions));
            } else {
                if (hasAllPermissions(activity, permissions)) {
                    resultListener.onPermissionResult(true, getDeniedPermissions(activity, permissions));
                } else {
                    // The callback passes the user's dialog choice through as the granted flag.
                    showRationaleDialog(activity, showSettingsDialog, new RationaleCallback() {
                        @Override
                        public void onRetryChoice(boolean retry) {
                            resultListener.onPermissionResult(retry, getDeniedPermissions(activity, permissions));
                        }
                    });
                }
            }
        }
    }


    public void requestPermissions(Activity activity, boolean rationaleEnabled, boolean showSettingsDialog, String[] permissions, PermissionResultListener resultListener) {
        this.activity = activity;
        this.rationaleEnabled = rationaleEnabled;
        this.resultListener = resultListener;
        this.showSettingsDialog = showSettingsDialog;
        this.permissions = permissions;
        // Cleared so a retry callback from an earlier request cannot fire on this one's settings
        // return.
        retryCallback = null;
        startRequest(permissions);
    }

    public void requestPermissions(Activity activity, boolean rationaleEnabled, String[] permissions, PermissionResultListener resultListener) {
        requestPermissions(activity, rationaleEnabled, false, permissions, resultListener);
    }

    public boolean hasAllPermissions(Context context, String[] permissions) {
        return getDeniedPermissions(context, permissions).length <= 0;
    }

    /**
     * Keeps input order and any duplicates; null or empty input gives an empty array, which
     * hasAllPermissions treats as all granted.
     */
    public String[] getDeniedPermissions(Context context, String[] permissions) {
        List<String> permissionsToBeRequested = new ArrayList<String>();
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            if (isPermissionDenied(context, permissions[i])) {
                permissionsToBeRequested.add(permissions[i]);
            }
        }
        String[] deniedPermissions = new String[permissionsToBeRequested.size()];
        permissionsToBeRequested.toArray(deniedPermissions);
        return deniedPermissions;
    }


    public interface PermissionResultListener {
        void onPermissionResult(boolean granted, String[] deniedPermissions);
    }

    public interface RationaleCallback {
        void onRetryChoice(boolean retry);
    }

}
