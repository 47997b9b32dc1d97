/*
 * Top-level visit screen with two radio tabs that switch a contacts fragment and an arrangement
 * fragment inside one container. Each switch hides every existing fragment and then shows the
 * chosen one, or adds it on first use, in a single transaction. The fragment manager is assigned
 * before super.onCreate so it is already set when initView looks up restored fragments by tag. A
 * header edit button opens VisitNotifyActivity for a result, and result codes 1 and 2 lead to the
 * arrangement list being reloaded or first shown. Finishing while MainActivity is not running
 * starts SplashActivity first.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.soltebex.njglyyBoneSurgery_doctor.CustomApplication;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.main.activity.MainActivity;
import com.soltebex.njglyyBoneSurgery_doctor.splash.activity.SplashActivity;
import com.soltebex.njglyyBoneSurgery_doctor.visit.frament.ContactsFragment;
import com.soltebex.njglyyBoneSurgery_doctor.visit.frament.MyArrangementFragment;

public class VisitActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    private ContactsFragment contactsFragment;
    private MyArrangementFragment myArrangementFragment;
    private RadioGroup radioGroup;

    /**
     * Index 0 is contacts and 1 is arrangements; any other index only hides both. The tags used in
     * add must match the ones initView looks up.
     */
    private void showFragment(int index) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideFragments(ft);
        switch (index) {
            case 0:
                if (contactsFragment == null) {
                    contactsFragment = new ContactsFragment();
                    ft.add(R.id.fl_content, contactsFragment, "contactlist");
                } else {
                    ft.show(contactsFragment);
                }
                break;
            case 1:
                if (myArrangementFragment == null) {
                    myArrangementFragment = new MyArrangementFragment();
                    ft.add(R.id.fl_content, myArrangementFragment, "myarrangement");
                } else {
                    ft.show(myArrangementFragment);
                }
                break;
        }
        ft.commit();
    }

    /**
     * Hiding whichever fragments exist leaves at most one visible after the transaction.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (contactsFragment != null) {
            ft.hide(contactsFragment);
        }
        if (myArrangementFragment != null) {
            ft.hide(myArrangementFragment);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_visit;
    }

    @Override
    public void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        //如果应用保存了fragment的状态，重新启动时，会根据tag找到上次启动的fragment，因此不需要重新创建
        contactsFragment = (ContactsFragment) fragmentManager.findFragmentByTag("contactlist");
        myArrangementFragment = (MyArrangementFragment) fragmentManager.findFragmentByTag("myarrangement");
        // The contacts tab is shown on start, reusing a restored fragment if the tag lookup found
        // one.
        showFragment(0);
    }

    @Override
    public void initListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio0:
                        showFragment(0);
                        break;
                    case R.id.radio1:
                        showFragment(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initWidgets() {
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.mipmap.ic_edit);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisitActivity.this, VisitNotifyActivity.class);
                // Only resultCode is checked in onActivityResult; request code 2 itself is not
                // read there.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    public void finish() {
        // When MainActivity is not running, closing this screen starts SplashActivity before
        // finishing.
        if (!CustomApplication.isActivityRunning(MainActivity.class)) {
            this.startActivity(new Intent(this, SplashActivity.class));
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logError(resultCode + "aaaa");
        // Result code 1 reloads the arrangement list directly.
        if (resultCode == 1) {
            myArrangementFragment.loadVisits();
        }
        if (resultCode == 2) {
            // When the arrangement tab was never opened, checking its radio button fires the
            // listener, which calls showFragment(1) and creates the fragment.
            if (myArrangementFragment == null) {
                ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
            } else {
                myArrangementFragment.loadVisits();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must stay before super.onCreate, since initView uses fragmentManager.
        fragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
    }

}
