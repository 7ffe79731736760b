/*
 * Lists the account records between a start and an end date, with a summary line giving their
 * count and total. initData reads a month offset from the parent activity's intent, turns it into
 * that month's first and last days, and loads. loadData queries both the summary and the list for
 * the current range. The range is changed through a start-date dialog that leads on to an end-date
 * dialog. A long press offers deletion, and DAO change notices reload the data.
 */
package com.garlerel.zhwl.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.AccountDataDao;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.interfaces.IAccountDataChangeListener;
import com.garlerel.zhwl.model.AccountData;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.tendcloud.tenddata.TCAgent;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AccountByDate extends TmsBaseActivity implements
		AdapterView.OnItemLongClickListener, View.OnClickListener, IAccountDataChangeListener {

	private TextView accountInfoTv;

	private ListView accountLv;

	private TextView startDayBtn;

	private TextView endDayBtn;

	/**
	 * The range bounds as Dates. The DatePicker edits them in place while a dialog is open, and
	 * loadData formats them for the queries.
	 */
	private Date startDate;

	private Date endDate;

	/**
	 * The last range that was applied, as text. Cancel rebuilds startDate and endDate from these.
	 */
	private String endDay;

	private String startDay;

	private AlertDialog alertDialog;

	private AccountAdapter accountAdapter;

	private List<AccountData> accountList;

	/**
	 * Set on long press and read by deleteOnClickListener, so it indexes the accountList that was
	 * loaded at that moment.
	 */
	private int selectedDeletePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_by_date);

		initUI();
		initData();

	}

	private void initUI() {
		accountInfoTv = findViewById(R.id.accountInfoTv);
		accountLv = findViewById(R.id.accountLv);
		startDayBtn = findViewById(R.id.startDayBtn);
		endDayBtn = findViewById(R.id.endDayBtn);

		AccountDataDao.addDataChangeListener(this);

	}

	private void initData() {
		// Months count from January of this year (0), so December of last year is -1; a missing
		// extra is marked by Integer.MIN_VALUE
		int chooseMonth = getParent().getIntent().getIntExtra(
				"acountDetailsMonth", Integer.MIN_VALUE);
		if (chooseMonth == Integer.MIN_VALUE) {
			chooseMonth = Calendar.getInstance().get(Calendar.MONTH);
		}
		// When the extra is missing, the fallback is the current 0-based month, which is the same
		// offset on the this-year scale.
		startDay = DateUtil.getTargetMothFirstDay(chooseMonth, "yyyy-MM-dd");
		endDay = DateUtil.getTargetMothLastDay(chooseMonth, "yyyy-MM-dd");
		startDayBtn.setText(startDay);
		endDayBtn.setText(endDay);

		startDate = DateUtil.convertStringToDateFirstMinutes(startDay);
		endDate = DateUtil.convertStringToDateLastMinutes(endDay);
		accountAdapter = new AccountAdapter();
		accountLv.setAdapter(accountAdapter);
		accountLv.setOnItemLongClickListener(this);
		
		loadData();
	}

	private void loadData() {

		// Both queries get the same formatted bounds, so the summary and the list always cover one
		// range.
		String startDateStr = DateUtil.getDate(startDate, "yyyy/MM/dd HH:mm");
		String endDateStr = DateUtil.getDate(endDate, "yyyy/MM/dd HH:mm");
		Object[] infoArray = DaoFactory.getInstance().getAccountDao()
				.queryInfoBetweenDate(startDateStr, endDateStr);
		// infoArray[2] is the record count and infoArray[3] the total. A null result shows zero
		// for both.
		if (infoArray != null) {
			String info = "共" + infoArray[2] + "条记录，总额" + infoArray[3] + "元";
			accountInfoTv.setText(info);
		} else {
			String info = "共0条记录，总额0元";
			accountInfoTv.setText(info);
		}
		accountList = DaoFactory.getInstance().getAccountDao()
				.queryAccountListTargetMonth(startDateStr, endDateStr);
		accountAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startDayBtn:
			chooseTimeDialog(false);
			break;
		case R.id.endDayBtn:
			chooseTimeDialog(true);
			break;
		}

	}

	/**
	 * Picking a start date opens a second dialog for the end date, and only the end dialog's
	 * commit applies the range. The DatePicker changes startDate and endDate in place, so cancel
	 * sets them back to the range shown.
	 */
	private void chooseTimeDialog(final boolean end) {

		// One dialog is reused, and each call gives it a freshly inflated content view with its
		// own listeners.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).create();
		}
		View dataTimeSettings = getLayoutInflater().inflate(
				R.layout.dialog_date_setttings, null);
		DatePicker dataPicker = dataTimeSettings
				.findViewById(R.id.dataPicker);
		Button commitButton = dataTimeSettings
				.findViewById(R.id.commitButton);
		Button cancelButton = dataTimeSettings
				.findViewById(R.id.cancelButton);

		TextView chooseTimeTitleTv = dataTimeSettings
				.findViewById(R.id.chooseTimeTitleTv);
		if (end) {
			chooseTimeTitleTv.setText("请选择结束时间");
		} else {
			chooseTimeTitleTv.setText("请选择开始时间");
		}

		// The picker opens on the bound being edited: endDate for the end dialog, startDate
		// otherwise.
		Calendar calendar = Calendar.getInstance();
		if (end) {
			calendar.setTime(endDate);
		} else {
			calendar.setTime(startDate);
		}
		int year = calendar.get(Calendar.YEAR);
		int mouth = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		dataPicker.init(year, mouth, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				if (end) {
					// java.util.Date counts years from 1900 and months from 0, matching the
					// DatePicker's monthOfYear. The day goes to the 1st first, so that a 31st
					// does not carry the new month over into the next one.
					endDate.setDate(1);
					endDate.setYear(year - 1900);
					endDate.setMonth(monthOfYear);
					endDate.setDate(dayOfMonth);
				} else {
					startDate.setDate(1);
					startDate.setYear(year - 1900);
					startDate.setMonth(monthOfYear);
					startDate.setDate(dayOfMonth);
				}

			}
		});

		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (end) {
					// A rejected end date leaves the dialog open, so the user can pick again or
					// cancel.
					if (endDate.before(startDate)) {
						AppToast.showCenter("结束时间不能小于开始时间", false);
					} else {
						alertDialog.dismiss();
						// Only here are both texts and the query updated, so a start date picked
						// alone takes effect only once the end dialog commits.
						startDay = DateUtil.getDate(startDate);
						startDayBtn.setText(startDay);
						endDay = DateUtil.getDate(endDate);
						endDayBtn.setText(endDay);
						loadData();
					}
				} else {
					// The start dialog's commit does not dismiss; it swaps the same dialog's
					// content for the end picker.
					chooseTimeDialog(true);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Both bounds are rebuilt, because either picker may have already changed them in
				// place.
				startDate = DateUtil.convertStringToDateFirstMinutes(startDay);
				endDate = DateUtil.convertStringToDateLastMinutes(endDay);
			}
		});

		alertDialog.show();
		// The content view is set after show(), because AlertDialog installs its own layout when
		// first shown and would replace an earlier content view.
		alertDialog.setContentView(dataTimeSettings);
	}

	@Override
	public void notifyAccountChange() {
		loadData();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		selectedDeletePosition = position;

		// The same listener serves both buttons and tells them apart by view id.
		AlertDialogDisplayer.userDefinedShowDialogWithCustomClicker(this, null,
				"删除此条账目？", "删除", "取消", deleteOnClickListener,
				deleteOnClickListener, true);
		return false;
	}

	class AccountAdapter extends BaseAdapter {
		private List<String> descriptionList;
		private int[] accountTypeFlag = { R.drawable.flag_oil,
				R.drawable.flag_hotel, R.drawable.flag_road_tolls,
				R.drawable.flag_food, R.drawable.flag_repair,
				R.drawable.flag_fitting, R.drawable.flag_parking,
				R.drawable.flag_violate, R.drawable.flag_maintain };

		public AccountAdapter() {
			// 几个账目类型
			String[] accountTypeDescription = getResources().getStringArray(
					R.array.accountTypeDescription);
			// The list keeps the array order, so indexOf gives the position that matches
			// accountTypeFlag.
			descriptionList = Arrays.asList(accountTypeDescription);
		}

		@Override
		public int getCount() {
			return accountList != null ? accountList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return accountList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AccountViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(AccountByDate.this).inflate(
						R.layout.item_account_details, null);
				holder = new AccountViewHolder();
				holder.accoutTypeIv = convertView
						.findViewById(R.id.accoutTypeIv);
				holder.accountTypeTv = convertView
						.findViewById(R.id.accountTypeTv);
				holder.accountDateTv = convertView
						.findViewById(R.id.accountDateTv);
				holder.accountRemarkTv = convertView
						.findViewById(R.id.accountRemarkTv);
				holder.accountExpenseTv = convertView
						.findViewById(R.id.accountExpenseTv);
				convertView.setTag(holder);
			} else {
				holder = (AccountViewHolder) convertView.getTag();
			}

			AccountData account = accountList.get(position);

			// The expense is cut to an int for display, so 35.9 shows as 35.
			holder.accountExpenseTv.setText(String.format(
					getString(R.string.account_book_ExpenseSum),
					(int) account.getExpense()));

			holder.accountDateTv.setText(account.getAccountDate());

			holder.accountRemarkTv.setText(account.getRemark());

			holder.accountTypeTv.setText(account.getType());
			// The icon is picked by the record type's position in the description array. Each
			// record's type must therefore be one of those descriptions.
			int resid = accountTypeFlag[descriptionList.indexOf(account
					.getType())];
			holder.accoutTypeIv.setBackgroundResource(resid);

			return convertView;
		}

	}

	class AccountViewHolder {
		private ImageView accoutTypeIv;
		private TextView accountTypeTv;
		private TextView accountDateTv;
		private TextView accountRemarkTv;
		private TextView accountExpenseTv;
	}

	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only confirmBtn deletes; the result is reported by toast. The dialog closes after
			// any button.
			switch (v.getId()) {
			case R.id.confirmBtn:
				if (DaoFactory
						.getInstance()
						.getAccountDao()
						.deleteById(
								accountList.get(selectedDeletePosition).getId())) {
					AppToast.showCenterShort("该账目已删除");		
				} else {
					AppToast.showCenterShort("该账目删除失败");
				}
				break;
			}
			AlertDialogDisplayer.userDefinedCloseAlterDialog();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in initUI, so no notices reach a destroyed activity.
		AccountDataDao.removeDataChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
