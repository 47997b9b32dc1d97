/*
 * Screen for editing a patient's note: the current note comes in as extra "key_2" and the patient
 * uid as "key_1". The save button posts the trimmed text, and on success the screen returns that
 * text to the caller under "key_1" and closes.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;

/*
 * 患者备注
 */
public class NoteActivity extends BaseActivity {
    private EditText noteEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_note;
    }

    @Override
    public void initView() {
        noteEdit = (EditText) findViewById(R.id.et_note);
        // Prefills the field; a missing extra gives null, which a TextView shows as empty.
        noteEdit.setText(getIntent().getStringExtra("key_2"));
    }

    @Override
    protected void initWidgets() {
        titleText.setText("备注");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNote();
            }
        });
    }

    private void saveNote() {
        // Trimmed once and kept final so the success callback returns exactly the text that was
        // sent, even if the field is edited while the request runs.
        final String content = noteEdit.getText().toString().trim();
        Param param = new Param("http://api.demo.example:18088/v2/group_patient/note");
        param.addRequestParams("patient_uid", getIntent().getStringExtra("key_1"));
        param.addRequestParams("content", content);
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Result code 0 carries the saved note, under the same key the patient uid arrived
                // in.
                setResult(0, new Intent().putExtra("key_1", content));
                finish();
            }

            @Override
            public void onFailure(ResponseResult response) {
            }
        });
    }
}
