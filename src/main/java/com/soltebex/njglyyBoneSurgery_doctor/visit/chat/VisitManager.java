/*
 * Reads conversations from the Hyphenate chat manager and adds up the unread messages across a
 * list of patient contacts.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.chat;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Contact;

import java.util.List;

/**
 * Looks up chat conversations and their unread counts.
 */
public class VisitManager {

    public VisitManager() {
    }

    /**
     * 会话，没有时为null
     */
    public EMConversation getConversation(String user) {
        return EMClient.getInstance().chatManager().getConversation(user);
    }

    /**
     * 联系人的未读消息总数
     */
    public int getUnreadCount(List<Contact> contacts) {
        int count = 0;
        for (Contact contact : contacts) {
            // Chat ids are the patient uid with the txby_ prefix, so uid 42 is looked up as
            // txby_42.
            EMConversation conversation = getConversation("txby_" + contact.getPatient_uid());
            // A contact with no conversation yet adds nothing, so an empty list gives 0.
            if (conversation != null) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }
}
