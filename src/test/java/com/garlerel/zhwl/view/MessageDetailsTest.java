/*
 * Drives the detail screens opened from pushed messages under Robolectric, and checks what each
 * screen shows, what it stores locally and what it sends to the server fixture. An offer reaches
 * its screen in two steps. First a system message is pushed from the server, then the screen is
 * opened with the business id that the stored message record carries, so each offer helper must
 * push before it opens. Text and web notices are opened by the system message id itself. After
 * each tap the assertions read three places: the views, the DAO rows, and the requests the server
 * recorded under each method name.
 */
package com.garlerel.zhwl.view;

import static com.garlerel.zhwl.TestSupport.text;
import static com.garlerel.zhwl.TestSupport.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.enums.ShipmentStatus;
import cn.pelsatec.phone.model.message.*;

import com.garlerel.zhwl.MainAreaSupport;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.Goods;

/** The screens of a message: a shipment offer, a goods offer, a text notice, a web page notice. */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailsTest extends MainAreaSupport {

	/**
	 * Pushes the offer with this system message id, then opens the shipment screen with the
	 * business id of the stored record. stored(...) is read after the push, so the record has to
	 * exist by then.
	 */
	private ShipmentDetailActivity shipmentOffer(int systemMessageId) throws Exception {
		push(server.pushMessage(systemMessageId));
		return open(ShipmentDetailActivity.class, new Intent(app, ShipmentDetailActivity.class).putExtra(
				"shipmentMessageId", stored(systemMessageId).getBusinessId()));
	}

	/**
	 * Same two steps as shipmentOffer, but the goods screen takes its id under the goodsMessageId
	 * key instead of shipmentMessageId.
	 */
	private GoodsDetailActivity goodsOffer(int systemMessageId) throws Exception {
		push(server.pushMessage(systemMessageId));
		return open(GoodsDetailActivity.class, new Intent(app, GoodsDetailActivity.class).putExtra(
				"goodsMessageId", stored(systemMessageId).getBusinessId()));
	}

	/**
	 * Reads the goods row back by the id the screen was opened with. getIntExtra falls back to 0
	 * if the extra is missing.
	 */
	private static Goods goods(GoodsDetailActivity activity) {
		return DaoFactory.getInstance().getGoodsDao().queryGoodsById(activity.getIntent().getIntExtra("goodsMessageId", 0));
	}

	/**
	 * Notice screens take the system message id directly as pushMessageId and nothing is pushed
	 * here. Tests push first when the notice should exist.
	 */
	private <T extends Activity> T notice(Class<T> screen, int systemMessageId) {
		return open(screen, new Intent(app, screen).putExtra("pushMessageId", systemMessageId));
	}

	@Test
	public void openingAnOfferMarksItReadAndSendsTheReceiptOnce() throws Exception {
		// The same intent is opened a second time below. After both opens the server holds exactly
		// one readMsg request, carrying the id as the string 1001, so a repeat open sends no
		// second receipt.
		ShipmentDetailActivity activity = shipmentOffer(1001);
		assertEquals("运单号： SH20240506001", text(activity, R.id.shipmentNumberTv));
		assertEquals("起运地： 北京", text(activity, R.id.sourceCityTv));
		assertTrue(stored(1001).isRead() && stored(1001).isReceipt());
		open(ShipmentDetailActivity.class, activity.getIntent());
		assertEquals(1, server.received("readMsg").size());
		assertEquals("1001", ((Map<?, ?>) server.received("readMsg").get(0)).get("msgId"));
	}

	@Test
	public void agreeingConfirmsTheShipment() throws Exception {
		// Agreeing sets the local shipment to confirm and the server's copy to state 2, and shows
		// the reply panel with the agreed label.
		ShipmentDetailActivity activity = shipmentOffer(1001);
		click(activity, R.id.agreeBtn);
		assertEquals(ShipmentStatus.confirm, shipment("SH20240506001").getShipmentStatus());
		assertEquals("2", server.shipment("SH20240506001").getStates());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.replyShipmentLlt).getVisibility());
		assertEquals("同意", text(activity, R.id.replyStatusTv));
	}

	@Test
	public void refusingAsksFirstThenRejects() throws Exception {
		// Nothing changes until the confirm dialog is accepted. After that the local status is
		// reject and the server's state is 3.
		ShipmentDetailActivity activity = shipmentOffer(1001);
		click(activity, R.id.unAgreeBtn);
		confirmDialog();
		assertEquals(ShipmentStatus.reject, shipment("SH20240506001").getShipmentStatus());
		assertEquals("3", server.shipment("SH20240506001").getStates());
		assertEquals("拒绝", text(activity, R.id.replyStatusTv));
	}

	@Test
	public void answersOfTheServerOtherThanDone() throws Exception {
		// Three answers other than success. A shipment the owner cancelled is deleted locally and
		// its screen closes. One that was already concluded keeps the interested reply result. A
		// shipment made up in this test ends in the generic failure toast.
		ShipmentDetailActivity cancelled = shipmentOffer(1002);
		click(cancelled, R.id.agreeBtn);
		assertEquals("该运单已被货主取消", toast());
		assertNull(shipment("SH20240505002"));
		assertTrue(cancelled.isFinishing());

		click(shipmentOffer(1003), R.id.agreeBtn);
		assertEquals("该运单已自动达成", toast());
		assertEquals("有意向", shipment("SH20240504003").getReplyResult());

		// The confirm message for the made-up shipment number is built and pushed here with id
		// 1009. Its screen is opened by the local row's id rather than through shipmentOffer.
		ShipmentConfirmMessage2Vo unknown = new ShipmentConfirmMessage2Vo();
		unknown.setShipmentNo("SH-X");
		push(message(MessageType.shipmentConfirm.getFlag(), 1009, "?", unknown));
		click(open(ShipmentDetailActivity.class, new Intent(app, ShipmentDetailActivity.class).putExtra(
				"shipmentMessageId", shipment("SH-X").getId())), R.id.agreeBtn);
		assertEquals("操作失败", toast());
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
		// Index 1 is the second replyGoodsMsg request, the not-interested reply for 2002. Its
		// status goes as the string 1, read under the key systmemessageId.
		Map<?, ?> sent = (Map<?, ?>) server.received("replyGoodsMsg").get(1);
		assertEquals("2002", sent.get("systmemessageId"));
		assertEquals("1", sent.get("status"));
	}

	@Test
	public void doNotDisturbForThreeHoursLeavesANotice() throws Exception {
		// After its confirm dialog, do-not-disturb marks the goods result and sets the no-trouble
		// flag on the logged-in driver record. It also sends a length of 3 and stores a text
		// message under id -2.
		GoodsDetailActivity activity = goodsOffer(2003);
		click(activity, R.id.noTroubleBtn);
		confirmDialog();
		assertEquals("免打扰", goods(activity).getOperateResult());
		assertTrue(UserConst.getDriverAndVehicle().isNoTrouble());
		assertEquals("3", ((Map<?, ?>) server.received("noTroubleGoodsMsg").get(0)).get("length"));
		assertEquals(MessageType.text.getFlag(), stored(-2).getMessageType());
	}

	@Test
	public void deletingAndCallingFromAnOffer() throws Exception {
		// Calling the provider starts a dial intent. Deleting after confirmation removes the local
		// shipment and closes the screen.
		ShipmentDetailActivity shipmentOffer = shipmentOffer(1001);
		click(shipmentOffer, R.id.callProviderTv);
		assertEquals("tel:13900139000", nextStarted(shipmentOffer).getDataString());
		click(shipmentOffer, R.id.deleteBtn);
		confirmDialog();
		assertEquals("该运单消息已删除", toast());
		assertNull(shipment("SH20240506001"));
		assertTrue(shipmentOffer.isFinishing());

		GoodsDetailActivity goodsOffer = goodsOffer(2001);
		click(goodsOffer, R.id.callProviderTv);
		assertEquals("tel:13900139000", nextStarted(goodsOffer).getDataString());
		// The goods id is read before deleting, because goods(...) queries by the screen's id and
		// finds nothing afterwards.
		int goodsId = goods(goodsOffer).getId();
		click(goodsOffer, R.id.deleteBtn);
		confirmDialog();
		assertNull(DaoFactory.getInstance().getGoodsDao().queryGoodsById(goodsId));
		assertNull(stored(2001));
		assertTrue(goodsOffer.isFinishing());
	}

	@Test
	public void textNoticeShowsItsTextAndIsRead() throws Exception {
		TextMessageVo text = new TextMessageVo();
		text.setContent("明日京沪高速施工");
		// The pushed text notice shows its content and is marked read once it is opened.
		push(message(MessageType.text.getFlag(), 3001, "路况", text));
		assertEquals("明日京沪高速施工", text(notice(TextDetailsActivity.class, 3001), R.id.textContentTv));
		assertTrue(stored(3001).isRead());

		// Id 3999 was never pushed, so the screen finds no message, closes during setup and shows
		// the not-found toast.
		assertTrue(notice(TextDetailsActivity.class, 3999).isFinishing());
		assertEquals("未查询到此条通知", toast());
	}

	@Test
	public void webNoticeLoadsItsPageAndIsRead() throws Exception {
		UrlMessageVo url = new UrlMessageVo();
		url.setUrl("http://127.0.0.1:18080/files/a.html");
		push(message(MessageType.url.getFlag(), 3002, "公告", url));
		WebView webView = (WebView) notice(WebViewActivity.class, 3002).findViewById(R.id.webView);
		// The shadow WebView records the last URL passed to it. This checks the page the screen
		// asked for, not any fetched content.
		assertEquals("http://127.0.0.1:18080/files/a.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(stored(3002).isRead());
	}
}
