package com.garlerel.zhwl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.enums.ShipmentStatus;
import cn.pelsatec.phone.model.message.ShipmentConfirmMessage2Vo;

import com.garlerel.zhwl.MainAreaSupport;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.Goods;
import com.garlerel.zhwl.model.MessageData;
import com.garlerel.zhwl.model.Shipment;

/** A shipment offer and a goods offer: the answers, delete, call; the read receipt. */
@RunWith(RobolectricTestRunner.class)
public class OfferDetailsTest extends MainAreaSupport {

	private ShipmentDetailActivity shipmentOffer(int systemMessageId) throws Exception {
		push(server.pushMessage(systemMessageId));
		int id = DaoFactory.getInstance().getMessageDao().getMessageBySystemId(systemMessageId).getBusinessId();
		Intent intent = new Intent(app, ShipmentDetailActivity.class).putExtra("shipmentMessageId", id);
		ShipmentDetailActivity activity = Robolectric.buildActivity(ShipmentDetailActivity.class, intent).setup().get();
		TestSupport.idle();
		return activity;
	}

	private GoodsDetailActivity goodsOffer(int systemMessageId) throws Exception {
		push(server.pushMessage(systemMessageId));
		int id = DaoFactory.getInstance().getMessageDao().getMessageBySystemId(systemMessageId).getBusinessId();
		Intent intent = new Intent(app, GoodsDetailActivity.class).putExtra("goodsMessageId", id);
		GoodsDetailActivity activity = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		TestSupport.idle();
		return activity;
	}

	private static Shipment shipment(String no) {
		return DaoFactory.getInstance().getShipmentDao().queryShipmentByShipmentNumber(no);
	}

	private static Goods goods(GoodsDetailActivity activity) {
		return DaoFactory.getInstance().getGoodsDao().queryGoodsById(activity.getIntent().getIntExtra("goodsMessageId", 0));
	}

	@Test
	public void openingAnOfferMarksItReadAndSendsTheReceiptOnce() throws Exception {
		ShipmentDetailActivity activity = shipmentOffer(1001);
		assertEquals("运单号： SH20240506001", text(activity, R.id.shipmentNumberTv));
		assertEquals("起运地： 北京", text(activity, R.id.sourceCityTv));
		MessageData message = DaoFactory.getInstance().getMessageDao().getMessageBySystemId(1001);
		assertTrue(message.isRead() && message.isReceipt());
		Robolectric.buildActivity(ShipmentDetailActivity.class, activity.getIntent()).setup();
		TestSupport.idle();
		assertEquals(1, server.received("readMsg").size());
		assertEquals("1001", ((Map<?, ?>) server.received("readMsg").get(0)).get("msgId"));
	}

	@Test
	public void agreeingConfirmsTheShipment() throws Exception {
		ShipmentDetailActivity activity = shipmentOffer(1001);
		click(activity, R.id.agreeBtn);
		assertEquals(ShipmentStatus.confirm, shipment("SH20240506001").getShipmentStatus());
		assertEquals("2", server.shipment("SH20240506001").getStates());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.replyShipmentLlt).getVisibility());
		assertEquals("同意", text(activity, R.id.replyStatusTv));
	}

	@Test
	public void refusingAsksFirstThenRejects() throws Exception {
		ShipmentDetailActivity activity = shipmentOffer(1001);
		click(activity, R.id.unAgreeBtn);
		confirmDialog();
		assertEquals("没兴趣", shipment("SH20240506001").getReplyResult());
		assertEquals(ShipmentStatus.reject, shipment("SH20240506001").getShipmentStatus());
		assertEquals("3", server.shipment("SH20240506001").getStates());
		assertEquals("拒绝", text(activity, R.id.replyStatusTv));
	}

	@Test
	public void answersOfTheServerOtherThanDone() throws Exception {
		ShipmentDetailActivity cancelled = shipmentOffer(1002);
		click(cancelled, R.id.agreeBtn);
		assertEquals("该运单已被货主取消", toast());
		assertNull(shipment("SH20240505002"));
		assertTrue(cancelled.isFinishing());

		ShipmentDetailActivity automatic = shipmentOffer(1003);
		click(automatic, R.id.agreeBtn);
		assertEquals("该运单已自动达成", toast());
		assertEquals("有意向", shipment("SH20240504003").getReplyResult());

		ShipmentConfirmMessage2Vo unknown = new ShipmentConfirmMessage2Vo();
		unknown.setShipmentNo("SH-UNKNOWN");
		push(message(MessageType.shipmentConfirm.getFlag(), 1009, "新运单", unknown));
		Intent intent = new Intent(app, ShipmentDetailActivity.class).putExtra("shipmentMessageId",
				shipment("SH-UNKNOWN").getId());
		ShipmentDetailActivity failed = Robolectric.buildActivity(ShipmentDetailActivity.class, intent).setup().get();
		click(failed, R.id.agreeBtn);
		assertEquals("操作失败", toast());
	}

	@Test
	public void deletingAndCallingFromAShipmentOffer() throws Exception {
		ShipmentDetailActivity activity = shipmentOffer(1001);
		click(activity, R.id.callProviderTv);
		assertEquals("tel:13900139000", nextStarted(activity).getData().toString());
		click(activity, R.id.deleteBtn);
		confirmDialog();
		assertEquals("该运单消息已删除", toast());
		assertNull(shipment("SH20240506001"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void goodsOfferAnswers() throws Exception {
		GoodsDetailActivity interested = goodsOffer(2001);
		assertEquals("起运地： 北京", text(interested, R.id.sourceCityTv));
		click(interested, R.id.agreeBtn);
		assertEquals("有意向", goods(interested).getOperateResult());
		assertEquals("有意向", text(interested, R.id.replyStatusTv));

		GoodsDetailActivity notInterested = goodsOffer(2002);
		click(notInterested, R.id.unAgreeBtn);
		confirmDialog();
		assertEquals("没兴趣", goods(notInterested).getOperateResult());
		Map<?, ?> sent = (Map<?, ?>) server.received("replyGoodsMsg").get(1);
		assertEquals("2002", sent.get("systmemessageId"));
		assertEquals("1", sent.get("status"));
	}

	@Test
	public void doNotDisturbForThreeHoursLeavesANotice() throws Exception {
		GoodsDetailActivity activity = goodsOffer(2003);
		click(activity, R.id.noTroubleBtn);
		confirmDialog();
		assertEquals("免打扰", goods(activity).getOperateResult());
		assertTrue(UserConst.getDriverAndVehicle().isNoTrouble());
		assertEquals("3", ((Map<?, ?>) server.received("noTroubleGoodsMsg").get(0)).get("length"));
		MessageData notice = DaoFactory.getInstance().getMessageDao().getMessageBySystemId(-2);
		assertEquals(MessageType.text.getFlag(), notice.getMessageType());
	}

	@Test
	public void deletingAndCallingFromAGoodsOffer() throws Exception {
		GoodsDetailActivity activity = goodsOffer(2001);
		click(activity, R.id.callProviderTv);
		assertEquals("tel:13900139000", nextStarted(activity).getData().toString());
		Goods goods = goods(activity);
		click(activity, R.id.deleteBtn);
		confirmDialog();
		assertNull(DaoFactory.getInstance().getGoodsDao().queryGoodsById(goods.getId()));
		assertNull(DaoFactory.getInstance().getMessageDao().getMessageBySystemId(2001));
		assertTrue(activity.isFinishing());
	}
}
