package com.prilavia.baiheyisheng.Bean;

/**
 * 医院或院校 (show_list get_hospital / get_school of one province). letter is the initial of the
 * name's pinyin, which the side bar jumps by.
 */
public class HospitalAndSchoolBean {
	private String id;
	private String name;
	private String letter;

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

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}
