/*
 * Tests the freight calculator screens under Robolectric with the real FreightHistoryDao and a
 * seeded BackendServer. FreightDetailsActivity shows and deletes stored history, and
 * FreightListActivity lists it. FreightActivity asks querydistance for a city pair and saves the
 * result; ChooseCitySpaceActivity supplies the cities, and RoutePlanActivity draws the route and
 * centres the map on the device. freight builds history rows; chooseCity runs the picker with the
 * request the calculator sends and hands back its result; deviceAt sets the GPS fix the locate
 * button reads. tap, click, pressInDialog and pressRight come from ToolboxScreens.
 */
package com.garlerel.zhwl.view.freight;

import static com.garlerel.zhwl.TestSupport.text;
import static com.garlerel.zhwl.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.garlerel.zhwl.view.ToolboxScreens.*;

import java.time.Duration;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.pelsatec.phone.model.SinglePropertyVo;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.database.DatabaseHelper;
import com.garlerel.zhwl.database.FreightHistoryDao;
import com.garlerel.zhwl.model.CodeData;
import com.garlerel.zhwl.model.FreightHistoryData;
import com.garlerel.zhwl.prefences.PreferencesUtils;

import stubserver.BackendServer;

/** The freight calculator: history, a new calculation with the city picker, the route. */
@RunWith(RobolectricTestRunner.class)
public class FreightTest {
	private Application app;
	private BackendServer backend;
	private FreightHistoryDao dao;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.setUp();
		// Asserted so that a failed database check stops setUp before the DAO is fetched.
		assertTrue(new DatabaseHelper().checkDataBase());
		dao = DaoFactory.getInstance().getFreightHistoryDao();
		backend = BackendServer.start(18080, "stubs/server/seed.json", false);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private FreightHistoryData freight(String start, String end, int distance, int unitPrice) {
		FreightHistoryData data = new FreightHistoryData();
		data.setStartCity(start);
		data.setEndCity(end);
		data.setDistance(String.valueOf(distance));
		data.setUnitPrice(unitPrice);
		// The sum is the unit price times the distance, for example 321 km at 2 gives 642, which
		// the details screen shows.
		data.setSumPrice(unitPrice * distance);
		return data;
	}

