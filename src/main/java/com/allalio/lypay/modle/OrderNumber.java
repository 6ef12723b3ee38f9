/*
 * Mutable bean that holds one order number, out_trade_no, with a no-argument constructor and a
 * getter and setter.
 */
package com.allalio.lypay.modle;

/**
 * 支付服务下单返回的订单号
 */
public class OrderNumber {

	private String out_trade_no;

	public OrderNumber() {
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
}
