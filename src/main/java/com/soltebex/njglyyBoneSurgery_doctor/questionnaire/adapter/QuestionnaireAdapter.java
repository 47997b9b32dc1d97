/*
 * Binds one questionnaire per row. The first row alone shows a marker image, and the row
 * background cycles through four colours. Each row shows the type and the respondent's name. Its
 * time line depends on whether the questionnaire has been answered, meaning isconfirmed is 3.
 */
package com.soltebex.njglyyBoneSurgery_doctor.questionnaire.adapter;

import android.content.Context;
import android.view.View;

import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.adapter.ViewHolderArrayAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.ViewHolder;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Questionnaire;

import java.util.List;

public class QuestionnaireAdapter extends ViewHolderArrayAdapter<Questionnaire> {

    private Context context;
    public QuestionnaireAdapter(Context context, List<Questionnaire> items) {
        super(context, items);
        this.context=context;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.item_questionnaire;
    }

    @Override
    protected void bindItem(ViewHolder viewHolder, int position) {
        if (position==0){
            viewHolder.mImageView_1.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mImageView_1.setVisibility(View.GONE);
        }
        // The colours repeat every four rows. For example, position 5 gives 5 % 4 = 1, so it uses
        // item_color2.
        if (position%4==0){
            viewHolder.mTextView_1.setBackgroundResource(R.color.item_color1);
        }else if (position%4==1){
            viewHolder.mTextView_1.setBackgroundResource(R.color.item_color2);
        }else if (position%4==2){
            viewHolder.mTextView_1.setBackgroundResource(R.color.item_color3);
        }else if (position%4==3){
            viewHolder.mTextView_1.setBackgroundResource(R.color.item_color4);
        }
        viewHolder.mTextView_2.setText(items.get(position).getType());
        viewHolder.mTextView_4.setText("答卷人："+items.get(position).getUser_name());
        // Answered rows show the answer time and reveal mTextView_6. All other rows show the send
        // time and hide it, matching the split QuestionnaireActivity uses for its tabs.
        if (items.get(position).getIsconfirmed()==3){
            viewHolder.mTextView_5.setText("答卷时间："+items.get(position).getReconfirmed_time());
        }else{
            viewHolder.mTextView_5.setText("发卷时间："+items.get(position).getSend_time());
        }
        if (items.get(position).getIsconfirmed()==3){
            viewHolder.mTextView_6.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mTextView_6.setVisibility(View.GONE);
        }
    }

}
