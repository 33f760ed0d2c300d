/* Stand-in for the EaseMob chat SDK's message: a text message to a user or a group. */
package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

public class EMMessage {
    public enum ChatType {Chat, GroupChat}

    String from;
    private String to;
    private String text;
    private long time;
    private ChatType chatType = ChatType.Chat;

    private EMMessage() {
    }

    EMMessage(JSONObject o) {
        from = o.getString("from");
        to = o.getString("to");
        text = o.getString("text");
        time = o.getLongValue("time");
        chatType = o.getBooleanValue("group") ? ChatType.GroupChat : ChatType.Chat;
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        EMMessage m = new EMMessage();
        m.text = text;
        m.to = to;
        m.time = System.currentTimeMillis();
        return m;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return time;
    }
}
