/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.MKSearch.
 * - drivingSearch answers one straight route between its two nodes; a node without a point is
 *   found by its city name through android.location.Geocoder (see DeviceGeocoder).
 * - poiSearchNearBy looks through the stand-in's places (Place) for the keyword within the
 *   radius around the centre, nearest first, with great-circle distances; when none is in the
 *   radius but some elsewhere match, it answers the list of their cities instead.
 * - reverseGeocode gives the address of a point through android.location.Geocoder.
 * The answer is worked out in the calling thread and the listener gets it on the main thread.
 * Error 0 is success; 100 means nothing was found.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.DeviceGeocoder;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

	private static final int ERROR_NONE = 0;
	/** 未找到结果 */
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	/** onGetPoiResult的结果类型：周边检索 */
	private static final int TYPE_POI_NEARBY = 0;
	/** MKAddrInfo.type：逆地址解析 */
	private static final int TYPE_REVERSE_GEOCODE = 1;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.context = manager != null ? manager.getContext() : null;
		this.listener = listener;
		return listener != null;
	}

	/** 驾车路线检索：起点到终点的直线路线 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKSearchListener target = listener;
		GeoPoint from = pointOf(startCity, start);
		GeoPoint to = pointOf(endCity, end);
		final MKDrivingRouteResult result;
		final int error;
		if (from == null || to == null) {
			result = null;
			error = ERROR_RESULT_NOT_FOUND;
		} else {
			MKPlanNode startNode = new MKPlanNode();
			startNode.pt = from;
			result = new MKDrivingRouteResult(startNode, new MKRoutePlan(new MKRoute(from, to)));
			error = ERROR_NONE;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onGetDrivingRouteResult(result, error);
				}
			}
		});
		return ERROR_NONE;
	}

	/** 周边检索：中心点radius米内名称或类别含关键字的地点 */
	public int poiSearchNearBy(String key, GeoPoint center, int radius) {
		final MKSearchListener target = listener;
		final List<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		final List<Double> distances = new ArrayList<Double>();
		List<MKCityListInfo> cities = new ArrayList<MKCityListInfo>();
		List<String> cityNames = new ArrayList<String>();
		for (Place place : Place.all()) {
			if (!place.matches(key)) {
				continue;
			}
			GeoPoint point = new GeoPoint((int) Math.round(place.latitude * 1E6), (int) Math.round(place.longitude * 1E6));
			double distance = center == null ? Double.MAX_VALUE : DistanceUtil.getDistance(center, point);
			if (distance <= radius) {
				MKPoiInfo info = new MKPoiInfo();
				info.pt = point;
				info.name = place.name;
				info.address = place.address;
				info.phoneNum = place.phone;
				int i = 0;
				while (i < distances.size() && distances.get(i) <= distance) {
					i++;
				}
				found.add(i, info);
				distances.add(i, distance);
			} else if (!cityNames.contains(place.city)) {
				cityNames.add(place.city);
				cities.add(new MKCityListInfo(place.city));
			}
		}
		final MKPoiResult result;
		final int error;
		if (found.isEmpty() && cities.isEmpty()) {
			result = null;
			error = ERROR_RESULT_NOT_FOUND;
		} else {
			result = new MKPoiResult(found, found.isEmpty() ? cities : Collections.<MKCityListInfo> emptyList());
			error = ERROR_NONE;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onGetPoiResult(result, TYPE_POI_NEARBY, error);
				}
			}
		});
		return ERROR_NONE;
	}

	/** 逆地址解析 */
	public int reverseGeocode(GeoPoint point) {
		final MKSearchListener target = listener;
		String line = point == null ? null : addressOf(point);
		final MKAddrInfo result;
		final int error;
		if (line == null) {
			result = null;
			error = ERROR_RESULT_NOT_FOUND;
		} else {
			result = new MKAddrInfo();
			result.type = TYPE_REVERSE_GEOCODE;
			result.strAddr = line;
			error = ERROR_NONE;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onGetAddrResult(result, error);
				}
			}
		});
		return ERROR_NONE;
	}

	private GeoPoint pointOf(String city, MKPlanNode node) {
		if (node != null && node.pt != null) {
			return node.pt;
		}
		if (context == null || city == null || city.length() == 0) {
			return null;
		}
		Address address = DeviceGeocoder.fromLocationName(context, city);
		if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
			return null;
		}
		return new GeoPoint((int) Math.round(address.getLatitude() * 1E6), (int) Math.round(address.getLongitude() * 1E6));
	}

	private String addressOf(GeoPoint point) {
		if (context == null) {
			return null;
		}
		Address address = DeviceGeocoder.fromLocation(context, point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
		return address == null ? null : DeviceGeocoder.addressLineOf(address);
	}
}
