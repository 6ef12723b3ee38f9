/*
 * Account details of the signed-in user, including token, verification and phone-binding flags and
 * the unread-message flag. It is Serializable so it can be passed in a Bundle.
 */
package com.ixlaza.downloader.po;

import java.io.Serializable;

/**
 * 账号服务中的用户详情（/Oauth/User/detail）
 */
public class UserDetailBean implements Serializable {

	/**
	 * The string fields start as "", so their getters return "" rather than null unless null is
	 * set explicitly.
	 */
	private String id = "";
	private String name = "";
	private String access_token = "";
	/**
	 * "1" 已实名，"0" 未实名
	 */
	private String isNamed = "";
	/**
	 * "1" 已绑定手机，"0" 未绑定
	 */
	private String isPhoneBind = "";
	private String phone = "";
	/**
	 * 为空表示还没设置昵称，"1" 为已设置
	 */
	private String is_setnick;
	/**
	 * 1 为有未读消息
	 */
	private int msg_status;

	public UserDetailBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getIsNamed() {
		return isNamed;
	}

	public void setIsNamed(String isNamed) {
		this.isNamed = isNamed;
	}

	public String getIsPhoneBind() {
		return isPhoneBind;
	}

	public void setIsPhoneBind(String isPhoneBind) {
		this.isPhoneBind = isPhoneBind;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIs_setnick() {
		return is_setnick;
	}

	public void setIs_setnick(String is_setnick) {
		this.is_setnick = is_setnick;
	}

	public int getMsg_status() {
		return msg_status;
	}

	public void setMsg_status(int msg_status) {
		this.msg_status = msg_status;
	}

	/**
	 * 服务端的 msg_status 是文本："1" 为有未读消息
	 */
	public void setMsg_status(String msg_status) {
		// Maps "1" to 1 and anything else, including "0" and null, to 0.
		this.msg_status = "1".equals(msg_status) ? 1 : 0;
	}
}
