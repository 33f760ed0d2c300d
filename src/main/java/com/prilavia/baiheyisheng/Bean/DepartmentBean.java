/*
 * Flat record of one department with id, name and parent_id and no logic; any hierarchy is built
 * from parent_id outside this class.
 */
package com.prilavia.baiheyisheng.Bean;

/**
 * 科室 (show_list get_keshi). parent_id 0 marks a top-level category.
 */
public class DepartmentBean {
	private int id;
	private String name;
	/**
	 * An int, so a parent_id that was never set reads 0, the same value that marks a top-level
	 * entry.
	 */
	private int parent_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
}
