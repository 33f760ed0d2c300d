/*
 * Stand-in for the EaseMob chat SDK's contact manager: the signed-in user's contacts and friend
 * invitations, kept by the stand-in chat service (ChatService). Synchronous calls.
 */
package com.easemob.chat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();
    private EMContactListener listener;
    private List<String> blackList = new ArrayList<String>();

    public static EMContactManager getInstance() {
        return instance;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    /** Sends a friend invitation with its reason to username. */
    public void addContact(String username, String reason) throws EaseMobException {
        ChatClient.call("invite", "user", EMChatManager.getInstance().getCurrentUser(), "to", username, "reason", reason);
    }

    public List<String> getContactUserNames() throws EaseMobException {
        return strings(ChatClient.call("contacts", "user", EMChatManager.getInstance().getCurrentUser()).getJSONArray("list"));
    }

    public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
        return strings(ChatClient.call("blacklist", "user", EMChatManager.getInstance().getCurrentUser()).getJSONArray("list"));
    }

    public void saveBlackList(List<String> names) {
        // Keeps the list in memory only in this stub, whereas the EaseMob SDK saves the blacklist
        // on the device.
        blackList = new ArrayList<String>(names);
    }

    /** Hands the signed-in user's pending invitations and answers to the listener, new messages to the chat manager. */
    void deliverEvents() throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) return;
        JSONArray events = ChatClient.call("events", "user", user).getJSONArray("list");
        for (int i = 0; i < events.size(); i++) {
            JSONObject e = events.getJSONObject(i);
            String type = e.getString("type");
            if ("message".equals(type)) {
                EMChatManager.getInstance().onNewMessage(new EMMessage(e.getJSONObject("message")));
            } else if (listener == null) {
                continue;
            } else if ("invited".equals(type)) {
                listener.onContactInvited(e.getString("from"), e.getString("reason"));
            } else if ("agreed".equals(type)) {
                listener.onContactAgreed(e.getString("from"));
            } else if ("refused".equals(type)) {
                listener.onContactRefused(e.getString("from"));
            }
        }
    }

    static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; a != null && i < a.size(); i++) l.add(a.getString(i));
        return l;
    }
}
