// Stand-in for the chat SDK's message body base type.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
