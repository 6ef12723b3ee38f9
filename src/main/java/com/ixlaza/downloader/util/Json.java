/*
 * Thin wrappers over fastjson parsing and serializing; the two parsing methods return null instead
 * of throwing.
 */
package com.ixlaza.downloader.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON 工具（fastjson）。嵌套的对象或数组落到 String 字段时保留为 JSON 文本，调用方再解析一次。
 * 空串、null 或无法解析的内容返回 null。
 */
public class Json {

	public static <T> T StringToObj(String json, Class<T> cls) {
		// Trimming means whitespace-only input returns null without calling the parser.
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return JSON.parseObject(json, cls);
		} catch (Exception e) {
			LogUtils.e("Json", "解析失败: " + e.getMessage());
			return null;
		}
	}

	public static <T> List<T> StringToList(String json, Class<T> cls) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return JSON.parseArray(json, cls);
		} catch (Exception e) {
			LogUtils.e("Json", "解析失败: " + e.getMessage());
			return null;
		}
	}

	public static String ObjToString(Object obj) {
		return JSON.toJSONString(obj);
	}
}
