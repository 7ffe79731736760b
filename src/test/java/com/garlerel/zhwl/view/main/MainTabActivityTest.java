/*
 * Robolectric tests of MainTabActivity and its home tab, built on MainAreaSupport's app, server,
 * push and click helpers. The RealTabHost shadows let the TabHost run the platform's code, so tab
 * switching and the back key behave as on a device. Tests shape the state first (intention cities,
 * vehicle status, pushed messages), then start the screen and check the header, the unread badge,
 * the message list and the label and target of the shipment event button. Vehicle status lives in
 * the DriverAndVehicleVo held by UserConst, read and written through the two vehicle helpers.
 */
package com.garlerel.zhwl.view.main;

import static com.garlerel.zhwl.TestSupport.text;
import static com.garlerel.zhwl.TestSupport.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.model.DriverAndVehicleVo;
import cn.pelsatec.phone.model.message.ShipmentStateChangeMessageVo;
import cn.pelsatec.phone.model.message.TextMessageVo;

import com.garlerel.mobile.tools.EnvironmentImage;
import com.garlerel.zhwl.*;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.view.*;
import com.garlerel.zhwl.view.freight.FreightActivity;
import com.garlerel.zhwl.view.locate.LocateListActivity;
import com.garlerel.zhwl.view.shipment.ShipmentTabActivity;

