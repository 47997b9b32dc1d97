/*
 * Shows one patient's header (avatar, name and phone) above five tabbed pages: doctor advice,
 * medical records, inspection, check and follow-up. A RadioGroup and a ViewPager are kept in step,
 * each one's listener moving the other, and the search icon is shown only on the follow-up page.
 * The Patient comes in under key_1 and is handed to the follow-up fragment and to
 * PatientMoreActivity. Results from that screen update the patient's note or are forwarded to this
 * screen's caller. initData relies on the widgets and the patient that initView sets.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eeesys.fast.gofast.ui.dialog.DialogBuilder;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.AvatarLoader;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.data.adapter.FragmentsPagerAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.data.fragment.CheckFragment;
import com.soltebex.njglyyBoneSurgery_doctor.data.fragment.DoctorAdviceFragment;
import com.soltebex.njglyyBoneSurgery_doctor.data.fragment.FollowupFragment;
import com.soltebex.njglyyBoneSurgery_doctor.data.fragment.InspectionFragment;
import com.soltebex.njglyyBoneSurgery_doctor.data.fragment.MedicalRecordsFragment;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.Patient;

import java.util.ArrayList;
import java.util.List;

/*
 * 患者时间轴
 */
public class PatientTimeLineActivity extends BaseActivity {
    private TextView nameView, phoneView;
    private ImageView avatarView;
    private ViewPager viewPager;
    private RadioGroup typeGroup;
    private List<Fragment> fragments = new ArrayList<>();
    private FollowupFragment followupFragment;
    private Patient patient;
    private ImageView searchIcon;

    /**
     * Called from onPageSelected, which makes the icon visible only for page 4, the follow-up
     * page.
     */
    public void setSearchIconVisible(boolean isShow) {
        if (isShow) {
            searchIcon.setVisibility(View.VISIBLE);
        } else {
            searchIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_patient_timeline;
    }

    @Override
    public void initView() {
        avatarView = (ImageView) findViewById(R.id.tl_head);
        nameView = (TextView) findViewById(R.id.tl_username);
        phoneView = (TextView) findViewById(R.id.tl_userphone);
        viewPager = (ViewPager) findViewById(R.id.tl_viewpager);
        typeGroup = (RadioGroup) findViewById(R.id.tl_typegroup);
        searchIcon = (ImageView) findViewById(R.id.iv_search);

        // Expects a Patient under key_1, as PatientSearchActivity's item click sends it. It is
        // read here before the header views are filled.
        patient = (Patient) getIntent().getSerializableExtra("key_1");
        nameView.setText(patient.getPatient_name());
        phoneView.setText(patient.getPhone());
        AvatarLoader.loadCircleAvatar(this, avatarView, patient.getAvatar());
    }

    @Override
    public void initData() {
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio ids map to pager positions 0 to 4 in the order the fragments are added
                // below. Reordering the fragments means changing this switch and onPageSelected
                // together.
                switch (checkedId) {
                    case R.id.tl_doctor_advice:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.tl_medical_records:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.tl_inspection:
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.tl_check:
                        viewPager.setCurrentItem(3);
                        break;
                    case R.id.tl_followup:
                        viewPager.setCurrentItem(4);
                        break;

                    default:
                        break;
                }
            }
        });
        // Marks the doctor-advice tab as the starting tab, which matches page 0.
        typeGroup.check(R.id.tl_doctor_advice);

        fragments.add(DoctorAdviceFragment.newInstance());
        fragments.add(MedicalRecordsFragment.newInstance());
        fragments.add(InspectionFragment.newInstance());
        fragments.add(CheckFragment.newInstance());
        // Kept in a field so timeAdd can reach the follow-up page. It is the only fragment given
        // the Patient.
        followupFragment = FollowupFragment.newInstance(patient);
        fragments.add(followupFragment);

        viewPager.setAdapter(new FragmentsPagerAdapter(getSupportFragmentManager(), fragments));
        // With five pages, a limit of 4 on each side of the current page keeps every page loaded
        // from any position. For example, from page 0, pages 1 to 4 all stay loaded.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes feed back into the radio group so the checked tab follows the visible
                // page, and they also toggle the search icon.
                switch (position) {
                    case 0:
                        setSearchIconVisible(false);
                        typeGroup.check(R.id.tl_doctor_advice);
                        break;
                    case 1:
                        setSearchIconVisible(false);
                        typeGroup.check(R.id.tl_medical_records);
                        break;
                    case 2:
                        setSearchIconVisible(false);
                        typeGroup.check(R.id.tl_inspection);
                        break;
                    case 3:
                        setSearchIconVisible(false);
                        typeGroup.check(R.id.tl_check);
                        break;
                    case 4:
                        setSearchIconVisible(true);
                        typeGroup.check(R.id.tl_followup);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initWidgets() {
        titleText.setText("时间轴");
    }

    /**
     * 0 is also Activity.RESULT_CANCELED, so the null-intent check below is what tells a saved
     * note from a plain back press.
     */
    protected final int noteResultCode = 0;
    protected final int refreshCode = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // PatientMoreActivity is started with request code 3. It answers 0 with the new note
            // text after a note edit, or 3 after a group change, and the 3 is passed on to this
            // screen's caller.
            case refreshCode:
                if (resultCode == noteResultCode && intent != null) {
                    LogUtils.logError(intent.getStringExtra("key_1"));
                    patient.setContent(intent.getStringExtra("key_1"));
                }
                if (resultCode == refreshCode) {
                    setResult(refreshCode);
                }
                LogUtils.logError("refresh");
                break;
            default:
                break;
        }
    }

    public void phone(View view) {
        DialogBuilder builder = new DialogBuilder(this);
        // The dialog reads the number back from the phone text view, so it dials whatever initView
        // displayed.
        builder.setMessage(phoneView.getText().toString().trim());
        builder.setPositiveButton(R.string.dm_phone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_DIAL opens the dialer with the number filled in, and the user still
                // places the call there.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneView.getText().toString().trim()));
                startActivity(intent);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    public void timeAdd(View view) {
        // The follow-up fragment must be attached before its add dialog can be shown, so a tap
        // before that does nothing.
        if (followupFragment != null && followupFragment.isAdded()) {
            followupFragment.showAddDialog();
        }
    }

    public void timeMore(View view) {
        // Passes the same Patient on, and the result returns through onActivityResult under
        // refreshCode.
        startActivityForResult(new Intent(this, PatientMoreActivity.class).putExtra("key_1", patient), refreshCode);
    }
}
