/*
 * Shows an account book screen with three parts: the current shipment's account totals, the record
 * count and sum for one chosen month, and a grid of expense sums per account type. initUI binds
 * the views and registers for account-data changes. initData sets the month to the device's
 * current month, builds the grid adapter and makes the first load. Every later reload goes through
 * updateCurrentMonthData, whether from the month buttons or a DAO change notice. Grid cells open
 * NewAccountActivity with their type, and the month area opens AccountDetailsTabActivity for the
 * shown month.
 */
package com.garlerel.zhwl.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.ExtrasConst;
import com.garlerel.zhwl.database.AccountDataDao;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.interfaces.IAccountDataChangeListener;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.services.MessageStatusHandlerTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.Calendar;
import java.util.Map;

public class AccountBookActivity extends TmsBaseActivity implements View.OnClickListener, IAccountDataChangeListener, AdapterView.OnItemClickListener {
	private TextView currentMonthTv;
	private TextView shipmentAccountSumTv;
	private TextView shipmentInfoTv;
	private TextView shipmentTimeTv;
	private TextView shipmentAccountCountTv;
	private TextView currentMonthAccountTimeTv;
	private TextView currentMonthAccountCountTv;
	private TextView currentMonthAccountSumTv;
	private GridView typeAccountExpenseSum;
	/**
	 * Holds the shown year and month. The previous and next buttons move it, and
	 * getMonthOfThisYear and showCurrentMonth read it.
	 */
	private MonthDisplayHelper mHelper;
	private String currentMonth;
	private TypeAccountSumExpenseAdapter typeAccountExpenseSumAdapter;
	/**
	 * Per-type expense rows keyed by the type's description text. It is replaced on each reload,
	 * and the grid adapter reads it.
	 */
	private Map<String,Object[]> accountDataMap;
	private String[] accountTypeDescription=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, so the base class's onCreate already finds
		// the content view in place.
		setContentView(R.layout.activity_account_book);
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	private void initUI() {

		currentMonthTv = findViewById(R.id.currentMonthTv);
		shipmentAccountSumTv = findViewById(R.id.accountSumTv);

		shipmentInfoTv = findViewById(R.id.shipmentInfoTv);
		shipmentTimeTv = findViewById(R.id.shipmentTimeTv);
		shipmentAccountCountTv = findViewById(R.id.shipmentAccountCountTv);

		currentMonthAccountTimeTv = findViewById(R.id.currentMonthAccountTimeTv);
		currentMonthAccountCountTv = findViewById(R.id.currentMonthAccountCountTv);
		currentMonthAccountSumTv = findViewById(R.id.currentMonthAccountSumTv);
		typeAccountExpenseSum=findViewById(R.id.typeAccountExpenseSum);

		findViewById(R.id.currentMonthExpenseLv).setOnClickListener(this);
		// Registered here and removed again in onDestroy.
		AccountDataDao.addDataChangeListener(this);
	}

