/*
 * Reply of the community endpoints: a status code plus the nickname-exists flag and the bind
 * result, both as text.
 */
package com.ixlaza.downloader.po;

/**
 * 社区接口（/user/bind、/user/check_nick、/user/edit）的返回
 */
public class XJResponseBean {

	/**
	 * Status code of the reply.
	 */
	private int code;
	/**
	 * 昵称是否已存在："true" / "false"
	 */
	private String exist;
	/**
	 * 绑定结果的 JSON 文本
	 */
	private String bind;

	public XJResponseBean() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getExist() {
		return exist;
	}

	public void setExist(String exist) {
		this.exist = exist;
	}

	public String getBind() {
		return bind;
	}

	public void setBind(String bind) {
		this.bind = bind;
	}
}
