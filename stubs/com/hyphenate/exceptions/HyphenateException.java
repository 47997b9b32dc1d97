// Stand-in for the Hyphenate chat SDK's checked exception (in-memory chat client, no service).
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
