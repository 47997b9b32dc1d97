/*
 * Binds PatientGroup items to rows of item_patient_data through the getLayoutId and bindItem
 * overrides of ViewHolderArrayAdapter. Each row shows the group name in its first text view and
 * the member count in its second.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.adapter;

import android.content.Context;

import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.adapter.ViewHolderArrayAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.ViewHolder;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.PatientGroup;

import java.util.List;

public class PatientGroupAdapter extends ViewHolderArrayAdapter<PatientGroup> {

    public PatientGroupAdapter(Context context, List<PatientGroup> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_patient_data;
    }

    @Override
    protected void bindItem(ViewHolder viewHolder, int position) {
        viewHolder.mTextView_1.setText(items.get(position).getGroup_name());
        // getNum() is concatenated without formatting, so a count of 12 displays as "12人".
        viewHolder.mTextView_2.setText(items.get(position).getNum()+"人");
    }
}
