/*
 * Runs an expandable list of contact groups with a checkbox on every group and every contact. The
 * selection lives in the Contact and ContactGroup models, and the number of checked contacts is
 * reported to the owning VisitContactActivity. A contact toggle, from a row click or its checkbox,
 * goes through toggleContact, which sets the group box to the AND of its children. A group
 * checkbox instead copies the group's new state to all its children. Every change is followed by a
 * full recount through countCheckedContacts and then notifyDataSetChanged, so both levels redraw.
 * The constructor's context must be a VisitContactActivity, since it is cast to one.
 */
package com.soltebex.njglyyBoneSurgery_doctor.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.AvatarLoader;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity.VisitContactActivity;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Contact;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.ContactGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表 adapter
 *
 */
public class VisitContactAdapter extends BaseExpandableListAdapter implements
        ExpandableListView.OnChildClickListener {

    /**
     * Never null: the constructor swaps a null list for an empty one. A non-null list is assigned
     * directly.
     */
    private final List<ContactGroup> contactGroups;
    private final LayoutInflater inflater;
    private final VisitContactActivity activity;

    public VisitContactAdapter(Context context, List<ContactGroup> contactGroups) {
        super();
        inflater = LayoutInflater.from(context);
        // The cast throws ClassCastException if the adapter is built with any other kind of
        // context.
        activity = ((VisitContactActivity) context);
        this.contactGroups = contactGroups==null?new ArrayList<ContactGroup>():contactGroups;
        // The count is reported at once, so checked flags already in the data reach the activity
        // before any click.
        activity.updateCompleteCount(countCheckedContacts(this.contactGroups));
    }

    /**
     * 计算被选中联系人的数目
     *
     * @param contactGroups the contact groups
     */
    public int countCheckedContacts(List<ContactGroup> contactGroups) {
        // Walks every contact of every group, and a group with a null contact list adds nothing.
        // Groups holding [checked, unchecked], null and [checked] give 2.
        int checkedContactCount = 0;
        for (int i = 0; i < contactGroups.size(); ++i) {
            for (int j = 0; contactGroups.get(i).getContact() != null && j < contactGroups.get(i).getContact().size(); ++j) {
                if (contactGroups.get(i).getContact().get(j).isChecked()) {
                    checkedContactCount++;
                }
            }
        }
        return checkedContactCount;
    }

    /**
     * 切换 选中或非选中 状态
     *
     * @param contactPosition the contact position
     * @param groupPosition   the group position
     */
    public void toggleContact(int contactPosition, int groupPosition) {
        // Assumes the group has a non-null contact list and valid positions, unlike
        // getChildrenCount, which treats a null list as zero children.
        contactGroups.get(groupPosition).getContact().get(contactPosition).toggle();

        int childrenCount = contactGroups.get(groupPosition).getContact().size();
        // Starts true and ANDs in each child, so the group box ends up checked only when every
        // contact in it is checked.
        boolean isChecked = true;
        for (int i = 0; i < childrenCount; ++i) {
            isChecked &= contactGroups.get(groupPosition).getContact().get(i).isChecked();
        }
        contactGroups.get(groupPosition).setChecked(isChecked);
        activity.updateCompleteCount(countCheckedContacts(contactGroups));

        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // For a group with a null contact list this returns an empty list object instead of a
        // Contact.
        return contactGroups.get(groupPosition).getContact() == null ? new ArrayList<Contact>()
                : contactGroups.get(groupPosition).getContact().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View v, ViewGroup parent) {
        ChildViewHolder holder;
        // A row is inflated and its views cached in the tag only when no recycled view is given.
        // Otherwise the cached holder is reused, and every field is rebound below.
        if (v == null) {
            holder = new ChildViewHolder();
            v = inflater.inflate(R.layout.contact_child_item, parent, false);
            holder.nameView = (TextView) v.findViewById(R.id.tv_name);
            holder.avatarView = (ImageView) v.findViewById(R.id.iv_child_avatar);
            holder.phoneView = (TextView) v.findViewById(R.id.tv_phone_number);
            holder.checkBox = (CheckBox) v.findViewById(R.id.iv_child_select);
            v.setTag(holder);
        } else {
            holder = (ChildViewHolder) v.getTag();
        }

        // Reads the contact list directly, so child rows can only exist for groups where
        // getChildrenCount returned more than zero.
        Contact item = contactGroups.get(groupPosition).getContact().get(childPosition);
        holder.nameView.setText(item.getPatient_name());
        holder.phoneView.setText(item.getPhone());
        AvatarLoader.loadCircleAvatar(activity, holder.avatarView, item.getAvatar());
        holder.checkBox.setChecked(item.isChecked());

        // A new listener carrying the current positions is set on each bind, replacing the one
        // left from the recycled row's earlier position.
        holder.checkBox.setOnClickListener(new ChildCheckListener(groupPosition, childPosition));

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return contactGroups.get(groupPosition).getContact() == null ? 0
                : contactGroups.get(groupPosition).getContact().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return contactGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return contactGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v,
                             ViewGroup parent) {

        GroupViewHolder holder;
        if (v == null) {
            holder = new GroupViewHolder();
            v = inflater.inflate(R.layout.contact_group_item, parent, false);
            holder.indicatorView = (ImageView) v.findViewById(R.id.iv_indicator);
            holder.groupNameView = (TextView) v.findViewById(R.id.tv_group_name);
            holder.checkBox = (CheckBox) v.findViewById(R.id.iv_group_select);
            v.setTag(holder);
        } else {
            holder = (GroupViewHolder) v.getTag();
        }

        ContactGroup contactGroup = contactGroups.get(groupPosition);
        holder.groupNameView.setText(contactGroup.getGroup_name());
        // The indicator shows one icon for an expanded group and another for a collapsed one.
        if (isExpanded) {
            holder.indicatorView.setImageResource(R.mipmap.an_under);
        } else {
            holder.indicatorView.setImageResource(R.mipmap.an);
        }
        holder.checkBox.setChecked(contactGroup.isChecked());
        // As with children, the listener is replaced on each bind so that it carries this group's
        // position.
        holder.checkBox.setOnClickListener(new GroupCheckListener(groupPosition));

        return v;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are reported as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks can reach onChildClick.
        return true;
    }

    /**
     * A row click ends in the same toggleContact as a checkbox click. Returning false reports the
     * click as not handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        toggleContact(childPosition, groupPosition);
        return false;
    }

    /**
     * Keeps the positions the row was bound with, because the click callback receives only the
     * view.
     */
    class ChildCheckListener implements View.OnClickListener {

        private int groupPosition;
        private int childPosition;

        ChildCheckListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            toggleContact(childPosition, groupPosition);
        }
    }

    public class GroupCheckListener implements View.OnClickListener {

        private int groupPosition;

        GroupCheckListener(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        @Override
        public void onClick(View v) {
            // The group's own state flips first and is then pushed down to every child. A group
            // with two of three contacts checked has its box unchecked; one click checks the group
            // and all three contacts. getChildrenCount returns 0 for a null list, so the loop is
            // skipped.
            contactGroups.get(groupPosition).toggle();

            int childrenCount = getChildrenCount(groupPosition);
            boolean isChecked = contactGroups.get(groupPosition).isChecked();
            for (int i = 0; i < childrenCount; ++i) {
                contactGroups.get(groupPosition).getContact().get(i).setChecked(isChecked);
            }

            activity.updateCompleteCount(countCheckedContacts(contactGroups));
            notifyDataSetChanged();
        }
    }

    /**
     * Cached in the row's tag, so a recycled row skips its findViewById lookups.
     */
    class GroupViewHolder {
        TextView groupNameView;
        ImageView indicatorView;
        CheckBox checkBox;
    }

    class ChildViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView phoneView;
        CheckBox checkBox;
    }
}
