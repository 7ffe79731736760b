/*
 * Stand-in for the Baidu location SDK class com.baidu.location.BDLocation.
 * A fix built by LocationClient from an android.location.Location; only the getters the app calls.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {

	/** 定位类型：GPS定位结果 */
	public static final int TypeGpsLocation = 61;
	/** 定位类型：网络定位结果 */
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float derect;
	private final float speed;
	private final String time;
	private final int locType;
	private String city;
	private String addrStr;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		derect = location.getBearing();
		// Android gives metres per second, the SDK kilometres per hour.
		speed = location.getSpeed() * 3.6f;
		long millis = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
		// This stub only ever reports 61 or 161; the Baidu SDK also has codes for failed or
		// offline fixes.
		locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	void setAddress(String city, String addrStr) {
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 定位精度（米） */
	public float getRadius() {
		return radius;
	}

	/** 方向（度） */
	public float getDerect() {
		return derect;
	}

	/** 速度（公里/小时） */
	public float getSpeed() {
		return speed;
	}

	/** 定位时间，格式 yyyy-MM-dd HH:mm:ss */
	public String getTime() {
		return time;
	}

	/** 61 = GPS定位结果，161 = 网络定位结果 */
	public int getLocType() {
		return locType;
	}

	/** 城市，地址类型为"all"且地理编码有结果时才有 */
	public String getCity() {
		return city;
	}

	/** 详细地址，地址类型为"all"且地理编码有结果时才有 */
	public String getAddrStr() {
		return addrStr;
	}
}
