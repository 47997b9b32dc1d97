/*
 * Shows one chat conversation with the peer named by the userId argument and lets the doctor send
 * text to that peer. The list is rebuilt from the chat manager's stored conversation on every
 * refresh: on resume, after each send, and whenever the listener hears of incoming messages, which
 * it moves onto the UI thread first. The listener is added when the view is created and removed
 * when the view is destroyed, so those two calls must stay paired. Messages are marked read only
 * while the fragment is resumed.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.frament;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.soltebex.njglyyBoneSurgery_doctor.R;

import java.util.List;

/**
 * The conversation with one patient (argument "userId"): the messages, an input and a send button.
 */
public class ChatFragment extends Fragment {

    private String userId;
    private ListView messageList;
    private EditText messageInput;
    private ArrayAdapter<EMMessage> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // The arguments must carry userId; every lookup, send and alignment depends on it.
        userId = getArguments().getString("userId");
        messageList = (ListView) view.findViewById(R.id.lv_chat_messages);
        messageInput = (EditText) view.findViewById(R.id.et_chat_message);
        adapter = new ArrayAdapter<EMMessage>(getActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter supplies a TextView from simple_list_item_1; only its gravity
                // and text are replaced.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                EMMessage message = getItem(position);
                // 对方的消息靠左，自己的靠右
                textView.setGravity(userId.equals(message.getFrom()) ? Gravity.START : Gravity.END);
                // getMessageDigest gives a text summary of the message, and getSmiledText turns it
                // into displayable text with emoji.
                textView.setText(EaseSmileUtils.getSmiledText(getContext(), EaseCommonUtils.getMessageDigest(message, getContext())));
                return textView;
            }
        };
        messageList.setAdapter(adapter);
        view.findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // Removed again in onDestroyView; without that removal, incoming messages would keep
        // calling refresh on a destroyed view.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        return view;
    }

    private void sendMessage() {
        String content = messageInput.getText().toString().trim();
        // Empty or whitespace-only input sends nothing.
        if (content.length() == 0) {
            return;
        }
        // The message goes to userId, and the refresh right after shows it from the stored
        // conversation.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(content, userId));
        messageInput.setText("");
        refresh();
    }

    /**
     * 刷新消息列表，显示中时标为已读
     */
    private void refresh() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
        if (conversation == null) {
            return;
        }
        // Marks messages read only while the screen is showing, so a message that arrives in the
        // background stays unread.
        if (isResumed()) {
            conversation.markAllMessagesAsRead();
        }
        // The whole list is replaced on each refresh rather than appended to, so it always matches
        // the stored conversation.
        adapter.clear();
        adapter.addAll(conversation.getAllMessages());
        // Scrolls to the last, newest, message.
        messageList.setSelection(adapter.getCount() - 1);
    }

    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Messages can arrive after the fragment has been detached; with no activity there is
            // nothing to refresh.
            if (getActivity() == null) {
                return;
            }
            // Listener callbacks arrive off the UI thread, so the refresh is posted to it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }

        // Only new messages refresh the list; commands, acks and changes are ignored.
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Picks up messages that arrived while the fragment was paused and marks them read.
        refresh();
    }

    @Override
    public void onDestroyView() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroyView();
    }

    /**
     * Closes the hosting activity rather than popping the fragment.
     */
    public void onBackPressed() {
        getActivity().finish();
    }
}
