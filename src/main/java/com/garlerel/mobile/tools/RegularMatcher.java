/*
 * Checks strings against fixed patterns for mobile numbers, vehicle and trailer plates and ID card
 * numbers. Each pattern is anchored at both ends, and null never matches.
 */
package com.garlerel.mobile.tools;

import java.util.regex.Pattern;

/**
 * 常用格式校验
 */
public class RegularMatcher {

	// 11位手机号，以1开头
	public static boolean isMobile(String str) {
		return matches("^1\\d{10}$", str);
	}

	// 车牌号：省份简称 + 字母 + 5位字母或数字
	public static boolean isVehicleNumber(String str) {
		return matches("^[\\u4e00-\\u9fa5][A-Za-z][A-Za-z0-9]{5}$", str);
	}

	// 挂车号：省份简称 + 字母 + 4位字母或数字 + 挂
	public static boolean isTrailerNo(String str) {
		return matches("^[\\u4e00-\\u9fa5][A-Za-z][A-Za-z0-9]{4}挂$", str);
	}

	// 身份证号：15位数字，或17位数字加数字或X
	public static boolean isIdNumber(String str) {
		return matches("^(\\d{15}|\\d{17}[0-9Xx])$", str);
	}

	/**
	 * Pattern.matches compiles the regex again on each call.
	 */
	private static boolean matches(String regex, String str) {
		return str != null && Pattern.matches(regex, str);
	}
}
