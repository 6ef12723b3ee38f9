/*
 * Describes one share campaign: name, intro, image, start and closing times, copy limits and
 * counts, the reward record of a successful share and the users who took part. The start time is
 * kept twice, as the start_time string and as startDate. CloudReward is a non-static inner class,
 * so each instance is bound to an enclosing Cloud.
 */
package com.selrivio.model;

import com.selrivio.model.image.Image;
import com.selrivio.model.topic.AdObject;
import com.selrivio.model.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 分享
 * 
 */
public class Cloud extends AdObject implements Serializable {
	public String id = "";
	public String update_time = "";
	/**
	 * Holds the moment of construction until overwritten; nothing here keeps it in step with
	 * start_time.
	 */
	public Date startDate = new Date();// 分享开始时间 Date
	public Image image = new Image();
	public String name = ""; // 分享名称
	public String intro = ""; // 介绍
	public String create_time = "";
	public String start_time = ""; // 分享开始时间 String
	public String image_id = ""; // 图片id
	/**
	 * Copies still available, read against max_copies, the total on offer.
	 */
	public int remain_copies; // 剩余份数
	public int max_copies;
	public int status;
	public int max_cloud_num; // 分享期限总限制
	public int cloud_num; // 分享期限
	public int user_limit_copies, book_remain_copies;
	public String closing_time = ""; // 结束时间
	public int closing_days;

	/**
	 * Created for this Cloud at construction, so it is non-null on a fresh object; the buy fields
	 * below are strings even where they hold counts.
	 */
	public CloudReward cloud_reward = new CloudReward();// 成功的分享类
	public ArrayList<UserCloud> user_clouds = new ArrayList<UserCloud>();// 所有分享的用户类

	public boolean isRefresh; // 是否刷新
	public int add_count = 1;
	public boolean is_auto_cloud;// 自动分享是否延期

	// 分享成功时，分享成功的用户类
	public class CloudReward implements Serializable {
		public int remain_seconds, status, max_copies, cloud_num;// 剩余秒数、状态、份数、分享期限
		public String id = "";
		public String remain_time = "";
		public String announce_time = "";
		public User user = new User();
		// 购买时：
		public String good_id = ""; // 商品id
		public String code = "";
		public String create_time = "";
		public String user_id = "";
		public String buy_time = "";
		public String show_time = "";
		public String total_copies = "";
		public String user_total_copies = "";
	}

}
