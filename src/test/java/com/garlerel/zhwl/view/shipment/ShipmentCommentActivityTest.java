/*
 * Robolectric tests of the rating screen for a shipment the driver has unloaded. setUp logs in,
 * starts the backend from the seed file and stores the shipment pushed as message 1006, moved
 * first to confirmed and then to driver-unloaded, so the screen has a shipment it can rate. Tests
 * set the three rating bars, commit, idle and then check what the backend received with rating(),
 * the local driver-comment flag, the toast and how the screen finished.
 */
package com.garlerel.zhwl.view.shipment;

import static com.garlerel.zhwl.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.pelsatec.phone.enums.ShipmentStatus;
import cn.pelsatec.phone.model.ShipmentRatingVo;
import cn.pelsatec.phone.model.message.PhoneMessage;
import cn.pelsatec.phone.model.message.ShipmentConfirmMessage2Vo;

import com.garlerel.mobile.tools.JsonUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.database.DatabaseHelper;
import com.garlerel.zhwl.database.ShipmentDao;
import com.garlerel.zhwl.view.AccountTestSupport;

import stubserver.BackendServer;

/** 评价发货人：三项评分都要打，提交shipmentRating，成功后本地运单记为已评价。 */
@RunWith(RobolectricTestRunner.class)
public class ShipmentCommentActivityTest {
	/** The seed's shipment that the driver has unloaded (济南→青岛), pushed as message 1006. */
	private static final String UNLOADED = "SH20240427006";
	/**
	 * Started before each test and stopped after it, so each test begins with no rating on the
	 * server.
	 */
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		assertTrue(new DatabaseHelper().checkDataBase());
		// The rating request needs a logged-in driver.
		AccountTestSupport.logIn();
		backend = BackendServer.start(18080, "stubs/server/seed.json", false);
		// 推送的运单存入本地，司机接单、卸货
		PhoneMessage push = backend.pushMessage(1006);
		// The push content is JSON for the shipment offer that saveShipment stores.
		ShipmentConfirmMessage2Vo offer = JsonUtil.jsonToBean(push.getContent(), ShipmentConfirmMessage2Vo.class);
		ShipmentDao dao = DaoFactory.getInstance().getShipmentDao();
		assertTrue(dao.saveShipment(offer, push.getSystemMessageId(), new Date()) > 0);
		// Status goes to confirmed before the unload status, as when a driver accepts and then
		// unloads.
		assertTrue(dao.updateStatusByshipmentNo(UNLOADED, ShipmentStatus.confirm.getFlag()));
		assertTrue(dao.updateUnloadStatusByshipmentNo(UNLOADED, ShipmentStatus.driverunload.getFlag(), null));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void ratingIsSentAndTheShipmentStoredAsRated() {
		ShipmentCommentActivity activity = start(UNLOADED);
		rate(activity, R.id.descrptionRaBar, 5);
		rate(activity, R.id.timelyRaBar, 4);
		rate(activity, R.id.attitudeRaBar, 4);
		assertEquals(4f, ((RatingBar) activity.findViewById(R.id.complexRaBar)).getRating(), 0f);
		((EditText) activity.findViewById(R.id.shipmentEvaluateContent)).setText("装货很快，货主客气");
		// The content is 9 characters, so 500 − 9 leaves 491.
		assertEquals("还可以输入491字", ((TextView) activity.findViewById(R.id.lastCountTv)).getText().toString());

		activity.findViewById(R.id.commitBtn).performClick();
		// The commit's network work finishes only once the looper idles.
		TestSupport.idle();

		// Returns what the server stored for the shipment, or null if nothing arrived.
		ShipmentRatingVo sent = backend.rating(UNLOADED);
		assertEquals(5, sent.getEva1());
		assertEquals(4, sent.getEva2());
		assertEquals(4, sent.getEva3());
		assertEquals("装货很快，货主客气", sent.getComment());
		assertTrue(DaoFactory.getInstance().getShipmentDao().queryShipmentByShipmentNumber(UNLOADED).isDriverComment());
		assertEquals("评价成功!", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aScoreLeftAtZeroIsRefused() {
		ShipmentCommentActivity activity = start(UNLOADED);
		// Only the timely bar is left at zero, and the refusal names that score.
		rate(activity, R.id.descrptionRaBar, 3);
		rate(activity, R.id.attitudeRaBar, 5);

		activity.findViewById(R.id.commitBtn).performClick();
		TestSupport.idle();

		assertEquals("请为发货人装卸货速度评分", toast());
		// A refused rating is never sent.
		assertNull(backend.rating(UNLOADED));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aSecondRatingIsRefusedByTheServer() {
		// The first rating is accepted; a second screen for the same shipment is refused by the
		// server.
		ShipmentCommentActivity first = start(UNLOADED);
		rateAll(first, 5);
		first.findViewById(R.id.commitBtn).performClick();
		TestSupport.idle();

		ShipmentCommentActivity again = start(UNLOADED);
		rateAll(again, 1);
		again.findViewById(R.id.commitBtn).performClick();
		TestSupport.idle();

		assertEquals("评价失败，请稍后重试!", toast());
		assertFalse(again.isFinishing());
		// The server keeps the first rating's 5, not the second's 1.
		assertEquals(5, backend.rating(UNLOADED).getEva1());
	}

	@Test
	public void closeLeavesWithoutRating() {
		ShipmentCommentActivity activity = start(UNLOADED);
		// The right button closes without rating, so the local flag stays false.
		activity.findViewById(R.id.rightButton).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(DaoFactory.getInstance().getShipmentDao().queryShipmentByShipmentNumber(UNLOADED).isDriverComment());
	}

	/**
	 * The screen finds its shipment by the shipmentNumber extra.
	 */
	private static ShipmentCommentActivity start(String shipmentNo) {
		return Robolectric.buildActivity(ShipmentCommentActivity.class, new Intent().putExtra("shipmentNumber", shipmentNo))
				.setup().get();
	}

	private static void rateAll(ShipmentCommentActivity activity, int stars) {
		rate(activity, R.id.descrptionRaBar, stars);
		rate(activity, R.id.timelyRaBar, stars);
		rate(activity, R.id.attitudeRaBar, stars);
	}

	/** Sets the stars; the bar tells the screen's listener, as a touch does. */
	private static void rate(ShipmentCommentActivity activity, int id, int stars) {
		RatingBar bar = (RatingBar) activity.findViewById(id);
		// The int star count is set as a float rating.
		bar.setRating(stars);
	}
}
