/*
 * Drives the driver's shipment screens under Robolectric through helpers inherited from
 * MainAreaSupport and its shared server object. The tests push messages, open a screen with the
 * extras a caller would pass, and then check what it shows, which screen it starts with which
 * extras, and what the local store and the server hold afterwards. Shipments are named by number.
 * synced turns a number into the int that CurrentShipmentDetailsActivity and the history details
 * read from the "shipmentMessageId" extra, and that same int must come back in the intents the
 * lists start.
 */
package com.garlerel.zhwl.view.shipment;

import static com.garlerel.zhwl.TestSupport.text;
import static com.garlerel.zhwl.TestSupport.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.enums.ShipmentStatus;
import cn.pelsatec.phone.model.message.ShipmentStateChangeMessageVo;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.zhwl.MainAreaSupport;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.AccountData;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.view.*;

/** My shipments: the two tabs, the current shipment's steps and answers, a finished shipment. */
@RunWith(RobolectricTestRunner.class)
public class ShipmentScreensTest extends MainAreaSupport {

	/**
	 * The int returned by synced is the only extra passed, so the screen has to find the shipment
	 * through that message id alone.
	 */
	private CurrentShipmentDetailsActivity current(String no) {
		return open(CurrentShipmentDetailsActivity.class,
				new Intent(app, CurrentShipmentDetailsActivity.class).putExtra("shipmentMessageId", synced(no)));
	}

	/**
	 * findViewById returns null for an id not in the layout, so a wrong id fails the caller with a
	 * NullPointerException rather than a failed assertion.
	 */
	private static RadioButton radio(Activity activity, int id) {
		return (RadioButton) activity.findViewById(id);
	}

	@Test
	public void myShipmentsOpensTheTabItsCallerAsksFor() throws Exception {
		// Message 4003 is stored before the screen opens, so passing it as "pushMessageId" lets
		// the test check that opening the screen marks that message read.
		push(message(MessageType.shipmentStatusChange.getFlag(), 4003, "已卸货", new ShipmentStateChangeMessageVo()));
		// Tab index 1 is the history tab and index 0 the current one, as the radio checks below
		// show.
		ShipmentTabActivity activity = open(ShipmentTabActivity.class, new Intent(app, ShipmentTabActivity.class)
				.putExtra("shipmentTabIndex", 1).putExtra("pushMessageId", 4003));
		assertEquals(1, activity.getTabHost().getCurrentTab());
		assertTrue(radio(activity, R.id.shipmentHistory_radioBtn).isChecked());
		assertTrue(stored(4003).isRead());
		// Checking the current radio button moves the tab host to tab 0 and unchecks the history
		// button, so the buttons and the tabs stay in step.
		radio(activity, R.id.currentShipment_radioBtn).setChecked(true);
		assertEquals(0, activity.getTabHost().getCurrentTab());
		assertFalse(radio(activity, R.id.shipmentHistory_radioBtn).isChecked());
	}

