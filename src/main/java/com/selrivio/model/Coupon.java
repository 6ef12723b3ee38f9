/*
 * A user's coupon with its type, validity window and face value; equality and hashing use id
 * alone, so coupons with the same id count as one in a HashSet such as OrderDataId.coupons.
 */
package com.selrivio.model;

import java.io.Serializable;

/**
 * 优惠券
 */
public class Coupon implements Serializable {
	/**
	 * 优惠券名
	 */
	public String name = "";

	/**
	 * 对应id识别码
	 */
	public String id = "";

	/**
	 * 用户id
	 */
	public String user_id = "";

	/**
	 * 优惠券类型
	 */
	public String type = "";

	/**
	 * 有效开始时间
	 */
	public String valid_begin_time = "";

	/**
	 * 有效结束时间
	 */
	public String valid_end_time = "";

	/**
	 * 优惠券面值
	 */
	public CouponData data;
	
	/**
	 * 是否被选中
	 */
	public boolean isSelected;

	/**
	 * 优惠券面值
	 */
	public class CouponData implements Serializable {

		/**
		 * Face value as a float; data itself starts null on a new Coupon.
		 */
		public float value;

		@Override
		public String toString() {
			return "CouponData [value=" + value + "]";
		}

	}

	@Override
	public String toString() {
		// Nests CouponData.toString, or prints null when data is unset.
		return "Coupon [name=" + name + ", id=" + id + ", user_id=" + user_id
				+ ", type=" + type + ", valid_begin_time=" + valid_begin_time
				+ ", valid_end_time=" + valid_end_time + ", data=" + data + "]";
	}

	
	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash, matching equals; a null id gives 31 * 1 + 0 = 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a Coupon.
		if (getClass() != obj.getClass())
			return false;
		Coupon other = (Coupon) obj;
		// Two null ids count as equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
