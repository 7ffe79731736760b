/*
 * Shows the current shipments from the local database and opens a detail screen on tap. loadData
 * runs only from the handler's Flag_LoadData message: once after creation, and again whenever
 * ShipmentDao calls either change callback. For that, this screen registers itself under its
 * simple class name. Each load swaps in a new list, refreshes the adapter and toggles the empty
 * image, and onDestroy unregisters the listener.
 */
package com.garlerel.zhwl.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.database.ShipmentDao;
import com.garlerel.zhwl.interfaces.IShipmentDataChangeListener;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.view.shipment.CurrentShipmentDetailsActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * 当前运单列表（我的运单的第一个tab）：除历史、拒绝、撤单外的运单，数据库变化时重新加载
 */
public class ShipmentListActivity extends TmsBaseActivity implements AdapterView.OnItemClickListener,
		IShipmentDataChangeListener {
	private List<Shipment> shipmentList;
	private ShipmentAdapter shipmentAdapter;
	private final int Flag_LoadData = 0x0045;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Content is set before super.onCreate; TmsBaseActivity connects the top bar in
		// onContentChanged, which setContentView triggers, so this order still works.
		setContentView(R.layout.activity_shipment_list);
		super.onCreate(savedInstanceState);
		ListView shipmentListLv = findViewById(R.id.shipmentListLv);
		shipmentListLv.setOnItemClickListener(this);
		shipmentAdapter = new ShipmentAdapter();
		shipmentListLv.setAdapter(shipmentAdapter);

		// Registered before the first load is posted, so a change that arrives in between still
		// leads to a reload.
		ShipmentDao.addDataChangeListener(this, getClass().getSimpleName());
		// Posted rather than called directly, so the first load waits until this onCreate has
		// returned.
		handler.sendEmptyMessage(Flag_LoadData);
	}

	private void loadData() {
		// The whole list reference is replaced, and the adapter reads the field, so
		// notifyDataSetChanged picks up the new data.
		shipmentList = DaoFactory.getInstance().getShipmentDao().queryAllShipmentWithoutHistory();
		shipmentAdapter.notifyDataSetChanged();
		// 没有当前运单时显示无数据图片
		findViewById(R.id.nodataIv).setVisibility(shipmentAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	class ShipmentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 before the first load, so the ListView can be attached while no data
			// exists yet.
			return shipmentList == null ? 0 : shipmentList.size();
		}

		@Override
		public Object getItem(int position) {
			return shipmentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// Each row is inflated once and then reused; the ViewHolder stored as the tag
				// saves repeated findViewById calls on recycled views.
				convertView = LayoutInflater.from(ShipmentListActivity.this).inflate(R.layout.item_shipment_list, null);
				viewHolder = new ViewHolder();
				viewHolder.shipmentNoTv = convertView.findViewById(R.id.shipmentNoTv);
				viewHolder.shipmentStatusTv = convertView.findViewById(R.id.shipmentStatusTv);
				viewHolder.shipmentInfoTv = convertView.findViewById(R.id.shipmentInfoTv);
				viewHolder.shipmentDateTv = convertView.findViewById(R.id.shipmentDateTv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Shipment shipment = shipmentList.get(position);
			// Weight gets a leading slash only when it is not blank. For example, "10t" becomes
			// "/10t" and a blank weight becomes "", so the format string shows no stray separator.
			String weightText = StringUtil.isNotEmpty(shipment.getWeight()) ? "/" + shipment.getWeight() : "";
			viewHolder.shipmentNoTv.setText("运单号：" + shipment.getShipmentNo() + " 【" + shipment.getProviderName() + "】");
			viewHolder.shipmentStatusTv.setText(shipment.getShipmentStatus().getDescrption());
			viewHolder.shipmentInfoTv.setText(String.format(getString(R.string.shipment_history_list_shipmentInfo),
					shipment.getSourceCity(), shipment.getDestinationCity(), shipment.getGoodsName(), weightText));
			viewHolder.shipmentDateTv.setText("起运时间：" + shipment.getSourceTime());
			return convertView;
		}

		class ViewHolder {
			private TextView shipmentNoTv;
			private TextView shipmentStatusTv;
			private TextView shipmentInfoTv;
			private TextView shipmentDateTv;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Shipment shipment = shipmentList.get(position);
		Intent intent = new Intent();
		// 已同意的运单进入当前运单详情，其余进入运单消息详情
		if ("有意向".equals(shipment.getReplyResult())) {
			intent.setClass(this, CurrentShipmentDetailsActivity.class);
			intent.putExtra("pushMessageId", shipment.getSystemMessageId());
		} else {
			intent.setClass(this, ShipmentDetailActivity.class);
		}
		// Both destinations receive the shipment's own id under shipmentMessageId; only the
		// current-details screen also gets the system message id.
		intent.putExtra("shipmentMessageId", shipment.getId());
		startActivity(intent);
	}

	@Override
	public void notifyShipmentChange() {
		// Both callbacks only post the load message, so the reload and the adapter update run on
		// the handler's thread, whichever thread calls them.
		handler.sendEmptyMessage(Flag_LoadData);
	}

	@Override
	public void notifyShipmentChange(String shipmentNo) {
		// The shipment number is ignored; any change reloads the whole list.
		handler.sendEmptyMessage(Flag_LoadData);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Flag_LoadData:
				loadData();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShipmentDao.removeDataChangeListener(this);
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
