/* Stand-in for the EaseMob chat SDK's group: id, name, owner and members as the chat service has them. */
package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String owner;
    private final List<String> members;

    EMGroup(JSONObject o) {
        groupId = o.getString("id");
        groupName = o.getString("name");
        owner = o.getString("owner");
        members = EMContactManager.strings(o.getJSONArray("members"));
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMembers() {
        return members;
    }

    /** The same group (also when fetched again from the service). */
    @Override
    public boolean equals(Object o) {
        return o instanceof EMGroup && groupId.equals(((EMGroup) o).groupId);
    }

    @Override
    public int hashCode() {
        return groupId.hashCode();
    }
}
