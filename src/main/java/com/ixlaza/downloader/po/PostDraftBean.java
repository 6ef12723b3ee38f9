/*
 * The fields of an unsent post or reply: the target section, title, body, an optional video link
 * card and the attached photos.
 */
package com.ixlaza.downloader.po;

import com.selrivio.upload.localphoto.bean.PhotoInfo;

import java.util.List;

/**
 * 发帖/回帖草稿，存在 SharedPreferences 中
 */
public class PostDraftBean {

	/**
	 * The section id and its title are kept together, so the draft can show the section name
	 * without looking it up.
	 */
	private String groupId;
	private String groupTitle;
	private String title;
	private String content;
	/**
	 * Null when the draft has no link card.
	 */
	private Share66PlayLink link;
	/**
	 * 草稿中的图片
	 */
	private List<PhotoInfo> url;

	public PostDraftBean() {
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Share66PlayLink getLink() {
		return link;
	}

	public void setLink(Share66PlayLink link) {
		this.link = link;
	}

	public List<PhotoInfo> getUrl() {
		return url;
	}

	public void setUrl(List<PhotoInfo> url) {
		this.url = url;
	}
}
