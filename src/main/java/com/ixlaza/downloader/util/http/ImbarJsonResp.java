/*
 * Plain bean that a JSON library fills through its setters. Callers read either the
 * errno/errinfo/data triple or the community fields code, message, status, info, groups and infos,
 * and they parse any nested JSON held as text themselves.
 */
package com.ixlaza.downloader.util.http;

/**
 * 账号服务器与 CMS 的响应：{errno, errinfo, data}，errno 为 200 表示成功。
 * data 等字段收到 JSON 对象或数组时保留为 JSON 文本（fastjson），由调用方再解析。
 * 社区接口也借用此类读取 code/message/status/info/groups/infos。
 */
public class ImbarJsonResp {

	/**
	 * A response without errno leaves 0 here, which is not the success value 200.
	 */
	private int errno;
	private String errinfo;
	private String data;
	private String msg_status;
	/**
	 * code stays 0 and status stays false when a community response omits them.
	 */
	private int code;
	private String message;
	private String info;
	private String groups;
	private String infos;
	private boolean status;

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

	public String getMsg_status() {
		return msg_status;
	}

	public void setMsg_status(String msg_status) {
		this.msg_status = msg_status;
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

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public String getInfos() {
		return infos;
	}

	public void setInfos(String infos) {
		this.infos = infos;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
