/*
 * Serializable notification with an id, a numeric subtype, a read status, a time, an optional
 * sender and a Context object that bundles whatever the message refers to. Context fields stay
 * null unless set, except its four strings, which start empty.
 */
package com.selrivio.po;

import com.selrivio.model.Goods;
import com.selrivio.model.Work;
import com.selrivio.model.star.Star;
import com.selrivio.model.topic.Comment;
import com.selrivio.model.topic.Poster;
import com.selrivio.model.topic.Topic;
import com.selrivio.model.user.User;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通知消息
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	/**
	 * 消息子类型，见 MyMsgAdapter.SUBTYPE_*
	 */
	public int subtype;
	/**
	 * 0 为未读
	 */
	public int status;
	public String create_time = "";
	/**
	 * 消息关联的内容，可为空
	 */
	public Context context;
	/**
	 * 发送者，可为空
	 */
	public User sender;

	public String getId() {
		return id;
	}

	// 消息关联的内容
	public static class Context implements Serializable {
		private static final long serialVersionUID = 1L;

		public Topic topic;
		/**
		 * Through the import, this is the topic reply Poster, not the image Poster.
		 */
		public Poster post;
		public Comment post_comment;
		public Comment parent_post_comment;
		public Star star;
		public Work work;
		public FeedBack feedback;
		public User.Grade grade;
		public Goods good;
		public String title = "";
		public String days = "";
		public String amount = "";
		public String content = "";
		public ArrayList<User> users;
		public int user_count;
	}
}
