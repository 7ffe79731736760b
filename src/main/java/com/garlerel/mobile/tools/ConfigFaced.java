/*
 * Holds mutable global settings read across the app: the request base address, per-level logging
 * switches, a default icon id and a shared string map.
 */
package com.garlerel.mobile.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 与配置项有关的类
 * 
 * 
 */
public class ConfigFaced {

	/**
	 * Starts as null; nothing here assigns it.
	 */
	public static String BASEURI;                    // 请求的基地址
	public static boolean LOG_ERROR = true;          // 错误日志
	public static boolean LOG_DEBUG = true;          // 调试日志
	public static boolean LOG_WARN = true;           // 警告日志
	public static boolean LOG_INFO = true;           // 信息日志
	public static boolean LOG_WRITE_SD_CARD = true;  // 是否将日志输出到SD卡
	public static int DefIC_Launcher = 0;            // 默认图标

	public static Map<String, String> map = new HashMap<String, String>();
}
