/*
 * Collects request parameters in insertion order: text pairs, and file pairs whose content types
 * sit in a parallel map under the same key. Putting an existing key again replaces its value but
 * keeps its original position, as LinkedHashMap does.
 */
package com.selrivio.util.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：文本参数和文件参数（有文件时 POST 用 multipart）
 */
public class YlRequestParams {

	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();
	private final LinkedHashMap<String, String> fileTypes = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// A null key or value is ignored rather than stored.
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * 文件在发请求时才读；文件不存在时请求以 onFailure 结束。
	 */
	public void put(String key, File file, String contentType) {
		if (key != null && file != null) {
			fileParams.put(key, file);
			// contentType may be null; it is stored as given and read back through getFileType.
			fileTypes.put(key, contentType);
		}
	}

	Map<String, String> getUrlParams() {
		return urlParams;
	}

	Map<String, File> getFileParams() {
		return fileParams;
	}

	String getFileType(String key) {
		return fileTypes.get(key);
	}
}
