/*
 * Stand-in for the Baidu map SDK interface com.baidu.mapapi.MKGeneralListener
 * (network and key events of BMapManager; the stand-in raises none).
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
