package com.prilavia.baiheyisheng.Bean;

/**
 * A mood: its id (null when today's mood is not chosen yet), name and picture; after a check-in
 * result holds the points text shown in the popup.
 */
public class moodBean {
	private String id;
	private String name;
	private String img;
	private String result;

	public moodBean() {
	}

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
