/*
 * Serializable comment that holds only its text, which is empty by default.
 */
package com.selrivio.model.topic;

import java.io.Serializable;

/**
 * 评论
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	public String content = "";
}
