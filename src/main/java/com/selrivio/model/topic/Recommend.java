package com.selrivio.model.topic;

import com.selrivio.model.Goods;

import java.io.Serializable;

/**
 * 推荐
 */
public class Recommend implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * good / topic / star / group
	 */
	public String object_type = "";
	public String show_words = "";
	/**
	 * 按 object_type 解析 object 后由调用方赋值
	 */
	public AdObject object_no = new AdObject();
	public Goods object = new Goods();
}
