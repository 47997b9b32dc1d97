/*
 * Drives the avatar change flow for an Activity or support Fragment host: an action sheet offers
 * gallery or camera, each gated by runtime permissions, then the chosen image goes through the
 * system crop activity, is uploaded as a JPEG file, and the returned URL is saved to the user's
 * profile. Request codes tie the steps together: 2 is gallery, 1 is camera and 3 is crop, and the
 * host must pass its onActivityResult calls to handleActivityResult for the chain to advance. One
 * temp JPEG path is shared by camera capture and upload.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.util.NetworkUtils;
import com.eeesys.fast.gofast.util.ToastUtils;
import com.hyphenate.easeui.ChatUserInfo;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.user.model.User;
import com.soltebex.njglyyBoneSurgery_doctor.user.session.UserSession;
import com.soltebex.njglyyBoneSurgery_doctor.user.view.ActionSheetDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

public class AvatarUploader {

    /**
     * Lazily built by prepareTempFile and reset to null after a camera result; camera capture and
     * upload both write to its path.
     */
    private File tempFile;
    private Context context;
    private ImageView avatarView;
    /**
     * Activity or support Fragment that starts the picker, camera and crop activities and receives
     * their results; for any other type those start calls do nothing.
     */
    private Object host;

    public AvatarUploader(Context context, Object host, ImageView avatarView) {
        if (host == null) {
            throw new NullPointerException("Activity or Fragment should not be null");
        }
        this.context = context;
        this.avatarView = avatarView;
        this.host = host;
    }

    /**
     * Runs after the upload server returns an image URL: registers the URL with the backend, then
     * on success refreshes the circular avatar view, stores the URL in the saved user session and
     * updates the chat profile entry keyed by the "txby_" prefix plus the user id. On failure the
     * view and session are left untouched.
     */
    private void updateAvatar(final String avatarUrl) {
        Param param = new Param("http://api.backend.example:18088/v2/user/avatar");
        param.addRequestParams("avatar", avatarUrl);
        HttpHelper.request(context, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                LogUtils.logTagged("------------", response.getResult());
                AvatarLoader.loadCircleAvatar(context, avatarView, avatarUrl);
                User user = UserSession.getUser(context);
                user.setAvatar(avatarUrl);
                UserSession.saveUser(context, user);
                ToastUtils.show(context, "头像修改成功");
                ChatUserInfo.getInstance(context).savaData("txby_" + user.getUid(), avatarUrl, user.getName());
            }

            @Override
            public void onFailure(ResponseResult response) {

            }
        });
    }

    private void showSourceDialog() {
        new ActionSheetDialog(context)
                .buildView()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addItem("从相册选择", ActionSheetDialog.SheetItemColor.Red
                        , new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                requestSourcePermission(context, host, 2);
                            }
                        })
                .addItem("拍照", ActionSheetDialog.SheetItemColor.Blue
                        , new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                requestSourcePermission(context, host, 1);
                            }
                        }).show();
    }

    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates the File object only once per cycle, under the external storage root at
     * getTempImagePath, making parent directories as needed; the file itself is not created here.
     */
    private File prepareTempFile() {
        if (getTempFile() == null) {
            File temp = new File(Environment.getExternalStorageDirectory(), getTempImagePath());
            if (!temp.getParentFile().exists()) {
                temp.getParentFile().mkdirs();
            }
            setTempFile(temp);
        }
        return getTempFile();
    }

    public void openPicker() {
        showSourceDialog();
    }

    /**
     * Dispatches on request code alone: gallery results carry the picked image Uri, crop results
     * carry the bitmap in the "data" extra because cropImage asks for return-data, and camera
     * results are read from the temp file rather than from the intent.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (data != null) {
                cropImage(data.getData());
            }
        } else if (requestCode == 3) {
            if (data != null) {
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    uploadBitmap(bitmap);
                }
            }
        } else if (requestCode == 1) {
            // openCamera deletes any old temp file before launching, so the file existing here
            // means the camera wrote a new photo.
            if (prepareTempFile().exists()) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", getTempFile());
                } else {
                    uri = Uri.fromFile(getTempFile());
                }
                cropImage(uri);
            }
            // Cleared whether or not a photo was taken; the next prepareTempFile call rebuilds the
            // same path.
            setTempFile(null);
        }
    }

    /**
     * Codes 2 and 1 map to gallery and camera; when EasyPermissions reports missing permissions it
     * asks for them under the same code and returns without opening anything, otherwise the picker
     * or camera starts at once. Other codes do nothing.
     */
    public void requestSourcePermission(final Context context, final Object objectActivity, final int requestCode) {
        switch (requestCode) {
            case 2:
                String[] permissionArray = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                if (!EasyPermissions.hasPermissions(context, permissionArray)) {
                    //申请WRITE_EXTERNAL_STORAGE权限
                    EasyPermissions.requestPermissions(objectActivity, "读取相册需要访问设备资源权限,请允许!", 2, permissionArray);
                } else {
                    pickFromGallery();
                }
                break;
            case 1:
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                };
                if (!EasyPermissions.hasPermissions(context, permissions)) {
                    //申请存储及相机权限
                    EasyPermissions.requestPermissions(objectActivity, "拍照需要访问摄像头及设备资源权限,请允许!", 1, permissions);
                } else {
                    openCamera();
                }
                break;
        }
    }

    /**
     * Requires a network connection up front; without one a toast is shown and nothing is written
     * or sent.
     */
    public void uploadBitmap(Bitmap bitmap) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, R.string.connection_err_nowifi);
            return;
        }
        // Reuses the shared temp path, overwriting any camera photo there; the cropped image is
        // already held in memory as bitmap.
        File file = prepareTempFile();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        RequestParams params = new RequestParams("http://cloud.backend.example/pu/upload.php");
        params.addBodyParameter("name", file.getName());
        params.addBodyParameter("type", "file");
        params.addBodyParameter("file", file);
        // Multipart POST with the file and its name; errcode 0 in the response JSON means success
        // and its img field holds the hosted URL handed to updateAvatar.
        x.http().post(params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject response = new JSONObject(result);
                            if (response.optInt("errcode") == 0) {
                                final String url = response.optString("img");
                                updateAvatar(url);
                            }
                            // The server's errmsg is shown whether or not the upload succeeded.
                            ToastUtils.show(context, response.optString("errmsg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    /**
     * Asks the system crop activity for a 1:1 region scaled to 250 by 250, returned inline as a
     * bitmap rather than saved, and starts it with request code 3 so handleActivityResult uploads
     * it.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(intent, 3);
        } else if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(intent, 3);
        }
    }

    public void setTempFile(File tempFile) {
        this.tempFile = tempFile;
    }

    public File getTempFile() {
        return tempFile;
    }

    public void pickFromGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(photoPickerIntent, 2);
        } else if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(photoPickerIntent, 2);
        }
    }

    /**
     * Needs mounted external storage because the photo is written to the temp file there;
     * otherwise a toast is shown and the camera is not started.
     */
    public void openCamera() {
        if (!isSdCardMounted()) {
            ToastUtils.show(context, "SD卡不可用！");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        prepareTempFile();
        File temp = getTempFile();
        // Removed so handleActivityResult can tell a fresh capture from a leftover file by
        // existence alone.
        if (temp.exists()) {
            temp.delete();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", tempFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(tempFile);
        }
        // EXTRA_OUTPUT makes the camera write the full photo to the temp file instead of returning
        // it in the result.
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(intent, 1);
        } else if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(intent, 1);
        }
    }

    /**
     * Relative to the external storage root, e.g. package a.b gives /tximages/a.b/temp.jpg;
     * without a context the package folder is left out.
     */
    public String getTempImagePath() {
        if (context != null) {
            return File.separator + "tximages" + File.separator + context.getPackageName() + File.separator + "temp.jpg";
        }
        return File.separator + "tximages" + File.separator + "temp.jpg";
    }
}
