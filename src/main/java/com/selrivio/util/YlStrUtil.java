package com.selrivio.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public final class YlStrUtil {

	private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	private YlStrUtil() {
	}

	/**
	 * null 或全是空白时为 true。
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 显示长度：汉字、全角字符和表情各算 2，ASCII 和拉丁字符算 1；null 为 0。
	 * 例："ab" 为 2，"中文" 为 4，所以界面上 getLength / 2 就是汉字个数。
	 */
	public static int getLength(String str) {
		if (str == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < str.length();) {
			int cp = str.codePointAt(i);
			len += cp <= 0xFF ? 1 : 2;
			i += Character.charCount(cp);
		}
		return len;
	}

	/**
	 * 与 getLength 同一计法（昵称 4 到 14 即 2 到 7 个汉字）。
	 */
	public static int strLength(String str) {
		return getLength(str);
	}

	/**
	 * 把字符串里剩下的 \\uXXXX 转义还原成字符，其余原样返回。
	 */
	public static String Unicode2GBK(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = UNICODE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			char c = (char) Integer.parseInt(m.group(1), 16);
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * names 里可有多个名字（以 , ， / 、 分隔），返回第一个；null 返回 ""。
	 */
	public static String getFirstName(String names) {
		if (names == null) {
			return "";
		}
		String[] arr = names.split("[,，/、]");
		for (String name : arr) {
			if (name.trim().length() > 0) {
				return name.trim();
			}
		}
		return "";
	}
}
