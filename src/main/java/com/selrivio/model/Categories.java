/*
 * One tag or category with name, status, position and navigation id; image and poster pair an id
 * string with an object that starts null.
 */
package com.selrivio.model;

import com.selrivio.model.image.Image;
import com.selrivio.model.image.Poster;

import java.io.Serializable;

/**
 * 标签
 */
public class Categories implements Serializable {
	private static final long serialVersionUID = 1L;

	
	
	public String name = ""; // 标签名
	public String status = "";
	public String create_time = ""; // 创建时间
	public String id = "";
	public String position = "";
	public String image_id = "";
	public Image image;
	public String poster_id = "";
	public Poster poster;
	public String navigation_id = "";
}
