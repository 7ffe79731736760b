/*
 * Part of the Baidu SDK stand-ins (no counterpart in the real SDK): the one place where
 * LocationClient and MKSearch ask android.location.Geocoder. There is one Geocoder per
 * application context, so a test can give its answers through Robolectric's shadow:
 *   ShadowGeocoder g = Shadow.extract(DeviceGeocoder.get(context));
 *   g.setFromLocation(addresses);
 * (that list answers both look-ups: by point and by name).
 */
package com.baidu.platform.comapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.util.Log;

public final class DeviceGeocoder {

	private static final String TAG = "DeviceGeocoder";

	private static Context geocoderContext;
	private static Geocoder geocoder;

	private DeviceGeocoder() {
	}

	/** The Geocoder of this application context (a new context gets a new one). */
	public static synchronized Geocoder get(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (geocoder == null || geocoderContext != app) {
			geocoderContext = app;
			geocoder = new Geocoder(app, Locale.CHINA);
		}
		return geocoder;
	}

	/** The first address at the point, or null. */
	public static Address fromLocation(Context context, double latitude, double longitude) {
		try {
			List<Address> addresses = get(context).getFromLocation(latitude, longitude, 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		} catch (Exception e) {
			Log.w(TAG, "geocoder: " + e);
			return null;
		}
	}

	/** The first address found for the name, or null. */
	public static Address fromLocationName(Context context, String name) {
		Geocoder geocoder = get(context);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				final List<Address> found = new ArrayList<Address>();
				final CountDownLatch done = new CountDownLatch(1);
				geocoder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						synchronized (found) {
							found.addAll(addresses);
						}
						done.countDown();
					}

					@Override
					public void onError(String message) {
						Log.w(TAG, "geocoder: " + message);
						done.countDown();
					}
				});
				done.await(10, TimeUnit.SECONDS);
				synchronized (found) {
					return found.isEmpty() ? null : found.get(0);
				}
			}
			List<Address> addresses = geocoder.getFromLocationName(name, 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		} catch (Exception e) {
			Log.w(TAG, "geocoder: " + e);
			return null;
		}
	}

	/** The city of an address: its locality, else its sub-admin or admin area. */
	public static String cityOf(Address address) {
		if (address.getLocality() != null) {
			return address.getLocality();
		}
		if (address.getSubAdminArea() != null) {
			return address.getSubAdminArea();
		}
		return address.getAdminArea();
	}

	/** The address as one line: its address lines, else its parts from area down to feature. */
	public static String addressLineOf(Address address) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (address.getAddressLine(i) != null) {
				line.append(address.getAddressLine(i));
			}
		}
		if (line.length() == 0) {
			String[] parts = { address.getAdminArea(), address.getLocality(), address.getSubLocality(),
					address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName() };
			String previous = null;
			for (String part : parts) {
				if (part != null && !part.equals(previous)) {
					line.append(part);
					previous = part;
				}
			}
		}
		return line.length() > 0 ? line.toString() : null;
	}
}
