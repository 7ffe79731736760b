/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.MKBusLineResult.
 * The app never gets one; only the type is used.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {

	MKBusLineResult() {
	}
}
