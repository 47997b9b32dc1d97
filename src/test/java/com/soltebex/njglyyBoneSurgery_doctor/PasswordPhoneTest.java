/*
 * Tests the change-password and change-phone screens against the test server with a logged-in
 * doctor. Each password rule is checked through its toast. The password change is then tried
 * offline, with a wrong old password, and correctly. The phone change is checked for its
 * empty-input message and its saved value.
 */
package com.soltebex.njglyyBoneSurgery_doctor;

import android.app.Activity;
import android.widget.EditText;
import com.soltebex.njglyyBoneSurgery_doctor.user.activity.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import static org.junit.Assert.*;

/** Change password and change phone. */
@RunWith(RobolectricTestRunner.class)
public class PasswordPhoneTest {
    private static final int[] PASSWD = {R.id.et_oldPasswd, R.id.et_newPasswd, R.id.et_newPasswd2};

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.loginDoctor();
    }

    /**
     * Fills the fields in ids with values by position, then taps the button by its label; values
     * needs at least as many entries as ids.
     */
    private static void submit(Activity activity, String button, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        TestSupport.click(activity, button);
    }

    @Test
    public void everyPasswordRuleToasts() {
        ModifyPasswdActivity activity = Robolectric.setupActivity(ModifyPasswdActivity.class);
        // Each row holds the old, new and confirm inputs plus the expected toast. Each row passes
        // every earlier rule and fails the next one; for example, a six-character new password
        // equal to the old one passes the length rule and fails on sameness.
        String[][] cases = {
                {"", "", "", "请输入原密码!"},
                {"1 23456", "", "", "原密码不能包含空格!"},
                {"123456", "", "", "请输入新密码!"},
                {"123456", "abc 123", "", "新密码不能包含空格!"},
                {"123456", "abc123密码", "", "新密码不能包含中文!"},
                {"123456", "abc12", "", "新密码要求" + activity.getString(R.string.password_condition)},
                {"123456", "123456", "", "新密码与原密码相同!"},
                {"123456", "abc123", "", "请输入确认新密码！"},
                {"123456", "abc123", "abc124", "两次输入的密码不一致!"},
        };
        for (String[] c : cases) {
            // Toasts are reset for each case so that only this submission's message is checked.
            ShadowToast.reset();
            submit(activity, "确认修改", PASSWD, c[0], c[1], c[2]);
            assertEquals(c[3], TestSupport.lastToast());
        }
    }

    @Test
    public void passwordIsChangedOnTheServer() {
        ModifyPasswdActivity activity = Robolectric.setupActivity(ModifyPasswdActivity.class);
        // While offline the request cannot reach the server, so the no-network message is
        // expected.
        TestSupport.offline(true);
        submit(activity, "确认修改", PASSWD, TestSupport.PASSWORD, "abc123", "abc123");
        TestSupport.waitForToast(activity.getString(R.string.connection_err_nowifi));
        TestSupport.offline(false);
        // The server treats 654321 as a wrong old password.
        submit(activity, "确认修改", PASSWD, "654321", "abc123", "abc123");
        TestSupport.waitForToast("原密码错误");
        submit(activity, "确认修改", PASSWD, TestSupport.PASSWORD, "abc123", "abc123");
        TestSupport.waitForToast("密码修改成功");
        // The login call returns 0 with the new MD5 password and 1 with the old one, which shows
        // the change reached the server.
        assertEquals(0, TestSupport.call("/v2/user/login", "user_name", "doctor", "password", MD5.md5("abc123")));
        assertEquals(1, TestSupport.call("/v2/user/login", "user_name", "doctor", "password", MD5.md5("123456")));
    }

    @Test
    public void phoneIsRequiredAndSaved() {
        ModifyPhoneActivity activity = Robolectric.setupActivity(ModifyPhoneActivity.class);
        // A single space counts as an empty phone number.
        submit(activity, "确认更换", new int[]{R.id.et_newphone}, " ");
        assertEquals("请输入手机号", TestSupport.lastToast());
        submit(activity, "确认更换", new int[]{R.id.et_newphone}, "13900000009");
        // Waits for the screen to finish, then checks the success toast and the stored phone
        // number.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("手机号修改成功", TestSupport.lastToast());
        assertTrue(TestSupport.server.state().toString().contains("\"phone\":\"13900000009\""));
    }
}
