/*
 * Shows a "more" menu for one patient and routes three actions from it: changing the patient's
 * group, editing a note and showing a QR code. The Patient arrives as a serializable extra and is
 * kept for all three actions. The note and group screens are started for a result, and their
 * outcomes are passed back to the caller through result codes 0 and 3. The QR screen is started
 * without waiting for a result.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.activity;

import android.content.Intent;
import android.view.View;

import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.Patient;

/*
 * 更多
 */
public class PatientMoreActivity extends BaseActivity {

    private Patient patient;

    @Override
    public int getLayoutId() {
        return R.layout.activity_patient_more;
    }

    @Override
    public void initView() {

    }

    private String content;

    @Override
    public void initData() {
        // Expects the Patient under key_1, as PatientTimeLineActivity.timeMore sends it.
        patient = (Patient) getIntent().getSerializableExtra("key_1");
        content = patient.getContent();
    }

    @Override
    protected void initWidgets() {
        titleText.setText("更多");
    }

    /**
     * These values are also the result codes returned to the caller, which tests for 0 after a
     * note edit and 3 after a group change.
     */
    protected final int noteRequestCode = 0;
    protected final int groupRequestCode = 3;

    public void group(View view) {
        Intent intent = new Intent(this, PatientChangeGroup.class);
        intent.putExtra("key_1", patient.getPatient_uid());
        startActivityForResult(intent, groupRequestCode);
    }

    public void note(View view) {
        Intent intent = new Intent(this, NoteActivity.class);
        intent.putExtra("key_1", patient.getPatient_uid());
        intent.putExtra("key_2", patient.getContent());
        startActivityForResult(intent, noteRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Only a returned intent marks a saved note. The local Patient is updated so that a
            // later note() sends the new text, and the text is forwarded under key_1 with result
            // code 0.
            case noteRequestCode:
                if (intent != null) {
                    LogUtils.logError(intent.getStringExtra("key_1"));
                    patient.setContent(intent.getStringExtra("key_1"));
                    setResult(noteRequestCode, new Intent().putExtra("key_1", intent.getStringExtra("key_1")));
                }
                break;

            case groupRequestCode:
                // The group change is forwarded only when PatientChangeGroup itself answered with
                // 3.
                if (resultCode == groupRequestCode) {
                    setResult(groupRequestCode);
                }
                break;

            default:
                break;
        }
    }

    public void qrcode(View view) {
        Intent intent = new Intent(this, QrCodeActivity.class);
        intent.putExtra("key_1",patient);
        startActivity(intent);
    }
}
