// Stand-in for the chat SDK's chat manager: conversations kept per account in this process.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> byAccount = new HashMap<>();
    private final Map<EMMessageListener, String> listeners = new HashMap<>();

    EMChatManager() {
    }

    /**
     * Does nothing here: conversations exist only in this process's memory, unlike the SDK, which
     * loads them from its local store.
     */
    public void loadAllConversations() {
    }

    public synchronized EMConversation getConversation(String username) {
        return getAllConversations().get(username);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> own = byAccount.get(EMClient.getInstance().getCurrentUser());
        return own == null ? new HashMap<String, EMConversation>() : new HashMap<>(own);
    }

    /** The listener is told, on another thread, of each message delivered to the account logged in now. */
    public synchronized void addMessageListener(EMMessageListener listener) {
        listeners.put(listener, EMClient.getInstance().getCurrentUser());
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Delivery happens at once in this process, with no server and no sending status or callback
     * on the message; a listener hears only if it was added while the receiver was logged in.
     */
    public synchronized void sendMessage(final EMMessage message) {
        store(message.getFrom(), message.getTo(), message);
        store(message.getTo(), message.getFrom(), message);
        for (Map.Entry<EMMessageListener, String> l : listeners.entrySet()) {
            if (message.getTo().equals(l.getValue())) {
                final EMMessageListener listener = l.getKey();
                new Thread(new Runnable() {
                    public void run() {
                        listener.onMessageReceived(Collections.singletonList(message));
                    }
                }).start();
            }
        }
    }

    private void store(String account, String peer, EMMessage message) {
        Map<String, EMConversation> own = byAccount.get(account);
        if (own == null) {
            own = new HashMap<>();
            byAccount.put(account, own);
        }
        EMConversation conversation = own.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            own.put(peer, conversation);
        }
        conversation.add(message);
    }
}
