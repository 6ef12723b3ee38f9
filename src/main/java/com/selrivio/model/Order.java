/*
 * A placed order: ids, platform and external order id, the Detail lines, a status code with
 * message, delivery info, the shipping Address and a SettleDetail with the money totals as floats.
 * Address and settlement details start as new objects, so they are non-null on a fresh Order.
 * SettleDetail is a non-static inner class, so each instance is bound to an Order.
 */
package com.selrivio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单model
 * 
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Internal order id, kept apart from extern_order_id for the third-party platform.
	 */
	public String id = ""; // 订单ID
	public String user_id = ""; // 用户ID
	/**
	 * platform
	 */
	public String platform = "";

	/**
	 * 第三方订单ID
	 */
	public String extern_order_id = "";

	/**
	 * 明细列表
	 */
	public List<Detail> details = new ArrayList<Detail>();

	/**
	 * 状态
	 */
	public int status;

	/**
	 * 状态信息
	 */
	public String status_message = "";

	/**
	 * 订单创建时间
	 */
	public String create_time = "";

	/**
	 * 快递单号
	 */
	public String deliver_id = "";

	/**
	 * 配送方式
	 */
	public String deliver_type = "";

	/**
	 * 地址
	 */
	public Address address = new Address();

	/**
	 * 结算详情
	 */
	public SettleDetail settlement_detail = new SettleDetail();

	/**
	 * expire_time
	 */
	public String expire_time = "";

	/**
	 * message
	 */
	public String message = "";

	/**
	 * is_deleted
	 */
	public boolean is_deleted;

	@Override
	public String toString() {
		// Prints only the settlement totals under the label settle_detail; ids, status and details
		// are left out.
		return "Order [settle_detail=" + settlement_detail + "]";
	}

	/**
	 * 结算详情
	 * 
	 */
	public class SettleDetail implements Serializable {

		/**
		 * 消费优惠券
		 */
		public float coupons_discount;

		/**
		 * 实际支付金额
		 */
		public float pay_amount;

		/**
		 * 最大优惠
		 */
		public float max_discount;

		/**
		 * 配送费用
		 */
		public float deliver_price;

		/**
		 * 折扣
		 */
		public float discount;

		/**
		 * 总价
		 */
		public float total_price;

		@Override
		public String toString() {
			// Lists the totals with total_price first and coupons_discount last, no other fields.
			return "SettleDetail [total_price=" + total_price + ", discount="
					+ discount + ", deliver_price=" + deliver_price
					+ ", pay_amount=" + pay_amount + ", max_discount="
					+ max_discount + ", coupons_discount=" + coupons_discount
					+ "]";
		}

	}

}
