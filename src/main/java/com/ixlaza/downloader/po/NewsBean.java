/*
 * One news article's title, like count, read count, time and link, all held as text.
 */
package com.ixlaza.downloader.po;

/**
 * 资讯文章
 */
public class NewsBean {

	private String title;
	/**
	 * Held as text like read_count; any arithmetic needs parsing first.
	 */
	private String support;
	private String read_count;
	private String time;
	private String url;

	public NewsBean() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getRead_count() {
		return read_count;
	}

	public void setRead_count(String read_count) {
		this.read_count = read_count;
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
