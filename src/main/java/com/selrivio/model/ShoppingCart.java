/*
 * One cart entry: quantity, chosen style index and price, two selection flags, and the goods item
 * with its id.
 */
package com.selrivio.model;

import java.io.Serializable;

/**
 * 购物车
 * 
 */
public class ShoppingCart implements Serializable {

	private static final long serialVersionUID = 1L;



	public int num; // 个数

	public int style_index; // 风格索引

	public float style_price; // 风格价格
	
	public boolean isSelected;
	

	public boolean isChecked = false;

	/**
	 * 商品
	 */
	public Goods good = new Goods();

	/**
	 * good_id(商品数据库id)
	 */
	public String good_id = "";

	/**
	 * Returns the first style in good.styles whose style_index equals this entry's, or null when
	 * none match; a null good or styles also yields null, as the exception is printed and
	 * swallowed.
	 */
	public Style getStyle() {
		try {
			int size = good.styles.size();
			for (int i = 0; i < size; i++) {
				if (good.styles.get(i).style_index == style_index) {
					return good.styles.get(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
