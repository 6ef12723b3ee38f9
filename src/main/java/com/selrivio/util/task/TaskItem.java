package com.selrivio.util.task;

/**
 * 任务队列中的一项
 */
public class TaskItem {

	/** get() 由队列在后台线程调用；update() 由调用方在请求返回后自己调用 */
	public TaskListener listener;
}
