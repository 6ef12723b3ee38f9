/*
 * Serializable follow relation between two users: both ids, both User objects, a reverse-follow
 * flag and a local isFollowed flag used by the UI.
 */
package com.selrivio.model.user;

import java.io.Serializable;

/**
 * 关注关系
 */
public class Follow implements Serializable {
	private static final long serialVersionUID = 1L;

	public String user_id = "";
	public String following_user_id = "";
	/**
	 * 关注者
	 */
	public User user = new User();
	/**
	 * 被关注者
	 */
	public User following_user = new User();
	public boolean is_reverse_following;
	/**
	 * 本地：界面上是否已关注
	 */
	public boolean isFollowed;
}
