/*
 * Fills each reply row of the question detail list with the replier's avatar, name, formatted time
 * and text. It binds through the generic numbered holder views that ViewHolderArrayAdapter
 * supplies for item_question_detail.
 */
package com.soltebex.njglyyBoneSurgery_doctor.question.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.adapter.ViewHolderArrayAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.AvatarLoader;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.DateUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.ViewHolder;
import com.soltebex.njglyyBoneSurgery_doctor.question.model.ReplyDetailsItem;

import java.util.List;

/**
 * 在线交流详情回复列表adapter
 */
public class ReplyDetailsAdapter extends ViewHolderArrayAdapter<ReplyDetailsItem> {
    /**
     * Kept here for the avatar loader in bindItem.
     */
    private Context context;

    public ReplyDetailsAdapter(Context context, List<ReplyDetailsItem> items) {
        super(context, items);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_question_detail;
    }

    @Override
    protected void bindItem(ViewHolder holder, final int position) {
        // Unlike the question header, the avatar load is attempted even when the avatar is null,
        // with default_avatar passed as the error image.
        AvatarLoader.loadImageWithError(context, holder.mImageView_1, items.get(position).getAvatar(),
                R.mipmap.default_avatar);
        holder.mTextView_1.setText(items.get(position).getUser_name());
        // A null or empty create_time skips setting the time view instead of formatting it.
        if (!TextUtils.isEmpty(items.get(position).getCreate_time())) {
            holder.mTextView_2.setText(DateUtils.formatDateTime(items.get(position).getCreate_time()));
        }
        holder.mTextView_3.setText(items.get(position).getContent());
    }
}
