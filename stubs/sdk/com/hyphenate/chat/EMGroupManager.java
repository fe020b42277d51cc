// Stand-in for the chat SDK's group manager: the in-process chat service has no groups to load.
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
