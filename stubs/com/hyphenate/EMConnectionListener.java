// Stand-in for the Hyphenate chat SDK's connection listener (in-memory chat client, no service).
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
