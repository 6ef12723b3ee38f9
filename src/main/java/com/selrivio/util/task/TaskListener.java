package com.selrivio.util.task;

/**
 * 任务回调
 */
public class TaskListener {

	/**
	 * 在任务队列的后台线程执行。
	 */
	public void get() {
	}

	/**
	 * 队列不调用，由调用方在数据取回后调用。
	 */
	public void update() {
	}
}
