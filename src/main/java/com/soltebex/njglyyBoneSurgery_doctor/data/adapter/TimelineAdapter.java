/*
 * Drives an ExpandableListView that draws a patient's timeline: each TimeLine is a group headed by
 * its year, and its points are children laid out alternately left and right. One extra footer
 * group is appended after the real data. getChildType picks the side, getChildView inflates or
 * reuses the matching layout, and bindPoint fills it with a colour and a state label chosen by the
 * point's category. Taps on revisit and questionnaire points open detail screens through the
 * owning fragment, and long taps go to the listener given at construction.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.eeesys.fast.gofast.util.ToastUtils;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.TimeLine;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.TimeLinePoint;
import com.soltebex.njglyyBoneSurgery_doctor.data.view.CircleView;
import com.soltebex.njglyyBoneSurgery_doctor.data.view.HorizontalLine;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity.QuestionnaireDetailActivity;
import com.soltebex.njglyyBoneSurgery_doctor.visit.activity.VisitDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends BaseExpandableListAdapter {

    private List<TimeLine> timeLines;
    private Context context;
    private Fragment fragment;
    private String patientId;
    /**
     * The three category codes are constant variables, which lets them serve as case labels in
     * PointClickListener and setStateText.
     */
    private final int categoryCheck = 1;
    private final int categoryRevisit = 2;
    private final int categoryQuestionnaire = 3;
    /**
     * Must cover the side values 0 and 1 returned by getChildType, because the list recycles child
     * views per type.
     */
    private int childTypeCount = 2;
    /**
     * Indexed 0 to 2 by applyColors: revisit points use index 0, check points use 1 and
     * questionnaire points use 2.
     */
    private int[] timelineColors;
    private OnTimeLineLongClickListener listener;

    public interface OnTimeLineLongClickListener {
        void onItemLongClick(int groupPosition, int childPosition);
    }

    /**
     * The fragment must already be attached, since its activity becomes the context for colours,
     * strings and inflation. A null timeline list becomes empty, which leaves only the footer
     * group.
     */
    public TimelineAdapter(Fragment fragment, List<TimeLine> timeLines, String id, OnTimeLineLongClickListener listener) {
        this.timeLines = timeLines == null ? new ArrayList<TimeLine>() : timeLines;
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.patientId = id;
        this.listener = listener;
        timelineColors = new int[]{ContextCompat.getColor(context, R.color.timeline_one), ContextCompat.getColor(context, R.color.timeline_two), ContextCompat.getColor(context, R.color.timeline_three)};
    }

    /**
     * Maps a category and state code to a label. Check points show tl_order_come for "3" and
     * tl_notype otherwise. Revisit points show tl_revisit_come for "3" or "4", tl_revisit_nocome
     * for "0", "1" or "5", and tl_notype for anything else, such as "2". Questionnaire points show
     * tl_visit_come for "3" and tl_visit_nocome otherwise. An unknown category leaves the text
     * empty.
     */
    public void setStateText(int category, String state, TextView textView) {
        String text = "";
        // A null or empty state becomes "", so the equals calls below cannot throw and fall
        // through to the default labels.
        if (TextUtils.isEmpty(state))
            state = "";
        switch (category) {
            case categoryCheck:
                if (state.equals("3")) {
                    text = context.getString(R.string.tl_order_come);
                } else {
                    if (state.equals("3")) {
                        text = context.getString(R.string.tl_order_come);
                    } else {
                        text = context.getString(R.string.tl_notype);
                    }
                }
                break;
            case categoryRevisit:
                if (state.equals("3") || state.equals("4")) {
                    text = context.getString(R.string.tl_revisit_come);
                } else if (state.equals("0") || state.equals("1") || state.equals("5")) {
                    text = context.getString(R.string.tl_revisit_nocome);
                } else {
                    text = context.getString(R.string.tl_notype);
                }
                break;
            case categoryQuestionnaire:
                if (state.equals("3")) {
                    text = context.getString(R.string.tl_visit_come);
                } else {
                    if (!state.equals("3")) {
                        text = context.getString(R.string.tl_visit_nocome);
                    } else {
                        text = context.getString(R.string.tl_notype);
                    }
                }
                break;
        }
        textView.setText(text);
    }

    /**
     * The argument indexes timelineColors, so it must be 0, 1 or 2. The title background,
     * connector line, circle and state text all share that one colour.
     */
    public void applyColors(ChildHolder holder, int which) {
        holder.titleView.setBackgroundColor(timelineColors[which]);
        holder.lineView.setDefalutColor(timelineColors[which]);
        holder.circleView.setDefalutColor(timelineColors[which]);
        holder.pointTypeView.setTextColor(timelineColors[which]);
    }

    /**
     * Reads the point again on every bind, so a recycled holder gets the colours, label, title and
     * listeners of its current position. pointType stays null when the category is none of 1 to 3.
     */
    public void bindPoint(ChildHolder holder, int groupPosition, int childPosition) {
        String pointType = null;
        int category = timeLines.get(groupPosition).getTime_line().get(childPosition).getCategory();
        String orderState = timeLines.get(groupPosition).getTime_line().get(childPosition).getOrder_state();
        String visitState = timeLines.get(groupPosition).getTime_line().get(childPosition).getVisit_state();
        // For a check point the label comes from the order state, while revisit and questionnaire
        // points use the visit state.
        if (category == categoryCheck) {
            applyColors(holder, 1);
            setStateText(categoryCheck, orderState, holder.pointTypeView);
            pointType = "检查类型";
        }
        if (category == categoryRevisit) {
            applyColors(holder, 0);
            setStateText(categoryRevisit, visitState, holder.pointTypeView);
            pointType = "复诊随访";
        }
        if (category == categoryQuestionnaire) {
            applyColors(holder, 2);
            setStateText(categoryQuestionnaire, visitState, holder.pointTypeView);
            pointType = "问卷随访";
        }
        // A revisit point dated D gets the title "D 复诊随访".
        String title = timeLines.get(groupPosition).getTime_line().get(childPosition).getDate() + " " + pointType;
        holder.titleView.setText(title);
        holder.typeView.setText(timeLines.get(groupPosition).getTime_line().get(childPosition).getType());
        // New listeners are made on every bind because they capture the positions, and the
        // listeners on a recycled card would otherwise act on its old point.
        holder.cardView.setOnClickListener(new PointClickListener(groupPosition, childPosition));
        holder.cardView.setOnLongClickListener(new PointLongClickListener(groupPosition, childPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        //最后的footview的虚假数据
        if (groupPosition == timeLines.size()) {
            return new Object();
        }
        return timeLines.get(groupPosition).getTime_line().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Group 0 alternates starting from the left, so children 0, 1, 2 get 0, 1, 0. Each later
        // group checks the side of the previous group's last child and starts on the other side.
        // The zigzag therefore continues across year headers: if group 0 ends left, group 1 gets
        // 1, 0, 1. The recursion walks back to group 0 on every call, so the cost grows with the
        // group index.
        if (groupPosition == 0) {
            return childPosition % 2;
        } else {
            //前一个是左
            if (getChildType(groupPosition - 1, timeLines.get(groupPosition - 1).getTime_line().size() - 1) == 0) {
                return (childPosition + 1) % 2;
            } else {
                //前一个是右
                if (getChildType(groupPosition - 1, timeLines.get(groupPosition - 1).getTime_line().size() - 1) == 1) {
                    return childPosition % 2;
                }
            }
        }
        // Reached only when the previous group's last child yields neither 0 nor 1.
        return 0;
    }

    @Override
    public int getChildTypeCount() {
        return childTypeCount;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //0 为左 1 为右
        int childType = getChildType(groupPosition, childPosition);
        //左布局
        if (childType == 0) {
            ChildHolder holder;
            // The list passes back a view of the same child type, so its tag is a ChildHolder
            // built from the tll_ ids of timeline_left.
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.timeline_left, null);
                holder.cardView = (CardView) convertView.findViewById(R.id.tll_contentlayout);
                holder.titleView = (TextView) convertView.findViewById(R.id.tll_title);
                holder.typeView = (TextView) convertView.findViewById(R.id.tll_type);
                holder.pointTypeView = (TextView) convertView.findViewById(R.id.tll_pointtype);
                holder.lineView = (HorizontalLine) convertView.findViewById(R.id.tll_hline);
                holder.circleView = (CircleView) convertView.findViewById(R.id.tll_circle);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            bindPoint(holder, groupPosition, childPosition);
        }
        //右布局
        else if (childType == 1) {
            ChildHolder holder;
            // The holder has the same shape as in the left branch but uses the tlr_ ids of
            // timeline_right, so bindPoint works on either side.
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.timeline_right, null);
                holder.cardView = (CardView) convertView.findViewById(R.id.tlr_contentlayout);
                holder.titleView = (TextView) convertView.findViewById(R.id.tlr_title);
                holder.typeView = (TextView) convertView.findViewById(R.id.tlr_type);
                holder.pointTypeView = (TextView) convertView.findViewById(R.id.tlr_pointtype);
                holder.lineView = (HorizontalLine) convertView.findViewById(R.id.tlr_hline);
                holder.circleView = (CircleView) convertView.findViewById(R.id.tlr_circle);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            bindPoint(holder, groupPosition, childPosition);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The footer group at index timeLines.size() has no children, so getChildView is never
        // asked for it.
        return groupPosition == timeLines.size() ? 0 : timeLines.get(groupPosition).getTime_line().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition == timeLines.size()) {
            return new Object();
        }
        return timeLines.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        //最后一个footview的数据并不属于其中
        return timeLines.size() + 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Type 1 marks the footer group, and getGroupTypeCount returns 2 to cover both types.
        return groupPosition == timeLines.size() ? 1 : 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int groupType = getGroupType(groupPosition);
        if (groupType == 0) {
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.timeline_time, null);
                holder.yearView = (TextView) convertView.findViewById(R.id.tlc_time);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // Year headers reuse their view through a GroupHolder kept in the tag.
            holder.yearView.setText(timeLines.get(groupPosition).getYear());
        } else if (groupType == 1) {
            // The footer shows no data, so it is inflated on every call without a holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.timeline_footview, null);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps reach only the card listeners set in bindPoint.
        return false;
    }

    /**
     * Caches the views of one left or right child row, so findViewById runs only when a row is
     * first inflated.
     */
    public class ChildHolder {
        CardView cardView;
        TextView titleView;
        TextView typeView;
        CircleView circleView;
        HorizontalLine lineView;
        TextView pointTypeView;
    }

    public class GroupHolder {
        TextView yearView;
    }

    /**
     * Holds positions, not the point itself, and looks the point up in timeLines when tapped, so
     * it sees whatever the list holds at that moment.
     */
    public class PointClickListener implements View.OnClickListener {
        private int groupPosition;
        private int childPosition;

        public PointClickListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            // Check points (category 1) fall to the default case and do nothing on tap.
            switch (timeLines.get(groupPosition).getTime_line().get(childPosition).getCategory()) {
                case categoryRevisit:
                    String state = timeLines.get(groupPosition).getTime_line().get(childPosition).getVisit_state();
                    intent = new Intent(context, VisitDetailActivity.class);
                    // key_1 carries the oid as an int, and key_2 carries the visit state as an int
                    // only when a state is present. startActivityForResult with request code 0
                    // delivers the result to the fragment rather than to the activity.
                    intent.putExtra("key_1", Integer.valueOf(timeLines.get(groupPosition).getTime_line().get(childPosition).getOid()).intValue());
                    if (!TextUtils.isEmpty(state)) {
                        intent.putExtra("key_2", Integer.parseInt(state));
                    }
                    fragment.startActivityForResult(intent, 0);
                    break;
                case categoryQuestionnaire:
                    String s = timeLines.get(groupPosition).getTime_line().get(childPosition).getVisit_state();
                    // Only a questionnaire whose visit state is "3" opens the detail screen, and
                    // its extras are strings: the category and the oid. Any other state shows a
                    // toast instead.
                    if (TextUtils.equals(s, "3")) {
                        intent = new Intent(context, QuestionnaireDetailActivity.class);
                        intent.putExtra("key_1", "" + timeLines.get(groupPosition).getTime_line().get(childPosition).getCategory());
                        intent.putExtra("key_2", "" + timeLines.get(groupPosition).getTime_line().get(childPosition).getOid());
                        fragment.startActivity(intent);
                    } else {
                        ToastUtils.show(context, "已答卷的问卷随访才能查看详情!");
                    }
                    break;
                default:
                    break;
            }

        }
    }

    public class PointLongClickListener implements View.OnLongClickListener {
        private int groupPosition;
        private int childPosition;

        public PointLongClickListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the card's click listener does not also
            // fire.
            listener.onItemLongClick(groupPosition, childPosition);
            return true;
        }
    }
}
