/*
 * Holds one local photo's media-store id, absolute path, pre-edit path and chosen flag, and is
 * Serializable so lists of it can travel in a Bundle. Equality and hashing use only path_absolute.
 * Two items for the same file therefore match in lists and sets whatever their id or chosen state.
 */
package com.selrivio.upload.localphoto.bean;

import java.io.Serializable;

/**
 * 本地相册中的一张图片
 */
public class PhotoInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 媒体库中的图片 id，用于取缩略图
	 */
	public int image_id;
	/**
	 * 图片的绝对路径
	 */
	public String path_absolute = "";
	/**
	 * 编辑（打码）前的路径
	 */
	public String oldPath;
	/**
	 * 是否选中
	 */
	public boolean choose;

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	/**
	 * 作为图片地址使用的路径：file:// 加绝对路径
	 */
	public String getPath_file() {
		return "file://" + path_absolute;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	/**
	 * 同一路径即同一张图片
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PhotoInfo)) {
			return false;
		}
		String other = ((PhotoInfo) o).path_absolute;
		// Null-safe: two items with null paths are equal, which agrees with hashCode returning 0
		// for them.
		return path_absolute == null ? other == null : path_absolute.equals(other);
	}

	@Override
	public int hashCode() {
		return path_absolute == null ? 0 : path_absolute.hashCode();
	}
}
