/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.MKPoiInfo: one place found.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {

	public GeoPoint pt;
	public String name;
	public String address;
	public String phoneNum;

	MKPoiInfo() {
	}
}
