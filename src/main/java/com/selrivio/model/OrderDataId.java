/*
 * Collects the cart id, delivery choice, address, message and coupons for placing an order;
 * coupons are deduplicated by coupon id.
 */
package com.selrivio.model;

import java.util.HashSet;

/**
 * 下单时向后台提交的数据id用
 * 
 */
public class OrderDataId {
    public String shoppingcart; // 购物车id
    public PreOrder.Delivery delivery; // 配送方式
    public Address address;// 地址
    public HashSet<Coupon> coupons = new HashSet<Coupon>();// 优惠券
    public String message; // 消息
}
