// Stand-in for the Hyphenate chat SDK's message: a text from one user to another (in-memory chat client).
package com.hyphenate.chat;

public class EMMessage {
    private final String from;
    private final String to;
    private final EMTextMessageBody body;

    EMMessage(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.body = new EMTextMessageBody(text);
    }

    /** A text from the logged-in user to the given user. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(EMClient.getInstance().currentUser, to, content);
    }

    public String getFrom() {
        return from;
    }

    String getTo() {
        return to;
    }

    public EMTextMessageBody getBody() {
        return body;
    }
}
