/*
 * One purchasable style of a goods item, matched by style_index: name, image ids and images,
 * quantity limit, status, flash-sale flag, price and per-purchase maximum discount.
 */
package com.selrivio.model;

import com.selrivio.model.image.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 风格
 * 
 */
public class Style implements Serializable {

	private static final long serialVersionUID = 1L;


	public int style_index = 0; // 风格编号
	public List<String> image_ids = new ArrayList<String>(); // 风格图片id列表
	/**
	 * Loaded images kept beside image_ids, with no link kept between the two lists.
	 */
	public List<com.selrivio.model.image.Image> images = new ArrayList<Image>(); // 风格图片列表
	public String name = ""; // 风格名称
	public int num; // 限制的数量
	public int status;// 状态
	public boolean is_secbuy = false; // 是否秒购
	public float price; // 风格价格
	public float max_discount = 0;// 单次购买最大优惠



}
