/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.BMapManager.
 * It keeps the application context for MKSearch (Geocoder) and the key; there is no map engine
 * to start, so the listener is never called.
 */
package com.baidu.mapapi;

import android.app.Application;
import android.content.Context;

public class BMapManager {

	private final Context context;
	private String key;
	private MKGeneralListener listener;

	public BMapManager(Application application) {
		this.context = application;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		return true;
	}

	public void destroy() {
		listener = null;
	}

	/** The application context, for the search module. */
	public Context getContext() {
		return context;
	}
}
