/*
 * Mutable holder for one month's view of a red-bag record. It carries the current, previous and
 * next month labels, int values named for previous, next and gift buttons, a score pair, a pay
 * string and the month's RedBagListBean rows. Each field has a plain getter and setter, and
 * nothing is validated or derived.
 */
package com.prilavia.baiheyisheng.Bean;

import java.util.List;

public class RedBagBean {
	private String this_month;
	private String pre_month;
	private int pre_button;
	private String next_month;
	private int next_button;
	/**
	 * score and true_score are two separate fields, and neither is computed from the other here.
	 */
	private int score;
	private int is_send;
	/**
	 * Kept by reference, so edits to the caller's list remain visible through getList.
	 */
	private List<RedBagListBean> list;
	private String pay;
	private int gift_button;
	private int true_score;

	public int getTrue_score() {
		return true_score;
	}

	public void setTrue_score(int true_score) {
		this.true_score = true_score;
	}

	/**
	 * Arguments follow field declaration order, ending with true_score, and every field is set.
	 */
	public RedBagBean(String this_month, String pre_month, int pre_button, String next_month, int next_button, int score, int is_send, List<RedBagListBean> list, String pay, int gift_button,int true_score) {
        this.this_month = this_month;
        this.pre_month = pre_month;
        this.pre_button = pre_button;
        this.next_month = next_month;
        this.next_button = next_button;
        this.score = score;
        this.is_send = is_send;
        this.list = list;
        this.pay = pay;
        this.gift_button = gift_button;
		this.true_score = true_score;
    }

	/**
	 * Leaves ints at 0 and references null.
	 */
	public RedBagBean() {
	}

	public String getThis_month() {
		return this_month;
	}

	public void setThis_month(String this_month) {
		this.this_month = this_month;
	}

	public String getPre_month() {
		return pre_month;
	}

	public void setPre_month(String pre_month) {
		this.pre_month = pre_month;
	}

	public int getPre_button() {
		return pre_button;
	}

	public void setPre_button(int pre_button) {
		this.pre_button = pre_button;
	}

	public String getNext_month() {
		return next_month;
	}

	public void setNext_month(String next_month) {
		this.next_month = next_month;
	}

	public int getNext_button() {
		return next_button;
	}

	public void setNext_button(int next_button) {
		this.next_button = next_button;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getIs_send() {
		return is_send;
	}

	public void setIs_send(int is_send) {
		this.is_send = is_send;
	}

	public List<RedBagListBean> getList() {
		return list;
	}

	public void setList(List<RedBagListBean> list) {
		this.list = list;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public int getGift_button() {
		return gift_button;
	}

	public void setGift_button(int gift_button) {
		this.gift_button = gift_button;
	}
}
