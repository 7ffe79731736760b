/*
 * Robolectric tests of the shipment route screen. Each test starts from a GPS fix in 苏州 and a
 * ready database, tells the device's Geocoder what to answer, starts the screen with
 * routePlanEndCity and idles so location and route work finish. The tests then look at the map's
 * overlays, its centre and zoom, the toasts shown, and whether any location listener is left
 * registered.
 */
package com.garlerel.zhwl.view.shipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.Locale;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.platform.comapi.DeviceGeocoder;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.database.DatabaseHelper;

/** 运单路线：本机位置到CITY_DATA中的起运/卸货城市，驾车路线画在地图上。 */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanForShipmentActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = TestSupport.setUp();
		// End-city coordinates are looked up in the database, so the test fails here if it is not
		// ready.
		assertTrue(new DatabaseHelper().checkDataBase());
		// 本机在苏州
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The same point that address(true) carries, so the fix and the geocoder answer agree.
		here.setLatitude(31.2990);
		here.setLongitude(120.5853);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void drawsTheRouteFromHereToTheCityOfCityData() {
		// An address with a point is returned for the fix.
		geocoderAnswers(address(true));
		RoutePlanForShipmentActivity activity = start("北京");
		TestSupport.idle();

		MapView map = (MapView) activity.findViewById(R.id.bmapView);
		RouteOverlay route = null;
		boolean located = false;
		// Keeps the last RouteOverlay and notes whether any MyLocationOverlay is present.
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof RouteOverlay) {
				route = (RouteOverlay) overlay;
			}
			located |= overlay instanceof MyLocationOverlay;
		}
		assertTrue(located);
		assertNotNull(route);
		// CITY_DATA：北京 39.9042,116.4074
		assertEquals(39904200 - 31299000, route.getLatSpanE6(), 2);
		// Spans are in microdegrees: 120585300 − 116407400 = 4177900 across and 39904200 −
		// 31299000 = 8605200 up, within 2 for rounding.
		assertEquals(120585300 - 116407400, route.getLonSpanE6(), 2);

		// The right button recentres on the device at zoom 16.
		activity.findViewById(R.id.rightButton).performClick();
		assertEquals(31299000, map.getMapCenter().getLatitudeE6());
		assertEquals(120585300, map.getMapCenter().getLongitudeE6());
		assertEquals(16f, map.getZoomLevel(), 0f);
	}

	@Test
	public void aCityMissingFromCityDataIsToldAndGetsNoRoute() {
		// The end city is not in the city table, so no route is drawn.
		geocoderAnswers(address(false));
		RoutePlanForShipmentActivity activity = start("花果山");
		TestSupport.idle();

		// The missing city is reported in a custom toast whose text is in R.id.message; the latest
		// toast is mapSorry.
		assertTrue(ShadowToast.showedCustomToast("无法定位终点城市：花果山", R.id.message));
		assertEquals(activity.getString(R.string.mapSorry), ShadowToast.getTextOfLatestToast());
		for (Overlay overlay : ((MapView) activity.findViewById(R.id.bmapView)).getOverlays()) {
			assertTrue(!(overlay instanceof RouteOverlay));
		}
	}

	@Test
	public void aFixWithoutAddressIsReverseGeocodedAndItsFailureTold() {
		// An empty geocoder answer makes the city-name lookup fail; the toast carries the error
		// number.
		geocoderAnswers(null);
		start("北京");
		TestSupport.idle();

		assertEquals("无法获取当前城市名称,错误号：100", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFixAfterTheScreenClosedReachesNothing() {
		geocoderAnswers(null);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The fix is saved before it is cleared, so it can be delivered later through
		// simulateLocation.
		Location here = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Without a last-known fix, the screen registers for updates instead of using one.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		Robolectric.buildActivity(RoutePlanForShipmentActivity.class,
				new Intent().putExtra("routePlanEndCity", "北京")).setup().pause().stop().destroy();
		// The fix arrives only after destroy; the check below shows no listener is left to receive
		// it.
		shadowOf(manager).simulateLocation(here);
		TestSupport.idle();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	private RoutePlanForShipmentActivity start(String endCity) {
		return Robolectric.buildActivity(RoutePlanForShipmentActivity.class,
				new Intent().putExtra("routePlanEndCity", endCity)).setup().get();
	}

	/** What the device's Geocoder answers, by point and by name; null for nothing. */
	private void geocoderAnswers(Address address) {
		// The geocoder shadow behind DeviceGeocoder.get(app) is set; null becomes an empty list,
		// which means no match.
		ShadowGeocoder geocoder = Shadow.extract(DeviceGeocoder.get(app));
		geocoder.setFromLocation(address == null ? Collections.<Address> emptyList() : Collections.singletonList(address));
	}

	private static Address address(boolean withPoint) {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("江苏省");
		address.setLocality("苏州市");
		address.setAddressLine(0, "江苏省苏州市姑苏区人民路");
		// Without a point the address has no latitude or longitude, as an answer for an unknown
		// place.
		if (withPoint) {
			address.setLatitude(31.2990);
			address.setLongitude(120.5853);
		}
		return address;
	}
}
