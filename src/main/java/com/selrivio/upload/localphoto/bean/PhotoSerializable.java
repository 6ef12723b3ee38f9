/*
 * Wraps a list of PhotoInfo in one Serializable object so it can go into a Bundle as a single
 * extra. getList returns the held list itself.
 */
package com.selrivio.upload.localphoto.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 在 Bundle 中传递的图片列表
 */
public class PhotoSerializable implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<PhotoInfo> list = new ArrayList<PhotoInfo>();

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
