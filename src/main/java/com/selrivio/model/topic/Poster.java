/*
 * Serializable model of one reply inside a topic, unrelated to the image Poster class despite the
 * shared name. It holds the content, floor, publisher, images and like state, plus an optional
 * reply target, rewards and video. The nested Stat, Rewards and PostReward classes carry the like
 * count and the reward details.
 */
package com.selrivio.model.topic;

import com.selrivio.model.image.Image;
import com.selrivio.model.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖子楼层（回复）
 */
public class Poster implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String content = "";
	public String create_time = "";
	/**
	 * 楼层，"1" 为一楼
	 */
	public String floor = "";
	public String topic_id = "";
	public String publisher_id = "";
	/**
	 * A non-null empty User by default, unlike topic and group, which start as null.
	 */
	public User publisher = new User();
	/**
	 * 所属话题，可为空
	 */
	public Topic topic;
	public Group group;
	public List<Image> images = new ArrayList<Image>();
	public boolean is_liked;
	/**
	 * 本地标记
	 */
	public boolean isTagNormal;
	public int replied_floor;
	/**
	 * 被回复的楼层，可为空
	 */
	public Poster replied_post;
	/**
	 * 打赏，可为空
	 */
	public Rewards rewards;
	/**
	 * The simple name Stat resolves to the nested Poster.Stat below, which holds only like_count.
	 */
	public Stat stat = new Stat();
	/**
	 * 附带的视频，可为空
	 */
	public Topic.Video video_id;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getFloor() {
		return floor;
	}

	public List<Image> getImages() {
		return images;
	}

	public User getPublisher() {
		return publisher;
	}

	public Topic getTopic() {
		return topic;
	}

	// 统计
	public static class Stat implements Serializable {
		private static final long serialVersionUID = 1L;

		public int like_count;
	}

	// 打赏汇总
	public static class Rewards implements Serializable {
		private static final long serialVersionUID = 1L;

		public int total;
		public int amount;
		public List<PostReward> rewards = new ArrayList<PostReward>();
	}

	// 一条打赏
	public static class PostReward implements Serializable {
		private static final long serialVersionUID = 1L;

		public User user = new User();
		public int amount;
	}
}
