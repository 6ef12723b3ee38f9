/*
 * Callback that receives the raw JSON of a failed server reply.
 */
package com.selrivio.util;

/**
 * 错误结果处理回调
 */

public interface DoErrorCode {
	public void deal(String json);
}
