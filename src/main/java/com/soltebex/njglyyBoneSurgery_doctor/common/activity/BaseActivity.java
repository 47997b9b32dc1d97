/*
 * Base screen that registers itself in the application's activity stack on create and removes
 * itself on destroy, keyed by its simple class name. onCreate runs the subclass hooks in a fixed
 * order, and only when getLayoutId returns a positive id: the layout is set first, because the
 * status-bar setup and the shared title-bar lookup both search that layout. The title bar is
 * padded by the status-bar height so content can draw under a transparent bar. The left icon
 * always acts as a back button through exit.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eeesys.fast.gofast.base.view.BaseView;
import com.soltebex.njglyyBoneSurgery_doctor.CustomApplication;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.SoftInputUtils;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    protected LinearLayout titleLayout;
    protected TextView titleText;
    protected ImageView leftImage;
    protected TextView leftText;
    protected ImageView rightImage;
    protected TextView rightText;
    /**
     * Read only after all init hooks and loadData have run, so a subclass can change it inside
     * those hooks.
     */
    protected Boolean adjustSoftInput = true;
    /**
     * Read at click time, so it can be changed at any point.
     */
    protected Boolean hideKeyboardOnClick = false;

    private void initViews() {
        titleLayout = (LinearLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        leftText = (TextView) findViewById(R.id.tv_left);
        rightText = (TextView) findViewById(R.id.tv_right);
        leftImage = (ImageView) findViewById(R.id.iv_left);
        rightImage = (ImageView) findViewById(R.id.iv_right);
        // Set unconditionally, so every layout given to this class must contain an iv_left view.
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击左侧图标的地方隐藏软键盘
                if (hideKeyboardOnClick)
                    SoftInputUtils.hideSoftInput(getApplicationContext(), getCurrentFocus());
                exit();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomApplication mApplication = (CustomApplication) getApplication();
        mApplication.addActivity(getActivityName(), this);
        LogUtils.logError(mApplication.activityStack.size() + "======oncreate========");
        int id = getLayoutId();
        // With an id of 0 or less, no content is set and none of the init or load hooks run, but
        // the activity is still registered in the stack.
        if (id > 0) {
            setContentView(id);
            setTranslucentStatus();
            initViews();
            initWidgets();
            initView();
            initData();
            initListener();
            loadData();
            if (adjustSoftInput) {//进入页面时隐藏软键盘
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

    }

    protected abstract void initWidgets();

    protected void setTranslucentStatus() {
        // Below API 19 nothing changes and the title bar gets no padding. API 21+ lays content
        // under a transparent status bar, while 19 and 20 use the translucent flag.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            final ViewGroup titleBar = (ViewGroup) findViewById(R.id.rl_title);
            final int top = getStatusBarHeight();
            // Posted to the view's queue so the padding is applied after onCreate returns; the
            // layout must contain rl_title.
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setPadding(0, top, 0, 0);
                }
            });
        }
    }

    /**
     * @describe：获取系统状态栏所占的高度
     */
    protected int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            // Reads the platform's internal status_bar_height dimen id by reflection. Any failure
            // is printed and the method returns 0, so the title bar then gets no extra padding.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeight = getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    protected void exit() {
        finish();

    }

    protected String getActivityName() {
        // Object.toString gives "package.ClassName@hash", so "a.b.LoginActivity@1f2e" yields
        // "LoginActivity". Two live instances of the same class therefore share one key.
        String runningname = toString();
        Log.e("runningname=", runningname.substring(runningname.lastIndexOf(".") + 1, runningname.indexOf("@")));
        return runningname.substring(runningname.lastIndexOf(".") + 1, runningname.indexOf("@"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomApplication mApplication = (CustomApplication) getApplication();
        // Removal goes by the same name used when adding, so it targets whichever entry the stack
        // holds for this class name.
        mApplication.removeActivity(getActivityName());
        LogUtils.logError(mApplication.activityStack.size() + "======finish========");
    }

}
