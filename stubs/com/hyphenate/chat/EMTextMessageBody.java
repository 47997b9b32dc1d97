// Stand-in for the Hyphenate chat SDK's text message body (in-memory chat client, no service).
package com.hyphenate.chat;

public class EMTextMessageBody {
    private final String message;

    EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
