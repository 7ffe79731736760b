/*
 * Shows the history shipments read from the shipment DAO in a list, with a summary line above it,
 * and opens a detail screen when a row is tapped. Loading always goes through the handler. The
 * first load is posted from initUI, and each whole-data change reported by ShipmentDao posts
 * another, so loadData replaces shipmentList and redraws the adapter on the main thread. The
 * adapter and the click handler both index the same shipmentList field. The DAO listener is
 * registered when the UI is built and removed in onDestroy.
 */
package com.garlerel.zhwl.view.shipment;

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
import android.widget.RatingBar;
import android.widget.TextView;

import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.database.ShipmentDao;
import com.garlerel.zhwl.interfaces.IShipmentDataChangeListener;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * 运单历史列表
 */
public class ShipmentHistoryListActivity extends TmsBaseActivity implements
		AdapterView.OnItemClickListener, IShipmentDataChangeListener {
	private ListView shipmentListLv;
	private List<Shipment> shipmentList; // 历史运单列表
	private ShipmentHistoryAdapter shipmentAdapter; // 运单适配器
	/**
	 * Message code the handler dispatches on; any other what value is ignored.
	 */
	private final int Flag_LoadData = 0x0045;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shipment_history_list);
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		shipmentListLv = findViewById(R.id.shipmentListLv);
		shipmentListLv.setOnItemClickListener(this);
		shipmentAdapter = new ShipmentHistoryAdapter();
		shipmentListLv.setAdapter(shipmentAdapter);

		// Registered under the simple class name; from here until onDestroy removes it, this
		// activity receives the DAO's change callbacks.
		ShipmentDao.addDataChangeListener(this, getClass().getSimpleName());// shipmentDao中增加监听器

		// Posting rather than calling loadData directly defers the query until the current
		// main-thread message, the activity launch, has finished. Until then getCount sees a null
		// list and reports zero rows.
		handler.sendEmptyMessage(Flag_LoadData);// 通过handler加载数据
	}

	private void loadData() {
		// Replaces the list reference as a whole, then tells the adapter to redraw from the new
		// list.
		shipmentList = DaoFactory.getInstance().getShipmentDao()
				.queryAllHistoryShipment();
		shipmentAdapter.notifyDataSetChanged();
		showHistoryInfo();
	}

	private void showHistoryInfo() {
		TextView shipmentHistoryListInfoTv = findViewById(R.id.shipmentHistoryListInfoTv);
		String[] info = DaoFactory.getInstance().getShipmentDao()
				.queryShipmentHistoryInfo();
		// A null result leaves the summary text as the layout set it; otherwise the first two
		// entries fill the format string's two slots.
		if (info != null) {
			String infoStr = String.format(
					getString(R.string.shipment_history_list_Info), info[0],
					info[1]);
			shipmentHistoryListInfoTv.setText(infoStr);
		}
	}

	class ShipmentHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The list is null before the first load, so the list view starts empty instead of
			// failing.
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
				// Inflated only when no recycled row is offered; recycled rows carry their child
				// views in the ViewHolder tag, so findViewById runs once per row view.
				convertView = LayoutInflater.from(ShipmentHistoryListActivity.this).inflate(
								R.layout.item_shipment_history_list, null);
				viewHolder = new ViewHolder();
				viewHolder.shipmentNoTv = convertView
						.findViewById(R.id.shipmentNoTv);// 运单号
				viewHolder.shipmentInfoTv = convertView
						.findViewById(R.id.shipmentInfoTv);// 运单基本信息
				viewHolder.shipmentCreateTimeTv = convertView
						.findViewById(R.id.shipmentCreateTimeTv);// 运单生成时间
				viewHolder.shipmentArriveTimeTv = convertView
						.findViewById(R.id.shipmentArriveTimeTv);// 到达时间
				viewHolder.shipperRabar = convertView
						.findViewById(R.id.shipmentRatingBar);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Shipment shipment = shipmentList.get(position);
			// The weight is appended with a leading slash only when present: weight "20" gives
			// "/20", and an empty weight gives nothing.
			String weightText = (StringUtil.isNotEmpty(shipment.getWeight())) ? "/"
					+ shipment.getWeight()
					: "";
			String goodsInfo = String
					.format(getString(R.string.shipment_history_list_shipmentInfo),
							shipment.getSourceCity(),
							shipment.getDestinationCity(),
							shipment.getGoodsName(), weightText);
			viewHolder.shipmentInfoTv.setText(goodsInfo);
			viewHolder.shipmentNoTv.setText("运单号：" + shipment.getShipmentNo()
					+ " 【" + shipment.getProviderName() + "】");
			viewHolder.shipmentCreateTimeTv.setText("运单生成："
					+ shipment.getCreateTime());
			viewHolder.shipmentArriveTimeTv
					.setText("卸货：" + shipment.getUnloadTime());
			viewHolder.shipperRabar.setRating(shipment
					.getShipperEvaluateLevel());
			return convertView;
		}

		class ViewHolder {
			private TextView shipmentNoTv;// 运单号
			private TextView shipmentInfoTv;// 运单基本信息
			private TextView shipmentCreateTimeTv;// 运单生成时间
			private TextView shipmentArriveTimeTv;// 到达时间
			private RatingBar shipperRabar;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This is the same list the adapter draws, so position picks the tapped row; its id goes
		// to the detail screen under the "shipmentMessageId" extra.
		int shipmentId = shipmentList.get(position).getId();

		Intent intent = new Intent(this, ShipmentHistoryDetailsActivity.class);
		intent.putExtra("shipmentMessageId", shipmentId);
		startActivity(intent);
	}

	@Override
	public void notifyShipmentChange(String shipmentNo) {
		// 单个运单变化时不重新加载列表
	}

	@Override
	public void notifyShipmentChange() {
		// Each full change reloads through the handler, so the query and the redraw run on the
		// main thread, whichever thread calls this.
		handler.sendEmptyMessage(Flag_LoadData);
	}

	/**
	 * Created with the no-argument constructor as a field initializer, so it is bound to the
	 * looper of the thread that builds the activity, the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 加载历史运单数据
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
		ShipmentDao.removeDataChangeListener(this);// 移除监听数据库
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
