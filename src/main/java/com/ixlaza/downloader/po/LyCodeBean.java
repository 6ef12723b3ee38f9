/*
 * Holds a single authorization code string.
 */
package com.ixlaza.downloader.po;

/**
 * 快速登录返回的授权码
 */
public class LyCodeBean {

	private String code;

	public LyCodeBean() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
