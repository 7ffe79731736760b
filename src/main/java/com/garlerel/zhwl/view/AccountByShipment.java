/*
 * Shows one row per confirmed shipment with the expenses recorded during that shipment's time
 * span, under a header with the shipment count and the grand total. onCreate runs initUI and then
 * initData, which wires the adapter and calls loadData. loadData rebuilds accountList from the
 * shipment and account DAOs, and the adapter reads that list by position. From initUI until
 * onDestroy the activity is registered as an account-change listener, and each change reruns
 * loadData. Tapping a row opens the details screen for that shipment's id.
 */
package com.garlerel.zhwl.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.AccountDataDao;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.interfaces.IAccountDataChangeListener;
import com.garlerel.zhwl.model.AccountForShipment;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.view.account.AccountByShipmentDetails;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 账目明细界面
 */
public class AccountByShipment extends TmsBaseActivity implements
		AdapterView.OnItemLongClickListener, IAccountDataChangeListener,View.OnClickListener,AdapterView.OnItemClickListener {

	private TextView accountInfoTv;//账目收入支出总额统计信息
	private ListView accountLv;
	private AccountAdapter accountAdapter;
	/**
	 * Rebuilt by each loadData call and read by position in the adapter and in onItemClick; it
	 * stays null until a load gets a non-null shipment list, which getCount treats as empty.
	 */
	private List<AccountForShipment> accountList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_by_shipment);
		// initUI must run first: initData sets the adapter on accountLv, and loadData writes to
		// accountInfoTv, and both views are looked up there.
		initUI();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initUI(){
		accountInfoTv = findViewById(R.id.accountInfoTv);
		accountLv = findViewById(R.id.accountLv);
		//增加账目改变事件
		AccountDataDao.addDataChangeListener(this);
	}
	
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		accountAdapter = new AccountAdapter();
		accountLv.setAdapter(accountAdapter);
		accountLv.setOnItemLongClickListener(this);
		accountLv.setOnItemClickListener(this);
		loadData();
	}
	
	
	/**
	 * 按运单统计支出账目并刷新列表
	 */
	private void loadData(){
		// The zero summary is kept when the DAO returns null; accountList is then not replaced, so
		// the list keeps its earlier rows.
		String info = "共0条记录，总额0元";//账本统计数据
		int accountSum = 0;
		List<Shipment> shipmentList = DaoFactory.getInstance().getShipmentDao().queryAllConfirmShipment();
		if(shipmentList!=null){
			accountList = new ArrayList<AccountForShipment>();
			AccountDataDao accountDao = DaoFactory.getInstance().getAccountDao();
			for(int i=0;i<shipmentList.size();i++){
				Shipment shipment = shipmentList.get(i);
				String endDay;
				// A shipment not yet unloaded has no unload time, so its window runs to the
				// current time and its total can grow on later loads.
				if(StringUtil.isNotEmpty(shipment.getUnloadTime())){
					endDay = DateUtil.convertMinDateToSimpleMinDate(shipment.getUnloadTime());
				}else{
					endDay = DateUtil.getTimeNowSimpleMinDate();//未完成运单,用当前日期
				}
				String startDay = DateUtil.convertMinDateToSimpleMinDate(shipment.getCreateTime());
				//查找当前订单时间内的支出账目
				int[] accountInfo = accountDao.queryExpenseBetweenDate(startDay, endDay);
				accountSum += accountInfo[1];
				AccountForShipment shipmentAccount = new AccountForShipment();
				shipmentAccount.setShipmentId(shipment.getId());//id
				shipmentAccount.setExpenseSum(String.valueOf(accountInfo[1]));//支出总金额
				shipmentAccount.setAccountsNumber(accountInfo[0]);//记账数目
				//运单货物信息
				String weightPart = StringUtil.isNotEmpty(shipment.getWeight())?"/"+shipment.getWeight():"";
				shipmentAccount.setGoodsNameAndWeight(shipment.getGoodsName()+weightPart);
				shipmentAccount.setShipmentCity(shipment.getSourceCity()+"-"+shipment.getDestinationCity());
				//运单日期
				String createTime = DateUtil.convertMinDateToMonthPattern(shipment.getCreateTime(), "yyyy-MM-dd HH:mm", "MM-dd");
				String unLoadTime = DateUtil.convertMinDateToMonthPattern(shipment.getUnloadTime(), "yyyy-MM-dd HH:mm", "MM-dd");
				shipmentAccount.setShipmenDate(createTime+" - "+unLoadTime);
				accountList.add(shipmentAccount);
			}
			// The count is of shipments, not entries, e.g. two shipments with sums 100 and 50 give
			// 共2条记录，总额150元.
			info = "共"+shipmentList.size()+"条记录，总额"+accountSum+"元";
		}
		accountInfoTv.setText(info);
		// The adapter reads accountList directly, so this notify makes the ListView redraw from
		// the rebuilt list.
		accountAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
	

	/**
	 * Each row's views are found once and cached in an AccountViewHolder stored as the view's tag,
	 * so recycled rows skip the lookups.
	 */
	class AccountAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return accountList!=null?accountList.size():0;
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
			if(convertView==null){
				convertView = LayoutInflater.from(AccountByShipment.this).inflate(R.layout.item_account_details_by_shipment, null);
				holder = new AccountViewHolder();
				holder.accountByShipment_City_Tv = convertView.findViewById(R.id.accountByShipment_City_Tv);
				holder.accountByShipment_Info_Tv = convertView.findViewById(R.id.accountByShipment_Info_Tv);
				holder.accountByShipment_Date_Tv = convertView.findViewById(R.id.accountByShipment_Date_Tv);
				holder.accountExpenseTv = convertView.findViewById(R.id.accountExpenseTv);
				convertView.setTag(holder);
			}else{
				holder = (AccountViewHolder)convertView.getTag();
			}
			//the account
			AccountForShipment account = accountList.get(position);
			holder.accountExpenseTv.setText("￥"+account.getExpenseSum()+"元");
			holder.accountByShipment_Info_Tv.setText(account.getGoodsNameAndWeight());
			// Joins the MM-dd range with the entry count, e.g. 03-01 - 03-05  4条记录.
			holder.accountByShipment_Date_Tv.setText(account.getShipmenDate()+"  "+account.getAccountsNumber()+"条记录");
			holder.accountByShipment_City_Tv.setText(account.getShipmentCity());
			return convertView;
		}
		
	}
	
	class AccountViewHolder{
		
		private TextView accountByShipment_City_Tv;
		private TextView accountByShipment_Info_Tv;
		private TextView accountByShipment_Date_Tv;
		private TextView accountExpenseTv;
	}


	@Override
	public void notifyAccountChange() {
		// Recomputes every shipment's window and sum, since a changed entry may fall inside any
		// shipment's date range.
		loadData();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,AccountByShipmentDetails.class);
		// The position indexes accountList directly, which matches the adapter because getItem
		// uses the same position.
		intent.putExtra("shipmentMessageId", accountList.get(position).getShipmentId());
		startActivity(intent);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from initUI so notifyAccountChange is no longer called on this
		// destroyed activity.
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
