/*
 * Holds shared timing and separator constants, plus a helper that parses an HTML string into
 * styled text through Android's Html class.
 */
package com.garlerel.mobile.consts;

import android.text.Html;

/**
 * 基础常量
 */
public class BaseConst {
	public static final int ConnectTimeOut = 30000;     // 连接超时
	public static final int ReadTimeOut = 30000;		//读取超时
	public static final int SECOND = 1000;
	public static final int MINUTE = 60 * SECOND;
	/**
	 * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1800000.
	 */
	public static final long INTERVAL = 30 * MINUTE;
	public static final String SEMICOLON = ";";          // 分号;


	/**
	 * 获得Html解析之后的字符串
	 * @param source 字符串
	 * @return 解析之后的内容
	 */
	public static CharSequence getHtmlStr(String source){
		return Html.fromHtml(source);
	}
}
