/*
 * Binds ChangeGroup items to rows of the item_changegroup layout by overriding getLayoutId and
 * bindItem of ViewHolderArrayAdapter. Each row shows the group name in its first text view and a
 * check box whose state follows the item's status string.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.adapter;

import android.content.Context;

import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.adapter.ViewHolderArrayAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.ViewHolder;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.ChangeGroup;

import java.util.List;

public class ChangeGroupAdapter extends ViewHolderArrayAdapter<ChangeGroup> {
    public ChangeGroupAdapter(Context context, List<ChangeGroup> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_changegroup;
    }

    @Override
    protected void bindItem(ViewHolder viewHolder, int position) {
        viewHolder.mTextView_1.setText(items.get(position).getGroup_name());

        // Status "0" clears the box and any other value, such as "1", ticks it. Both branches set
        // the state, so a reused row never shows the previous item's tick.
        if (items.get(position).getStatus().equals("0")) {
            viewHolder.mCheckBox_1.setChecked(false);
        } else {
            viewHolder.mCheckBox_1.setChecked(true);
        }
    }
}
