/*
 * One announcement: title, time and link, all strings.
 */
package com.ixlaza.downloader.po;

/**
 * 公告
 */
public class NoticeBean {

	private String title;
	private String time;
	private String url;

	public NoticeBean() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
