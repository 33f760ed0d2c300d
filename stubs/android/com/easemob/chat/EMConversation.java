/* Stand-in for the EaseMob chat SDK's conversation: the messages with one user or group. */
package com.easemob.chat;

import java.util.List;

public class EMConversation {
    private final String username;
    private final List<EMMessage> messages;

    EMConversation(String username, List<EMMessage> messages) {
        this.username = username;
        this.messages = messages;
    }

    public String getUserName() {
        return username;
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }
}
