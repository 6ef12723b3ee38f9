/*
 * Serializable group model with an id, title, intro, logo, stats and linked star, all non-null by
 * default except poster. It extends AdObject and overrides getPoster to return the poster field.
 */
package com.selrivio.model.topic;

import com.selrivio.model.Stat;
import com.selrivio.model.image.Image;
import com.selrivio.model.image.Poster;
import com.selrivio.model.star.Star;

import java.io.Serializable;

/**
 * 小组（版块）
 */
public class Group extends AdObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String title = "";
	public String intro = "";
	public String creator_id = "";
	public Image logo = new Image();
	public Stat stat = new Stat();
	public Star star = new Star();
	/**
	 * Through the single-type import, this names com.selrivio.model.image.Poster, not the reply
	 * class of the same name in this package; it is null by default.
	 */
	public Poster poster;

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

	public String getIntro() {
		return intro;
	}

	public Image getLogo() {
		return logo;
	}

	public Stat getStat() {
		return stat;
	}

	public Star getStar() {
		return star;
	}

	@Override
	public Poster getPoster() {
		return poster;
	}
}
