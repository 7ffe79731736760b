/*
 * Records one expense entry. The form takes an amount, a remark, a type from a string-array
 * resource and a date-time. On save it builds an AccountData and inserts it through the account
 * DAO, then either closes the screen or, for save-and-new, resets the form through initdata.
 * accountDate holds the chosen time, and tempDate collects picker edits until the commit button
 * copies it over.
 */
package com.garlerel.zhwl.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.AccountData;
import com.garlerel.zhwl.tools.AppToast;
import com.tendcloud.tenddata.TCAgent;

import java.util.Calendar;
import java.util.Date;

public class NewAccountActivity extends TmsBaseActivity implements View.OnClickListener {
	/**
	 * Rebuilt by every checkInput call, so each insert gets a fresh object holding only the values
	 * read at that moment.
	 */
	private AccountData account;
	private String[] accountTypeArray;
	private EditText accountExpenseEt;
	private EditText accountRemarkEt;
	private TextView accountTypeTv;
	private TextView accountTimeTv;
	/**
	 * The time shown and saved; initdata sets it to now, and only the time dialog's commit button
	 * replaces it.
	 */
	private Date accountDate;
	/**
	 * Working date the pickers edit. Commit hands this same object to accountDate, and the next
	 * opening of the dialog points tempDate at a new Date, so the committed one is not changed
	 * further.
	 */
	private Date tempDate;
	/**
	 * Created once and reused for every time dialog; only its content view is replaced on each
	 * opening.
	 */
	private AlertDialog alertDialog;

	private DialogInterface.OnClickListener accountTypeOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which indexes the same accountTypeArray that the list adapter in showAccountType is
			// built from, so the tapped row and the shown text match.
			accountTypeTv.setText(accountTypeArray[which]);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_account);
		super.onCreate(savedInstanceState);
		// initdata uses the views that initUI looks up, so initUI has to run first.
		initUI();
		initdata();
	}

	private void initUI() {
		accountExpenseEt = findViewById(R.id.accountExpenseEt);
		accountRemarkEt = findViewById(R.id.accountRemarkEt);
		accountTypeTv = findViewById(R.id.accountTypeTv);
		accountTypeTv.setOnClickListener(this);
		accountTimeTv = findViewById(R.id.accountTimeTv);
		accountTimeTv.setOnClickListener(this);
	}

	private void initdata() {
		// Re-enables the save button that checkInput disables, which matters when save-and-new
		// loops back here.
		findViewById(R.id.saveBtn).setClickable(true);
		findViewById(R.id.saveBtn).setEnabled(true);
		accountExpenseEt.getText().clear();
		accountRemarkEt.getText().clear();
		accountTypeArray = getResources().getStringArray(R.array.accountTypeDescription);
		// When the 'acountType' extra is missing or empty, the first entry of
		// accountTypeDescription is shown instead.
		String accounType = getIntent().getStringExtra("acountType");
		if (StringUtil.isNotEmpty(accounType)) {
			accountTypeTv.setText(accounType);
		} else {
			accountTypeTv.setText(accountTypeArray[0]);
		}
		accountDate = Calendar.getInstance().getTime();
		accountTimeTv.setText(getShowTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.accountTypeTv:
				showAccountType();
				break;
			case R.id.accountTimeTv:
				chooseTimeDialog();
				break;
			case R.id.saveBtn:
				// The && keeps insertAccount from running unless checkInput has just filled
				// account; finish runs only when the insert returns true.
				if (checkInput() && DaoFactory.getInstance().getAccountDao().insertAccount(account)) {
					finish();
				}
				break;
			case R.id.saveAndNewBtn:
				if (checkInput() && DaoFactory.getInstance().getAccountDao().insertAccount(account)) {
					// After a successful insert the form is cleared and the date reset to now
					// instead of closing, ready for the next entry.
					initdata();
				}
				break;

		}
	}

	private boolean checkInput() {
		boolean isPass = false;
		// The save button is disabled up front and re-enabled only on the empty-amount path; on
		// success it stays disabled until initdata runs or the screen finishes.
		findViewById(R.id.saveBtn).setClickable(false);
		findViewById(R.id.saveBtn).setEnabled(false);
		account = new AccountData();
		String expense = accountExpenseEt.getText().toString();
		if (StringUtil.isEmpty(expense)) {
			accountExpenseEt.requestFocus();
			AppToast.showCenter(R.string.new_account_expenseWarning, false);
			findViewById(R.id.saveBtn).setClickable(true);
			findViewById(R.id.saveBtn).setEnabled(true);
		} else {
			// The amount is stored as a whole number parsed from the text.
			account.setExpense(Integer.valueOf(expense));
			// Saved with slashes, while getShowTime shows the same moment with dashes.
			account.setAccountDate(DateUtil.getDate(accountDate, "yyyy/MM/dd HH:mm"));
			account.setRemark(accountRemarkEt.getText().toString());
			account.setType(accountTypeTv.getText().toString());
			isPass = true;
		}
		return isPass;
	}

	private void showAccountType() {
		new AlertDialog.Builder(this).setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple_list_text, accountTypeArray), accountTypeOnClickListener).show();
	}

	private void chooseTimeDialog() {

		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).create();
		}
		// A fresh view is inflated on each opening, so the pickers always start at the current
		// date and time rather than at accountDate.
		View dataTimeSettings = getLayoutInflater().inflate(R.layout.data_time_setttings, null);
		DatePicker dataPicker = dataTimeSettings.findViewById(R.id.dataPicker);
		TimePicker timePicker = dataTimeSettings.findViewById(R.id.timePicker);
		Button commitButton = dataTimeSettings.findViewById(R.id.commitButton);
		Button cancelButton = dataTimeSettings.findViewById(R.id.cancelButton);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int mouth = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		dataPicker.init(year, mouth, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Date.setYear takes the year minus 1900, so 2024 is stored as 124; the month is
				// zero-based, the same as in DatePicker. The day goes to the 1st first, so that a
				// 31st does not carry the new month over into the next one.
				tempDate.setDate(1);
				tempDate.setYear(year - 1900);
				tempDate.setMonth(monthOfYear);
				tempDate.setDate(dayOfMonth);
			}
		});
		// 时间设置
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				tempDate.setHours(hourOfDay);
				tempDate.setMinutes(minute);
			}
		});
		// 设置按钮事件
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				accountDate = tempDate;
				accountTimeTv.setText(getShowTime());
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
		// tempDate starts at now, matching where the pickers start, so committing without touching
		// them saves the current moment.
		tempDate = calendar.getTime();
		alertDialog.show();
		// The custom view is set after show(), once the dialog has built its own content, so that
		// it takes the place of that content.
		alertDialog.setContentView(dataTimeSettings);
	}

	/**
	 * Compares against the current time with only its minutes set to 0. At 14:37:20 the bound
	 * becomes 14:00:20, so a startDate of 14:10 counts as after.
	 */
	private boolean isAfterCurrentDate(Date startDate) {
		Date currentDate = new Date();
		currentDate.setMinutes(0);
		return startDate.after(currentDate);
	}

	private String getShowTime() {
		return DateUtil.getDate(accountDate, "yyyy-MM-dd HH:mm");
	}

	protected void onResume() {
		super.onResume();
		// Resume and pause are each reported to TCAgent alongside the matching lifecycle call.
		TCAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
