/*
 * One ad banner: its link URL and the list of sized images for it, both initialised so they start
 * non-null.
 */
package com.selrivio.model;

import com.selrivio.model.image.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * banner
 * 
 */
public class Banner implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url = ""; // 广告链接
	public List<Image.Size> thumbs = new ArrayList<Image.Size>();// 广告图片列表

}
