/*
 * One row of the order list: item type defaulting to 1, status and message, a float sum, a Detail
 * line, ids, item text and an Order that starts null.
 */
package com.selrivio.model;

import java.io.Serializable;

public class ShoppingOrderListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public int item_type = 1; // item_type
	public int status; // 状态
	public String status_message; // 状态信息
	public float sum; // 商品总价
	public Detail detail = new Detail();
	public String order_id = "";
	public String itemJson = "";
	public String id = "";
	public String deliver_id = "";
	public Order order;
	public boolean is_score;

}
