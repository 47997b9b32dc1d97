/*
 * Robolectric checks of several helpers that need no backend: PermissionHelper's request, denial
 * and settings flow, AppStorage's choice of folder, DateUtils formatting, and PullScrollView's
 * turn threshold. Each test builds its own activity or view from the shared Application.
 */
package com.soltebex.njglyyBoneSurgery_doctor;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.*;
import android.view.*;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.*;
import com.soltebex.njglyyBoneSurgery_doctor.user.view.PullScrollView;
import java.io.File;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** PermissionHelper, AppStorage, DateUtils and PullScrollView. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void permissionHelperAsksForDeniedOnesAndOffersSettings() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        String[] perms = {CAMERA, WRITE_EXTERNAL_STORAGE};
        StringBuilder results = new StringBuilder();
        // Each callback appends the granted flag and the denied count, so one denial followed by a
        // full grant reads false1 and then true0.
        PermissionHelper.PermissionResultListener listener = (granted, denied) -> results.append(granted).append(denied.length);
        PermissionHelper helper = PermissionHelper.getInstance();
        // Only storage is granted up front, so the request must ask for the camera alone.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        helper.requestPermissions(activity, true, perms, listener);
        assertArrayEquals(new String[]{CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Feeds back a camera denial (-1 is PackageManager.PERMISSION_DENIED), after which the
        // helper's dialog is expected.
        helper.onRequestPermissionsResult(80, new String[]{CAMERA}, new int[]{-1});
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button must open this app's details page in system settings, checked by its
        // action and package URI.
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !help.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // A second round, closed with the negative button, reports the denial to the listener
        // instead.
        helper.requestPermissions(activity, true, perms, listener);
        helper.onRequestPermissionsResult(80, new String[]{CAMERA}, new int[]{-1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> results.length() > 0);
        // false1 means not all permissions were granted and one was denied.
        assertEquals("false1", results.toString());

        shadowOf(app).grantPermissions(CAMERA);
        // With both permissions held, the listener is called at once with true and no denials, so
        // no wait is needed.
        helper.requestPermissions(activity, false, perms, listener);
        assertEquals("false1true0", results.toString());
    }

    @Test
    public void appStorageGivesTheAppFolder() {
        // Before external storage is marked mounted, the folder is placed under the app's internal
        // files directory.
        assertEquals(new File(app.getFilesDir(), "njglyyBoneSurgery").getPath(), AppStorage.getAppDirectoryPath(app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The directory is created so the mounted case can use it.
        Environment.getExternalStorageDirectory().mkdirs();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "njglyyBoneSurgery"), AppStorage.getAppDirectory(app));
    }

    @Test
    public void dateUtilsFormats() {
        Calendar day = new GregorianCalendar(2023, Calendar.MARCH, 5);
        // A full timestamp loses its year and seconds, while a date with no time comes back
        // unchanged.
        assertEquals("03-05 08:09", DateUtils.formatDateTime("2023-03-05 08:09:10"));
        assertEquals("2023-03-05", DateUtils.formatDateTime("2023-03-05"));
        assertEquals("2023-03-05 2023-03-05 05", DateUtils.formatDate(day.getTime()) + " " + DateUtils.formatFullDate(day) + " " + DateUtils.getDayOfMonth(day));
        StringBuilder week = new StringBuilder();
        // 5 March 2023 is a Sunday, so the seven steps give the weekdays from 星期日 to 星期六.
        for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) week.append(DateUtils.getChineseWeekday(day));
        assertEquals("星期日星期一星期二星期三星期四星期五星期六", week.toString());
        // The day keeps the count the loop reached: 5 March plus 7 days is 12 March, so switching
        // to November gives 2023-11-12.
        day.set(Calendar.MONTH, Calendar.NOVEMBER);
        assertEquals("2023-11-12 12", DateUtils.formatFullDate(day) + " " + DateUtils.getDayOfMonth(day));
    }

    /**
     * Sends a down event at y 10, one move to the given y, then an up event there, all at x 10, as
     * one drag.
     */
    private static void pull(View view, float to) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : to, 0));
    }

    @Test
    public void pullScrollViewTurnsOnlyAfterALongPull() {
        View root = LayoutInflater.from(app).inflate(R.layout.activity_personal, null);
        // measure(0, 0) leaves both sides unspecified; the 480 by 800 layout then gives the scroll
        // view real bounds for touch handling.
        root.measure(0, 0);
        root.layout(0, 0, 480, 800);
        PullScrollView scroll = root.findViewById(R.id.pullScrollView);
        scroll.setHeader(root.findViewById(R.id.background_img));
        int[] turns = {0};
        scroll.setOnTurnListener(() -> turns[0]++);
        // A 290-pixel drag stays below the threshold; a 490-pixel drag crosses it and turns
        // exactly once.
        pull(scroll, 300);
        assertEquals(0, turns[0]);
        pull(scroll, 500);
        assertEquals(1, turns[0]);
    }
}
