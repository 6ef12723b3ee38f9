/*
 * Describes an album by id and name, keeping both the ids of its cover and poster images and the
 * matching objects, which start non-null.
 */
package com.selrivio.model;

import com.selrivio.model.image.Cover;
import com.selrivio.model.image.Poster;

import java.io.Serializable;

public class Album implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 专辑唯一id
	 */
	public String id ="";

	/**
	 * 专辑名称
	 */
	public String name = "";

	/**
	 * cover_id
	 */
	public String cover_id = "";

	/**
	 * 状态
	 */
	public int status = 1;

	/**
	 * 生成时间
	 */
	public String create_time = "";

	/**
	 * poster_id
	 */
	public String poster_id = "";

	/**
	 * 更新时间
	 */
	public String update_time = "";

	/**
	 * cover
	 */
	public Cover cover = new Cover();
	
	/**
	 * poster
	 */
	public Poster poster = new Poster();

	@Override
	public String toString() {
		// Dereferences cover, so this throws NullPointerException if cover has been set to null.
		return name + ", cover:" +cover.url;
	}
	
	
}
