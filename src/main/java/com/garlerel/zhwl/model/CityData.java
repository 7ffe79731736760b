/*
 * Holds a city name and its float coordinates. The name has a setter but no getter, so only
 * latitude and longitude can be read back.
 */
package com.garlerel.zhwl.model;

/**
 * 城市经纬度
 */
public class CityData {

	/**
	 * 城市名称
	 */
	private String cityName;
	/**
	 * 纬度
	 */
	private float latitude;
	/**
	 * 经度
	 */
	private float longitude;

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

}
