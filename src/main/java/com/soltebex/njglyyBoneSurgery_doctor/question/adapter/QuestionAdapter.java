/*
 * Fills each question-list row with one Question: the avatar image, user name, creation time,
 * title and content, each in a view of the row layout passed to the constructor.
 */
package com.soltebex.njglyyBoneSurgery_doctor.question.adapter;

import android.support.annotation.LayoutRes;
import android.widget.ImageView;

import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.AvatarLoader;
import com.soltebex.njglyyBoneSurgery_doctor.common.view.RecyclerView.adapter.BaseRecyclerAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.common.view.RecyclerView.holder.RecyclerViewHolder;
import com.soltebex.njglyyBoneSurgery_doctor.question.model.Question;

import java.util.List;

public class QuestionAdapter extends BaseRecyclerAdapter<Question> {

    public QuestionAdapter(@LayoutRes int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, Question question, int position) {
        // The avatar comes from the question argument, while the text fields index items by
        // position. create_time is shown unformatted here, unlike the detail screens, which pass
        // it through DateUtils.
        AvatarLoader.loadImage(context, (ImageView) holder.getView(R.id.ci_head), question.getAvatar());
        holder.setText(R.id.ci_username, items.get(position).getUser_name());
        holder.setText(R.id.ci_time, items.get(position).getCreate_time());
        holder.setText(R.id.ci_title, items.get(position).getTitle());
        holder.setText(R.id.ci_content, items.get(position).getContent());
    }
}
