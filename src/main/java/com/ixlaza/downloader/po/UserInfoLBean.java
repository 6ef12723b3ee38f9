/*
 * Access token and account id returned by a login.
 */
package com.ixlaza.downloader.po;

/**
 * 登录返回的令牌和账号 id
 */
public class UserInfoLBean {

	private String id;
	private String access_token;

	public UserInfoLBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