/** The main tabs and the home tab: header, list, publishing capacity, syncing shipments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class MainTabActivityTest extends MainAreaSupport {

	// Each test opens its own MainTabActivity, after shaping state that the screen reads when it
	// starts.
	private MainTabActivity start() {
		return open(MainTabActivity.class, new Intent(app, MainTabActivity.class));
	}

	// Sends only the ACTION_DOWN event straight to onKeyDown, then idles so any dialog or tab
	// change posted by it is in place.
	private static void back(MainTabActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.idle();
	}

	// Reads the stored driver, changes its status and stores it back, because the screen reads
	// UserConst rather than this object.
	private static void vehicle(int status) {
		DriverAndVehicleVo driver = UserConst.getDriverAndVehicle();
		driver.setVehiceleStatus(status);
		UserConst.setDriverAndVehicle(driver);
	}

	private static int vehicle() {
		return UserConst.getDriverAndVehicle().getVehiceleStatus();
	}

	@Test
	public void badgeFollowsUnreadMessagesAndBackReturnsHomeThenAsksToQuit() throws Exception {
		MainTabActivity activity = start();
		// With no unread message the badge is hidden.
		View badge = activity.findViewById(R.id.messageCountIv);
		assertEquals(View.GONE, badge.getVisibility());
		// One pushed text message is enough to show the badge.
		push(message(MessageType.text.getFlag(), 3001, "路况", new TextMessageVo()));
		assertEquals(View.VISIBLE, badge.getVisibility());

		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		// Back on tab 2 goes to tab 0; only back on the home tab asks to quit.
		tabs.setCurrentTab(2);
		back(activity);
		assertEquals(0, tabs.getCurrentTab());
		back(activity);
		TextView question = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contents);
		assertEquals("是否退出应用？", question.getText().toString());
	}

	@Test
	public void homeHeaderShowsTheDriverAndShortcutsOpenTheirTools() {
		// Set before start, because the header reads the cities when it is built.
		PreferencesUtils.setIntentionCities("北京,上海");
		MainTabActivity activity = start();
		assertEquals("张建国", text(activity, R.id.driverNameTv));
		assertEquals("常运城市：北京,上海", text(activity, R.id.intentionCitiesTv));
		assertEquals("36", text(activity, R.id.shipmentCountTv));
		assertTrue(EnvironmentImage.driverAvatarImageIsExist());
		// Each click is checked at once, pairing each shortcut with the screen it starts.
		click(activity, R.id.accountLv);
		assertEquals(NewAccountActivity.class.getName(), started(activity));
		click(activity, R.id.distanceLv);
		assertEquals(FreightActivity.class.getName(), started(activity));
		click(activity, R.id.locateLv);
		assertEquals(LocateListActivity.class.getName(), started(activity));
	}

	@Test
	public void homeListOpensShipmentGoodsAndNoticeRows() throws Exception {
		MainTabActivity activity = start();
		// Four pushes of different types give the four rows checked below: two server messages, a
		// text notice and a shipment state change.
		push(server.pushMessage(1001));
		push(server.pushMessage(2001));
		push(message(MessageType.text.getFlag(), 3001, "路况", new TextMessageVo()));
		ShipmentStateChangeMessageVo onway = new ShipmentStateChangeMessageVo();
		onway.setState("4");
		push(message(MessageType.shipmentStatusChange.getFlag(), 4001, "在途", onway));
		ListView list = (ListView) activity.findViewById(R.id.messageLv);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("北京→上海 日用百货 12.5吨 30方", text(list.getAdapter().getView(1, null, list), R.id.shipmentInfoTv));
		// Row i must open opened[i]; rows 0 to 2 each have a detail screen.
		Class<?>[] opened = { ShipmentDetailActivity.class, GoodsDetailActivity.class, TextDetailsActivity.class };
		for (int i = 0; i < opened.length; i++) {
			list.performItemClick(null, i, i);
			assertEquals(opened[i].getName(), started(activity));
		}
		// The state-change notice starts nothing, so nextStarted is null.
		list.performItemClick(null, 3, 3); // a notice with no screen of its own
		assertNull(nextStarted(activity));
	}

	@Test
	public void longPressDeletesANoticeAfterConfirmingWithoutOpeningIt() throws Exception {
		MainTabActivity activity = start();
		push(message(MessageType.text.getFlag(), 3001, "路况", new TextMessageVo()));
		ListView list = (ListView) activity.findViewById(R.id.messageLv);
		// The listener is called directly; returning true means the press is consumed, so no item
		// click and no screen follow.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		confirmDialog();
		assertEquals("该消息已删除", toast());
		// Deleting removes the message from storage as well as from the list.
		assertNull(stored(3001));
		assertEquals(0, list.getAdapter().getCount());
		assertNull(nextStarted(activity));
	}

	@Test
	public void publishingCapacityNeedsCitiesAndEndsWithTheCountdown() {
		// An empty city list makes publishing refuse with a toast.
		PreferencesUtils.setIntentionCities("");
		MainTabActivity activity = start();
		assertEquals("发布运力", text(activity, R.id.shipmentEventIbn));
		click(activity, R.id.shipmentEventIbn);
		// The same dialog stays open after the refusal, so its button is clicked again once cities
		// are set.
		View deploy = ShadowDialog.getLatestDialog().findViewById(R.id.deployBtn);
		deploy.performClick();
		assertEquals("请先设置常运城市!", toast());

		PreferencesUtils.setIntentionCities("北京");
		deploy.performClick();
		TestSupport.idle();
		// Publishing sets status 0 both locally and on the server and starts the countdown.
		assertEquals(0, vehicle());
		assertEquals(0, (int) server.driverByImsi(TestSupport.SIM).getVehiceleStatus());
		assertEquals(30, PreferencesUtils.getNoTroubleLength());
		assertEquals("匹配中", text(activity, R.id.shipmentEventIbn));

		// Advancing the main looper by 32 minutes runs the countdown's delayed work; afterwards
		// status is 2 and the button reads 发布运力 again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(32));
		assertEquals(2, vehicle());
		assertEquals("发布运力", text(activity, R.id.shipmentEventIbn));
	}

	@Test
	public void matchedOfferInTheEmptyStateOpensMyShipments() throws Exception {
		// Status and the matched offer are set before start, so the button opens in its 已匹配 state.
		vehicle(0);
		push(server.pushMessage(1001));
		MainTabActivity activity = start();
		assertEquals("已匹配", text(activity, R.id.shipmentEventIbn));
		click(activity, R.id.shipmentEventIbn);
		assertEquals(ShipmentTabActivity.class.getName(), started(activity));
	}

	@Test
	public void loadedVehicleWithNoStoredShipmentSyncsTheCurrentOnes() {
		// A loaded vehicle with no shipments stored makes the start sync them from the server; 3
		// current shipments come back.
		vehicle(1);
		MainTabActivity activity = start();
		assertTrue(PreferencesUtils.isShipmentSynced());
		assertEquals(3, DaoFactory.getInstance().getShipmentDao().queryCurrentShipmentCount());
		assertEquals("确认装货", text(activity, R.id.shipmentEventIbn));
		click(activity, R.id.shipmentEventIbn);
		assertEquals(ShipmentTabActivity.class.getName(), started(activity));
	}
}
