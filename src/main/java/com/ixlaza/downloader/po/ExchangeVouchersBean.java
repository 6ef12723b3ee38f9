/*
 * One option for exchanging points for a coupon, with the details held in the nested Data object.
 */
package com.ixlaza.downloader.po;

/**
 * 积分兑换优惠券的一个选项（/mall/coupon_cash）
 */
public class ExchangeVouchersBean {

	/**
	 * Null until a value is set or parsed in.
	 */
	private Data data;

	public ExchangeVouchersBean() {
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		/**
		 * 需要的积分
		 */
		private int cash;
		/**
		 * 兑换到的优惠券面额
		 */
		private int coupon;
		/**
		 * 有效天数
		 */
		private int date;

		public Data() {
		}

		public int getCash() {
			return cash;
		}

		public void setCash(int cash) {
			this.cash = cash;
		}

		public int getCoupon() {
			return coupon;
		}

		public void setCoupon(int coupon) {
			this.coupon = coupon;
		}

		public int getDate() {
			return date;
		}

		public void setDate(int date) {
			this.date = date;
		}
	}
}
