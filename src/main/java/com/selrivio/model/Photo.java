/*
 * Serializable holder that pairs an image with its position in a list; image starts as an empty
 * Image, not null.
 */
package com.selrivio.model;

import com.selrivio.model.image.Image;

import java.io.Serializable;

/**
 * 写真图片
 */
public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 在列表中的序号
	 */
	public int index;
	public Image image = new Image();

	public Image getImage() {
		return image;
	}
}
