/*
 * Details of one video link shown as a card in a post: name, summary, URL, creation time and
 * preview image.
 */
package com.ixlaza.downloader.po;

import com.selrivio.model.image.Image;

/**
 * 66play 视频链接的信息，发帖时作为链接卡片
 */
public class Share66PlayLink {

	private String display_name;
	private String summary;
	private String url;
	/**
	 * Held as text; this class does not parse it.
	 */
	private String create_at;
	/**
	 * Preview image for the card; may be null when none is set.
	 */
	private Image image;

	public Share66PlayLink() {
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
}
