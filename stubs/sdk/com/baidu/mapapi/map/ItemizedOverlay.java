/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.ItemizedOverlay:
 * a list of markers. A tap at a point (onTap(GeoPoint, MapView)) hits the first item placed
 * exactly there and goes to onTap(int).
 */
package com.baidu.mapapi.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final MapView mapView;
	private final List<Item> items = new CopyOnWriteArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	/** 点击了第index个标注；子类处理时返回true */
	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		if (point == null) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			GeoPoint itemPoint = items.get(i).point;
			if (itemPoint != null && itemPoint.getLatitudeE6() == point.getLatitudeE6()
					&& itemPoint.getLongitudeE6() == point.getLongitudeE6()) {
				return onTap(i);
			}
		}
		return false;
	}
}
