// Stand-in for the Hyphenate chat SDK's chat manager: conversations per peer and message listeners (in memory).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new ConcurrentHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The conversation with this user, or null when there is none. */
    public EMConversation getConversation(String user) {
        return conversations.get(user);
    }

    /**
     * Here the message is only stored in the recipient's conversation, while the SDK sends it to
     * the chat service in the background.
     */
    public void sendMessage(EMMessage message) {
        conversation(message.getTo()).add(message, false);
    }

    void receive(EMMessage message) {
        conversation(message.getFrom()).add(message, true);
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(Collections.singletonList(message));
        }
    }

    private EMConversation conversation(String user) {
        EMConversation conversation = conversations.get(user);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(user, conversation);
        }
        return conversation;
    }
}
