/*
 * Groups task items under a type key and a display name.
 */
package com.ixlaza.downloader.po;

import java.util.List;

/**
 * 一组任务（每日任务、新手任务、说明）
 */
public class UserTaskTypeBean {

	private String taskType;
	private String taskName;
	/**
	 * Null until set; readers should check before iterating.
	 */
	private List<UserTaskBean> taskBeans;

	public UserTaskTypeBean() {
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public List<UserTaskBean> getTaskBeans() {
		return taskBeans;
	}

	public void setTaskBeans(List<UserTaskBean> taskBeans) {
		this.taskBeans = taskBeans;
	}
}
