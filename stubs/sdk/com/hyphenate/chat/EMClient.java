// Stand-in for the chat SDK's client: an in-process chat service (the real SDK can't be had here).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final Map<String, String> accounts = new HashMap<>();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Accounts live only in this process's memory here and vanish when it ends, unlike the SDK,
     * which registers them with the chat server.
     */
    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (username == null || username.isEmpty()) {
            throw new HyphenateException(EMError.USER_ILLEGAL_ARGUMENT, "用户名不能为空");
        }
        if (accounts.containsKey(username)) {
            throw new HyphenateException(EMError.USER_ALREADY_EXIST, "用户已存在");
        }
        accounts.put(username, password);
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            public void run() {
                String known;
                synchronized (EMClient.this) {
                    known = accounts.get(username);
                }
                if (known == null) {
                    callback.onError(EMError.USER_NOT_FOUND, "用户不存在");
                } else if (!known.equals(password)) {
                    callback.onError(EMError.USER_AUTHENTICATION_FAILED, "用户名或密码错误");
                } else {
                    currentUser = username;
                    callback.onSuccess();
                }
            }
        }).start();
    }

    /**
     * The token flag is ignored here; this only clears the current user.
     */
    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    /**
     * The callback always gets success here, on a new thread; no error is ever reported.
     */
    public void logout(boolean unbindToken, final EMCallBack callback) {
        logout(unbindToken);
        new Thread(new Runnable() {
            public void run() {
                callback.onSuccess();
            }
        }).start();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
