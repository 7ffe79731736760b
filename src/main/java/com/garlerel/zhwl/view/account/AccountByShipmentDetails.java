/*
 * Lists the account entries that fall between a shipment's creation time and its unload time (or
 * now, if it is not unloaded), with a count and total line above the list. initData reads the
 * shipment id from the intent, converts its times to the pattern the account queries use, loads
 * the entries and totals, and gives them to AccountAdapter. A long press remembers the position
 * and asks to delete that entry. The activity registers itself as an account data change listener,
 * so initData runs again on each change; the listener is removed in onDestroy.
 */
package com.garlerel.zhwl.view.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.AccountDataDao;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.interfaces.IAccountDataChangeListener;
import com.garlerel.zhwl.model.AccountData;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.Arrays;
import java.util.List;

/**
 * 
 * 货单对应的费用明细
 * 
 */
public class AccountByShipmentDetails extends TmsBaseActivity implements View.OnClickListener, IAccountDataChangeListener, AdapterView.OnItemLongClickListener {

	private TextView accountInfoTv;

	private ListView accountLv;

	private List<AccountData> accountList;

	private AccountAdapter accountAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_account_by_shipment_details);
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	private void initUI() {
		accountInfoTv = findViewById(R.id.accountInfoTv);
		accountLv = findViewById(R.id.accountLv);
		accountLv.setOnItemLongClickListener(this);
		// Static registration; it must be matched by the removal in onDestroy or callbacks keep
		// reaching a destroyed activity.
		AccountDataDao.addDataChangeListener(this);
	}

	private void initData() {
		// 0 means no shipment was passed; nothing is queried, and the list shows no rows because
		// getCount treats a null list as empty.
		int shipmentId = getIntent().getIntExtra("shipmentMessageId", 0);
		if (shipmentId != 0) {
			Shipment shipment = DaoFactory.getInstance().getShipmentDao().queryShipmentById(shipmentId);
			// Reformats the creation time from "yyyy-MM-dd HH:mm" to "yyyy/MM/dd HH:mm", the form
			// passed to the account queries.
			String startDay = DateUtil.convertMinDateToMonthPattern(shipment.getCreateTime(), "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm");
			String endDay;
			if (StringUtil.isNotEmpty(shipment.getUnloadTime())) {
				endDay = DateUtil.convertMinDateToMonthPattern(shipment.getUnloadTime(), "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm");
			} else {
				// A shipment not yet unloaded counts expenses up to the current time.
				endDay = DateUtil.getTimeNowSimpleMinDate();
			}
			accountList = DaoFactory.getInstance().getAccountDao().queryInBetweenDay(startDay, endDay);
			// Each refresh builds a new adapter over the newly queried list.
			accountAdapter = new AccountAdapter();
			accountLv.setAdapter(accountAdapter);
			accountAdapter.notifyDataSetChanged();
			
			// expense[0] is the entry count and expense[1] the total; for {3, 250} the text reads
			// "共3条记录，总额250元".
			int[] expense=DaoFactory.getInstance().getAccountDao().queryExpenseBetweenDate(startDay, endDay);
			String info="共"+expense[0]+"条记录，总额"+expense[1]+"元";
			accountInfoTv.setText(info);
		}
	}

	class AccountAdapter extends BaseAdapter {

		/**
		 * Indexed by position in R.array.accountTypeDescription, so both lists must keep the same
		 * order and length.
		 */
		private int[] accountTypeFlag = { R.drawable.flag_oil, R.drawable.flag_hotel, R.drawable.flag_road_tolls, R.drawable.flag_food, R.drawable.flag_repair, R.drawable.flag_fitting,
				R.drawable.flag_parking, R.drawable.flag_violate, R.drawable.flag_maintain, };

		private List<String> descriptionList;

		public AccountAdapter() {
			String[] accountTypeDescription = AccountByShipmentDetails.this.getResources().getStringArray(R.array.accountTypeDescription);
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
			// Inflates and caches the child views once per recycled row; reused rows take them
			// from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(AccountByShipmentDetails.this).inflate(R.layout.item_account_details, null);
				holder = new AccountViewHolder();
				holder.accoutTypeIv = convertView.findViewById(R.id.accoutTypeIv);
				holder.accountTypeTv = convertView.findViewById(R.id.accountTypeTv);
				holder.accountDateTv = convertView.findViewById(R.id.accountDateTv);
				holder.accountRemarkTv = convertView.findViewById(R.id.accountRemarkTv);
				holder.accountExpenseTv = convertView.findViewById(R.id.accountExpenseTv);
				convertView.setTag(holder);
			} else {
				holder = (AccountViewHolder) convertView.getTag();
			}
			AccountData account = accountList.get(position);
			// The cast to int drops fractions, so an expense of 12.8 shows as 12.
			holder.accountExpenseTv.setText(String.format(getString(R.string.account_book_ExpenseSum), (int) account.getExpense()));
			holder.accountDateTv.setText(account.getAccountDate());
			holder.accountRemarkTv.setText(account.getRemark());
			holder.accountTypeTv.setText(account.getType());
			// The entry's type text is looked up in the description array, and its index picks the
			// flag drawable.
			int resid = accountTypeFlag[descriptionList.indexOf(account.getType())];
			holder.accoutTypeIv.setBackgroundResource(resid);
			return convertView;
		}

	}

	class AccountViewHolder {
		private ImageView accoutTypeIv;
		private TextView accountDateTv;
		private TextView accountRemarkTv;
		private TextView accountExpenseTv;
		private TextView accountTypeTv;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Set on long press and read when Delete is confirmed.
	 */
	private int selectedDeletePosition;

	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the confirm button deletes; every click, cancel included, closes the dialog.
			switch (v.getId()) {
			case R.id.confirmBtn:
				// Deletes by the entry's stored id, taken from the list at the remembered
				// position.
				if (DaoFactory.getInstance().getAccountDao().deleteById(accountList.get(selectedDeletePosition).getId()))
					AppToast.showCenterShort("该账目已删除");
				else
					AppToast.showCenterShort("该账目删除失败");
				break;
			}
			AlertDialogDisplayer.userDefinedCloseAlterDialog();
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selectedDeletePosition = position;
		AlertDialogDisplayer.userDefinedShowDialogWithCustomClicker(this, null, "删除此条账目？", "删除", "取消", deleteOnClickListener, deleteOnClickListener, true);
		// Returns false, so the long press is not marked as consumed.
		return false;
	}

	@Override
	public void notifyAccountChange() {
		// Re-runs the full query for the shipment's range, which refreshes both the list and the
		// summary.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AccountDataDao.removeDataChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with onPause.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
