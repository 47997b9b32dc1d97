package com.soltebex.njglyyBoneSurgery_doctor;

import android.content.Intent;

import com.soltebex.njglyyBoneSurgery_doctor.main.activity.MainActivity;
import com.soltebex.njglyyBoneSurgery_doctor.splash.activity.SplashActivity;
import com.soltebex.njglyyBoneSurgery_doctor.user.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 1 (start), job 2 (login) and job 16 (logged in elsewhere). */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static String nextActivity(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void startOpensLoginWithoutTokenAndHomeWithOne() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextActivity(splash));

        TestSupport.loginDoctor();
        splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
    }
}
