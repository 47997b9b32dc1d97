// Stand-in for the Hyphenate chat SDK's client: accounts, login, connection listeners, all in memory.
// What the chat service would push arrives through push(...) (for tests).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager();
    volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void createAccount(String user, String password) throws HyphenateException {
        if (accounts.putIfAbsent(user, password) != null) {
            throw new HyphenateException("user already exist: " + user);
        }
    }

    /**
     * Here the callback and onConnected run at once on the calling thread, while the SDK logs in
     * in the background.
     */
    public void login(String user, String password, EMCallBack callback) {
        if (!password.equals(accounts.get(user))) {
            callback.onError(EMError.USER_AUTHENTICATION_FAILED, "invalid user or password");
            return;
        }
        currentUser = user;
        callback.onSuccess();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    /**
     * The callback also runs at once here, while the SDK logs out in the background.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** The service pushes a text from a user to the logged-in user: stored, unread, listeners told. */
    public void push(String from, String text) {
        chatManager.receive(new EMMessage(from, currentUser, text));
    }

    /** The service drops the connection with an EMError code: connection listeners told. */
    public void push(int error) {
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(error);
        }
    }
}
