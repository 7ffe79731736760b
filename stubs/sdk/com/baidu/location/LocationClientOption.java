/*
 * Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption.
 * Only the setters the app calls. LocationClient reads openGps (whether the GPS provider is
 * asked) and addrType ("all": city and address from android.location.Geocoder). The coordinate
 * type is kept but not applied: the stand-in hands on the device's coordinates as they are.
 * The cache setting concerns the SDK's own result cache, which the stand-in does not have.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String addrType;
	String coorType;
	boolean cacheDisabled;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void disableCache(boolean disable) {
		this.cacheDisabled = disable;
	}
}
