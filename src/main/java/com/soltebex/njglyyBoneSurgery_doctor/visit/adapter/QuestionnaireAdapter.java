/*
 * Binds Questionnaire items into item_visit rows through the holder that ViewHolderArrayAdapter
 * supplies. Each row shows the item's avatar as a circle, its type, a labelled revisit time, the
 * user name and a status label chosen from isconfirmed. The first row also shows an extra image,
 * and one text view's background cycles through four colors.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.adapter;

import android.content.Context;
import android.view.View;

import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.adapter.ViewHolderArrayAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.AvatarLoader;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.ViewHolder;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Questionnaire;

import java.util.List;

public class QuestionnaireAdapter extends ViewHolderArrayAdapter<Questionnaire> {
    private Context context;
    public QuestionnaireAdapter(Context context, List list) {
        super(context, list);
        this.context=context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_visit;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        // Only the first row shows this image; the else branch hides it again on reused rows.
        if(position == 0) {
            holder.mImageView_1.setVisibility(View.VISIBLE);
        } else {
            holder.mImageView_1.setVisibility(View.GONE);
        }

        // The background repeats every four rows: position 6 gives 6 % 4 = 2, so it uses
        // item_color3.
        if((position % 4) == 0) {
            holder.mTextView_1.setBackgroundResource(R.color.item_color1);
        } else if((position % 4) == 1) {
            holder.mTextView_1.setBackgroundResource(R.color.item_color2);
        } else if((position % 4) == 2) {
            holder.mTextView_1.setBackgroundResource(R.color.item_color3);
        } else if((position % 4) == 3) {
            holder.mTextView_1.setBackgroundResource(R.color.item_color4);
        }

        AvatarLoader.loadCircleAvatar(context, holder.mImageView_2, items.get(position).getAvatar());
        holder.mTextView_2.setText(items.get(position).getType());
        // The check time is prefixed with a revisit-time label.
        holder.mTextView_3.setText("复诊时间：" + items.get(position).getCheck_time());
        holder.mTextView_4.setText(items.get(position).getUser_name());

        // 0 shows unconfirmed (yellow), 1 confirmed (green), 3 and 4 both arrived (green), 5
        // cannot come (grey). Any other value, 2 included, clears the text and background.
        int isconfirmed=items.get(position).getIsconfirmed();
        if(isconfirmed==0){
            holder.mTextView_5.setText("未确认");
            holder.mTextView_5.setBackgroundResource(R.drawable.shape_yellow);
        } else if(isconfirmed==1){
            holder.mTextView_5.setText("已确认");
            holder.mTextView_5.setBackgroundResource(R.drawable.shape_green);
        } else if(isconfirmed==3){
            holder.mTextView_5.setText("已到达");
            holder.mTextView_5.setBackgroundResource(R.drawable.shape_green);
        } else if(isconfirmed==4){
            holder.mTextView_5.setText("已到达");
            holder.mTextView_5.setBackgroundResource(R.drawable.shape_green);
        } else if(isconfirmed==5){
            holder.mTextView_5.setText("没法来");
            holder.mTextView_5.setBackgroundResource(R.drawable.shape_grey);
        } else {
            holder.mTextView_5.setText("");
            // Resource id 0 removes the background, so a reused row does not keep the previous
            // row's status shape.
            holder.mTextView_5.setBackgroundResource(0);
        }
    }
}
