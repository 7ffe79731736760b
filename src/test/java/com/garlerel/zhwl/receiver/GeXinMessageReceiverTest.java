package com.garlerel.zhwl.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import cn.pelsatec.phone.model.message.FunctionTouchMessageVo;
import cn.pelsatec.phone.model.message.ShipmentStateChangeMessageVo;
import cn.pelsatec.phone.model.message.TextMessageVo;
import cn.pelsatec.phone.model.message.UrlMessageVo;

import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.MainAreaSupport;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.Goods;
import com.garlerel.zhwl.model.MessageData;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.view.GoodsDetailActivity;
import com.garlerel.zhwl.view.ShipmentDetailActivity;
import com.garlerel.zhwl.view.TextDetailsActivity;
import com.garlerel.zhwl.view.WebViewActivity;
import com.garlerel.zhwl.view.shipment.CurrentShipmentDetailsActivity;
import com.garlerel.zhwl.view.shipment.ShipmentHistoryDetailsActivity;
import com.garlerel.zhwl.view.shipment.ShipmentTabActivity;
import com.igexin.slavesdk.MessageManager;

/** Pushed messages stored and notified; the push client id registered. */
@RunWith(RobolectricTestRunner.class)
public class GeXinMessageReceiverTest extends MainAreaSupport {

