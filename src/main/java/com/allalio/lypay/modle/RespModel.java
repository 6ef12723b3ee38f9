/*
 * Mutable bean for a reply from the payment service: an errno code, an errinfo message and data
 * text. Each has a getter and setter; errno reads 0 until it is set.
 */
package com.allalio.lypay.modle;

/**
 * 支付服务的返回：errno 为 200 表示成功，423 表示订单已支付；data 是 JSON 文本
 */
public class RespModel {

	private int errno;
	private String errinfo;
	private String data;

	public RespModel() {
	}

	public int getErrno() {
		return errno;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public String getErrinfo() {
		return errinfo;
	}

	public void setErrinfo(String errinfo) {
		this.errinfo = errinfo;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
