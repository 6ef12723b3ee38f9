/*
 * Checks input text against precompiled patterns. The check methods use find(), so one matching
 * character anywhere is enough, except checkStringIsLetter, which uses matches() on the whole
 * string.
 */
package com.ixlaza.downloader.util;

import java.util.regex.Pattern;

/**
 * 账号、密码、昵称的输入检查。
 */
public class StringUtil {

	/**
	 * Covers the common CJK ideograph block U+4E00 to U+9FA5.
	 */
	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
	/** 特殊符号：半角与全角标点（下划线除外） */
	private static final Pattern SPECIAL = Pattern.compile(
			"[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\"\\\\\\-！￥…（）—【】‘；：”“’。，、？《》·]");
	/**
	 * \s matches space, tab, newline, carriage return, form feed and vertical tab.
	 */
	private static final Pattern BLANK = Pattern.compile("\\s");
	private static final Pattern LETTER = Pattern.compile("^[a-zA-Z]+$");

	/** 含有汉字时为 true */
	public static boolean checkStringIsChinese(String str) {
		return str != null && CHINESE.matcher(str).find();
	}

	/** 含有特殊符号时为 true */
	public static boolean checkStringIsSpecial(String str) {
		return str != null && SPECIAL.matcher(str).find();
	}

	/** 含有空格、制表符或换行时为 true */
	public static boolean checkBlank(String str) {
		return str != null && BLANK.matcher(str).find();
	}

	/** 全部为英文字母时为 true，空串为 false */
	public static boolean checkStringIsLetter(String str) {
		return str != null && LETTER.matcher(str).matches();
	}

	/** 去掉所有空格、制表符和换行，例如 " a b\n" 得到 "ab" */
	public static String replaceBlank(String str) {
		if (str == null) {
			// Null becomes an empty string so callers can chain string calls on the result.
			return "";
		}
		return BLANK.matcher(str).replaceAll("");
	}
}
