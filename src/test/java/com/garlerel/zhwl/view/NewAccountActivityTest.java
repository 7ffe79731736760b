/*
 * Checks the new-expense screen end to end under Robolectric. Fields are filled in, the time
 * dialog and the type list are driven through the latest alert dialog, and the saved rows are read
 * back from the account DAO. Each test expects the table to hold exactly the rows it saved itself.
 */
package com.garlerel.zhwl.view;

import static com.garlerel.zhwl.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.database.DatabaseHelper;
import com.garlerel.zhwl.model.AccountData;

/** 记一笔：类型、金额、时间、备注存入Account表 */
@RunWith(RobolectricTestRunner.class)
public class NewAccountActivityTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
		// checkDataBase must return true before any test touches the account DAO.
		assertTrue(new DatabaseHelper().checkDataBase());
	}

	@Test
	public void savesTheTypeItsCallerPassesWithTheChosenTime() {
		// The type passed under the acountType extra is shown in the type field and saved
		// unchanged.
		NewAccountActivity activity = start(new Intent().putExtra("acountType", "住宿费"));
		assertEquals("住宿费", text(activity, R.id.accountTypeTv));
		((EditText) activity.findViewById(R.id.accountExpenseEt)).setText("180");
		((EditText) activity.findViewById(R.id.accountRemarkEt)).setText("县城旅馆");

		activity.findViewById(R.id.accountTimeTv).performClick();
		// The date and time pickers live in the latest alert dialog, which the time field opens.
		// DatePicker months start at zero, so month index 2 is shown as 03 in the yyyy-MM-dd HH:mm
		// label.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.dataPicker)).updateDate(2024, 2, 5);
		TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
		// setHour takes the 24-hour value, so 21 and 30 appear as 21:30 in both the label and the
		// stored row.
		timePicker.setHour(21);
		timePicker.setMinute(30);
		dialog.findViewById(R.id.commitButton).performClick();
		assertEquals("2024-03-05 21:30", text(activity, R.id.accountTimeTv));

		activity.findViewById(R.id.saveBtn).performClick();

		// Save finishes the screen and writes one row whose date string is exactly the label text.
		assertTrue(activity.isFinishing());
		List<AccountData> rows = DaoFactory.getInstance().getAccountDao().queryAccountListAll();
		assertEquals(1, rows.size());
		assertEquals(180, (int) rows.get(0).getExpense());
		assertEquals("住宿费", rows.get(0).getType());
		assertEquals("2024-03-05 21:30", rows.get(0).getAccountDate());
		assertEquals("县城旅馆", rows.get(0).getRemark());
	}

	@Test
	public void saveAndNewStoresTheChosenTypeAndClearsTheForm() {
		NewAccountActivity activity = start(new Intent());
		// With no extra the type starts at the default, and item 2 of the type list is picked over
		// it.
		assertEquals("油费", text(activity, R.id.accountTypeTv));
		activity.findViewById(R.id.accountTypeTv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("路桥费", text(activity, R.id.accountTypeTv));
		((EditText) activity.findViewById(R.id.accountExpenseEt)).setText("45");

		activity.findViewById(R.id.saveAndNewBtn).performClick();

		// Save-and-new keeps the screen open, empties the amount, resets the type to the default
		// and leaves save enabled for the next record.
		assertFalse(activity.isFinishing());
		assertEquals("", text(activity, R.id.accountExpenseEt));
		assertEquals("油费", text(activity, R.id.accountTypeTv));
		assertTrue(activity.findViewById(R.id.saveBtn).isEnabled());
		List<AccountData> rows = DaoFactory.getInstance().getAccountDao().queryAccountListAll();
		assertEquals(1, rows.size());
		assertEquals("路桥费", rows.get(0).getType());
		assertEquals(45, (int) rows.get(0).getExpense());
	}

	@Test
	public void anEmptyAmountIsRefused() {
		NewAccountActivity activity = start(new Intent());

		// Saving with an empty amount shows the warning string, keeps the screen and its save
		// button usable, and writes no row.
		activity.findViewById(R.id.saveBtn).performClick();

		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.new_account_expenseWarning), TestSupport.toast());
		assertTrue(activity.findViewById(R.id.saveBtn).isEnabled());
		assertTrue(DaoFactory.getInstance().getAccountDao().queryAccountListAll().isEmpty());
	}

	private static NewAccountActivity start(Intent intent) {
		// setup() runs the activity through create, start and resume, so its views are ready when
		// it returns.
		return Robolectric.buildActivity(NewAccountActivity.class, intent).setup().get();
	}
}
