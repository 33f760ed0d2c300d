/*
 * Stand-in for the EaseMob chat SDK's chat manager: sign-in to the stand-in chat service
 * (ChatService; account = doctor's phone, password = the stored password), answers to friend
 * invitations, and text messages per conversation. Server calls are synchronous; login calls back
 * from its own thread as the SDK does, and that thread then fetches what arrives every 1.5 s while
 * the user stays signed in (the SDK's connection pushes it): invitations and answers go to the
 * contact listener, new messages to the event listeners.
 */
package com.easemob.chat;

import com.alibaba.fastjson.JSONArray;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private volatile String currentUser;
    /** Counts sign-ins and sign-outs: a fetching thread stops once its sign-in is over. */
    private int session;
    private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread() {
            public void run() {
                try {
                    ChatClient.call("login", "user", username, "password", password);
                } catch (EaseMobException e) {
                    if (callback != null) callback.onError(-1, e.getMessage());
                    return;
                }
                int mine;
                synchronized (EMChatManager.this) {
                    currentUser = username;
                    mine = ++session;
                }
                EMGroupManager.getInstance().clear();
                if (callback != null) callback.onSuccess();
                loadAllConversations();
                do {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        return;
                    }
                } while (fetch(mine));
            }
        }.start();
    }

    /** Brings in what arrived while that sign-in is still the current one; false once it is over. */
    private synchronized boolean fetch(int mine) {
        if (mine != session) return false;
        loadAllConversations();
        return true;
    }

    public synchronized void logout() {
        session++;
        currentUser = null;
        EMGroupManager.getInstance().clear();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean updateCurrentUserNick(String nick) {
        try {
            ChatClient.call("nick", "user", currentUser, "nick", nick);
            return true;
        } catch (EaseMobException e) {
            return false;
        }
    }

    /** Brings in what arrived for the signed-in user meanwhile (invitations, answers, new messages). */
    public void loadAllConversations() {
        try {
            EMContactManager.getInstance().deliverEvents();
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

    public void acceptInvitation(String username) throws EaseMobException {
        ChatClient.call("accept", "user", currentUser, "from", username);
    }

    public void refuseInvitation(String username) throws EaseMobException {
        ChatClient.call("refuse", "user", currentUser, "from", username);
    }

    /** The conversation with a user (or a group), with its messages from the service, oldest first. */
    public EMConversation getConversation(String username, boolean isGroup) throws EaseMobException {
        JSONArray a = ChatClient.call("messages", "user", currentUser, "with", username, "group", isGroup ? "1" : "0")
                .getJSONArray("list");
        List<EMMessage> messages = new ArrayList<EMMessage>();
        for (int i = 0; i < a.size(); i++) messages.add(new EMMessage(a.getJSONObject(i)));
        return new EMConversation(messages);
    }

    public void sendMessage(EMMessage message) throws EaseMobException {
        message.from = currentUser;
        ChatClient.call("send", "user", currentUser, "to", message.getTo(), "text", message.getText(),
                "group", message.getChatType() == EMMessage.ChatType.GroupChat ? "1" : "0");
    }

    public void registerEventListener(EMEventListener listener) {
        eventListeners.add(listener);
    }

    public void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    void onNewMessage(EMMessage message) {
        for (EMEventListener l : eventListeners) l.onEvent(new EMNotifierEvent(message));
    }
}
