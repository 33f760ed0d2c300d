/*
 * Holds a single user name, with a plain getter and setter.
 */
package com.prilavia.baiheyisheng.domain;

/**
 * 置顶的会话用户（只在内存中按用户名保存）
 */
public class TopUser {
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
