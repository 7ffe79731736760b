/*
 * Checks the oil price screen against a backend started on port 18080 from the seed file. With a
 * current city in preferences the screen first asks for that city's province, and without one it
 * asks for 北京. A province picked from the dialog grid is then asked for and shown. The values sent
 * under "queryoilPrice" are read back from the backend, so the tests check both the shown digits
 * and the order of the requests. A failed query leaves the shown prices as they were.
 */
package com.garlerel.zhwl.view.toolbox;

import static com.garlerel.zhwl.TestSupport.text;
import static com.garlerel.zhwl.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.garlerel.zhwl.view.ToolboxScreens.*;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pelsatec.phone.model.SinglePropertyVo;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.database.DatabaseHelper;
import com.garlerel.zhwl.model.CodeData;
import com.garlerel.zhwl.prefences.PreferencesUtils;

import stubserver.BackendServer;

/** Oil prices: the current city's province first, another from the province grid. */
@RunWith(RobolectricTestRunner.class)
public class PretroleumPriceTest {
	/**
	 * Started fresh in setUp and stopped in tearDown, which frees port 18080 for the next test.
	 */
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// The local database check must pass before any screen is built.
		assertTrue(new DatabaseHelper().checkDataBase());
		backend = BackendServer.start(18080, "stubs/server/seed.json", false);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Returns the value of each SinglePropertyVo received for "queryoilPrice" in arrival order,
	 * for example "[江苏, 北京, 北茫]" after the first test.
	 */
	private List<String> asked() {
		List<String> values = new ArrayList<String>();
		for (Object sent : backend.received("queryoilPrice")) {
			values.add(((SinglePropertyVo) sent).getValue());
		}
		return values;
	}

	/**
	 * Joins the tens, units, tenths and hundredths views of one grade in that order; the tens view
	 * adds "" unless it is VISIBLE.
	 */
	private static String price(Activity screen, String grade) {
		String tens = screen.findViewById(id("tenDigits" + grade + "Tv")).getVisibility() == View.VISIBLE
				? text(screen, id("tenDigits" + grade + "Tv")) : "";
		return tens + text(screen, id("singleDigits" + grade + "Tv")) + text(screen, id("tenDecimal" + grade + "Tv"))
				+ text(screen, id("hundredDecimal" + grade + "Tv"));
	}

	/**
	 * Looks up an R.id field by name, for example "tenDigits90Tv"; an unknown name throws
	 * IllegalArgumentException carrying that name.
	 */
	private static int id(String name) {
		try {
			return R.id.class.getField(name).getInt(null);
		} catch (Exception e) {
			throw new IllegalArgumentException(name, e);
		}
	}

	@Test
	public void pricesOfTheCurrentProvinceThenOfAChosenOne() {
		PreferencesUtils.setCurrentCity("苏州");
		Activity screen = Robolectric.buildActivity(PretroleumPriceActivity.class, new Intent()).setup().get();
		// Lets the first query's answer be applied before the screen is read.
		TestSupport.idle();
		assertEquals("江苏", text(screen, R.id.chooseCityBtn));
		// The label views keep the ids oil90Tv and oil97Tv while their text follows the province's
		// grade names.
		assertEquals("90#", text(screen, R.id.oil90Tv));
		assertEquals("7.89", price(screen, "90"));
		assertEquals("8.95", price(screen, "97"));
		assertEquals("8.09", price(screen, "0"));
		assertTrue(text(screen, R.id.priceTimeTv).endsWith("更新"));

		click(screen, R.id.chooseCityBtn);
		GridView provinces = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.cityChooseGirdView);
		// 北京 is found by its code name rather than a fixed position, so the test does not depend
		// on the grid order.
		for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
			if ("北京".equals(((CodeData) provinces.getAdapter().getItem(i)).getCodeName())) {
				tap(provinces, i);
			}
		}
		assertEquals("北京", text(screen, R.id.chooseCityBtn));
		// Beijing's grades are named 89#, 92#, 95#
		assertEquals("89#", text(screen, R.id.oil90Tv));
		assertEquals("95#", text(screen, R.id.oil97Tv));
		assertEquals("7.92", price(screen, "90"));

		// pressRight sends another query for the province now shown, which is the third entry
		// asserted below.
		pressRight(screen);
		assertEquals("[江苏, 北京, 北京]", asked().toString());
	}

	@Test
	public void withoutACurrentCityBeijingIsAskedAndAFailedQueryKeepsThePrices() {
		// No current city is set here, so the first query is for 北京.
		Activity screen = Robolectric.buildActivity(PretroleumPriceActivity.class, new Intent()).setup().get();
		TestSupport.idle();
		assertEquals("北京", text(screen, R.id.chooseCityBtn));
		assertEquals("8.15", price(screen, "0"));

		// the stand-in has no prices for 香港
		click(screen, R.id.chooseCityBtn);
		GridView provinces = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.cityChooseGirdView);
		// The last province in the grid is requested, and its failed answer gives the toast while
		// 8.15 stays on screen.
		tap(provinces, provinces.getAdapter().getCount() - 1);
		assertEquals("[北京, 香港]", asked().toString());
		assertEquals("查询失败，请稍后重试！", toast());
		assertEquals("8.15", price(screen, "0"));
	}
}
