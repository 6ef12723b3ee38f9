/*
 * A favourite entry extending AdObject, holding a goods item that starts null.
 */
package com.selrivio.model;

import com.selrivio.model.topic.AdObject;

import java.io.Serializable;

/**
 * 收藏
 */
public class Favor extends AdObject implements Serializable {
	private static final long serialVersionUID = 1L;
	public Goods good; // 商品
}
