/*
 * Shows the signed-in doctor's profile and hosts the account actions. The cached User from
 * UserSession fills in the name, employee id, title and a circular avatar, and the buttons open
 * the password or phone screens or confirm a logout. Tapping the avatar creates an AvatarUploader
 * on first use and opens its picker. Permission results come back through EasyPermissions to the
 * granted and denied callbacks, and picker results through onActivityResult, and both feed the
 * same uploader; request code 1 leads to the camera and 2 to the gallery.
 */
package com.soltebex.njglyyBoneSurgery_doctor.user.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeesys.fast.gofast.util.ToastUtils;
import com.soltebex.njglyyBoneSurgery_doctor.CustomApplication;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.AvatarLoader;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.AvatarUploader;
import com.soltebex.njglyyBoneSurgery_doctor.user.model.User;
import com.soltebex.njglyyBoneSurgery_doctor.user.session.UserSession;
import com.soltebex.njglyyBoneSurgery_doctor.user.view.PullScrollView;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PersonalActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private ImageView backgroundImage;
    private ImageView headImage;
    private ImageView genderImage;
    private TextView nameText;
    private TextView employeeIdText;
    private PullScrollView pullScrollView;
    /**
     * Created lazily by the avatar click or by onActivityResult, whichever comes first, and then
     * reused; the permission callbacks do nothing while it is null.
     */
    public AvatarUploader avatarUploader;

    private User user;
    private TextView doctorTitleText;

    /**
     * Reached only from the confirmation dialog's positive button; this screen closes after logout
     * has been called.
     */
    private void logoutNow() {
        CustomApplication.getInstance().logout(this, false);
        finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //打开相机
        if (requestCode == 1 && perms != null && perms.size() >= 2) {
            if (avatarUploader != null) {
                avatarUploader.openCamera();
            }
        }
        //打开相册
        if (requestCode == 2) {
            if (avatarUploader != null) {
                avatarUploader.pickFromGallery();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 1 || requestCode == 2) {
            ToastUtils.show(this, R.string.no_permission);
            // The settings dialog appears only when a denial was permanent, since asking again
            // would not bring up the system prompt; otherwise the toast alone is shown.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this, getString(R.string.permission_notecontent))
                        .setTitle(getString(R.string.permission_note))
                        .setPositiveButton(getString(R.string.permission_setting))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setRequestCode(122)
                        .build()
                        .show();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal;
    }

    @Override
    public void initView() {
        // Called before getUser; the user is read once here, and the header texts and avatar show
        // these values for this screen's lifetime.
        UserSession.init();
        user = UserSession.getUser(this);
        pullScrollView = findViewById(R.id.pullScrollView);

        backgroundImage = findViewById(R.id.background_img);
        genderImage = findViewById(R.id.iv_gender);
        headImage = findViewById(R.id.iv_headview);
        nameText = findViewById(R.id.tv_username);
        doctorTitleText = findViewById(R.id.tv_personal_title);
        employeeIdText = findViewById(R.id.tv_personal_employeeid);

        // The background image is handed to PullScrollView as its header.
        pullScrollView.setHeader(backgroundImage);
        nameText.setText(user.getName());
        employeeIdText.setText(user.getEmployee_id());
        doctorTitleText.setText(user.getTitle());

        AvatarLoader.loadCircleAvatar(this, headImage, user.getAvatar());
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarUploader == null) {
                    avatarUploader = new AvatarUploader(PersonalActivity.this, PersonalActivity.this, headImage);
                }
                avatarUploader.openPicker();
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    protected void initWidgets() {
        titleText.setText("个人中心");
        titleLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    public void logout(View view) {
        new AlertDialog.Builder(this).setMessage("确认退出当前账号？").setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutNow();
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 修改密码
     */
    public void modifyPasswd(View view) {
        Intent intent = new Intent(this, ModifyPasswdActivity.class);
        startActivity(intent);
    }

    /**
     * 修改手机号
     */
    public void modifyPhone(View view) {
        Intent intent = new Intent(this, ModifyPhoneActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The uploader may not exist yet if no avatar tap happened in this instance, so it is
        // built here with the same arguments before the result is handled.
        if (avatarUploader == null) {
            avatarUploader = new AvatarUploader(this, this, headImage);
        }
        avatarUploader.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw result to EasyPermissions, which calls back onPermissionsGranted and
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
