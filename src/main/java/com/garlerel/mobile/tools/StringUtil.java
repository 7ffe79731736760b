/*
 * Offers blank checks, where a whitespace-only string counts as empty. It also builds query
 * strings by appending name=value pairs to a base URL, from either a map or Parameter varargs,
 * through one shared appender.
 */
package com.garlerel.mobile.tools;

import java.util.Map;

import com.garlerel.mobile.model.Parameter;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 为null、空串或文字"null"
	 */
	public static boolean isNullEmpty(String str) {
		return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * 把参数拼到地址后；不做URL编码，RestTemplate会编码。值为null的参数不拼。
	 */
	public static String addParametersForMap(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				append(sb, entry.getKey(), entry.getValue());
			}
		}
		return sb.toString();
	}

	public static String addParametersForParams(String url, Parameter... params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (Parameter param : params) {
				append(sb, param.getName(), param.getValue());
			}
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String name, String value) {
		if (value == null) {
			return;
		}
		// The separator is chosen by searching the whole builder for '?': the first pair gets '?'
		// unless the base URL already has one, and later pairs get '&'. For example, "a" with x=1
		// and y=2 gives "a?x=1&y=2".
		sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(name).append('=').append(value);
	}
}
