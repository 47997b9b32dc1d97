/*
 * Runs once at launch and finishes itself, so Back from the next screen does not return here.
 */
package com.soltebex.njglyyBoneSurgery_doctor.splash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.soltebex.njglyyBoneSurgery_doctor.CustomApplication;
import com.soltebex.njglyyBoneSurgery_doctor.main.activity.MainActivity;
import com.soltebex.njglyyBoneSurgery_doctor.user.activity.LoginActivity;
import com.soltebex.njglyyBoneSurgery_doctor.user.session.UserSession;

/**
 * Launcher: starts the chat client, then opens the home screen when a token is saved, else the
 * login screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chat is started before the branch, so it runs whether or not the user is logged in.
        CustomApplication.getInstance().initChat();
        // isEmpty treats null and "" alike, so a missing token sends the user to the login screen.
        boolean loggedIn = !TextUtils.isEmpty(UserSession.getToken(this));
        startActivity(new Intent(this, loggedIn ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
