/*
 * Holds one forum article as five strings with getters and setters and no parsing or checking of
 * any of them.
 */
package com.prilavia.baiheyisheng.Bean;

/**
 * A forum article: its page address, category, time, title and list picture (a file name under
 * constant.Findpic).
 */
public class FindBean {
	/**
	 * Kept exactly as given; nothing here checks or builds the address.
	 */
	private String detail_url;
	private String category;
	/**
	 * Raw time text; it is not parsed into a date here, so any formatting happens where it is
	 * shown.
	 */
	private String ctime;
	private String title;
	private String image1;

	public FindBean() {
	}

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}
}
