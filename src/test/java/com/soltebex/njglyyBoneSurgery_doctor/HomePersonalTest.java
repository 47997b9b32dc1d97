/*
 * Robolectric tests of the home screen and the personal centre against the test server, each
 * starting from a logged-in doctor and a fresh PersonalActivity. They check the home group list
 * and its navigation entries and the profile fields. They also cover the avatar flow from
 * permission request through gallery pick and crop to upload, and a camera capture that completes
 * on a recreated screen. Finally, logout must revoke the token and clear the session.
 */
package com.soltebex.njglyyBoneSurgery_doctor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;
import com.hyphenate.easeui.ChatUserInfo;
import com.soltebex.njglyyBoneSurgery_doctor.data.activity.PatientSearchActivity;
import com.soltebex.njglyyBoneSurgery_doctor.main.activity.MainActivity;
import com.soltebex.njglyyBoneSurgery_doctor.question.activity.QuestionActivity;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity.QuestionnaireActivity;
import com.soltebex.njglyyBoneSurgery_doctor.user.activity.*;
import com.soltebex.njglyyBoneSurgery_doctor.user.session.UserSession;
import com.soltebex.njglyyBoneSurgery_doctor.visit.activity.VisitActivity;
import java.io.File;
import java.net.URL;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home and personal centre (profile, avatar, logout). */
@RunWith(RobolectricTestRunner.class)
public class HomePersonalTest {
    private PersonalActivity personal;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.loginDoctor();
        // Created after login so the screen reads the saved doctor.
        personal = Robolectric.setupActivity(PersonalActivity.class);
    }

    private String text(int id) {
        return ((TextView) personal.findViewById(id)).getText().toString();
    }

    /**
     * Opens the avatar sheet by tapping the head image, taps the named entry in the newest dialog,
     * and returns the intent that was started, or null if none was.
     */
    private Intent fromSheet(String item) {
        personal.findViewById(R.id.iv_headview).performClick();
        TestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        return shadowOf(personal).getNextStartedActivity();
    }

    @Test
    public void homeListsGroupsAndOpensEntries() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.lv_group);
        // The group list loads asynchronously, so the test waits for three rows before it reads
        // the first one.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        // The first row's two text views hold the group name and its patient count.
        assertEquals("膝关节置换2人", ((TextView) row.getChildAt(0)).getText() + "" + ((TextView) row.getChildAt(1)).getText());
        String[] entries = {"患者查询", "随访", "问卷", "在线问答", "个人中心"};
        Class<?>[] screens = {PatientSearchActivity.class, VisitActivity.class, QuestionnaireActivity.class, QuestionActivity.class, PersonalActivity.class};
        for (int i = 0; i < 5; i++) {
            // Each entry is clicked by its label and must start the matching screen, in the same
            // order as screens.
            TestSupport.click(main, entries[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void personalShowsDoctorAndChangesAvatar() throws Exception {
        assertEquals("王医生E1001主任医师", text(R.id.tv_username) + text(R.id.tv_personal_employeeid) + text(R.id.tv_personal_title));
        fromSheet("拍照");
        personal.onRequestPermissionsResult(1, shadowOf(personal).getLastRequestedPermission().requestedPermissions, new int[]{-1, -1});
        assertEquals(personal.getString(R.string.no_permission), TestSupport.lastToast());
        // With storage granted, the gallery entry must lead straight to a pick intent.
        shadowOf(personal.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent pick = fromSheet("从相册选择");
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/1");
        // The picked image URI is fed back, and the screen must pass that same URI to the crop
        // action.
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(personal).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The crop result carries a small bitmap in the data extra, and the success toast confirms
        // the upload.
        shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(9, 9, Bitmap.Config.RGB_565)));
        TestSupport.waitForToast("头像修改成功");
        String avatar = UserSession.getUser(personal).getAvatar();
        // The saved avatar URL must be fetchable, stored on the server for the doctor, and set as
        // the chat avatar for txby_1001.
        assertTrue(new URL(avatar).openStream().readAllBytes().length > 0);
        assertTrue(TestSupport.server.state().toString().contains("\"avatar\":\"" + avatar));
        assertEquals(avatar, ChatUserInfo.getInstance(personal).getAvatar("txby_1001"));
    }

    @Test
    public void photoTakenWhileTheScreenWasRecreatedIsCropped() throws Exception {
        // Mounted external storage and both permissions make the camera entry start an image
        // capture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(personal.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, fromSheet("拍照").getAction());
        // A second activity plays the screen rebuilt while the camera was open; it carries none of
        // the first one's fields.
        PersonalActivity recreated = Robolectric.setupActivity(PersonalActivity.class);
        // The photo file is created at the fixed external path before the result arrives, so the
        // new screen must find it by its path alone.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "tximages/" + personal.getPackageName() + "/temp.jpg").createNewFile());
        // Request code 1 arrives with a null data intent, so the screen can only use the file.
        recreated.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(recreated).getNextStartedActivity().getAction());
    }

    @Test
    public void logoutRevokesTokenAndOpensLogin() {
        String token = UserSession.getToken(personal);
        TestSupport.click(personal, "退出登录");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout must revoke the token on the server, so a later request with that token gets 401.
        TestSupport.waitFor(() -> TestSupport.call("/v2/group/query", "token", token) == 401);
        assertEquals(LoginActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        // The session must be empty afterwards: no user, and the empty-string token.
        assertNull(UserSession.getUser(personal));
        assertEquals("", UserSession.getToken(personal));
    }
}
