/*
 * Stand-in for the EaseMob chat SDK's group manager: groups of the stand-in chat service
 * (ChatService), with a local copy of the signed-in user's groups. Synchronous calls.
 */
package com.easemob.chat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();
    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    synchronized void clear() {
        groups.clear();
    }

    private static String user() {
        return EMChatManager.getInstance().getCurrentUser();
    }

    private static String join(String[] members) {
        StringBuilder b = new StringBuilder();
        for (String m : members) {
            if (b.length() > 0) b.append(',');
            b.append(m);
        }
        return b.toString();
    }

    /** Keeps the group the service answered in the local copy and returns it (null: gone). */
    private synchronized EMGroup keep(JSONObject answer, String groupId) {
        JSONObject o = answer.getJSONObject("group");
        if (o == null) {
            groups.remove(groupId);
            return null;
        }
        EMGroup g = new EMGroup(o);
        if (g.getMembers().contains(user())) {
            groups.put(g.getGroupId(), g);
        } else {
            groups.remove(g.getGroupId());
        }
        return g;
    }

    public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite)
            throws EaseMobException {
        return keep(ChatClient.call("group/create", "user", user(), "name", groupName, "desc", desc,
                "members", join(members), "allowInvite", allowInvite ? "1" : "0"), null);
    }

    public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
        JSONArray a = ChatClient.call("group/list", "user", user()).getJSONArray("list");
        groups.clear();
        for (int i = 0; i < a.size(); i++) {
            EMGroup g = new EMGroup(a.getJSONObject(i));
            groups.put(g.getGroupId(), g);
        }
        return getAllGroups();
    }

    /**
     * Fetches the groups from the service in this stub and only prints a failure, whereas the
     * EaseMob SDK's loadAllGroups reads the groups already saved on the device.
     */
    public void loadAllGroups() {
        try {
            getGroupsFromServer();
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<EMGroup>(groups.values());
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /** The group as the service has it now; null when it no longer exists. */
    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        return keep(ChatClient.call("group/get", "user", user(), "id", groupId), groupId);
    }

    /** The owner adds members. */
    public void addUsersToGroup(String groupId, String[] members) throws EaseMobException {
        keep(ChatClient.call("group/add", "user", user(), "id", groupId, "members", join(members)), groupId);
    }

    /** A member invites others (the group allows it). */
    public void inviteUser(String groupId, String[] members, String reason) throws EaseMobException {
        // The reason is not passed to the service in this stub, whereas the EaseMob SDK sends it
        // with the invitation.
        keep(ChatClient.call("group/add", "user", user(), "id", groupId, "members", join(members), "invite", "1"),
                groupId);
    }

    /** The owner lets in someone who asked to join. */
    public void acceptApplication(String username, String groupId) throws EaseMobException {
        keep(ChatClient.call("group/add", "user", user(), "id", groupId, "members", username), groupId);
    }

    public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
        keep(ChatClient.call("group/remove", "user", user(), "id", groupId, "member", username), groupId);
    }

    public void exitFromGroup(String groupId) throws EaseMobException {
        keep(ChatClient.call("group/exit", "user", user(), "id", groupId), groupId);
    }

    public void exitAndDeleteGroup(String groupId) throws EaseMobException {
        keep(ChatClient.call("group/delete", "user", user(), "id", groupId), groupId);
    }

    /** The owner renames the group. */
    public void changeGroupName(String groupId, String groupName) throws EaseMobException {
        keep(ChatClient.call("group/rename", "user", user(), "id", groupId, "name", groupName), groupId);
    }
}
