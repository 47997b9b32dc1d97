/*
 * Displays a patient's avatar, name and phone, plus a QR code built from the patient's details.
 * initData reads the Patient sent under key_1 by PatientMoreActivity and collects name, phone,
 * age, sex and payment type into a map. It serialises the map as a JSON object and encodes that
 * string into a square bitmap sized from 252 dp.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeesys.fast.gofast.util.DensityUtil;
import com.google.zxing.WriterException;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.AvatarLoader;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.Patient;
import com.soltebex.njglyyBoneSurgery_doctor.zxing.encoding.QrCodeEncoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QrCodeActivity extends BaseActivity {

    private ImageView qrImageView, headView;
    private TextView usernameView, phoneView;
    /**
     * Stays null when no Patient was passed, and the isEmpty check then skips encoding.
     */
    private String qrContent;
    private Patient patient;

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void initView() {
        qrImageView = (ImageView) findViewById(R.id.qr_image);
        headView = (ImageView) findViewById(R.id.qr_head);
        usernameView = (TextView) findViewById(R.id.qr_username);
        phoneView = (TextView) findViewById(R.id.qr_phone);
    }

    @Override
    public void initData() {
        patient = (Patient) getIntent().getSerializableExtra("key_1");
        if (patient != null) {
            AvatarLoader.loadCircleAvatar(this, headView, patient.getAvatar());
            usernameView.setText(patient.getPatient_name());
            phoneView.setText(patient.getPhone());

            // 二维码内容为患者信息的 JSON
            Map<String, Object> maps = new HashMap<>();
            maps.put("姓名", patient.getPatient_name());
            maps.put("手机号", patient.getPhone());
            maps.put("年龄",patient.getAge());
            maps.put("性别","");
            maps.put("付费方式",patient.getMedical_type());
            // Neither HashMap nor JSONObject fixes key order, so anything reading the code must
            // look fields up by their names and not by position.
            qrContent = new JSONObject(maps).toString();
        }
        if (!TextUtils.isEmpty(qrContent)) {
            try {
                // The 252 dp size goes through DensityUtil.dpToPx before it is handed to the
                // encoder as the bitmap size.
                Bitmap bitmap = QrCodeEncoder.createQrCode(qrContent, DensityUtil.dpToPx(this, 252.0F));
                qrImageView.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initWidgets() {
        titleText.setText("二维码");
    }
}
