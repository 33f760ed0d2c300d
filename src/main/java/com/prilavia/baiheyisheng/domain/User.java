/*
 * Plain holder for a contact: the chat user name plus profile fields. UserDao saves and reads
 * every field except header and unreadMsgCount, so those two exist only in memory and read back as
 * null and 0. The username is the key both of the contacts table and of the map getContactList
 * returns.
 */
package com.prilavia.baiheyisheng.domain;

/**
 * 联系人：环信用户名（即手机号）加上医生资料，和"申请与通知"、"群聊"两个固定项
 */
public class User {
	private String username;
	private String nick;
	private String header;
	private int unreadMsgCount;
	/**
	 * Stored in the uid column, separate from the username key.
	 */
	private int id;
	private String phone;
	private String avatar;
	private String name;
	private String hospital;
	private String keshi;
	private String zhicheng;
	private String school;
	/**
	 * Stored as an INTEGER column of the same name.
	 */
	private int tocao_count;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getKeshi() {
		return keshi;
	}

	public void setKeshi(String keshi) {
		this.keshi = keshi;
	}

	public String getZhicheng() {
		return zhicheng;
	}

	public void setZhicheng(String zhicheng) {
		this.zhicheng = zhicheng;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public int getTocao_count() {
		return tocao_count;
	}

	public void setTocao_count(int tocao_count) {
		this.tocao_count = tocao_count;
	}
}
