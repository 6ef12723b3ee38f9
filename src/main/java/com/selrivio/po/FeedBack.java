/*
 * Serializable feedback entry holding the user's content, the reply and a creation time, all empty
 * strings by default.
 */
package com.selrivio.po;

import java.io.Serializable;

/**
 * 意见反馈
 */
public class FeedBack implements Serializable {
	private static final long serialVersionUID = 1L;

	public String content = "";
	public String reply = "";
	public String create_time = "";
}
