// Stand-in for the chat SDK's chat manager: conversations kept per account in this process.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> byAccount = new HashMap<>();

    EMChatManager() {
    }

    public void loadAllConversations() {
    }

    public synchronized EMConversation getConversation(String username) {
        return getAllConversations().get(username);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> own = byAccount.get(EMClient.getInstance().getCurrentUser());
        return own == null ? new HashMap<String, EMConversation>() : new HashMap<>(own);
    }

    public synchronized void sendMessage(EMMessage message) {
        store(message.getFrom(), message.getTo(), message);
        store(message.getTo(), message.getFrom(), message);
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
