/*
 * One navigation slot: display name and words, plus the goods it points to and a banner goods,
 * both built at construction.
 */
package com.selrivio.model;

import java.io.Serializable;

public class Navigations implements Serializable {
	private static final long serialVersionUID = 1L;


    /**
     * 位置显示文字
     */
    public String name = "";
	
	/**
	 * 显示词
	 */
	public String show_words = "";

	/**
	 * good
	 */
	public Goods object = new Goods();
	
	/**
	 * banner_good
	 */
	public Goods banner_good = new Goods();

	
}
