/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MyLocationOverlay:
 * holds the location data it is given.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	private final MapView mapView;
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
	}
}
