/*
 * Reply of the private-message conversation endpoint: a status code, a message and the list of
 * messages.
 */
package com.ixlaza.downloader.po;

import java.util.List;

/**
 * 私信对话记录（/user/privatemsg）
 */
public class ChatBean {

	/**
	 * Status code of the reply.
	 */
	private int code;
	private String message;
	private List<MsgInfo> msg_info;

	public ChatBean() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<MsgInfo> getMsg_info() {
		return msg_info;
	}

	public void setMsg_info(List<MsgInfo> msg_info) {
		this.msg_info = msg_info;
	}

	/**
	 * 一条私信；mine 为 1 表示自己发的
	 */
	public class MsgInfo {
		public int mine;
		public String send_time;
		public String content;
	}
}
