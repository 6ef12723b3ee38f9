package com.ixlaza.downloader.po;

/**
 * /user/bind 返回的 bind 部分；binded_user 是用户的 JSON 文本
 */
public class XJBindUserBean {

	private String binded_user;

	public XJBindUserBean() {
	}

	public String getBinded_user() {
		return binded_user;
	}

	public void setBinded_user(String binded_user) {
		this.binded_user = binded_user;
	}
}
