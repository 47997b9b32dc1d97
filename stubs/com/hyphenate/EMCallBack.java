// Stand-in for the Hyphenate chat SDK's result callback (in-memory chat client, no service).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);
}
