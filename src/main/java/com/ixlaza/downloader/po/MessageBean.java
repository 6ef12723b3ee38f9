/*
 * Holds one message or notification as public fields: ids, int type, subtype and status codes,
 * texts, sender and receiver users, and a nested Context of related ids and model objects. Strings
 * start empty and ints start at zero, while the user, model and context fields start null.
 */
package com.ixlaza.downloader.po;

import com.selrivio.model.star.Star;
import com.selrivio.model.topic.Group;
import com.selrivio.model.topic.Poster;
import com.selrivio.model.topic.Topic;
import com.selrivio.model.user.User;

import java.io.Serializable;

public class MessageBean implements Serializable{
	
	public static final String TYPE_MESSAGE="message";
	public static final String TYPE_NOTIFY="notify";
	public static final String TYPE_FAVORED_TOPIC="favored_topic";

	public String id = "";
	public String receiver_id = "";
	public String sender_id = "";
	public int type = 0;
	public int subtype = 0;
	public int status = 0;
	public String create_time = "";
	public String ticker = "";
	public String title = "";
	public String text = "";
	public Context context;
	public User receiver;
	public User sender;
	public String red_dot_type="";
	public String update_time=""; // 更新时间


	/**
	 * Inner rather than static, so each Context keeps a reference to its MessageBean.
	 */
	public class Context implements Serializable {
		public String group_id = "";
		public String post_id = "";
		public String star_id = "";
		public String topic_id = "";
		public Topic topic;
		public Star star;
		public Group group;
		public Poster post;
		public String feedback_id = "";
	}
}
