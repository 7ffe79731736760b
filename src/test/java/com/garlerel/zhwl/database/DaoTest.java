/*
 * Robolectric tests of the DAOs on the database copied from the app's asset. setUp clears the
 * static caches, including DaoFactory's instance, so each test gets fresh DAOs. It then checks
 * that the database copy exists. The tests cover city lookup, monthly account sums, the freight
 * history cap, batch location deletes, unread message counts, shipment status moves by city, and
 * the weight and volume text of synced shipments.
 */
package com.garlerel.zhwl.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.pelsatec.phone.enums.ShipmentStatus;
import cn.pelsatec.phone.model.GpsInfoVo;
import cn.pelsatec.phone.model.ShipmentVo;
import cn.pelsatec.phone.model.message.PhoneMessage;
import cn.pelsatec.phone.model.message.ShipmentConfirmMessage2Vo;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.model.AccountData;
import com.garlerel.zhwl.model.FreightHistoryData;
import com.garlerel.zhwl.model.Shipment;

/** The DAOs on the database copied from the app's asset. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
		// Fails the test early when the asset database was not copied.
		assertTrue(new DatabaseHelper().checkDataBase());
	}

	@Test
	public void copiedDatabaseHoldsTheCities() {
		// The copied asset already holds a code row for 苏州.
		assertTrue(DaoFactory.getInstance().getCodeDataDao().queryCodeDataByCodeName("苏州") != null);
	}

	@Test
	public void accountSumsCoverOnlyTheMonthAsked() {
		// Calendar.MONTH is zero-based and is passed to the DAO and DateUtil as it is.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		AccountDataDao dao = DaoFactory.getInstance().getAccountDao();
		// Two rows fall in this month (120 on its first day, 30 on its last) and 500 falls on the
		// last day of the previous month. The month's count is "2" as text and its sum is 150, so
		// the 500 is left out.
		insertAccount(dao, 120, DateUtil.getTargetMothFirstDay(month, "yyyy/MM/dd HH:mm"));
		insertAccount(dao, 30, DateUtil.getTargetMothLastDay(month, "yyyy/MM/dd HH:mm"));
		insertAccount(dao, 500, DateUtil.getTargetMothLastDay(month - 1, "yyyy/MM/dd HH:mm"));

		Object[] info = dao.queryInfoByTargetMonth(month);
		assertEquals("2", info[2]);
		assertEquals(150, info[3]);
		// A month with no rows gives null rather than zero sums.
		assertNull(dao.queryInfoByTargetMonth(month + 1));
	}

	@Test
	public void freightHistoryKeepsTheNewestTwenty() {
		FreightHistoryDao dao = DaoFactory.getInstance().getFreightHistoryDao();
		// Inserting 22 rows keeps 20: distances "1" and "2", the two oldest, are dropped and "22"
		// is kept.
		for (int i = 1; i <= 22; i++) {
			FreightHistoryData data = new FreightHistoryData();
			data.setStartCity("南京");
			data.setEndCity("上海");
			data.setDistance(String.valueOf(i));
			assertTrue(dao.insert(data));
		}
		assertEquals(20, dao.queryFreightHistoryCount());
		List<String> distances = new ArrayList<String>();
		for (FreightHistoryData data : dao.queryAllFreightHistoryList()) {
			distances.add(data.getDistance());
		}
		assertTrue(distances.contains("22"));
		assertTrue(!distances.contains("1") && !distances.contains("2"));
	}

	@Test
	public void locationBatchDeleteKeepsTheFailedIds() {
		LocationDao dao = DaoFactory.getInstance().getLocationDao();
		for (int i = 0; i < 4; i++) {
			GpsInfoVo fix = new GpsInfoVo();
			fix.setLatitude(31.3 + i);
			fix.setLongitude(120.6);
			fix.setUpdateTime(new Date());
			assertTrue(dao.insertRegDriverLocation(fix));
		}
		List<GpsInfoVo> stored = dao.queryLimitRegDriverLocation();
		// The last queried row gives the highest id and the second row plays the failed upload.
		// Deleting up to maxId while sparing that id leaves only that row out of the four.
		int maxId = stored.get(stored.size() - 1).getId();
		int failedId = stored.get(1).getId();

		assertTrue(dao.deleteLimitLocation(maxId, String.valueOf(failedId)));
		List<GpsInfoVo> left = dao.queryLimitRegDriverLocation();
		assertEquals(1, left.size());
		assertEquals(failedId, left.get(0).getId());
	}

	@Test
	public void unreadCountFollowsReading() {
		MessageDao dao = DaoFactory.getInstance().getMessageDao();
		// Two unread messages of type "139": the total and the count for 139 are both 2.
		PhoneMessage first = message("139");
		PhoneMessage second = message("139");
		assertTrue(dao.saveMessage(first));
		assertTrue(dao.saveMessage(second));
		assertEquals(2, dao.getMessageCount());
		assertEquals(2, dao.getMessageCount(139));

		// Marking one read drops the unread total to 1; type 129 counts 0 because no message has
		// that type.
		assertTrue(dao.updateMessageReaded(first.getId()));
		assertEquals(1, dao.getMessageCount());
		assertEquals(0, dao.getMessageCount(129));
	}

	@Test
	public void shipmentsMoveOnByTheCurrentCity() {
		ShipmentDao dao = DaoFactory.getInstance().getShipmentDao();
		ShipmentConfirmMessage2Vo offer = new ShipmentConfirmMessage2Vo();
		offer.setShipmentNo("S100");
		offer.setSourceCity("苏州");
		offer.setDestinationCity("北京");
		// saveShipment returns a positive value on insert; the status is then set to confirm.
		assertTrue(dao.saveShipment(offer, 1, new Date()) > 0);
		assertTrue(dao.updateStatusByshipmentNo("S100", ShipmentStatus.confirm.getFlag()));

		// Source city 苏州 leaves confirm as it is; another city moves it to onway, and a repeat
		// keeps onway; destination 北京 gives arriveDesinationCity.
		dao.updateShipmentStatusByCurrentCity("苏州");
		assertEquals(ShipmentStatus.confirm, status(dao, "S100"));
		dao.updateShipmentStatusByCurrentCity("南京");
		assertEquals(ShipmentStatus.onway, status(dao, "S100"));
		dao.updateShipmentStatusByCurrentCity("南京");
		assertEquals(ShipmentStatus.onway, status(dao, "S100"));
		dao.updateShipmentStatusByCurrentCity("北京");
		assertEquals(ShipmentStatus.arriveDesinationCity, status(dao, "S100"));
	}

	@Test
	public void syncedShipmentKeepsAWholeWeightAndVolume() {
		ShipmentDao dao = DaoFactory.getInstance().getShipmentDao();
		ShipmentVo vo = new ShipmentVo();
		vo.setShipmentNo("S200");
		vo.setWeight(new BigDecimal("100"));
		vo.setVolume(new BigDecimal("20"));
		// A synced weight of 100 is stored as "100吨" and a volume of 20 as "20方", both with no
		// decimal part.
		assertTrue(dao.includeShipmentList(Arrays.asList(vo)));
		Shipment stored = dao.queryShipmentByShipmentNumber("S200");
		assertEquals("100吨", stored.getWeight());
		assertEquals("20方", stored.getVolume());
	}

	/**
	 * Reads the stored row back by shipment number and returns its status.
	 */
	private static ShipmentStatus status(ShipmentDao dao, String shipmentNo) {
		Shipment shipment = dao.queryShipmentByShipmentNumber(shipmentNo);
		return shipment.getShipmentStatus();
	}

	/**
	 * An unread message of the given type, with an empty JSON object as content.
	 */
	private static PhoneMessage message(String type) {
		PhoneMessage message = new PhoneMessage();
		message.setMessageType(type);
		message.setContent("{}");
		message.setOperateTime(new Date());
		return message;
	}

	/**
	 * One 油费 expense row on the given date, which is formatted as yyyy/MM/dd HH:mm.
	 */
	private static void insertAccount(AccountDataDao dao, float expense, String date) {
		AccountData account = new AccountData();
		account.setExpense(expense);
		account.setType("油费");
		account.setAccountDate(date);
		assertTrue(dao.insertAccount(account));
	}
}