	@Test
	public void historyShowsTheNewestTapShowsOneLongPressDeletes() {
		// Distances 301 to 321, with 321 newest. The store ends up holding 20 rows: one delete
		// leaves 19.
		for (int i = 1; i <= 21; i++) {
			dao.insert(freight("南京", "上海", 300 + i, 2));
		}
		Activity details = Robolectric.buildActivity(FreightDetailsActivity.class, new Intent()).setup().get();
		assertEquals("历史里程计算 (20)", text(details, R.id.freightCountTv));
		assertEquals("南京-上海", text(details, R.id.freightCityTv));
		assertEquals("321", text(details, R.id.distanceTv));
		assertEquals("单价：2元/公里", text(details, R.id.freightPriceTv));
		assertEquals("642", text(details, R.id.priceSumTv));

		ListView list = (ListView) details.findViewById(R.id.freightListLv);
		// Position 5 shows 316 (321 - 5), so the list runs newest first, one row per insert.
		tap(list, 5);
		assertEquals("316", text(details, R.id.distanceTv));

		// The long press on position 1 (320) plus confirm deletes that row; the shown 321 stays.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		pressInDialog(R.id.confirmBtn);
		assertEquals("该运价已删除", toast());
		assertEquals(19, dao.queryFreightHistoryCount());
		assertEquals("历史里程计算 (19)", text(details, R.id.freightCountTv));
		assertEquals("321", text(details, R.id.distanceTv));

		// the delete button removes the one shown; cancel keeps it
		click(details, R.id.deleteTv);
		pressInDialog(R.id.cancelBtn);
		assertEquals(19, dao.queryFreightHistoryCount());
		// a long press left with Back, then the panel's delete: the shown row goes, not the pressed one
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// Back dismisses the long-press dialog. Tapping position 0 shows 321, and deleting it
		// leaves 319 newest, because 320 is already gone.
		ShadowDialog.getLatestDialog().onBackPressed();
		tap(list, 0);
		click(details, R.id.deleteTv);
		pressInDialog(R.id.confirmBtn);
		assertEquals("319", dao.queryAllFreightHistoryList().get(0).getDistance());

		// the list screen lists the same history
		Activity history = Robolectric.buildActivity(FreightListActivity.class, new Intent()).setup().get();
		// 18 rows: the 20 kept minus the two deleted.
		assertEquals(18, ((ListView) history.findViewById(R.id.freightListLv)).getAdapter().getCount());
		pressRight(history);
		assertEquals(FreightActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyHistoryShowsDashes() {
		ActivityController<FreightDetailsActivity> screen = Robolectric.buildActivity(FreightDetailsActivity.class, new Intent()).setup();
		Activity details = screen.get();
		assertEquals("历史里程计算 (0)", text(details, R.id.freightCountTv));
		assertEquals("---", text(details, R.id.freightCityTv));
		assertEquals("单价:---元/公里", text(details, R.id.freightPriceTv));
		// With no history the locate button cannot be pressed.
		assertTrue(!details.findViewById(R.id.locateTv).isClickable());
		pressRight(details);
		assertEquals(FreightActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		// a closed screen is no longer reloaded by later changes
		screen.pause().stop().destroy();
		// The insert after destroy must not change the count the closed screen shows.
		dao.insert(freight("南京", "上海", 301, 2));
		assertEquals("历史里程计算 (0)", text(details, R.id.freightCountTv));
	}

	/** Picks the place named name from the picker's grid on show. */
	private static void pick(Activity chooser, int gridId, String name) {
		GridView grid = (GridView) chooser.findViewById(gridId);
		// Matches by code name; an absent name fails with an AssertionError rather than a wrong
		// pick.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((CodeData) grid.getAdapter().getItem(i)).getCodeName())) {
				tap(grid, i);
				return;
			}
		}
		throw new AssertionError(name + " is not in the grid");
	}

	/** Presses a city field of the calculator, picks there as the user does and hands the pick back. */
	private void chooseCity(Activity calculator, int fieldId, String... path) {
		click(calculator, fieldId);
		ShadowActivity.IntentForResult request = shadowOf(calculator).getNextStartedActivityForResult();
		// The calculator asks the picker with request code 69 for either city field.
		assertEquals(69, request.requestCode);
		Activity chooser = Robolectric.buildActivity(ChooseCitySpaceActivity.class, request.intent).setup().get();
		// Two names go to the province and scope grids, as for 上海 where province and city share a
		// name. Three names go to the province, city and scope grids.
		int[] grids = path.length == 2 ? new int[] { R.id.provinceGridView, R.id.scopeGridView }
				: new int[] { R.id.provinceGridView, R.id.cityGridView, R.id.scopeGridView };
		for (int i = 0; i < path.length; i++) {
			pick(chooser, grids[i], path[i]);
		}
		// A pick in the last grid finishes the chooser; its code and intent are passed back by
		// hand.
		assertTrue(chooser.isFinishing());
		shadowOf(calculator).receiveResult(request.intent, shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());
	}

	@Test
	public void newCalculationFromTheCurrentCityToAMunicipality() {
		// The stored current city fills in the start city.
		PreferencesUtils.setCurrentCity("南京");
		Activity calculator = Robolectric.buildActivity(FreightActivity.class, new Intent()).setup().get();
		assertEquals("南京", text(calculator, R.id.startCityTv));
		click(calculator, R.id.commitBtn);
		assertEquals("请选择终点城市", toast());

		chooseCity(calculator, R.id.endCityTv, "上海", "上海");
		assertEquals("上海", text(calculator, R.id.endCityTv));
		((EditText) calculator.findViewById(R.id.unitPriceTv)).setText("3");
		click(calculator, R.id.commitBtn);

		List<Object> asked = backend.received("querydistance");
		// The request value is the start and end names joined with no separator.
		assertEquals("南京上海", ((SinglePropertyVo) asked.get(0)).getValue());
		FreightHistoryData saved = dao.queryAllFreightHistoryList().get(0);
		assertEquals("南京", saved.getStartCity());
		assertEquals("上海", saved.getEndCity());
		int km = Integer.parseInt(saved.getDistance());
		// The distance is checked by range only. The sum is 3 times it, and the end latitude is
		// stored with the row.
		assertTrue(km > 250 && km < 400);
		assertEquals(3 * km, saved.getSumPrice());
		assertEquals(31.2304f, saved.getEndCityLatitude(), 0.001f);

		// After saving, the calculator opens the details screen and finishes.
		Intent shown = shadowOf(calculator).getNextStartedActivity();
		assertEquals(FreightDetailsActivity.class.getName(), shown.getComponent().getClassName());
		assertTrue(calculator.isFinishing());
		Activity details = Robolectric.buildActivity(FreightDetailsActivity.class, shown).setup().get();
		assertEquals("南京-上海", text(details, R.id.freightCityTv));
		assertEquals(String.valueOf(3 * km), text(details, R.id.priceSumTv));
	}

	@Test
	public void emptyOrEqualCitiesAreRefused() {
		Activity calculator = Robolectric.buildActivity(FreightActivity.class, new Intent()).setup().get();
		click(calculator, R.id.commitBtn);
		assertEquals("请选择起点城市", toast());
		// The same province, city and county at both ends is refused before any distance request.
		chooseCity(calculator, R.id.startCityTv, "江苏", "苏州", "苏州");
		chooseCity(calculator, R.id.endCityTv, "江苏", "苏州", "苏州");
		click(calculator, R.id.commitBtn);
		assertEquals("起始城市不能为同一城市", toast());
		assertTrue(backend.received("querydistance").isEmpty());
	}

	@Test
	public void aPairTheServerDoesNotKnowSavesNothing() {
		PreferencesUtils.setCurrentCity("杭州");
		Activity calculator = Robolectric.buildActivity(FreightActivity.class, new Intent()).setup().get();
		chooseCity(calculator, R.id.endCityTv, "江苏", "苏州", "昆山市");
		click(calculator, R.id.commitBtn);
		// The request is still sent. The backend has no distance, so nothing is saved and the
		// calculator stays open.
		assertEquals("杭州昆山市", ((SinglePropertyVo) backend.received("querydistance").get(0)).getValue());
		assertEquals("抱歉，未查询到两个城市间的距离。", toast());
		assertEquals(0, dao.queryFreightHistoryCount());
		assertTrue(!calculator.isFinishing());
	}

	/** A county handed in opens its county grid, with its city and province on the tabs. */
	@Test
	public void pickerOpensAtTheLevelOfTheGivenPlace() {
		// A level-3 code makes the flipper show child 2, the county grid, with the higher levels
		// on the tab buttons.
		CodeData county = new CodeData();
		county.setCodeName("昆山市");
		county.setCode("LOC01320583");
		county.setLevel("3");
		Intent intent = new Intent(app, ChooseCitySpaceActivity.class).putExtra("choosedCityData", county);
		Activity chooser = Robolectric.buildActivity(ChooseCitySpaceActivity.class, intent).setup().get();
		assertEquals(2, ((ViewFlipper) chooser.findViewById(R.id.chooseSpaceFlipper)).getDisplayedChild());
		assertEquals("江苏", text(chooser, R.id.provinceButton));
		assertEquals("苏州", text(chooser, R.id.cityButton));
		assertEquals("昆山市", text(chooser, R.id.countyButton));
		// districts (names ending in 区) are left out of a city's county grid; the city comes first
		GridView counties = (GridView) chooser.findViewById(R.id.scopeGridView);
		assertEquals(4, counties.getAdapter().getCount());
		assertEquals("苏州", ((CodeData) counties.getAdapter().getItem(0)).getCodeName());
	}

	private void deviceAt(double latitude, double longitude, long time) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Each fix gets its own time (1000, then 2000), so the two fixes differ.
		fix.setTime(time);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void routeBetweenTheCitiesAndTheLocateButtonEachTime() {
		// Unit price 0, but both cities carry coordinates for the route screen.
		FreightHistoryData freight = freight("南京", "上海", 301, 0);
		freight.setStartCityLatitude(32.0603f);
		freight.setStartCityLongitude(118.7969f);
		freight.setEndCityLatitude(31.2304f);
		freight.setEndCityLongitude(121.4737f);
		dao.insert(freight);
		Activity details = Robolectric.buildActivity(FreightDetailsActivity.class, new Intent()).setup().get();
		click(details, R.id.locateTv);
		Intent toRoute = shadowOf(details).getNextStartedActivity();

		ActivityController<RoutePlanActivity> controller = Robolectric.buildActivity(RoutePlanActivity.class, toRoute).setup();
		Activity route = controller.get();
		assertEquals("南京-上海", text(route, R.id.freightCityTv));
		assertEquals("301公里", text(route, R.id.freightDistanceTv));
		// One second lets the route be drawn. The RouteOverlay must span more than 2600000
		// micro-degrees of longitude (121.4737 - 118.7969 = 2.6768°). The map centre is the start
		// latitude, 32060300 in E6, within 10.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MapView map = (MapView) route.findViewById(R.id.bmapView);
		RouteOverlay drawn = null;
		for (Overlay overlay : map.getOverlays()) {
			// Keeps the last RouteOverlay among all overlays.
			drawn = overlay instanceof RouteOverlay ? (RouteOverlay) overlay : drawn;
		}
		assertTrue(drawn != null && drawn.getLonSpanE6() > 2600000);
		assertEquals(32060300, map.getMapCenter().getLatitudeE6(), 10);

		// Each locate press centres the map on the current fix at zoom 16; the second press, with
		// a new fix, recentres on 31.6.
		deviceAt(31.5, 120.0, 1000);
		pressRight(route);
		assertEquals(31500000, map.getMapCenter().getLatitudeE6());
		assertEquals(16f, map.getZoomLevel(), 0f);
		deviceAt(31.6, 120.1, 2000);
		pressRight(route);
		assertEquals(31600000, map.getMapCenter().getLatitudeE6());

		// a press with no fix yet leaves the device locating until the screen is closed
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With no fix, the press registers a location listener, and destroying the screen removes
		// it.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		pressRight(route);
		assertTrue(!shadowOf(manager).getLocationUpdateListeners().isEmpty());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}
}
