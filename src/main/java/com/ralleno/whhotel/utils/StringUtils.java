/*
 * Null-safe string checks; the mobile pattern is compiled once and reused.
 */
package com.ralleno.whhotel.utils;

import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Exactly 11 digits: a 1, then 3 to 9, then nine more. A second digit of 2 fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * null或空串时为true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 大陆手机号：1开头，第二位3-9，共11位
	 */
	public static boolean isMobilePhone(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	public static boolean isEqual(String a, String b) {
		// Two nulls count as equal.
		return a == null ? b == null : a.equals(b);
	}
}
