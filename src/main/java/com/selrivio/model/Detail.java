/*
 * One order line: price, quantity, chosen style index and the goods bought, by id and as an
 * object.
 */
package com.selrivio.model;

import java.io.Serializable;

/**
 * 描述Order中details字段
 * 
 */
public class Detail implements Serializable {
	private static final long serialVersionUID = 1L;

	public float price; // 价格
	public float num; // 数量
	public int style_index; // 选择的风格索引
	public String extern_good_id = ""; // 第三方商品ID
	public String good_id = ""; // 商品ID
	public Goods good = new Goods(); // 商品

}