	private Intent notified() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		assertEquals(1, all.size());
		return shadowOf(all.get(0).contentIntent).getSavedIntent();
	}

	private static ShipmentStateChangeMessageVo change(String shipmentNo, String state) {
		ShipmentStateChangeMessageVo vo = new ShipmentStateChangeMessageVo();
		vo.setShipmentNo(shipmentNo);
		vo.setState(state);
		vo.setChangeTime("2024-05-09 10:00:00");
		vo.setDriverScore("4");
		vo.setVehicleSocre("5");
		vo.setShipperEvaContent("准时送达");
		return vo;
	}

	private Shipment shipment(String no) {
		return DaoFactory.getInstance().getShipmentDao().queryShipmentByShipmentNumber(no);
	}

	@Test
	public void shipmentOfferIsStoredAndItsNotificationOpensTheOffer() throws Exception {
		push(server.pushMessage(1001));
		Shipment shipment = shipment("SH20240506001");
		assertEquals(ShipmentStatus.wait, shipment.getShipmentStatus());
		MessageData message = DaoFactory.getInstance().getMessageDao().getMessageBySystemId(1001);
		assertEquals(shipment.getId(), message.getBusinessId());
		Intent intent = notified();
		assertEquals(ShipmentDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(shipment.getId(), intent.getIntExtra("shipmentMessageId", 0));
		assertEquals(1001, intent.getIntExtra("pushMessageId", 0));
	}

	@Test
	public void goodsOfferNotificationOpensTheOfferJustStored() throws Exception {
		push(server.pushMessage(2001));
		push(server.pushMessage(2002));
		List<Goods> goods = DaoFactory.getInstance().getGoodsDao().queryVisibleGoods();
		assertEquals(2, goods.size());
		int newest = goods.get(0).getId();
		assertEquals("天津", goods.get(0).getSourceCity());
		assertEquals(newest, notified().getIntExtra("goodsMessageId", 0));
		assertEquals(newest, DaoFactory.getInstance().getMessageDao().getMessageBySystemId(2002).getBusinessId());
		assertEquals(GoodsDetailActivity.class.getName(), notified().getComponent().getClassName());
	}

	@Test
	public void textUrlAndFunctionNoticesOpenTheirScreens() throws Exception {
		TextMessageVo text = new TextMessageVo();
		text.setContent("明日起京沪高速部分路段施工");
		push(message(MessageType.text.getFlag(), 3001, "路况通知", text));
		assertEquals(TextDetailsActivity.class.getName(), notified().getComponent().getClassName());

		UrlMessageVo url = new UrlMessageVo();
		url.setUrl("http://127.0.0.1:18080/files/notice.html");
		push(message(MessageType.url.getFlag(), 3002, "平台公告", url));
		assertEquals(WebViewActivity.class.getName(), notified().getComponent().getClassName());

		FunctionTouchMessageVo function = new FunctionTouchMessageVo();
		function.setFlag(1);
		push(message(MessageType.functionTouch.getFlag(), 3003, "记一笔本次的油费", function));
		assertEquals("cn.pelsatec.vois.AccountBook", notified().getAction());
		assertEquals(3003, notified().getIntExtra("pushMessageId", 0));
		assertEquals(3, DaoFactory.getInstance().getMessageDao().queryAllMessageWithBusiness().size());
	}

	@Test
	public void cancelledAndAutoConfirmedOffersChangeTheStoredShipment() throws Exception {
		push(server.pushMessage(1001));
		push(message(MessageType.shipmentStatusChange.getFlag(), 4001, "运单已撤销", change("SH20240506001", "7")));
		assertEquals(ShipmentStatus.cancel, shipment("SH20240506001").getShipmentStatus());
		assertEquals("已撤单", shipment("SH20240506001").getReplyResult());
		assertEquals(ShipmentTabActivity.class.getName(), notified().getComponent().getClassName());
		assertEquals(0, notified().getIntExtra("shipmentTabIndex", -1));

		push(server.pushMessage(1003));
		push(message(MessageType.shipmentStatusChange.getFlag(), 4002, "运单已自动达成", change("SH20240504003", "10")));
		Shipment confirmed = shipment("SH20240504003");
		assertEquals(ShipmentStatus.confirm, confirmed.getShipmentStatus());
		assertEquals("有意向", confirmed.getReplyResult());
		assertEquals(CurrentShipmentDetailsActivity.class.getName(), notified().getComponent().getClassName());
		assertEquals(confirmed.getId(), notified().getIntExtra("shipmentMessageId", 0));
	}

	@Test
	public void unloadedAndRatedShipmentsOpenTheHistory() throws Exception {
		push(server.pushMessage(1001));
		int id = shipment("SH20240506001").getId();
		push(message(MessageType.shipmentStatusChange.getFlag(), 4003, "运单已卸货", change("SH20240506001", "5")));
		assertEquals(ShipmentStatus.unload, shipment("SH20240506001").getShipmentStatus());
		assertEquals(1, notified().getIntExtra("shipmentTabIndex", -1));
		assertEquals(id, notified().getIntExtra("shipmentMessageId", 0));

		push(message(MessageType.shipmentStatusChange.getFlag(), 4004, "货主已评价", change("SH20240506001", "6")));
		Shipment rated = shipment("SH20240506001");
		assertEquals(ShipmentStatus.rating, rated.getShipmentStatus());
		assertEquals(4.5f, rated.getShipperEvaluateLevel(), 0.01f);
		assertEquals("准时送达", rated.getShipperEvaluateContent());
		assertEquals(ShipmentHistoryDetailsActivity.class.getName(), notified().getComponent().getClassName());
	}

	@Test
	public void messageOfUnknownTypeIsDropped() throws Exception {
		push(message("888", 5001, "未知消息", new TextMessageVo()));
		assertNull(DaoFactory.getInstance().getMessageDao().getMessageBySystemId(5001));
	}

	@Test
	public void clientIdFromThePushServiceIsRegisteredAndKept() throws Exception {
		MessageManager.getInstance().initialize(app);
		TestSupport.idle();
		for (int i = 0; i < 100 && StringUtil.isEmpty(PreferencesUtils.getClientId()); i++) {
			Thread.sleep(50);
		}
		List<Object> sent = server.received("registerclientId");
		assertEquals(1, sent.size());
		assertEquals(TestSupport.SIM, ((Map<?, ?>) sent.get(0)).get("imsi"));
		assertEquals(((Map<?, ?>) sent.get(0)).get("clientId"), PreferencesUtils.getClientId());
		assertFalse(StringUtil.isEmpty(PreferencesUtils.getClientId()));
	}
}