	@Test
	public void currentListOpensOffersAndAgreedShipments() throws Exception {
		// This shipment is synced before the offer from server message 1001 is pushed, and the
		// list then shows the offer at position 0 and the agreed shipment at position 1.
		int agreed = synced("SH20240503004");
		push(server.pushMessage(1001));
		ShipmentListActivity activity = open(ShipmentListActivity.class, new Intent(app, ShipmentListActivity.class));
		ListView list = (ListView) activity.findViewById(R.id.shipmentListLv);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(ShipmentDetailActivity.class.getName(), started(activity));
		// The agreed row must carry the same message id that synced returned, not its list
		// position.
		list.performItemClick(null, 1, 1);
		Intent details = nextStarted(activity);
		assertEquals(CurrentShipmentDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(agreed, details.getIntExtra("shipmentMessageId", 0));
	}

	@Test
	public void confirmingTheLoadPutsTheShipmentOnTheWay() {
		CurrentShipmentDetailsActivity activity = current("SH20240503004");
		// The created-state prompt is visible before loading.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shipmentCreatePromptLv).getVisibility());
		// One load moves the local record to onway and the server's copy to state "4", and it
		// leaves the load button disabled.
		click(activity, R.id.loadBtn);
		assertEquals("装货成功", toast());
		assertEquals(ShipmentStatus.onway, shipment("SH20240503004").getShipmentStatus());
		assertEquals("4", server.shipment("SH20240503004").getStates());
		assertFalse(activity.findViewById(R.id.loadBtn).isEnabled());
	}

	@Test
	public void loadAnswersCancelledAndFailed() {
		// Two load answers: SH20240505002 gets the cancellation toast, and its local record is
		// deleted and the screen finishes; SH20240427006 gets only the failure toast.
		CurrentShipmentDetailsActivity cancelled = current("SH20240505002");
		click(cancelled, R.id.loadBtn);
		assertEquals("该运单已被货主取消!", toast());
		assertNull(shipment("SH20240505002"));
		assertTrue(cancelled.isFinishing());
		click(current("SH20240427006"), R.id.loadBtn);
		assertEquals("装货失败，请稍后重试!", toast());
	}

	@Test
	public void onTheWayShowsTheDistanceLeftAndUnloadingAsksForARating() {
		// The city saved in preferences is what the on-the-way screen shows as the current
		// position.
		PreferencesUtils.setCurrentCity("天津");
		CurrentShipmentDetailsActivity activity = current("SH20240501005");
		assertTrue(text(activity, R.id.shipmentLoadingPromptTv).startsWith("到达卸货城市还需行驶约"));
		assertEquals("当前位置：天津", text(activity, R.id.vehicleLocateTv));
		// Unloading sets the local status to driverunload and then starts the rating screen with
		// the number as "shipmentNumber".
		click(activity, R.id.unloadBtn);
		assertEquals(ShipmentStatus.driverunload, shipment("SH20240501005").getShipmentStatus());
		Intent rating = nextStarted(activity);
		assertEquals(ShipmentCommentActivity.class.getName(), rating.getComponent().getClassName());
		assertEquals("SH20240501005", rating.getStringExtra("shipmentNumber"));
	}

	@Test
	public void routeToItsCitiesAndItsExpenses() {
		// An expense dated now is counted in this shipment's summary line: one entry totalling
		// 300.
		AccountData account = new AccountData();
		account.setExpense(300);
		account.setType("路桥费");
		account.setAccountDate(DateUtil.getTimeNowSimpleMinDate());
		DaoFactory.getInstance().getAccountDao().insertAccount(account);
		CurrentShipmentDetailsActivity activity = current("SH20240503004");
		assertEquals("本单已记1笔支出，共300元", text(activity, R.id.shipmentAccountInfoTv));
		click(activity, R.id.shipmentAccountLlt);
		assertEquals(AccountDetailsTabActivity.class.getName(), started(activity));

		// The route button opens a dialog, and its third button starts route planning with the
		// shipment's destination city as "routePlanEndCity".
		click(activity, R.id.routePlanBtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.thirdBtn).performClick();
		Intent route = nextStarted(activity);
		assertEquals(RoutePlanForShipmentActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("广州", route.getStringExtra("routePlanEndCity"));
	}

	@Test
	public void finishedShipmentShowsTheShippersRatingAndIsRatedInTurn() throws Exception {
		int id = synced("SH20240427006");
		// The payload carries state "6", a driver score of 5, a vehicle score of 4, the shipper's
		// comment and a change time. It is pushed as message 4004 so that the finished shipment
		// has a rating to show.
		ShipmentStateChangeMessageVo rated = new ShipmentStateChangeMessageVo();
		rated.setShipmentNo("SH20240427006");
		rated.setState("6");
		rated.setDriverScore("5");
		rated.setVehicleSocre("4");
		rated.setShipperEvaContent("司机很负责");
		rated.setChangeTime("2024-04-29 09:00:00");
		push(message(MessageType.shipmentStatusChange.getFlag(), 4004, "已评价", rated));
		ShipmentHistoryListActivity history = open(ShipmentHistoryListActivity.class,
				new Intent(app, ShipmentHistoryListActivity.class));
		((ListView) history.findViewById(R.id.shipmentListLv)).performItemClick(null, 0, 0);
		Intent opened = nextStarted(history);
		assertEquals(id, opened.getIntExtra("shipmentMessageId", 0));

		ShipmentHistoryDetailsActivity activity = open(ShipmentHistoryDetailsActivity.class, opened);
		assertEquals("起运地：济南", text(activity, R.id.sourceCityTv));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.commentLlv).getVisibility());
		assertEquals("司机很负责", text(activity, R.id.shipperCommentTv));
		// The expected 4.5 matches (5 + 4) / 2 of the two scores pushed above, and the delta of
		// 0.01 allows for float rounding.
		assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.shipperRatingBar)).getRating(), 0.01f);
		click(activity, R.id.commentBtn);
		// The comment screen is started for a result, and delivering RESULT_OK back leaves the
		// comment button disabled.
		ShadowActivity.IntentForResult comment = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ShipmentCommentActivity.class.getName(), comment.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(comment.intent, Activity.RESULT_OK, null);
		assertFalse(activity.findViewById(R.id.commentBtn).isEnabled());
	}
}
