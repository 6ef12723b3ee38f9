/*
 * The detail page of one navigation entry, named by navigation_id, with recommended entries in a
 * list that starts empty.
 */
package com.selrivio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * nav详情页
 */
public class NavigationDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * navigation_id
	 */
	public String navigation_id = "";

	/**
	 * 推荐商品列表
	 */
	public List<Navigations> good_recommends = new ArrayList<Navigations>();

}
