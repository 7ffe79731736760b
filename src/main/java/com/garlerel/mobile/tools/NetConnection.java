/*
 * Reports whether the device has an active, connected network, using the stored application
 * context when none is given. It relies on TmsApplication.onCreate having run first, and a missing
 * ConnectivityManager or no active network both count as unavailable.
 */
package com.garlerel.mobile.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态
 */
public class NetConnection {

	public static boolean isNetworkAvailable() {
		return isNetworkAvailable(TmsApplication.getAppContext());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
