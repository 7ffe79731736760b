/*
 * Robolectric tests for the nearby-place search and its map screen. Each test gets the Application
 * from TestSupport.setUp, may place a last-known GPS fix with deviceAt, builds LocateListActivity
 * or LocateListMapActivity, and drives the type and scope pickers through the ToolboxScreens
 * helpers. Results arrive later than the click, so tests poll a Callable with waitFor before
 * asserting. The chosen type and scope of the last search are kept in PreferencesParamsUtils, so
 * the tests check them there and a later screen reads them back.
 */
package com.garlerel.zhwl.view.locate;

import static com.garlerel.zhwl.TestSupport.text;
import static com.garlerel.zhwl.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.garlerel.zhwl.view.ToolboxScreens.*;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.pelsatec.phone.model.LocatePoiVo;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.prefences.PreferencesParamsUtils;

/** Nearby places: the list around the device's location, then the map with the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class LocateTest {

	/** 1040 m south of the stand-in's 东四环加油站 (39.9050, 116.4870), in Beijing. */
	private static final double LATITUDE = 39.9050 - 1040 / 111195.0;
	/**
	 * The longitude equals the place's, so the whole 1040 m gap is north–south and LATITUDE works
	 * out to about 39.89565.
	 */
	private static final double LONGITUDE = 116.4870;

	/**
	 * Set before each test and used to reach the LocationManager whose shadow holds the device's
	 * fix.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = TestSupport.setUp();
	}

	/**
	 * Gives the screens a last-known GPS fix. Only the GPS provider is set, and the fix carries
	 * the current time instead of zero.
	 */
	private void deviceAt(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * Search results fill the adapter after the click returns, so waitFor polls this until at
	 * least one row exists.
	 */
	private static Callable<Boolean> rows(final ListView list) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		};
	}

	@Test
	public void searchesTheChosenTypeAroundTheDeviceAndOpensTheMap() throws Exception {
		deviceAt(LATITUDE, LONGITUDE);
		// An empty Intent opens the list as the home shortcut does; setup() runs create, start and
		// resume.
		LocateListActivity screen = Robolectric.buildActivity(LocateListActivity.class, new Intent()).setup().get();
		// Runs the main looper's pending work so the screen has read the fix before anything is
		// clicked.
		TestSupport.idle();
		// With nothing saved in preferences, the screen opens on these defaults.
		assertEquals("物流园", text(screen, R.id.locateTypeTv));
		assertEquals("50公里内", text(screen, R.id.locateScopeTv));

		click(screen, R.id.locateTypeTv);
		// Index 1 of the type dialog is 加油站 and index 3 of the scope dialog is 5公里内, as the next
		// asserts confirm.
		pickInListDialog(1);
		click(screen, R.id.locateScopeTv);
		pickInListDialog(3);
		assertEquals("加油站", text(screen, R.id.locateTypeTv));
		assertEquals("5公里内", text(screen, R.id.locateScopeTv));
		click(screen, R.id.searchBtn);
		ListView list = (ListView) screen.findViewById(R.id.locateListLv);
		// Blocks until the search has filled at least one row; the count is then checked exactly.
		waitFor(rows(list));

		// only the fuel station within 5 km: 1040 m shows as 1.0km
		assertEquals(1, list.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row, so the texts read are those of
		// row 0.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("东四环加油站", ((TextView) row.findViewById(R.id.poiNameTv)).getText().toString());
		assertEquals("1.0km", ((TextView) row.findViewById(R.id.poiDistanceTv)).getText().toString());
		// The search saves its type and scope, which is what
		// theListOpensWithTheLastSearchedTypeAndScope relies on.
		assertEquals("加油站", PreferencesParamsUtils.getPoiType());
		assertEquals("5公里内", PreferencesParamsUtils.getPoiScope());

		// Tapping a row starts the map screen and finishes the list.
		tap(list, 0);
		// Shadow records the started intent; it is reused below so the map screen gets the list's
		// own extras.
		Intent toMap = shadowOf(screen).getNextStartedActivity();
		assertEquals(LocateListMapActivity.class.getName(), toMap.getComponent().getClassName());
		assertTrue(screen.isFinishing());

		LocateListMapActivity map = Robolectric.buildActivity(LocateListMapActivity.class, toMap).setup().get();
		TestSupport.idle();
		assertEquals("东四环加油站", text(map, R.id.poiNameTv));
		// the map screen gives the same distance as the list
		assertEquals("1.0km", text(map, R.id.poiDistanceTv));
		assertEquals("加油站", text(map, R.id.locateTypeTv));
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// E6 values are microdegrees, so 39905000 is the place's 39.9050, not the device's
		// 39.89565; the map centres on the chosen place, within 10 microdegrees.
		assertTrue(Math.abs(mapView.getMapCenter().getLatitudeE6() - 39905000) < 10);
		assertTrue(hasMarkers(mapView));
	}

	/**
	 * True as soon as any overlay is an ItemizedOverlay; it checks the overlay type only, not how
	 * many markers it holds.
	 */
	private static boolean hasMarkers(MapView mapView) {
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				return true;
			}
		}
		return false;
	}

	/** The map screen searches again around the position it was given and selects the first. */
	@Test
	public void mapScreenSearchesAnotherType() throws Exception {
		// Hand-built extras: an empty poiList, so the screen starts with nothing selected and must
		// search on its own.
		Intent intent = new Intent(app, LocateListMapActivity.class);
		intent.putExtra("poiList", new ArrayList<LocatePoiVo>());
		// Positions travel as int microdegrees; LATITUDE × 1E6 ≈ 39895647.06 truncates to
		// 39895647.
		intent.putExtra("currentLatitude", (int) (LATITUDE * 1E6));
		intent.putExtra("currentLongitude", (int) (LONGITUDE * 1E6));
		intent.putExtra("selectedPoiIndex", 0);
		intent.putExtra("poiTypeStr", "加油站");
		intent.putExtra("poiScopeStr", "5公里内");
		final LocateListMapActivity map = Robolectric.buildActivity(LocateListMapActivity.class, intent).setup().get();
		TestSupport.idle();

		click(map, R.id.locateTypeTv);
		// Index 2 of the type dialog is 停车场 and index 5 of the scope dialog is 50公里内, as the
		// preference asserts show.
		pickInListDialog(2);
		click(map, R.id.locateScopeTv);
		pickInListDialog(5);
		click(map, R.id.searchBtn);
		// The name view stays empty until the search returns and its first result is selected.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(map, R.id.poiNameTv).length() > 0;
			}
		});
		assertEquals("十八里店货车停车场", text(map, R.id.poiNameTv));
		assertEquals("停车场", PreferencesParamsUtils.getPoiType());
		assertEquals("50公里内", PreferencesParamsUtils.getPoiScope());

		// the top bar's left button goes back to the list
		map.findViewById(R.id.leftButton).performClick();
		// The left button reopens the list rather than only finishing.
		assertEquals(LocateListActivity.class.getName(),
				shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theListOpensWithTheLastSearchedTypeAndScope() {
		PreferencesParamsUtils.setPoiType("停车场");
		PreferencesParamsUtils.setPoiScope("10公里内");
		// No fix and no idle are needed: the labels come from preferences when the screen is
		// created.
		LocateListActivity screen = Robolectric.buildActivity(LocateListActivity.class, new Intent()).setup().get();
		assertEquals("停车场", text(screen, R.id.locateTypeTv));
		assertEquals("10公里内", text(screen, R.id.locateScopeTv));
	}

	@Test
	public void withoutAFixNothingIsSearched() {
		// The controller is kept so the screen can be driven through pause, stop and destroy at
		// the end.
		ActivityController<LocateListActivity> controller = Robolectric.buildActivity(LocateListActivity.class, new Intent()).setup();
		LocateListActivity screen = controller.get();
		TestSupport.idle();
		// No deviceAt here, so there is no fix; the click gives a toast and saves nothing in
		// preferences.
		click(screen, R.id.searchBtn);
		assertEquals("暂未定位到当前位置", toast());
		assertTrue(StringUtil.isEmpty(PreferencesParamsUtils.getPoiType()));
		// the device stops locating when the screen is closed
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// While the screen is open it waits for updates, so at least one listener is registered.
		assertTrue(!shadowOf(manager).getLocationUpdateListeners().isEmpty());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void nothingNearbyTellsWhereTheTypeIsFound() throws Exception {
		// A real fix, but far from any seeded place, so the search comes back empty.
		deviceAt(31.2990, 120.5853); // 苏州: the stand-in has no places there
		LocateListActivity screen = Robolectric.buildActivity(LocateListActivity.class, new Intent()).setup().get();
		TestSupport.idle();
		click(screen, R.id.searchBtn);
		// The type preference is written even for an empty result, so it marks the end of the
		// search.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StringUtil.isNotEmpty(PreferencesParamsUtils.getPoiType());
			}
		});
		assertEquals(0, ((ListView) screen.findViewById(R.id.locateListLv)).getAdapter().getCount());
		// The toast is passed as the message, so a failure shows its actual text.
		assertTrue(toast(), toast().startsWith("在") && toast().contains("上海") && toast().endsWith("找到结果"));
	}
}
