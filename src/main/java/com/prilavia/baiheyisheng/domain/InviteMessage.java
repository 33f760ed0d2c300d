/*
 * Plain holder for one friend request or reply as InviteMessgeDao saves it: sender, group id,
 * reason, time, status and the row id set on save. Status is stored by ordinal, so the order of
 * the enum constants matters to saved rows.
 */
package com.prilavia.baiheyisheng.domain;

/**
 * 好友申请及其答复（存在 InviteMessgeDao 的表里）
 */
public class InviteMessage {
	/**
	 * Stays 0 until saveMessage sets the row id.
	 */
	private int id;
	private String from;
	private long time;
	private String reason;
	private InviteMesageStatus status;
	private String groupId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public enum InviteMesageStatus {
		/** 收到的好友申请，未处理 */
		BEINVITEED,
		/** 对方拒绝了我的申请 */
		BEREFUSED,
		/** 对方同意了我的申请 */
		BEAGREED,
		/** 我同意了对方的申请 */
		AGREED
	}
}
