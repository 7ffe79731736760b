/*
 * Tests the account book screen: the month it shows and how the previous-month button steps back
 * across a year, the monthly and per-shipment sums, the grid of expense types, and the screens it
 * opens. spend inserts one fuel expense dated the first day of a month counted from January of
 * this year, so negative months fall into last year. One test checks that a destroyed screen stops
 * refreshing, and another that a function notice reaches this screen by its action.
 */
package com.garlerel.zhwl.view;

import static com.garlerel.zhwl.TestSupport.text;
import static org.junit.Assert.*;


import java.util.Calendar;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.model.message.FunctionTouchMessageVo;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.zhwl.MainAreaSupport;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.AccountData;

/** The account book overview: months across a year, sums, types, the current shipment's expenses. */
@RunWith(RobolectricTestRunner.class)
public class AccountBookActivityTest extends MainAreaSupport {

	private static void spend(float expense, int monthOfThisYear) {
		AccountData account = new AccountData();
		account.setExpense(expense);
		account.setType("油费");
		// With month 4 minus 12 the month is -8, the same month a year ago, which the sums below
		// rely on.
		account.setAccountDate(DateUtil.getTargetMothFirstDay(monthOfThisYear, "yyyy/MM/dd HH:mm"));
		account.setRemark("加油");
		assertTrue(DaoFactory.getInstance().getAccountDao().insertAccount(account));
	}

	private AccountBookActivity start(Intent intent) {
		return open(AccountBookActivity.class, intent);
	}

	@Test
	public void monthsGoBackAcrossTheYearWithTheirOwnSums() {
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH);
		spend(120, month);
		spend(50, month - 12);
		AccountBookActivity activity = start(new Intent(app, AccountBookActivity.class));
		// The label shows the year and the 1-based month without padding, so Calendar month 4
		// reads as year-5.
		assertEquals(now.get(Calendar.YEAR) + "-" + (month + 1), text(activity, R.id.currentMonthTv));
		assertEquals("1笔", text(activity, R.id.currentMonthAccountCountTv));
		assertEquals("￥120元", text(activity, R.id.currentMonthAccountSumTv));

		// Twelve steps back land on the same month last year, where only the 50 expense falls.
		for (int i = 0; i < 12; i++) {
			click(activity, R.id.previousMonthBtn);
		}
		assertEquals((now.get(Calendar.YEAR) - 1) + "-" + (month + 1), text(activity, R.id.currentMonthTv));
		assertEquals("￥50元", text(activity, R.id.currentMonthAccountSumTv));
		click(activity, R.id.showDetailsTv);
		Intent details = nextStarted(activity);
		assertEquals(AccountDetailsTabActivity.class.getName(), details.getComponent().getClassName());
		// Index 2 opens the by-date tab, and the month extra is passed on as the same count from
		// January, for example -8.
		assertEquals(2, details.getIntExtra("acountDetailsIndex", 0));
		assertEquals(month - 12, details.getIntExtra("acountDetailsMonth", 0));
	}

	@Test
	public void typesCurrentShipmentAndAddingAnExpense() {
		synced("SH20240503004");
		spend(300, Calendar.getInstance().get(Calendar.MONTH));
		AccountBookActivity activity = start(new Intent(app, AccountBookActivity.class));
		// The current shipment comes from synced, and the 300 expense of this month is counted
		// against it.
		assertTrue(text(activity, R.id.shipmentInfoTv).startsWith("当前运单：北京→广州 服装"));
		assertEquals("1笔", text(activity, R.id.shipmentAccountCountTv));
		assertEquals("￥300元", text(activity, R.id.accountSumTv));

		GridView types = (GridView) activity.findViewById(R.id.typeAccountExpenseSum);
		// The type grid has nine entries, and its first one is the fuel type that spend uses.
		assertEquals(9, types.getAdapter().getCount());
		types.performItemClick(null, 0, 0);
		assertEquals("油费", nextStarted(activity).getStringExtra("acountType"));
		click(activity, R.id.addAccountBtn);
		assertEquals(NewAccountActivity.class.getName(), started(activity));
	}

	@Test
	public void aClosedAccountBookNoLongerFollowsNewExpenses() {
		ActivityController<AccountBookActivity> book = Robolectric.buildActivity(AccountBookActivity.class,
				new Intent(app, AccountBookActivity.class)).setup();
		String sum = text(book.get(), R.id.currentMonthAccountSumTv);
		// Once the screen is destroyed, a new 80 expense must not change its sum, so nothing may
		// still update the screen after destroy.
		book.pause().stop().destroy();
		spend(80, Calendar.getInstance().get(Calendar.MONTH));
		assertEquals(sum, text(book.get(), R.id.currentMonthAccountSumTv));
	}

	@Test
	public void functionNoticeOpensTheAccountBookByItsAction() throws Exception {
		FunctionTouchMessageVo function = new FunctionTouchMessageVo();
		function.setFlag(1);
		push(message(MessageType.functionTouch.getFlag(), 3003, "记账", function));
		Intent intent = new Intent("cn.pelsatec.vois.AccountBook").putExtra("pushMessageId", 3003);
		assertEquals(AccountBookActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		start(intent.setClass(app, AccountBookActivity.class));
		// Opening the screen with a pushMessageId marks that stored message as read.
		assertTrue(stored(3003).isRead());
	}
}
