/*
 * A user's review of one goods item, with text, a float star score and times; publisher and good
 * start null while their id strings start empty.
 */
package com.selrivio.model;

import com.selrivio.model.user.User;

import java.io.Serializable;

/**
 * 商品评论
 */

public class GoodComment implements Serializable{
	/**
	 * id
	 */
	public String id = "";
	
	/**
	 * good_id
	 */
	public String good_id = "";
	
	/**
	 * publisher
	 */
	public User publisher;
	
	/**
	 * 评价内容
	 */
	public String content = "";
	
	/**
	 * 星级
	 */
	public float score;
	
	/**
	 * 发表评论的时间
	 */
	public String create_time = "";
	
	/**
	 * update_time
	 */
	public String update_time = "";
	
	/**
	 * publisher_id
	 */
	public String publisher_id = "";
	
	
	public Goods good;
}
