/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapController (MapView.getController()):
 * keeps the centre, zoom level and span it is given; nothing moves on screen.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	GeoPoint center;
	float zoom = 12f;
	int latSpanE6;
	int lonSpanE6;
	boolean clickEnabled;

	MapController() {
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	/** 移动到该点（替身不做动画，直接设为中心） */
	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}
}
