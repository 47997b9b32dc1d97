/*
 * Shows the doctor's patient contacts in an expandable, grouped list fetched from the server, and
 * keeps that list in step with the chat SDK. onCreateView finds the views, registers the chat
 * message and connection listeners and starts the first load. On success, the load replaces
 * contactGroups, stores each contact's avatar and name for chat, and builds a new adapter. Message
 * events and onResume refresh the list, fetching again while contactGroups is empty and otherwise
 * only redrawing, while connection events show or hide the error layout. onDestroy removes both
 * listeners, and UI updates from SDK callbacks are posted to the UI thread.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.frament;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.ChatUserInfo;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Contact;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.ContactGroup;
import com.soltebex.njglyyBoneSurgery_doctor.user.model.User;
import com.soltebex.njglyyBoneSurgery_doctor.user.session.UserSession;
import com.soltebex.njglyyBoneSurgery_doctor.visit.adapter.ContactExpandableAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.visit.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment {

    private View rootView;
    private ExpandableListView contactList;
    protected FrameLayout errorLayout;
    private ContactExpandableAdapter adapter;

    /**
     * Starts empty so the size check in onResume works before the first response arrives. Each
     * successful load replaces it with a new parsed list, and the row click handler always indexes
     * into the current one.
     */
    private List<ContactGroup> contactGroups = new ArrayList<>();

    /**
     * 获得头像的Uri
     */
    private String avatarUriForGender(int gender){
        // Builds an android.resource URI from the package name and a drawable id. Gender 0 picks
        // the woman image and any other value, such as 1 or -1, picks the man image. It needs an
        // attached activity to read the package name.
        return "android.resource://" + getActivity().getPackageName() + "/"
                + (gender == 0 ? R.mipmap.woman: R.mipmap.man);
    }

    /**
     * Registers a chat avatar and display name for every contact so chat screens can show them.
     * The chat id is "txby_" plus the patient uid, the same form the click handler passes to
     * ChatActivity, so the two must stay in step.
     */
    private void cacheContactAvatars(final List<ContactGroup> contactGroups) {
        for (ContactGroup contactGroup: contactGroups) {
            for (Contact contact: contactGroup.getContact()) {
                // A contact with a null or empty avatar falls back to the built-in image chosen by
                // gender.
                String avatar = TextUtils.isEmpty(contact.getAvatar()) ? avatarUriForGender(contact.getGender()) : contact.getAvatar();
                ChatUserInfo.getInstance(getContext()).savaData("txby_" + contact.getPatient_uid(), avatar, contact.getPatient_name());
            }
        }
    }

    /**
     * Must run after contactList is looked up in onCreateView. The two SDK listeners registered
     * here are removed again in onDestroy.
     */
    private void registerListeners() {
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        EMClient.getInstance().addConnectionListener(connectionListener);
        contactList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group and child positions index straight into contactGroups, the list the
                // current adapter was built from, so the tapped row and the data match.
                Contact contact = contactGroups.get(groupPosition).getContact().get(childPosition);
                User user = UserSession.getUser(getActivity());
                // Opens a chat with the patient as the peer and passes the logged-in doctor's
                // avatar, uid and name as the local user.
                startActivity(new Intent(getActivity(), ChatActivity.class)
                        .putExtra("userId", "txby_" + contact.getPatient_uid())
                        .putExtra("userAvatar", user.getAvatar())
                        .putExtra("userID", user.getUid())
                        .putExtra("userName", user.getName()));
                return false;
            }
        });
    }

    /**
     * Each successful response builds a new adapter rather than notifying the old one, because
     * contactGroups is replaced by a different list object.
     */
    private void loadContacts() {
        Param param = new Param("http://api.app.example:18088/v2/visit/contact.jsp");
        HttpHelper.request(getActivity(), param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult result) {
                LogUtils.logError(result.getResult());
                LogUtils.logTagged("aaaa", result.getResult());

                contactGroups = result.getList("contacts", new TypeToken<List<ContactGroup>>(){});
                cacheContactAvatars(contactGroups);
                adapter = new ContactExpandableAdapter(getActivity(), contactGroups);
                contactList.setAdapter(adapter);

                // An empty result hides the list, and any returned group makes it visible again.
                if (contactGroups.size() == 0) {
                    contactList.setVisibility(View.GONE);
                } else {
                    contactList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(ResponseResult result) {

            }
        });
    }

    /**
     * SDK callbacks may arrive off the UI thread, so the work is posted to it. With no groups
     * loaded the contacts are fetched again; otherwise the rows are only redrawn from the data
     * already held.
     */
    private void refreshContacts() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (contactGroups == null || contactGroups.size() == 0) {
                    loadContacts();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Connection callbacks reach the UI only through onConnectionRestored or showErrorView, and
     * both of those post to the UI thread.
     */
    protected EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
            onConnectionRestored();
        }

        @Override
        public void onDisconnected(final int error) {
            if (error == EMError.USER_REMOVED || error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                // 账号被移除或在其他设备登录时不显示错误提示
            } else {
                showErrorView();
            }
        }
    };

    /**
     * Every message event, including read receipts, delivery receipts and status changes, leads to
     * refreshContacts. Only new ordinary messages are first passed to the notifier, with one call
     * per message.
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            for (EMMessage emMessage: messages) {
                DemoHelper.getInstance().getNotifier().onNewMsg(emMessage);
            }
            refreshContacts();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //收到透传消息
            refreshContacts();
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
            //收到已读回执
            refreshContacts();
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
            //收到已送达回执
            refreshContacts();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
            refreshContacts();
        }
    };

    /**
     * Hides the error layout once the chat connection is back, and fetches contacts again only if
     * none were loaded before.
     */
    protected void onConnectionRestored() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (contactGroups == null || contactGroups.size() == 0) {
                    loadContacts();
                }
                errorLayout.setVisibility(View.GONE);
            }
        });
    }

    protected void showErrorView() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list and error layout found here must be set before registerListeners and
        // loadContacts use them.
        rootView = inflater.inflate(R.layout.fragment_contacts, null);
        contactList = (ExpandableListView) rootView.findViewById(R.id.elv_contacts);
        errorLayout = (FrameLayout) rootView.findViewById(R.id.fl_error_item);

        registerListeners();
        loadContacts();
        return rootView;
    }

    @Override
    public void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EMClient.getInstance().removeConnectionListener(connectionListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Skips the refresh until a load has produced groups, since onCreateView already starts
        // the first load.
        if (contactGroups.size() > 0) {
            refreshContacts();
        }
        super.onResume();
    }
}
