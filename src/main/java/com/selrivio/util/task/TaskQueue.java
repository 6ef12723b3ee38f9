/*
 * Runs submitted items one at a time, in submission order, on a single daemon thread that the
 * first getInstance call creates. Items wait in an unbounded LinkedBlockingQueue, so offer never
 * blocks the caller.
 */
package com.selrivio.util.task;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 全局任务队列：一个后台线程按提交顺序逐个执行 item.listener.get()。
 * execute 不阻塞；get() 抛出的异常只打印，线程继续处理后面的任务。
 */
public class TaskQueue {

	private static TaskQueue instance;

	private final LinkedBlockingQueue<TaskItem> queue = new LinkedBlockingQueue<TaskItem>();

	private TaskQueue() {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					TaskItem item;
					try {
						item = queue.take();
					} catch (InterruptedException e) {
						// An interrupt does not stop the worker; it goes back to waiting for the
						// next item.
						continue;
					}
					try {
						if (item.listener != null) {
							item.listener.get();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, "TaskQueue");
		// A daemon thread, so this endless loop never keeps the process alive.
		worker.setDaemon(true);
		worker.start();
	}

	public static synchronized TaskQueue getInstance() {
		if (instance == null) {
			instance = new TaskQueue();
		}
		return instance;
	}

	public void execute(TaskItem item) {
		if (item != null) {
			queue.offer(item);
		}
	}
}
