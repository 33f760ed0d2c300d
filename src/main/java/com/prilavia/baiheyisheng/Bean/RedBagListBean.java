package com.prilavia.baiheyisheng.Bean;

/**
 * One earning line of a month's red bag: what it was for, the amount in yuan and its date.
 */
public class RedBagListBean {
	private String category;
	private int score;
	private String ymd;

	public RedBagListBean() {
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getYmd() {
		return ymd;
	}

	public void setYmd(String ymd) {
		this.ymd = ymd;
	}
}
