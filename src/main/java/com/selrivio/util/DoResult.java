package com.selrivio.util;

/**
 * @description 检查 Task 结果, 成功 code = 0
 * 
 */

public abstract class DoResult {
	/**
	 * Gets the raw body for code 0, and from CheckResult also for codes 8000 to 8003.
	 */
	public abstract void deal(String json);

	/**
	 * 留给子类重写
	 * @param code
	 * @param message
	 */
	public void doCode(int code, String message) {
	}
}
