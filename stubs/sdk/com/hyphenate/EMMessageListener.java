// Stand-in for the chat SDK's message listener: told of the messages delivered to the account it listens for.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
