/*
 * Feeds an ExpandableListView with contact groups and their contacts, adding chat state from
 * VisitManager. Each child row shows the contact's name, a digest of the last message in the
 * conversation keyed by "txby_" plus the patient uid, and an unread badge. Each group row shows
 * the group name, the unread total that VisitManager returns for the group's contacts, and an
 * expand indicator. Conversation data is fetched on every bind, so notifyDataSetChanged is enough
 * to refresh the badges. Row views are reused through holders stored in each view's tag.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeesys.fast.gofast.base.BaseApplication;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.AvatarLoader;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Contact;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.ContactGroup;
import com.soltebex.njglyyBoneSurgery_doctor.visit.chat.VisitManager;

import java.util.List;

public class ContactExpandableAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<ContactGroup> groups;
	private Context context;
    /**
     * One VisitManager per adapter serves both the per-contact conversation lookup and the
     * per-group unread total.
     */
    private VisitManager conversations;
    public ContactExpandableAdapter(Context context, List<ContactGroup> groups) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.groups = groups;
        conversations = new VisitManager();
	}
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on contact rows reach the list's child click listener.
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return groups.get(groupPosition).getContact().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions and are unique only within a group; hasStableIds returns false, so the
        // list does not rely on them.
        return childPosition;
    }

    class ChildViewHolder {
        TextView nameView;
        TextView messageView;
        TextView unreadView;
        ImageView avatarView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;
        // A new row is inflated and its views are found once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.contact_child_item2, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.messageView=(TextView)convertView.findViewById(R.id.tv_message);
            holder.unreadView=(TextView)convertView.findViewById(R.id.unread);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_child_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        Contact child = (Contact) getChild(groupPosition, childPosition);
        holder.nameView.setText(child.getPatient_name());
        EMConversation conversation=null;
        // Any exception from the lookup is printed and treated as no conversation, so the row
        // still renders.
        try {
            conversation= conversations.getConversation("txby_" + child.getPatient_uid());
        }catch (Exception e){
            e.printStackTrace();
        }
        if(conversation!=null){
            // Builds a digest of the last message and turns its emoji codes into smiley images,
            // using the application context.
            holder.messageView.setText(EaseSmileUtils.getSmiledText(BaseApplication.getAppContext(), EaseCommonUtils.getMessageDigest(conversation.getLastMessage(), BaseApplication.getAppContext())));
            holder.unreadView.setVisibility(View.VISIBLE);
            // 未读数最多显示99
            holder.unreadView.setText(conversation.getUnreadMsgCount()>99?99+"":conversation.getUnreadMsgCount()+"");
            // Visibility is set in every branch because recycled rows keep the previous contact's
            // state; 150 unread shows as 99, and 0 hides the badge.
            if(conversation.getUnreadMsgCount()==0){
                holder.unreadView.setVisibility(View.GONE);
            }
        }else{
            // With no conversation, the row shows a placeholder saying no chat record was found
            // and hides the badge.
            holder.messageView.setText("未查到聊天记录");
            holder.unreadView.setVisibility(View.GONE);
        }
        AvatarLoader.loadCircleAvatar(context, holder.avatarView, child.getAvatar());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getContact().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    class GroupViewHolder {
        ImageView indicatorView;
        TextView groupNameView;
        TextView countView;
        CheckBox selectBox;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.contact_group_item, parent, false);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.iv_indicator);
            holder.groupNameView = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.countView =(TextView) convertView.findViewById(R.id.tv_group_count);
            holder.selectBox=(CheckBox) convertView.findViewById(R.id.iv_group_select);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }


        // Zero hides the group total; any other count is shown, and visibility is set back to
        // VISIBLE for reused rows.
        int unreads= conversations.getUnreadCount(groups.get(groupPosition).getContact());
        holder.countView.setText(""+unreads);
        if(unreads==0){
            holder.countView.setVisibility(View.GONE);
        }else{
            holder.countView.setVisibility(View.VISIBLE);
        }

        ContactGroup group = groups.get(groupPosition);
        holder.groupNameView.setText(group.getGroup_name());
        // The arrow image follows the expanded state each time the row is bound.
        if (isExpanded) {
            holder.indicatorView.setImageResource(R.mipmap.an_under);
        } else {
            holder.indicatorView.setImageResource(R.mipmap.an);
        }
        // The selection checkbox in the group layout is always hidden in this list.
        holder.selectBox.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

}
