/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.LocationData:
 * the data of the "my location" overlay.
 */
package com.baidu.mapapi.map;

public class LocationData {

	/** 纬度（度） */
	public double latitude;
	/** 经度（度） */
	public double longitude;
	/** 精度（米） */
	public float accuracy;
	/** 方向（度） */
	public float direction;
}
