/*
 * Serializable user model with account strings, points and counters, avatar and background images,
 * a grade and stats. getName picks the name to display. The nested Grade and Stat start non-null,
 * and is_setnick is the only object field left null by default.
 */
package com.selrivio.model.user;

import com.selrivio.model.image.Image;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 未登录时为 ""
	 */
	public String id = "";
	public String username = "";
	public String nick = "";
	public String intro = "";
	/**
	 * "2" 为禁言
	 */
	public String status = "";
	public String email = "";
	public String email_verified = "";
	/**
	 * 本地：刚设置的头像地址
	 */
	public String urlSet = "";
	/**
	 * 为空表示还没设置昵称
	 */
	public String is_setnick;
	public int points;
	public int boat_tickets;
	public int honor;
	public boolean is_following;
	public boolean is_shielding;
	public Image avatar = new Image();
	public Image home_bg_image = new Image();
	public Grade grade = new Grade();
	public Stat stat = new Stat();

	public String getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public Image getAvatar() {
		return avatar;
	}

	public String getIs_setnick() {
		return is_setnick;
	}

	/**
	 * 显示名：有昵称用昵称，否则用用户名
	 */
	public String getName() {
		// Falls back to username when nick is null or "". A nick made only of whitespace, such as
		// " ", is returned as it is.
		if (nick == null || nick.isEmpty()) {
			return username;
		}
		return nick;
	}

	// 等级
	public static class Grade implements Serializable {
		private static final long serialVersionUID = 1L;

		public int level;
		public String name = "";
		public ArrayList<Integer> points_range = new ArrayList<Integer>();
	}

	// 统计
	public static class Stat implements Serializable {
		private static final long serialVersionUID = 1L;

		public int user_post_count;
		public int created_topic_count;
		public int following_count;
		public int follower_count;
	}
}
