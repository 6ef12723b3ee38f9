/*
 * Holds a list response: a code, a message, a total and a list of Message entries, each with a
 * Record and two UserInfo objects. Every nested class is inner rather than static, so each nested
 * object keeps a hidden reference to the object that encloses it, and serializing one writes that
 * chain as well. No field has an initializer, so msg_list and every object field start null and
 * the ints start at zero.
 */
package com.ixlaza.downloader.po;

import java.io.Serializable;
import java.util.List;

public class MessageListBean implements Serializable {

	private String message;
	private int code;
	/**
	 * Stored separately from msg_list; no code here makes it match the list size.
	 */
	private int total;
	private List<Message> msg_list;
	
	public MessageListBean() {
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Returns the stored list itself, or null if none was set.
	 */
	public List<Message> getMsg_list() {
		return msg_list;
	}

	public void setMsg_list(List<Message> msg_list) {
		this.msg_list = msg_list;
	}


	public class Message implements Serializable{
		public Record record;
		public String id;
		public int send_msg;
		public String user_id;
		public int user_msg;
		public String create_time;

		public class Record implements Serializable{
			public String send_time;
			public String content;
			public int mine;
		}

		public UserInfo user_info;
		public UserInfo send_info;
		public class UserInfo implements Serializable{
			public String gender;
			public int is_setnick;
			public String create_time;
			public String id;
			public int status;
			public String username;
			public int boat_tickets;
			public int honor;
			public String nick;
			public int points;
			public String avatar;
			public Grade grade;
			public String last_access_time;
			public LastApp last_app;
			public String update_time;
			public String last_user_agent;
			public String last_ip;
			public LastPlatform last_platform;

			public class LastApp implements Serializable{
				public String name;
				public String version;
				public String channel;
			}

			public class LastPlatform implements Serializable{
				public String name;
				public String version;
			}

			public class PointsDetail implements Serializable{
				public int first_create_topic;
			}

			public class Grade implements Serializable{
				public int gain_boat_tickets;
				public String name;
				public int level;
				public List<Integer> points_range;
			}
		}
	}
}
