/*
 * Defines the same time units, interval and separator values as BaseConst.
 */
package com.garlerel.mobile.consts;

/**
 * 基础常量
 */
public class CommenConst {


	public static final int SECOND = 1000;
	public static final int MINUTE = 60 * SECOND;
	public static final long INTERVAL = 30 * MINUTE;


	public static final String SEMICOLON = ";";          // 分号;
}
