/*
 * Binds Patient items to rows of item_patient_list by overriding getLayoutId and bindItem of
 * ViewHolderArrayAdapter. Each row gets a circular avatar, the name, a gender label, the age
 * followed by "岁", and an icon for the medical type. The constructor keeps the context in its own
 * field because AvatarLoader needs it for every row.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.adapter;

import android.content.Context;

import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.adapter.ViewHolderArrayAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.ViewHolder;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.AvatarLoader;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.Patient;

import java.util.List;

public class PatientAdapter extends ViewHolderArrayAdapter<Patient> {
    private Context context;

    public PatientAdapter(Context context, List<Patient> items) {
        super(context, items);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_patient_list;
    }

    @Override
    protected void bindItem(ViewHolder viewHolder, int position) {
        AvatarLoader.loadCircleAvatar(context, viewHolder.mImageView_1, items.get(position).getAvatar());
        // Gender "0" shows "女"; every other value, including an unexpected code, shows "男".
        if(items.get(position).getGender().equals("0")){
            viewHolder.mTextView_2.setText("女");
        }else{
            viewHolder.mTextView_2.setText("男");
        }
        viewHolder.mTextView_1.setText(items.get(position).getPatient_name());
        // The age is concatenated as is, so an age of 35 displays as "35岁".
        viewHolder.mTextView_3.setText(items.get(position).getAge() + "岁");
        // The icon is set only for a non-null medical type. A type containing "医保" anywhere in the
        // string gets ic_patient_yibao, and any other text gets ic_patient_zifei.
        if(items.get(position).getMedical_type() != null){
            if(items.get(position).getMedical_type().contains("医保")){
                viewHolder.mImageView_3.setImageResource(R.mipmap.ic_patient_yibao);
            }else{
                viewHolder.mImageView_3.setImageResource(R.mipmap.ic_patient_zifei);
            }
        }
    }
}