	private void initData() {
		// Hands the launch intent's pushMessageId extra (0 when absent) to the task. This happens
		// once per creation, not on each reload.
		new MessageStatusHandlerTask(this, null)
		.execute(getIntent().getIntExtra("pushMessageId", 0)); 
		

		Calendar mRightNow = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH));

		// The order of this array fixes each grid position: the cell's label, its flag icon and
		// the type passed on item click.
		accountTypeDescription=getResources().getStringArray(R.array.accountTypeDescription);
		
		
		typeAccountExpenseSumAdapter=new TypeAccountSumExpenseAdapter();
		typeAccountExpenseSum.setAdapter(typeAccountExpenseSumAdapter);
		typeAccountExpenseSum.setOnItemClickListener(this);
		
		updateCurrentMonthData();
	}

	/**
	 * Fills the shipment views only when there is both a current shipment and account info after
	 * its creation time. Otherwise the views keep whatever they showed before.
	 */
	private void checkCurrentShipment() {
		Shipment shipment = DaoFactory.getInstance().getShipmentDao()
				.queryCurrentFristShipment();
		if (shipment != null) {
			Object[] info = DaoFactory.getInstance().getAccountDao()
					.queryInfoAfterDate(DateUtil.convertMinDateToSimpleMinDate(shipment.getCreateTime()));
			if (info != null) {
				String weight = "";
				if (StringUtil.isNotEmpty(shipment.getWeight())) {
					weight = shipment.getWeight();
				}

				String shipmentInfo = String.format(
						getString(R.string.account_book_shipmentInfo),
						shipment.getSourceCity(), shipment.getDestinationCity(),
						shipment.getGoodsName());
				
				// The weight is appended only when it is non-empty, so a shipment with no weight
				// ends at the goods name with no trailing "/".
				if (StringUtil.isNotEmpty(weight)) {
					shipmentInfo +="/" + weight;
				}	
				shipmentInfoTv.setText(shipmentInfo);

				String shipmentTime = String.format(
						getString(R.string.account_book_shipmentTime),
						info[0]);
				shipmentTimeTv.setText(shipmentTime);

				String shipmentAccountCount = String
						.format(getString(R.string.account_book_shipmentAccountCount),
								info[2]);

				shipmentAccountCountTv.setText(shipmentAccountCount);
				
				
				// info[3] must print as a whole number, because its text goes through
				// Integer.valueOf. info[1] is not used for the shipment.
				String shipmentAccountSum = String
						.format(getString(R.string.account_book_shipmentAccountSum),
								Integer.valueOf(info[3].toString()));
				shipmentAccountSumTv.setText(shipmentAccountSum);
				
			}
		}
	}

	private void checkCurrentMonthAccounts() {
		Object[] info = DaoFactory.getInstance().getAccountDao()
				.queryInfoByTargetMonth(getMonthOfThisYear());
		String accountCount="0";
		int accountSum=0;
		// info[0] and info[1] fill the time range, info[2] the count and info[3] the sum. The
		// details link is shown only when the month has records.
		if (info != null) {
			findViewById(R.id.showDetailsTv).setVisibility(View.VISIBLE);
			String monthTime = String.format(
					getString(R.string.account_book_currentMonthTime), info[0],
					info[1]);
			accountCount = info[2].toString();
			accountSum = Integer.valueOf(info[3].toString());
			
			currentMonthAccountTimeTv.setText(monthTime);
		} else {
			// With no records, the count stays "0" and the sum 0, and the time label falls back to
			// a fixed text.
			findViewById(R.id.showDetailsTv).setVisibility(View.INVISIBLE);
			currentMonthAccountTimeTv.setText("月初至今");
		}
		String monthAccountCount = String.format(getString(R.string.account_book_currentMonthAccountCount),
				accountCount);
		String monthAccountSum = String
				.format(getString(R.string.account_book_currentMonthAccountSum),accountSum);

		currentMonthAccountCountTv.setText(monthAccountCount);
		currentMonthAccountSumTv.setText(monthAccountSum);
	}
	
	private void getAccountExpenseSumByType()
	{
		// The query takes no month argument, so these per-type sums do not follow the month
		// buttons.
		accountDataMap=DaoFactory.getInstance().getAccountDao()
				.queryTypesExpenseSum();
		typeAccountExpenseSumAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The month buttons and the details links all dispatch here. Only currentMonthExpenseLv
		// gets this listener in initUI.
		switch (v.getId()) {
		case R.id.previousMonthBtn:
			mHelper.previousMonth();
			updateCurrentMonthData();
			break;
		case R.id.nextMonthBtn:
			mHelper.nextMonth();
			updateCurrentMonthData();
			break;
		case R.id.currentMonthExpenseLv:
			showDetails();
			break;
		case R.id.addAccountBtn:
			startActivity(new Intent(this, NewAccountActivity.class));	
			break;
		case R.id.showDetailsTv:
			showDetails();
			break;

		}
	}
	
	private void showDetails()
	{
		Intent dateIntent = new Intent(this,AccountDetailsTabActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("acountDetailsIndex", ExtrasConst.ExtraAccountDetailsTabDateIndex);
		extras.putInt("acountDetailsMonth", getMonthOfThisYear());
		dateIntent.putExtras(extras);
		startActivity(dateIntent);
	}
	
	/**
	 * Reloads all four parts. Of these, only showCurrentMonth and checkCurrentMonthAccounts read
	 * mHelper.
	 */
	private void updateCurrentMonthData() {
		checkCurrentShipment();
		showCurrentMonth();
		checkCurrentMonthAccounts();
		getAccountExpenseSumByType();
	}

	/**
	 * The month shown, counted from January of this year (the DAO and the details read months of
	 * this year), so December of last year is -1 and January of next year is 12.
	 */
	private int getMonthOfThisYear() {
		return mHelper.getMonth() + (mHelper.getYear() - Calendar.getInstance().get(Calendar.YEAR)) * 12;
	}

	private void showCurrentMonth() {
		// The helper's month counts from 0, so month index 2 shows as "-3" after the year.
		currentMonth = mHelper.getYear() + "-" + (mHelper.getMonth() + 1);
		currentMonthTv.setText(currentMonth);
	}

	@Override
	public void notifyAccountChange() {
		updateCurrentMonthData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(this,NewAccountActivity.class);
		// Uses the same description index as the grid cell, so the new-account screen opens with
		// the tapped cell's type.
		intent.putExtra("acountType", accountTypeDescription[position]);
		startActivity(intent);
	}
	
	/**
	 * The count comes from the map, but cells are addressed by position into
	 * accountTypeDescription and accountTypeFlag. Each position below the map size must therefore
	 * have a description that is a key of the map, plus a flag entry; the flag array has nine.
	 */
	class TypeAccountSumExpenseAdapter extends BaseAdapter
	{
		private int[] accountTypeFlag = { R.drawable.flag_oil,
				R.drawable.flag_hotel, R.drawable.flag_road_tolls,
				R.drawable.flag_food, R.drawable.flag_repair,
				R.drawable.flag_fitting, R.drawable.flag_parking,
				R.drawable.flag_violate, R.drawable.flag_maintain };
		
		@Override
		public int getCount() {
			return accountDataMap==null?0:accountDataMap.size();
		}

		@Override
		public Object getItem(int position) {
			return accountDataMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExpenseSumViewHolder viewHolder;
			if (convertView == null) {
				convertView =	LayoutInflater.from(AccountBookActivity.this).inflate(R.layout.item_expense_sum_type, null);
				viewHolder = new ExpenseSumViewHolder();
				viewHolder.typeNameTv = convertView
						.findViewById(R.id.typeNameTv);
				viewHolder.typeExpenseSumTv = convertView
						.findViewById(R.id.typeExpenseSumTv);
				viewHolder.accoutTypeIv = convertView
						.findViewById(R.id.accoutTypeIv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ExpenseSumViewHolder) convertView.getTag();
			}
			String accountTypeName=accountTypeDescription[position];
			// data[1] holds the type's sum. It is parsed as a float and cut to an int for display,
			// so "12.7" shows as 12.
			Object[] data=accountDataMap.get(accountTypeName);
			viewHolder.typeNameTv.setText(accountTypeName);
			float sum=  Float.valueOf(data[1].toString());
			String expenseSum=  String.format(getString(R.string.account_book_ExpenseSum),	(int)sum);
			
			viewHolder.typeExpenseSumTv.setText(expenseSum);	
			
			int resid=accountTypeFlag[position];
			viewHolder.accoutTypeIv.setBackgroundResource(resid);

			return convertView;
		}
		
	}
	
	class ExpenseSumViewHolder {
		private ImageView accoutTypeIv;
		private TextView typeNameTv;
		private TextView typeExpenseSumTv;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener matches the registration in initUI, so a destroyed activity gets
		// no more change notices.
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
