/*
 * Tests how pushed messages of each type are stored and which screen, with which extras, a tap on
 * the resulting notification opens, and how the push client id is registered with the server. Each
 * test pushes messages, built either by the fake server or by message(). It then reads the stored
 * rows back and inspects the notification through Robolectric's notification shadow. A shipment
 * state change only has a shipment to act on once an earlier offer push has stored it.
 */
package com.garlerel.zhwl.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.enums.ShipmentStatus;
import cn.pelsatec.phone.model.message.*;

import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.MainAreaSupport;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.Goods;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.view.*;
import com.garlerel.zhwl.view.shipment.*;
import com.igexin.slavesdk.MessageManager;

/** Pushed messages stored and notified; the push client id registered. */
@RunWith(RobolectricTestRunner.class)
public class GeXinMessageReceiverTest extends MainAreaSupport {

	/** What a tap on the (one) notification starts. */
	private Intent notified() {
		// Reads every notification posted so far. notified fails unless exactly one exists, so a
		// test that pushes several messages in turn also checks that each push leaves only one
		// notification showing.
		List<Notification> all = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, all.size());
		// The saved intent is what the notification's content PendingIntent would start, so its
		// component and extras are what a tap opens.
		return shadowOf(all.get(0).contentIntent).getSavedIntent();
	}

	private String notifiedScreen() {
		return notified().getComponent().getClassName();
	}

	private void change(String no, String state) throws Exception {
		ShipmentStateChangeMessageVo vo = new ShipmentStateChangeMessageVo();
		vo.setShipmentNo(no);
		vo.setState(state);
		vo.setChangeTime("2024-05-09 10:00:00");
		vo.setDriverScore("4");
		vo.setVehicleSocre("5");
		vo.setShipperEvaContent("准时送达");
		// The message id is 4000 plus the state, so state "7" gives 4007 and two changes in one
		// test keep distinct ids. The scores and evaluation text in the body are checked only by
		// the rating test.
		push(message(MessageType.shipmentStatusChange.getFlag(), 4000 + Integer.parseInt(state), "运单状态", vo));
	}

	@Test
	public void shipmentOfferIsStoredAndItsNotificationOpensTheOffer() throws Exception {
		push(server.pushMessage(1001));
		Shipment shipment = shipment("SH20240506001");
		// A fresh offer is stored waiting for the driver's answer, and its stored message row
		// points at the shipment by its id.
		assertEquals(ShipmentStatus.wait, shipment.getShipmentStatus());
		assertEquals(shipment.getId(), stored(1001).getBusinessId());
		assertEquals(ShipmentDetailActivity.class.getName(), notifiedScreen());
		assertEquals(shipment.getId(), notified().getIntExtra("shipmentMessageId", 0));
		assertEquals(1001, notified().getIntExtra("pushMessageId", 0));
	}

	@Test
	public void goodsOfferNotificationOpensTheOfferJustStored() throws Exception {
		push(server.pushMessage(2001));
		// The second offer must become the first visible goods row, and the notification must open
		// it rather than the first offer.
		push(server.pushMessage(2002));
		Goods newest = DaoFactory.getInstance().getGoodsDao().queryVisibleGoods().get(0);
		assertEquals("天津", newest.getSourceCity());
		assertEquals(GoodsDetailActivity.class.getName(), notifiedScreen());
		assertEquals(newest.getId(), notified().getIntExtra("goodsMessageId", 0));
		assertEquals(newest.getId(), stored(2002).getBusinessId());
	}

	@Test
	public void textUrlAndFunctionNoticesOpenTheirScreens() throws Exception {
		push(message(MessageType.text.getFlag(), 3001, "路况", new TextMessageVo()));
		assertEquals(TextDetailsActivity.class.getName(), notifiedScreen());
		UrlMessageVo url = new UrlMessageVo();
		url.setUrl("http://127.0.0.1:18080/files/a.html");
		push(message(MessageType.url.getFlag(), 3002, "公告", url));
		assertEquals(WebViewActivity.class.getName(), notifiedScreen());
		FunctionTouchMessageVo function = new FunctionTouchMessageVo();
		function.setFlag(2);
		push(message(MessageType.functionTouch.getFlag(), 3003, "周边", function));
		// The function notice with flag 2 opens by intent action rather than by class, so its
		// action is read instead of its component.
		assertEquals("cn.pelsatec.vois.Locate", notified().getAction());
		assertEquals(3003, notified().getIntExtra("pushMessageId", 0));
		// All three notices are stored with their business data, even though each opens a
		// different kind of screen.
		assertEquals(3, DaoFactory.getInstance().getMessageDao().queryAllMessageWithBusiness().size());
	}

	@Test
	public void cancelledAndAutoConfirmedOffersChangeTheStoredShipment() throws Exception {
		push(server.pushMessage(1001));
		// A cancel arrives as state 7 for the offer pushed just above; the change finds the
		// shipment by its number, so the offer must come first.
		change("SH20240506001", "7");
		assertEquals(ShipmentStatus.cancel, shipment("SH20240506001").getShipmentStatus());
		assertEquals("已撤单", shipment("SH20240506001").getReplyResult());
		assertEquals(ShipmentTabActivity.class.getName(), notifiedScreen());
		// A cancel opens tab 0 of the shipment tabs, whereas the unloaded case below expects tab
		// 1.
		assertEquals(0, notified().getIntExtra("shipmentTabIndex", -1));

		push(server.pushMessage(1003));
		// State 10 confirms the second offer automatically, so its notification opens the current
		// shipment details instead of the tab screen.
		change("SH20240504003", "10");
		Shipment confirmed = shipment("SH20240504003");
		assertEquals(ShipmentStatus.confirm, confirmed.getShipmentStatus());
		assertEquals("有意向", confirmed.getReplyResult());
		assertEquals(CurrentShipmentDetailsActivity.class.getName(), notifiedScreen());
		assertEquals(confirmed.getId(), notified().getIntExtra("shipmentMessageId", 0));
	}

	@Test
	public void unloadedAndRatedShipmentsOpenTheHistory() throws Exception {
		push(server.pushMessage(1001));
		int id = shipment("SH20240506001").getId();
		change("SH20240506001", "5");
		assertEquals(ShipmentStatus.unload, shipment("SH20240506001").getShipmentStatus());
		assertEquals(1, notified().getIntExtra("shipmentTabIndex", -1));
		assertEquals(id, notified().getIntExtra("shipmentMessageId", 0));

		change("SH20240506001", "6");
		Shipment rated = shipment("SH20240506001");
		assertEquals(ShipmentStatus.rating, rated.getShipmentStatus());
		// 4.5 matches the average of the driver score 4 and vehicle score 5 that change sends.
		assertEquals(4.5f, rated.getShipperEvaluateLevel(), 0.01f);
		assertEquals("准时送达", rated.getShipperEvaluateContent());
		assertEquals(ShipmentHistoryDetailsActivity.class.getName(), notifiedScreen());
	}

	@Test
	public void clientIdFromThePushServiceIsRegisteredAndKept() throws Exception {
		MessageManager.getInstance().initialize(app);
		// Registration completes off the main looper, so after idling the test polls the stored
		// client id up to 100 times at 50 ms, five seconds in all, before asserting.
		TestSupport.idle();
		for (int i = 0; i < 100 && StringUtil.isEmpty(PreferencesUtils.getClientId()); i++) {
			Thread.sleep(50);
		}
		// The first registration request must carry the device SIM's subscriber id and the same
		// client id that was kept locally.
		Map<?, ?> sent = (Map<?, ?>) server.received("registerclientId").get(0);
		assertEquals(TestSupport.SIM, sent.get("imsi"));
		assertFalse(StringUtil.isEmpty(PreferencesUtils.getClientId()));
		assertEquals(sent.get("clientId"), PreferencesUtils.getClientId());
	}
}
