/*
 * Lists all stored freight history entries in a read-only list, loaded once from the DAO when the
 * activity is created. The adapter reads the freightList field on every call, so loadData only
 * swaps the list and calls notifyDataSetChanged. Tapping a row does nothing, and the right button
 * opens FreightActivity. No change listener is registered, so entries added or removed elsewhere
 * show up only after the activity is recreated.
 */
package com.garlerel.zhwl.view.freight;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.FreightHistoryData;
import com.garlerel.zhwl.view.TmsBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FreightListActivity extends TmsBaseActivity implements AdapterView.OnItemClickListener {

	private ListView freightListLv;
	private FreightHistoryAdapter freightAdapter;
	private List<FreightHistoryData> freightList = new ArrayList<FreightHistoryData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_freight_list);
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * The adapter is attached before loadData, so its notifyDataSetChanged reaches a list that is
	 * already showing it.
	 */
	private void init() {
		freightListLv = findViewById(R.id.freightListLv);
		freightAdapter = new FreightHistoryAdapter();
		freightListLv.setAdapter(freightAdapter);
		freightListLv.setOnItemClickListener(this);
		loadData();
	}

	private void loadData() {
		freightList = DaoFactory.getInstance().getFreightHistoryDao().queryAllFreightHistoryList();
		freightAdapter.notifyDataSetChanged();
	}

	@Override
	public void rightBtnClick() {
		startActivity(new Intent(FreightListActivity.this, FreightActivity.class));
	}

	/**
	 * Rows have no tap action.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * getItemId returns the position, so list ids are not database ids.
	 */
	class FreightHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return freightList.size();
		}

		@Override
		public Object getItem(int position) {
			return freightList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are inflated once and their TextViews kept in the tag for reuse when a row
			// is recycled.
			if (convertView == null) {
				convertView = LayoutInflater.from(FreightListActivity.this).inflate(R.layout.item_freight_history,
						null);
				viewHolder = new ViewHolder();
				viewHolder.freightCityTv = convertView.findViewById(R.id.freightCityTv);
				viewHolder.unitPriceTv = convertView.findViewById(R.id.unitPriceTv);
				viewHolder.priceSumTv = convertView.findViewById(R.id.priceSumTv);
				viewHolder.freightDistanceTv = convertView.findViewById(R.id.freightDistanceTv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			FreightHistoryData freight = freightList.get(position);
			viewHolder.freightCityTv.setText(freight.getStartCity() + "-" + freight.getEndCity());
			int unitPrice = freight.getUnitPrice();
			// A zero unit price hides the sum as well: unit price 0 with a sum of 500 shows
			// "--元/公里" and "--".
			if (unitPrice != 0) {
				viewHolder.unitPriceTv.setText(unitPrice + "元/公里");
				viewHolder.priceSumTv.setText(String.valueOf(freight.getSumPrice()));
			} else {
				viewHolder.unitPriceTv.setText("--元/公里");
				viewHolder.priceSumTv.setText("--");
			}
			viewHolder.freightDistanceTv.setText(freight.getDistance());
			return convertView;
		}

	}

	class ViewHolder {
		private TextView freightCityTv;
		private TextView unitPriceTv;
		private TextView priceSumTv;
		private TextView freightDistanceTv;
	}

}
