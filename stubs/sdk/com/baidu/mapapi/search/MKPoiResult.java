/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.MKPoiResult:
 * the places found, or, when none was in the area, the cities that have some.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKPoiResult {

	private final List<MKPoiInfo> pois;
	private final List<MKCityListInfo> cities;

	MKPoiResult(List<MKPoiInfo> pois, List<MKCityListInfo> cities) {
		this.pois = new ArrayList<MKPoiInfo>(pois);
		this.cities = new ArrayList<MKCityListInfo>(cities);
	}

	public int getCurrentNumPois() {
		return pois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return new ArrayList<MKPoiInfo>(pois);
	}

	public int getCityListNum() {
		return cities.size();
	}

	public MKCityListInfo getCityListInfo(int index) {
		return cities.get(index);
	}
}
