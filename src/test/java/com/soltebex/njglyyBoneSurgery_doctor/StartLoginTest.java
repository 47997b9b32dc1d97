/*
 * Tests app start and login. The splash screen routes to login or home depending on a stored
 * token. Login success stores the user and token, signs in to the chat client and remembers the
 * account. Bad input and refused accounts keep the login screen open. A login on another device
 * clears the token and shows a dialog. Only the server is started before each test; tests that
 * need a logged-in doctor call loginDoctor themselves.
 */
package com.soltebex.njglyyBoneSurgery_doctor;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.soltebex.njglyyBoneSurgery_doctor.main.activity.MainActivity;
import com.soltebex.njglyyBoneSurgery_doctor.splash.activity.SplashActivity;
import com.soltebex.njglyyBoneSurgery_doctor.user.activity.LoginActivity;
import com.soltebex.njglyyBoneSurgery_doctor.user.session.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, login and being logged in on another device. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Class name of the next started activity, or null when none was started.
     */
    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Fills in the fields and taps login; the result comes asynchronously, so callers wait for it.
     */
    private static LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.et_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void startOpensLoginWithoutTokenAndHomeWithOne() {
        // With no token the splash screen opens login; after loginDoctor the same start opens the
        // home screen.
        assertEquals(LoginActivity.class.getName(), next(Robolectric.setupActivity(SplashActivity.class)));
        TestSupport.loginDoctor();
        assertEquals(MainActivity.class.getName(), next(Robolectric.setupActivity(SplashActivity.class)));
    }

    @Test
    public void doctorLogsInAndIsRemembered() throws Exception {
        LoginActivity activity = login(TestSupport.DOCTOR, TestSupport.PASSWORD);
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), next(activity));
        assertEquals("1001", UserSession.getUser(activity).getUid());
        assertFalse(UserSession.getToken(activity).isEmpty());
        // The chat client's private currentUser field is read by reflection, and the test waits
        // until it becomes "txby_" followed by the doctor's uid.
        Field chatUser = EMClient.class.getDeclaredField("currentUser");
        chatUser.setAccessible(true);
        TestSupport.waitFor(() -> {
            try {
                return "txby_1001".equals(chatUser.get(EMClient.getInstance()));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // A new login screen is prefilled with the account that last logged in.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(TestSupport.DOCTOR, ((EditText) again.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void badInputAndRefusedAccountsStay() {
        // Empty account and empty password are rejected locally with separate toasts. A wrong
        // password and the nurse account both get server errors, and neither leaves a token
        // stored.
        login("", "x");
        assertEquals("请输入账号", TestSupport.lastToast());
        login("doctor", "");
        assertEquals("请输入密码", TestSupport.lastToast());
        LoginActivity wrong = login("doctor", "wrong");
        TestSupport.waitForToast("用户名或密码错误");
        assertFalse(wrong.isFinishing());
        LoginActivity nurse = login("nurse", TestSupport.PASSWORD);
        TestSupport.waitForToast("登录失败");
        assertFalse(nurse.isFinishing());
        assertTrue(UserSession.getToken(nurse).isEmpty());
    }

    @Test
    public void showPasswordSwitchesTheField() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText password = activity.findViewById(R.id.et_password);
        CheckBox show = activity.findViewById(R.id.checkBox1);
        // Ticking the box removes the password masking, and unticking restores it.
        show.setChecked(true);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        show.setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void loginOnAnotherDeviceRevokesAndShowsTheDialog() {
        TestSupport.loginDoctor();
        String token = UserSession.getToken(RuntimeEnvironment.getApplication());
        // Delivers the login-on-another-device error code through EMClient.push. The redirect is
        // started from the application context, so it is read from there rather than from an
        // activity.
        EMClient.getInstance().push(EMError.USER_LOGIN_ANOTHER_DEVICE);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(UserSession.getToken(RuntimeEnvironment.getApplication()).isEmpty());
        // Building login from that intent shows the dialog with the other-device message.
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_login_inother), message.getText().toString());
        // The token saved before the event is now refused by the server with 401.
        assertEquals(401, TestSupport.call("/v2/group/query", "token", token));
    }
}
