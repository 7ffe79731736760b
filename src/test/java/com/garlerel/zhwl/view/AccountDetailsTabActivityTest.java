/*
 * Tests the three account-detail tabs (by shipment, all records and by date) and the per-shipment
 * details. Each screen is driven through its list, its long-press delete dialog and its date
 * dialogs. The class does not extend the main-area support, so setUp prepares the environment,
 * checks the database and logs in itself. Shipments are saved the way a push stores them and then
 * answered, and expenses come from insertAccount with a date string. A delete must update the
 * totals of every screen still open, while destroyed screens must keep what they showed.
 */
package com.garlerel.zhwl.view;

import static com.garlerel.zhwl.TestSupport.text;
import static com.garlerel.zhwl.view.AccountTestSupport.insertAccount;
import static com.garlerel.zhwl.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.pelsatec.phone.enums.ShipmentStatus;
import cn.pelsatec.phone.model.message.ShipmentConfirmMessage2Vo;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.database.DatabaseHelper;
import com.garlerel.zhwl.database.ShipmentDao;
import com.garlerel.zhwl.view.account.AccountByShipmentDetails;

/**
 * 账目明细的三个标签页（按运单、全部流水、按日期）和运单支出明细，删除账目后合计随之变化。
 * Robolectric's TabActivity does not host its tab contents, so each tab is started as the tab host
 * would start it, with the tab screen as its parent.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailsTabActivityTest {

	@Before
	public void setUp() {
		// The database check must succeed before the login and any inserts; a false result fails
		// the test at once.
		TestSupport.setUp();
		assertTrue(new DatabaseHelper().checkDataBase());
		AccountTestSupport.logIn();
	}

	@Test
	public void opensTheTabItsCallerAsksAndAddsFromTheTopBar() {
		// Index 2 selects the third tab, the by-date one, together with its radio button.
		AccountDetailsTabActivity tabs = startTabs(new Intent().putExtra("acountDetailsIndex", 2));
		assertEquals(2, tabs.getTabHost().getCurrentTab());
		assertTrue(((RadioButton) tabs.findViewById(R.id.accountByDate_radioBtn)).isChecked());

		((RadioButton) tabs.findViewById(R.id.accountByShipment_radioBtn)).setChecked(true);
		// Checking another radio button switches the tab, and the group unchecks the button that
		// was checked before.
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertFalse(((RadioButton) tabs.findViewById(R.id.accountByDate_radioBtn)).isChecked());

		tabs.findViewById(R.id.rightButton).performClick();
		assertEquals(NewAccountActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void byShipmentSumsAcceptedShipmentsAndOpensTheirRecords() {
		// S1 is answered as confirmed and then unloaded; only expenses between its creation and
		// its unload time count toward it.
		int shipmentId = shipment("S1", "2024-03-01 08:00", ShipmentStatus.confirm);
		DaoFactory.getInstance().getShipmentDao().updateUnloadStatusByshipmentNo("S1",
				ShipmentStatus.driverunload.getFlag(), "2024-03-05 18:00:00");
		// 货主发来、司机未接的运单不算
		shipment("S2", "2024-03-02 08:00", null);
		insertAccount("油费", 300, "2024/03/02 10:00", "加满");
		insertAccount("路桥费", 120, "2024/03/04 15:00", "");
		// This third expense falls after the unload time, so S1 gets 300 + 120 = 420 from two
		// records, and S2, never answered, adds no row.
		insertAccount("饭费", 30, "2024/03/07 12:00", "卸货后");

		AccountByShipment byShipment = Robolectric.buildActivity(AccountByShipment.class,
				new Intent(RuntimeEnvironment.getApplication(), AccountByShipment.class)).setup().get();
		// The header counts shipments, one here, while the row below counts records, two.
		assertEquals("共1条记录，总额420元", text(byShipment, R.id.accountInfoTv));
		ListView list = (ListView) byShipment.findViewById(R.id.accountLv);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("苏州-北京", text(row, R.id.accountByShipment_City_Tv));
		assertEquals("钢材/30吨", text(row, R.id.accountByShipment_Info_Tv));
		// The row shows the range from creation to unload as month-day, then the record count.
		assertEquals("03-01 - 03-05  2条记录", text(row, R.id.accountByShipment_Date_Tv));
		assertEquals("￥420元", text(row, R.id.accountExpenseTv));

		list.performItemClick(row, 0, 0);
		Intent details = shadowOf(byShipment).getNextStartedActivity();
		assertEquals(AccountByShipmentDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(shipmentId, details.getIntExtra("shipmentMessageId", 0));

		AccountByShipmentDetails detailsScreen = Robolectric.buildActivity(AccountByShipmentDetails.class, details)
				.setup().get();
		// The details header counts the shipment's own records, two, with the same 420.
		assertEquals("共2条记录，总额420元", text(detailsScreen, R.id.accountInfoTv));
		ListView records = (ListView) detailsScreen.findViewById(R.id.accountLv);
		// Records are listed newest first, so the toll, which has the later time, is row 0.
		assertEquals("路桥费", text(records.getAdapter().getView(0, null, records), R.id.accountTypeTv));

		delete(records, 0, true);
		assertEquals("该账目已删除", toast());
		assertEquals("共1条记录，总额300元", text(detailsScreen, R.id.accountInfoTv));
		// Deleting the 120 record leaves 300 on both screens; the by-shipment screen is still open
		// and must refresh as well.
		assertEquals("共1条记录，总额300元", text(byShipment, R.id.accountInfoTv));
	}

	@Test
	public void allRecordsShowTheirTotalAndFollowDeletes() {
		insertAccount("油费", 100, "2024/03/02 10:00", "");
		insertAccount("罚款", 50, "2024/03/03 10:00", "超载");
		AccountByTurnover turnover = Robolectric.buildActivity(AccountByTurnover.class).setup().get();
		assertEquals("共2条记录，总额150元", text(turnover, R.id.accountInfoTv));
		ListView list = (ListView) turnover.findViewById(R.id.accountLv);
		View newest = list.getAdapter().getView(0, null, list);
		// Newest first, the fine, dated a day later, is row 0, and its date is shown with dashes
		// and without seconds.
		assertEquals("罚款", text(newest, R.id.accountTypeTv));
		assertEquals("2024-03-03 10:00", text(newest, R.id.accountDateTv));
		assertEquals("￥50元", text(newest, R.id.accountExpenseTv));

		delete(list, 0, false);
		// Cancel leaves both rows in place.
		assertEquals(2, list.getAdapter().getCount());

		delete(list, 0, true);
		assertEquals("共1条记录，总额100元", text(turnover, R.id.accountInfoTv));
		delete(list, 0, true);
		// An empty list still prints the header, with a zero count and a zero total.
		assertEquals("共0条记录，总额0元", text(turnover, R.id.accountInfoTv));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void byDateShowsTheMonthItsCallerPassesThenTheRangeChosen() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		insertAccount("油费", 100, year + "/02/03 08:00", "");
		insertAccount("停车费", 50, year + "/02/20 22:00", "");
		insertAccount("保养费", 70, year + "/03/01 09:00", "");
		// Month 1, counted from January, is February of this year.
		AccountByDate byDate = byDate(1);

		assertEquals(year + "-02-01", text(byDate, R.id.startDayBtn));
		// The end is the last day of February, 28 or 29 depending on the year, so the two February
		// expenses give 150.
		assertEquals(year + "-02-" + YearMonth.of(year, 2).lengthOfMonth(), text(byDate, R.id.endDayBtn));
		assertEquals("共2条记录，总额150元", text(byDate, R.id.accountInfoTv));

		byDate.findViewById(R.id.startDayBtn).performClick();
		// DatePicker months are 0-based, so 1 is February. No click on the end button follows, so
		// committing the start date must open the end dialog, which the next pickDate fills.
		pickDate(year, 1, 10);
		pickDate(year, 2, 5);
		assertEquals(year + "-02-10", text(byDate, R.id.startDayBtn));
		assertEquals(year + "-03-05", text(byDate, R.id.endDayBtn));
		// The narrower range drops the earliest expense and takes in the March one: 50 + 70 = 120.
		assertEquals("共2条记录，总额120元", text(byDate, R.id.accountInfoTv));

		ListView list = (ListView) byDate.findViewById(R.id.accountLv);
		// Newest first, so the March expense leads the list.
		assertEquals("保养费", text(list.getAdapter().getView(0, null, list), R.id.accountTypeTv));
		delete(list, 0, true);
		assertEquals("共1条记录，总额50元", text(byDate, R.id.accountInfoTv));

		byDate.findViewById(R.id.endDayBtn).performClick();
		pickDate(year, 1, 1);
		// An end before the start is refused with a toast, and the end button keeps its previous
		// value.
		assertEquals("结束时间不能小于开始时间", toast());
		assertEquals(year + "-03-05", text(byDate, R.id.endDayBtn));
	}

	@Test
	public void byDateTakesTheMonthBeforeJanuaryAsLastDecember() {
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
		// Month -1 counts back from January into December of last year, whose range ends on day
		// 31.
		AccountByDate byDate = byDate(-1);
		assertEquals(lastYear + "-12-01", text(byDate, R.id.startDayBtn));
		assertEquals(lastYear + "-12-31", text(byDate, R.id.endDayBtn));
	}

	@Test
	public void closedScreensNoLongerFollowAccountChanges() {
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// The shipment gives the details screen a shipment to open; the expense inserted below
		// falls in this month instead.
		int shipmentId = shipment("S1", (Calendar.getInstance().get(Calendar.YEAR) - 1) + "-01-01 08:00", ShipmentStatus.confirm);
		List<ActivityController<? extends Activity>> screens = Arrays.asList(
				Robolectric.buildActivity(AccountByShipment.class).setup(), Robolectric.buildActivity(AccountByTurnover.class).setup(),
				Robolectric.buildActivity(AccountByShipmentDetails.class, new Intent().putExtra("shipmentMessageId", shipmentId)).setup(),
				byDateScreen(month).setup());
		List<String> shown = new ArrayList<>();
		for (ActivityController<? extends Activity> screen : screens) {
			shown.add(text(screen.get(), R.id.accountInfoTv));
			// Each screen's text is captured before the screen is destroyed.
			screen.pause().stop().destroy();
		}
		// The first day of this month lies inside the by-date screen's range and counts among all
		// records, yet none of the destroyed screens may show the new expense.
		insertAccount("油费", 300, DateUtil.getTargetMothFirstDay(month, "yyyy/MM/dd HH:mm"), "");
		for (int i = 0; i < screens.size(); i++) {
			assertEquals(shown.get(i), text(screens.get(i).get(), R.id.accountInfoTv));
		}
	}

	/** The date tab as the account book opens it for a month counted from January of this year. */
	private static AccountByDate byDate(int month) {
		return byDateScreen(month).setup().get();
	}

	private static ActivityController<AccountByDate> byDateScreen(int month) {
		// The tab screen carries the month; the date tab's own intent has none, so it can only
		// learn the month through its parent.
		AccountDetailsTabActivity tabs = startTabs(
				new Intent().putExtra("acountDetailsIndex", 2).putExtra("acountDetailsMonth", month));
		ActivityController<AccountByDate> controller = Robolectric.buildActivity(AccountByDate.class,
				new Intent(tabs, AccountByDate.class));
		// The parent is set while the controller is still uncreated; callers run setup themselves.
		shadowOf(controller.get()).setParent(tabs);
		return controller;
	}

	private static AccountDetailsTabActivity startTabs(Intent intent) {
		return Robolectric.buildActivity(AccountDetailsTabActivity.class, intent).setup().get();
	}

	/** A shipment as the push handling stores it, then the driver's answer to it. */
	private static int shipment(String shipmentNo, String createTime, ShipmentStatus status) {
		ShipmentConfirmMessage2Vo offer = new ShipmentConfirmMessage2Vo();
		offer.setShipmentNo(shipmentNo);
		offer.setSourceCity("苏州");
		offer.setDestinationCity("北京");
		offer.setGoodsName("钢材");
		offer.setWeight("30吨");
		offer.setCreateTime(createTime);
		ShipmentDao dao = DaoFactory.getInstance().getShipmentDao();
		// Saving returns the new row id, which must be positive for the later lookups by id to
		// work.
		int id = dao.saveShipment(offer, 1, new Date());
		assertTrue(id > 0);
		// A null status leaves the offer unanswered, like a shipment the driver never accepted.
		if (status != null) {
			assertTrue(dao.updateStatusByshipmentNo(shipmentNo, status.getFlag()));
		}
		return id;
	}

	/** Long press on a record, then the delete dialog's confirm or cancel. */
	private static void delete(ListView list, int position, boolean confirm) {
		// Calls the long-click listener directly with a null view, so the listener must work from
		// the position alone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除此条账目？", ((TextView) dialog.findViewById(R.id.contents)).getText().toString());
		dialog.findViewById(confirm ? R.id.confirmBtn : R.id.cancelBtn).performClick();
		// Either button must close the dialog.
		assertFalse(dialog.isShowing());
	}

	/** Sets the date in the open date dialog and commits it. */
	private static void pickDate(int year, int month, int day) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.dataPicker)).updateDate(year, month, day);
		dialog.findViewById(R.id.commitButton).performClick();
	}
}
