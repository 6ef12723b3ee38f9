/*
 * Serializable favorite record holding a topic id, a creation time and an embedded Topic that
 * starts as an empty object.
 */
package com.selrivio.model.topic;

import java.io.Serializable;

/**
 * 收藏的话题
 */
public class Favor implements Serializable {
	private static final long serialVersionUID = 1L;

	public String topic_id = "";
	public String create_time = "";
	public Topic topic = new Topic();
}
