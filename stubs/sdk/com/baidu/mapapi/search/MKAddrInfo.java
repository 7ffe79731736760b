/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.MKAddrInfo:
 * the answer of MKSearch.reverseGeocode.
 */
package com.baidu.mapapi.search;

public class MKAddrInfo {

	/** 结果类型：1 = 逆地址解析 */
	public int type;
	/** 地址 */
	public String strAddr;

	MKAddrInfo() {
	}
}
