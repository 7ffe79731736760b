/*
 * Drives the usual-cities screen, where tapping a row's check area adds or removes a region.
 * Around the list sit a tips line counting the chosen regions out of five, a delete panel with one
 * button per chosen region, and a save that sends the choice as "setDistrict" and stores it in
 * preferences. setUp starts each test with a logged-in unverified driver, a saved value of 全国, and
 * the screen built and idled. The tall screen qualifier keeps enough rows laid out for row() to
 * find them among the list's children.
 */
package com.garlerel.zhwl.view.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.pelsatec.phone.model.CitySetingVo;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.database.DatabaseHelper;
import com.garlerel.zhwl.prefences.PreferencesUtils;

import stubserver.BackendServer;

/** Usual cities (ChooseIntentionCitiesActivity): the regions of CITY_DATA and the fixed ones, at most five. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ChooseIntentionCitiesTest {
	private BackendServer server;
	private ChooseIntentionCitiesActivity screen;
	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		server = AboutMe.start();
		assertTrue(new DatabaseHelper().checkDataBase());
		AboutMe.login(server, false);
		PreferencesUtils.setIntentionCities("全国");
		// The screen is built after the preference is set, because it reads the saved cities when
		// it is created.
		screen = Robolectric.buildActivity(ChooseIntentionCitiesActivity.class).setup().get();
		list = (ExpandableListView) screen.findViewById(R.id.citiesExpandListView);
		TestSupport.idle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void upToFiveRegionsAreSavedBySetDistrictAndInThePreferences() {
		// 全国 shows as chosen at the start, and ticking a province replaces it.
		assertEquals("全国", chosen());
		tick("江苏");
		assertEquals("江苏", chosen());
		expand("浙江");
		tick("杭州");
		tick("宁波");
		expand("热门地区");
		tick("长三角");
		tick("上海");
		assertEquals("已选择5个地区，最多不能超过5个", text(R.id.intentionCitiesTipsTv));
		// A sixth region is refused with the limit toast and left out, as the saved list of five
		// shows.
		tick("广东");
		assertEquals("已达上限，请删除后再添加!", TestSupport.toast());

		screen.findViewById(R.id.intentionSaveBtn).performClick();
		TestSupport.idle();

		// The regions are saved in tick order, joined by commas without spaces.
		String cities = "江苏,杭州,宁波,长三角,上海";
		assertEquals(cities, ((CitySetingVo) last(server.received("setDistrict"))).getDistrict());
		assertEquals(cities, PreferencesUtils.getIntentionCities());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aProvinceAndItsCitiesExcludeEachOtherAndNationwideClearsAll() {
		expand("浙江");
		tick("杭州");
		// A province and one of its cities replace each other.
		tick("浙江");
		assertEquals("浙江", chosen());
		tick("杭州");
		assertEquals("杭州", chosen());
		// Ticking 全国 clears the other regions.
		tick("全国");
		assertEquals("全国", chosen());

		screen.findViewById(R.id.intentionSaveBtn).performClick();
		TestSupport.idle();
		// Nationwide is sent as an empty district but kept as 全国 in preferences.
		assertEquals("", ((CitySetingVo) last(server.received("setDistrict"))).getDistrict());
		assertEquals("全国", PreferencesUtils.getIntentionCities());
	}

	@Test
	public void deleteModeRemovesACityByItsButton() {
		tick("江苏");
		tick("上海");
		Button delete = (Button) screen.findViewById(R.id.intentionDeleteBtn);
		// The first click opens the panel with one button per chosen region; removing a button
		// relabels the delete button 确定, and the second click returns to the text view.
		delete.performClick();
		LinearLayout buttons = (LinearLayout) screen.findViewById(R.id.intentionCitiesLv);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.intentionCityViewSvw).getVisibility());
		assertEquals(2, buttons.getChildCount());
		buttons.getChildAt(0).performClick();
		assertEquals(1, buttons.getChildCount());
		assertEquals("确定", delete.getText().toString());
		delete.performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.intentionCityStrSvw).getVisibility());
		// Removing the first button drops 江苏, which leaves 上海.
		assertEquals("上海", chosen());
	}

	@Test
	public void aChangeMadeWithTheDeletePanelOpenIsSaved() {
		tick("江苏");
		tick("上海");
		screen.findViewById(R.id.intentionDeleteBtn).performClick();
		// A region ticked while the panel is open joins it, so removing the first button (江苏)
		// leaves 上海 and 广东 to be saved.
		tick("广东");
		((LinearLayout) screen.findViewById(R.id.intentionCitiesLv)).getChildAt(0).performClick();
		screen.findViewById(R.id.intentionSaveBtn).performClick();
		TestSupport.idle();
		assertEquals("上海,广东", ((CitySetingVo) last(server.received("setDistrict"))).getDistrict());
		assertEquals("上海,广东", PreferencesUtils.getIntentionCities());
	}

	@Test
	public void nothingSavedYetIsNoRegionChosen() {
		PreferencesUtils.setIntentionCities("");
		// A new screen is built because the one from setUp read the earlier saved value.
		screen = Robolectric.buildActivity(ChooseIntentionCitiesActivity.class).setup().get();
		assertEquals("已选择0个地区，最多不能超过5个", text(R.id.intentionCitiesTipsTv));
		assertEquals(View.GONE, screen.findViewById(R.id.intentionDeleteBtn).getVisibility());
		screen.findViewById(R.id.intentionSaveBtn).performClick();
		assertEquals("请先选择常运城市", TestSupport.toast());
	}

	@Test
	public void nothingChosenOrARefusedSaveKeepsTheScreen() {
		tick("全国");
		screen.findViewById(R.id.intentionSaveBtn).performClick();
		assertEquals("请先选择常运城市", TestSupport.toast());

		// With vehicle id 999 the save fails, the screen stays open, and preferences keep 全国.
		UserConst.getDriverAndVehicle().setVehicleId(999);
		tick("江苏");
		screen.findViewById(R.id.intentionSaveBtn).performClick();
		TestSupport.idle();
		assertEquals("保存失败，请稍后重试!", TestSupport.toast());
		assertFalse(screen.isFinishing());
		assertEquals("全国", PreferencesUtils.getIntentionCities());
	}

	@Test
	public void aRowFirstMadeForTheHotRegionsStillTogglesWhenReusedForAProvince() {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Group 1's row is passed back as the convert view for the 江苏 group, so the click handler
		// of a reused row is what is tested.
		View row = adapter.getGroupView(1, false, null, list);
		int jiangsu = 2;
		while (!"江苏".equals(adapter.getGroup(jiangsu))) {
			jiangsu++;
		}
		row = adapter.getGroupView(jiangsu, false, row, list);
		row.findViewById(R.id.checkLlv).performClick();
		assertEquals("江苏", chosen());
	}

	/** Taps the row of that region (a group's arrow side expands it instead). */
	private void tick(String name) {
		// Only the check area is clicked, because an item click on a group expands it instead.
		row(name).findViewById(R.id.checkLlv).performClick();
		TestSupport.idle();
	}

	private void expand(String group) {
		View row = row(group);
		list.performItemClick(row, list.getPositionForView(row), 0);
		TestSupport.idle();
	}

	private View row(String name) {
		// Only the rows laid out as children are searched, so a row scrolled out of view raises
		// AssertionError; group rows use groupNameTv and child rows use childNameTv.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView label = (TextView) row.findViewById(R.id.groupNameTv);
			if (label == null) {
				label = (TextView) row.findViewById(R.id.childNameTv);
			}
			if (name.equals(label.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private String chosen() {
		return text(R.id.intentionCitiesTv);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * An empty list throws IndexOutOfBoundsException.
	 */
	private static Object last(List<Object> sent) {
		return sent.get(sent.size() - 1);
	}
}
