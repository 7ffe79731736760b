/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.RouteOverlay:
 * holds a route and gives the span of its end points.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class RouteOverlay extends Overlay {

	private final Activity activity;
	private final MapView mapView;
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
		this.activity = activity;
		this.mapView = mapView;
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	/** 路线的纬度跨度（微度） */
	public int getLatSpanE6() {
		if (route == null) {
			return 0;
		}
		GeoPoint start = route.getStart();
		GeoPoint end = route.getEnd();
		return Math.abs(end.getLatitudeE6() - start.getLatitudeE6());
	}

	/** 路线的经度跨度（微度） */
	public int getLonSpanE6() {
		if (route == null) {
			return 0;
		}
		GeoPoint start = route.getStart();
		GeoPoint end = route.getEnd();
		return Math.abs(end.getLongitudeE6() - start.getLongitudeE6());
	}
}
