/*
 * Serializable topic model extending AdObject, holding text, creator, group, images, state flags,
 * an optional goods item, counters and a video. getPoster is overridden to return the poster
 * field. The nested Stat holds four counters, and Video holds video links and descriptive text.
 */
package com.selrivio.model.topic;

import com.selrivio.model.Goods;
import com.selrivio.model.image.Image;
import com.selrivio.model.image.Poster;
import com.selrivio.model.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 话题（帖子）
 */
public class Topic extends AdObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String title = "";
	public String content = "";
	public String create_time = "";
	public String latest_post_time = "";
	public String creator_id = "";
	public String group_id = "";
	public String favor_floor = "";
	public User creator = new User();
	/**
	 * 所属小组；为空表示话题不存在（PostDetailActivity.setHeaderView）
	 */
	public Group group;
	public List<Image> images = new ArrayList<Image>();
	/**
	 * Five flags declared on one line, all false by default.
	 */
	public boolean is_liked, is_favored, is_essence, is_top, is_following_user;
	/**
	 * 本地标记：列表中的第一条
	 */
	public boolean isFirst;
	/**
	 * 话题关联的商品，可为空
	 */
	public Goods good;
	public Stat stat = new Stat();
	/**
	 * 话题附带的视频，可为空
	 */
	public Video video_id;
	/**
	 * Through the import, this is com.selrivio.model.image.Poster, which shadows the same-named
	 * reply class in this package.
	 */
	public Poster poster;

	@Override
	public Poster getPoster() {
		return poster;
	}

	// 统计
	public static class Stat implements Serializable {
		private static final long serialVersionUID = 1L;

		public int like_count;
		public int comment_count;
		public int post_count;
		public int view_count;
	}

	// 视频
	public class Video implements Serializable {
		private static final long serialVersionUID = 1L;

		public String video_url = "";
		public String display_name = "";
		public String summary = "";
		public String image_url = "";
	}
}
