/*
 * Lists every account entry with a category icon, date, remark and expense, under a header with
 * the overall count and total from queryInfoByAll. initData fills the header, installs a fresh
 * adapter and calls loadData, which replaces accountList for the adapter to read by position. A
 * long press stores the row position and opens a confirm dialog whose buttons share
 * deleteOnClickListener, and on confirm that entry is deleted by id. From initUI until onDestroy
 * the activity is registered for account changes, and each change reruns initData, so the header
 * and the list both refresh.
 */
package com.garlerel.zhwl.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.AccountDataDao;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.interfaces.IAccountDataChangeListener;
import com.garlerel.zhwl.model.AccountData;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.tendcloud.tenddata.TCAgent;

import java.util.Arrays;
import java.util.List;

/**
 * 账目界面
 * 
 */
public class AccountByTurnover extends TmsBaseActivity implements
		AdapterView.OnItemLongClickListener, IAccountDataChangeListener,View.OnClickListener {

	private TextView accountInfoTv;//账目收入支出总额统计信息
	private ListView accountLv;
	private AccountAdapter accountAdapter;
	private List<AccountData> accountList;
	
	/**
	 * Set by onItemLongClick and read when the dialog's confirm button is pressed; it indexes
	 * accountList as it was at the long press.
	 */
	private int selectedDeletePosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_by_turnover);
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
		//账本统计信息
		Object[] infoArray = DaoFactory.getInstance().getAccountDao().queryInfoByAll();
		// Index 2 holds the record count and index 3 the total amount; other indexes are unused
		// here. With no records left the summary is reset, as in AccountByDate.
		if(infoArray!=null){
			String info = "共"+infoArray[2]+"条记录，总额"+infoArray[3]+"元";
			accountInfoTv.setText(info);
		}else{
			accountInfoTv.setText("共0条记录，总额0元");
		}
		// A new adapter is built on every initData call, including each notifyAccountChange, so
		// the category descriptions are read again each time.
		accountAdapter = new AccountAdapter();
		accountLv.setAdapter(accountAdapter);
		accountLv.setOnItemLongClickListener(this);
		loadData();
	}
	
	
	/**
	 * 加载全部账目并刷新列表
	 */
	private void loadData(){
		accountList = DaoFactory.getInstance().getAccountDao().queryAccountListAll();
		accountAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selectedDeletePosition = position;
		// One listener serves both buttons and tells them apart by view id.
		AlertDialogDisplayer.userDefinedShowDialogWithCustomClicker(this, null, 
				"删除此条账目？", "删除", "取消", deleteOnClickListener, deleteOnClickListener, true);
		return false;
	}
	
	
	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirmBtn:
				// Only the confirm button deletes; the entry is found by the stored position and
				// removed by its id, and this listener does not reload the list itself.
				boolean isDelete = DaoFactory.getInstance().getAccountDao().deleteById(accountList.get(selectedDeletePosition).getId());
				if(isDelete){
					AppToast.showCenterShort("该账目已删除");
				}else{
					AppToast.showCenterShort("该账目删除失败");
				}
				break;

			default:
				break;
			}
			// Runs after any button, so cancel and confirm both close the dialog.
			AlertDialogDisplayer.userDefinedCloseAlterDialog();
		}
	};
	

	class AccountAdapter extends BaseAdapter{
		
		/**
		 * Entry i of accountTypeDescription uses flag i, so the two must keep the same order.
		 */
		private int[] accountTypeFlag = {
				R.drawable.flag_oil,//油费
				R.drawable.flag_hotel,//住宿费
				R.drawable.flag_road_tolls,//路桥费
				R.drawable.flag_food,//饭费
				R.drawable.flag_repair,//修理费
				R.drawable.flag_fitting,//配件费
				R.drawable.flag_parking,//停车费
				R.drawable.flag_violate,//罚款
				R.drawable.flag_maintain//保养费
		};
		
		private List<String> descriptionList;//账目分类描述
		
		public AccountAdapter(){
			String[] accountTypeDescription = getResources().getStringArray(R.array.accountTypeDescription);
			// The List view of the array provides indexOf, which getView uses to turn a category
			// name into a flag index.
			descriptionList = Arrays.asList(accountTypeDescription);//转化为List<String>,方便获取position
		}
		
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
				convertView = LayoutInflater.from(AccountByTurnover.this).inflate(R.layout.item_account_details, null);
				holder = new AccountViewHolder();
				holder.accoutTypeIv = convertView.findViewById(R.id.accoutTypeIv);
				holder.accountTypeTv = convertView.findViewById(R.id.accountTypeTv);
				holder.accountDateTv = convertView.findViewById(R.id.accountDateTv);
				holder.accountRemarkTv = convertView.findViewById(R.id.accountRemarkTv);
				holder.accountExpenseTv = convertView.findViewById(R.id.accountExpenseTv);
				convertView.setTag(holder);
			}else{
				holder = (AccountViewHolder)convertView.getTag();
			}
			//the account
			AccountData account = accountList.get(position);
			// The expense is cast to int before formatting, so a fractional value such as 12.7
			// shows as 12.
			holder.accountExpenseTv.setText(String.format(getString(R.string.account_book_ExpenseSum), (int)account.getExpense()));
			holder.accountDateTv.setText(account.getAccountDate());
			holder.accountRemarkTv.setText(account.getRemark());
			holder.accountTypeTv.setText(account.getType());
			// The entry's type must equal one of the description strings; for any other text
			// indexOf returns -1, which is not a valid index into accountTypeFlag.
			int resid = accountTypeFlag[descriptionList.indexOf(account.getType())];
			holder.accoutTypeIv.setBackgroundResource(resid);
			return convertView;
		}
		
	}
	
	class AccountViewHolder{
		
		private ImageView accoutTypeIv;//账目分类图片
		private TextView accountTypeTv;//账目分类
		private TextView accountDateTv;//账目日期
		private TextView accountRemarkTv;//账目描述
		private TextView accountExpenseTv;//账目支出
	}


	@Override
	public void notifyAccountChange() {
		// Reruns initData rather than only loadData, so the header summary is recomputed along
		// with the list.
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AccountDataDao.removeDataChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause so the analytics agent covers the time this screen is
		// visible.
		TCAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

}
