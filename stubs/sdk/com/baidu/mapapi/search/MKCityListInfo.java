/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.MKCityListInfo:
 * a city where a search found places outside the asked area.
 */
package com.baidu.mapapi.search;

public class MKCityListInfo {

	public String city;

	MKCityListInfo(String city) {
		this.city = city;
	}
}
