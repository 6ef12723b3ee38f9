package com.ixlaza.downloader.util;

import java.util.regex.Pattern;

public class RegexTools {

	/** 大陆手机号：11 位数字，1 开头，第二位 3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为合法的手机号，例如 "13800138000" 为 true，"12345678901"、"1380013800" 为 false。
	 */
	public static boolean mobilePhoneInvidate(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}
}
