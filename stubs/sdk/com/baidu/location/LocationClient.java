/*
 * Stand-in for the Baidu location SDK class com.baidu.location.LocationClient.
 * The fix is the device's own, from android.location.LocationManager: the newest last known
 * location of the GPS (when the option opens GPS) and network providers, or else the first
 * update those providers report. With address type "all" the city and address come from
 * android.location.Geocoder (see DeviceGeocoder). Every registered listener gets the fix on
 * the main thread.
 * No fix is made up: without a location from the device nothing is delivered.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.platform.comapi.DeviceGeocoder;

public class LocationClient {

	private static final String TAG = "LocationClient";

	/** requestLocation(): the request was issued */
	private static final int REQUEST_ISSUED = 1;
	/** requestLocation(): the client is not started */
	private static final int NOT_STARTED = 0;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option;
	private volatile boolean started;
	/** 正在等待设备位置更新的监听，没有等待时为null */
	private LocationListener pendingUpdate;

	public LocationClient(Context context) {
		this(context, new LocationClientOption());
	}

	public LocationClient(Context context, LocationClientOption option) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		this.option = option != null ? option : new LocationClientOption();
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Only sets a flag here; the Baidu client starts its location service.
	 */
	public void start() {
		started = true;
	}

	/** Stops the client: a pending request is dropped and nothing more is delivered. */
	public void stop() {
		started = false;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			cancelPendingUpdate();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					cancelPendingUpdate();
				}
			});
		}
	}

	/**
	 * Asks for one fix. Returns 1 when the request was issued, 0 when the client is not started.
	 */
	public int requestLocation() {
		if (!started) {
			return NOT_STARTED;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				locate();
			}
		});
		return REQUEST_ISSUED;
	}

	/** Runs on the main thread. */
	private void locate() {
		if (!started) {
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		Location newest = null;
		for (String provider : providers()) {
			Location last = null;
			try {
				last = manager.getLastKnownLocation(provider);
			} catch (RuntimeException e) {
				// No permission or no such provider.
				Log.w(TAG, "last known location of " + provider + ": " + e);
			}
			if (last != null && (newest == null || last.getTime() > newest.getTime())) {
				newest = last;
			}
		}
		if (newest != null) {
			deliver(newest);
		} else {
			waitForUpdate(manager);
		}
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		return providers;
	}

	/** Listens to the providers until the first update, which is delivered. */
	private void waitForUpdate(LocationManager manager) {
		if (pendingUpdate != null) {
			return;
		}
		LocationListener update = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (pendingUpdate != this) {
					return;
				}
				cancelPendingUpdate();
				if (started) {
					deliver(location);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		boolean listening = false;
		for (String provider : providers()) {
			try {
				if (manager.isProviderEnabled(provider)) {
					manager.requestLocationUpdates(provider, 0L, 0f, update, Looper.getMainLooper());
					listening = true;
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "location updates of " + provider + ": " + e);
			}
		}
		if (listening) {
			pendingUpdate = update;
		} else {
			Log.w(TAG, "no location provider is available");
		}
	}

	private void cancelPendingUpdate() {
		if (pendingUpdate == null) {
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			manager.removeUpdates(pendingUpdate);
		} catch (RuntimeException e) {
			Log.w(TAG, "remove updates: " + e);
		}
		pendingUpdate = null;
	}

	/** Runs on the main thread. */
	private void deliver(Location location) {
		BDLocation fix = new BDLocation(location);
		if ("all".equals(option.addrType)) {
			fillAddress(fix);
		}
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(fix);
		}
	}

	private void fillAddress(BDLocation fix) {
		Address address = DeviceGeocoder.fromLocation(context, fix.getLatitude(), fix.getLongitude());
		if (address != null) {
			fix.setAddress(DeviceGeocoder.cityOf(address), DeviceGeocoder.addressLineOf(address));
		}
	}
}
