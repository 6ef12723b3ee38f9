/*
 * One forum section, holding its id and display title.
 */
package com.ixlaza.downloader.po;

/**
 * 版块（/group/category 中的一项）
 */
public class Community {

	private String id;
	private String title;

	public Community() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
