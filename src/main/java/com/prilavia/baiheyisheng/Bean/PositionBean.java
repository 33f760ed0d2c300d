/*
 * Two-field record of a professional title, a string id and a display name, both filled through
 * setters.
 */
package com.prilavia.baiheyisheng.Bean;

/**
 * 职称 (show_list get_zhicheng)
 */
public class PositionBean {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
