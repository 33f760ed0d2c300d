/* Stand-in for the EaseMob chat SDK's conversation: the messages with one user or group. */
package com.easemob.chat;

import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages;

    EMConversation(List<EMMessage> messages) {
        this.messages = messages;
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }
}
