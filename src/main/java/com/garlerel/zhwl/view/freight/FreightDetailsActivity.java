/*
 * Shows stored freight history as a detail panel for one selected entry above a list of all
 * entries, both read from the freight history DAO. loadData pulls the list, selects its first
 * entry as freight and calls initUI to fill the panel. Tapping a row selects that row instead, and
 * the locate action hands the selected entry to RoutePlanActivity. Both delete paths open the same
 * confirm dialog, whose shared listener picks the target from selectedDeletePosition. The activity
 * registers as a DAO change listener in initListView and unregisters in onDestroy, and the DAO's
 * change callback reruns loadData.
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
import com.garlerel.zhwl.database.FreightHistoryDao;
import com.garlerel.zhwl.interfaces.IFreightHistoryDataChangeListener;
import com.garlerel.zhwl.model.FreightHistoryData;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class FreightDetailsActivity extends TmsBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IFreightHistoryDataChangeListener {
	private TextView freightCountTv;
	private ListView freightListLv;

	/**
	 * Entry shown in the panel; null when the history is empty. The locate action and the panel's
	 * delete read it.
	 */
	private FreightHistoryData freight = null;
	/**
	 * Replaced as a whole by loadData. The adapter reads this field on every call, so reassigning
	 * it and calling notifyDataSetChanged is enough to redraw the rows.
	 */
	private List<FreightHistoryData> freightList = new ArrayList<FreightHistoryData>();
	private FreightHistoryAdapter freightAdapter;

	// -1 means the currently displayed freight is the one to delete
	private int selectedDeletePosition = -1;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_freight_details);
		super.onCreate(savedInstanceState);
		initListView();
	}

	/**
	 * 描述：UI展示
	 */
	private void initUI() {
		TextView freightCityTv = findViewById(R.id.freightCityTv);
		TextView freightPriceTv = findViewById(R.id.freightPriceTv);
		TextView priceSumTv = findViewById(R.id.priceSumTv);
		TextView distanceTv = findViewById(R.id.distanceTv);
		if (freight != null) {
			freightCityTv.setText(freight.getStartCity() + "-" + freight.getEndCity());
			int unitPrice = freight.getUnitPrice();
			if (unitPrice != 0) {
				freightPriceTv.setText("单价：" + unitPrice + "元/公里");
			} else {
				freightPriceTv.setText("单价:---元/公里");
			}
			int sumPrice = freight.getSumPrice();
			priceSumTv.setText(sumPrice == 0 ? "---" : String.valueOf(sumPrice));
			distanceTv.setText(String.valueOf(freight.getDistance()));
			findViewById(R.id.locateTv).setClickable(true);
			findViewById(R.id.shareTv).setClickable(true);
			findViewById(R.id.deleteTv).setClickable(true);
		} else {
			freightCityTv.setText("---");
			freightPriceTv.setText("单价:---元/公里");
			priceSumTv.setText("---");
			distanceTv.setText("---");
			findViewById(R.id.locateTv).setClickable(false);
			findViewById(R.id.shareTv).setClickable(false);
			findViewById(R.id.deleteTv).setClickable(false);
		}
	}

	private void initListView() {
		freightCountTv = findViewById(R.id.freightCountTv);
		freightListLv = findViewById(R.id.freightListLv);
		freightAdapter = new FreightHistoryAdapter();
		freightListLv.setAdapter(freightAdapter);
		freightListLv.setOnItemClickListener(this);
		freightListLv.setOnItemLongClickListener(this);
		// The activity registers with the DAO, so any change to freight history reloads this
		// screen until it is destroyed.
		FreightHistoryDao.addDataChangeListener(this);
		loadData();
	}

	private void loadData() {
		// The new list is assigned before notifyDataSetChanged so the adapter redraws from it and
		// not from the old list.
		freightList = DaoFactory.getInstance().getFreightHistoryDao().queryAllFreightHistoryList();
		freightCountTv.setText("历史里程计算 (" + freightList.size() + ")");
		freightAdapter.notifyDataSetChanged();

		// Each reload resets the panel to the first entry, so a row picked earlier with
		// onItemClick is dropped.
		if (freightList.size() > 0) {
			freight = freightList.get(0);
		} else {
			freight = null;
		}

		// The show-more button is clickable only beyond two entries: 3 entries make it clickable,
		// 2 do not.
		if (freightList.size() > 2) {
			findViewById(R.id.showMoreFreightBtn).setClickable(true);
		} else {
			findViewById(R.id.showMoreFreightBtn).setClickable(false);
		}
		initUI();
	}

	private void showOptionView() {
		// Toggles the option layout and swaps the panel background to match. Any state other than
		// GONE, INVISIBLE included, counts as shown and is hidden.
		if (findViewById(R.id.currentDetailsOptionLayout).getVisibility() == View.GONE) {
			findViewById(R.id.currentDetailsOptionLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.freightDetailsLayout).setBackgroundResource(R.drawable.freight_details_big_bg);
		} else {
			findViewById(R.id.currentDetailsOptionLayout).setVisibility(View.GONE);
			findViewById(R.id.freightDetailsLayout).setBackgroundResource(R.drawable.freight_details_bg);
		}
	}

	@Override
	public void rightBtnClick() {
		startActivity(new Intent(FreightDetailsActivity.this, FreightActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.locateTv:
			if (freight != null) {
				Intent intent = new Intent(FreightDetailsActivity.this, RoutePlanActivity.class);
				intent.putExtra("freightDetails", freight);
				startActivity(intent);
			}
			break;
		// Share has no action.
		case R.id.shareTv:
			break;
		case R.id.deleteTv:
			// Resetting the position makes the dialog delete the panel's freight, not a row left
			// over from an earlier long press.
			selectedDeletePosition = -1;
			AlertDialogDisplayer.userDefinedShowDialogWithCustomClicker(FreightDetailsActivity.this, null, "删除此条运价？", "删除",
					"取消", deleteOnClickListener, deleteOnClickListener, true);
			break;
		case R.id.showMoreFreightBtn:
			showOptionView();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the panel changes; the list itself is not reloaded.
		freight = freightList.get(position);
		initUI();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selectedDeletePosition = position;
		// 删除此条运价？
		AlertDialogDisplayer.userDefinedShowDialogWithCustomClicker(FreightDetailsActivity.this, null, "删除此条运价？", "删除",
				"取消", deleteOnClickListener, deleteOnClickListener, true);
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void notifyFreightHistoryChange() {
		loadData();
	}

	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirmBtn:
				// A long-pressed row wins when a position is set; otherwise the panel's freight is
				// used. The stored id is passed, not the list position. The list is not reloaded
				// here; the screen relies on the DAO's change callback.
				int id = 0;
				if (selectedDeletePosition != -1) {
					id = freightList.get(selectedDeletePosition).getId();
				} else {
					id = freight.getId();
				}
				if (DaoFactory.getInstance().getFreightHistoryDao().deleteById(id))
					AppToast.showCenterShort("该运价已删除");
				else
					AppToast.showCenterShort("该运价删除失败");
				break;
			}
			// Any button on the dialog closes it, cancel included.
			AlertDialogDisplayer.userDefinedCloseAlterDialog();
			// Reset on every button, including cancel; the panel's delete resets it too, as Back
			// closes the dialog without a button.
			selectedDeletePosition = -1;
		}
	};

	/**
	 * Builds rows from freightList. getItemId returns the position, so list ids are not database
	 * ids.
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
			// Row views are inflated once and their TextViews kept in the tag, so a recycled row
			// skips the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(FreightDetailsActivity.this).inflate(R.layout.item_freight_history,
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
			// Here the sum follows the unit price: a zero unit price with a sum of 500 still shows
			// "--" for both.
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

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired: resume here, pause in onPause.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in initListView, so a destroyed activity is no longer reloaded.
		FreightHistoryDao.removeDataChangeListener(this);
	}

}
