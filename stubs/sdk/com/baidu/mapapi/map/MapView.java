/*
 * Stand-in for the Baidu map SDK view com.baidu.mapapi.map.MapView.
 * A plain View (nothing is drawn) that holds its controller state and its overlays.
 */
package com.baidu.mapapi.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends View {

	private final MapController controller = new MapController();
	// 图层列表也会在后台线程中修改
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private boolean builtInZoomControls;
	private boolean traffic;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setTraffic(boolean on) {
		traffic = on;
	}

	/** 刷新图层（替身不绘制地图） */
	public void refresh() {
		invalidate();
	}

	/**
	 * Empty here; the Baidu MapView resumes and pauses its map drawing in these two.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
	}

	/** The centre last set or animated to, null before. */
	public GeoPoint getMapCenter() {
		return controller.center;
	}

	/** The zoom level last set. */
	public float getZoomLevel() {
		return controller.zoom;
	}
}
