package com.prilavia.baiheyisheng.Bean;

/**
 * A system message. id is a String because the list passes it on as the "system_id" extra, which
 * the detail screen reads with getStringExtra.
 */
public class SystemMessageBean {
	private String id;
	private String name;
	private String ctime;
	private String content;
	private int is_read;

	public SystemMessageBean() {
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

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}
}
