/*
 * One user task: name, reward points, completed count against its limit, and a description.
 */
package com.ixlaza.downloader.po;

/**
 * 一项用户任务
 */
public class UserTaskBean {

	private String name;
	/**
	 * 完成后得到的经验值
	 */
	private int points;
	/**
	 * 已完成次数
	 */
	private int cur_num;
	/**
	 * 次数上限
	 */
	private int limit;
	private String description;

	public UserTaskBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getCur_num() {
		return cur_num;
	}

	public void setCur_num(int cur_num) {
		this.cur_num = cur_num;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
