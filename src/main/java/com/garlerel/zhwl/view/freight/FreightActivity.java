/*
 * Works out a freight estimate between a start place and an end place. Each end is chosen in
 * ChooseCitySpaceActivity, launched for a result, and the start is first preset from the saved
 * current city. On commit, the two places are checked, and a background task asks the server for
 * the distance between them. With a distance, it multiplies by the entered unit price, stores a
 * FreightHistoryData record, opens the details screen and closes itself. A dialog-based picker in
 * the same class shares codeDataList with its adapter and uses currentChooseType to decide what a
 * tap on the grid means.
 */
package com.garlerel.zhwl.view.freight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.pelsatec.phone.model.SinglePropertyVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.CodeData;
import com.garlerel.zhwl.model.FreightHistoryData;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class FreightActivity extends TmsBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private TextView startCityTv, endCityTv;
	private EditText unitPriceTv;
	/**
	 * Both the dialog picker and its adapter read this field. Assigning a new list and then
	 * calling notifyDataSetChanged swaps what the grid shows.
	 */
	private List<CodeData> codeDataList = new ArrayList<CodeData>();
	private Dialog alertdialog;

	private View cityDialog;
	private GridView cityChooseGirdView;
	/**
	 * When a county field is set, QueryDistanceTask uses it in place of the city field for that
	 * end.
	 */
	private CodeData startCityCodeData, startCountiesCodeData;
	private CodeData endCityCodeData, endCountiesCodeData;

	private SpaceNameAdapter spaceAdapter;

	// 选择城市的类型
	private final int TypeProvince = 1, TypeCity = 2, TypeCounties = 3;

	/**
	 * Tells onItemClick whether the dialog grid currently lists provinces, cities or counties.
	 */
	private int currentChooseType;

	/**
	 * Set in onClick before the picker is launched. Both onActivityResult and onItemClick read it
	 * to decide which end receives the choice.
	 */
	private boolean chooseStartCity = true;// 当前是否选择始发地

	/**
	 * Pairs the picker launch with its result in onActivityResult.
	 */
	private final int RquestCodeChooseCity = 69;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_freight);
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	private void initUI() {
		startCityTv = findViewById(R.id.startCityTv);
		endCityTv = findViewById(R.id.endCityTv);
		unitPriceTv = findViewById(R.id.unitPriceTv);
	}

	private void initData() {
		// Presets the start from the saved current city. The label changes only when a CodeData
		// with that exact name is found.
		String currentCity = PreferencesUtils.getCurrentCity();
		startCityCodeData = DaoFactory.getInstance().getCodeDataDao().queryCodeDataByCodeName(currentCity);
		if (startCityCodeData != null)
			startCityTv.setText(currentCity);
	}

	/**
	 * 显示省
	 */
	private void showProvince() {
		codeDataList = DaoFactory.getInstance().getCodeDataDao().searchProvinceListWithCodeData();
		showProvinceDialog();
	}

	/**
	 * 显示省的dialog
	 */
	private void showProvinceDialog() {
		// The dialog view, grid and dialog are created once and reused on later calls.
		if (cityDialog == null) {
			cityDialog = getLayoutInflater().inflate(R.layout.dialog_choose_city, null);
			cityChooseGirdView = cityDialog.findViewById(R.id.cityChooseGirdView);
			alertdialog = new AlertDialog.Builder(this).create();
			alertdialog.setCanceledOnTouchOutside(false);
		}
		// A new adapter reads codeDataList as it is at the time of the call.
		spaceAdapter = new SpaceNameAdapter();
		cityChooseGirdView.setAdapter(spaceAdapter);
		cityChooseGirdView.setOnItemClickListener(this);
		// show() runs before setContentView so the custom view replaces the content AlertDialog
		// installs when it is first shown.
		alertdialog.show();
		alertdialog.setContentView(cityDialog);
		currentChooseType = TypeProvince;
	}

	/**
	 * 显示县的dialog
	 */
	private void showCpuntiesDialog(String parentCode) {
		codeDataList = DaoFactory.getInstance().getCodeDataDao().queryCountiesListByParentCode(parentCode);
		// When the parent has no counties, no dialog is shown and currentChooseType keeps its
		// earlier value.
		if (codeDataList.size() != 0) {
			if (cityDialog == null) {
				cityDialog = getLayoutInflater().inflate(R.layout.dialog_choose_city, null);
				cityChooseGirdView = cityDialog.findViewById(R.id.cityChooseGirdView);
				alertdialog = new AlertDialog.Builder(this).create();
				alertdialog.setCanceledOnTouchOutside(false);
			}
			spaceAdapter = new SpaceNameAdapter();
			cityChooseGirdView.setAdapter(spaceAdapter);
			cityChooseGirdView.setOnItemClickListener(this);
			alertdialog.show();
			alertdialog.setContentView(cityDialog);
			currentChooseType = TypeCounties;
		}
	}

	class SpaceNameAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return codeDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return codeDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CodeData codeData = codeDataList.get(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_choose_city, null);
			}
			TextView spaceName = convertView.findViewById(R.id.spaceName);
			spaceName.setText(codeData.getCodeName());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped item is read before codeDataList is replaced below.
		CodeData codeData = codeDataList.get(position);
		switch (currentChooseType) {
		case TypeProvince:
			codeDataList = DaoFactory.getInstance().getCodeDataDao().queryCityListByParentCode(codeData.getCode());
			// When a province has no cities below it, the province itself becomes the chosen end,
			// and that end's county is cleared.
			if (codeDataList == null || codeDataList.size() <= 0) {
				// 自治区,行政区等无地级市
				if (chooseStartCity) {
					startCityCodeData = codeData;
					startCityTv.setText(startCityCodeData.getCodeName());
					startCountiesCodeData = null;
				} else {
					endCityCodeData = codeData;
					endCityTv.setText(endCityCodeData.getCodeName());
					endCountiesCodeData = null;
				}
			} else {
				// The city list now sits in codeDataList, so refreshing the adapter shows it in
				// the same dialog. The early return keeps the dialog open.
				spaceAdapter.notifyDataSetChanged();
				currentChooseType = TypeCity;
				return;
			}
			break;

		case TypeCity:
			if (chooseStartCity) {
				startCityCodeData = codeData;
				startCityTv.setText(startCityCodeData.getCodeName());
				startCountiesCodeData = null;
			} else {
				endCityCodeData = codeData;
				endCityTv.setText(endCityCodeData.getCodeName());
				endCountiesCodeData = null;
			}
			break;

		default:
			break;
		}
		// Any other type, including counties, only closes the dialog without recording the tap.
		alertdialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startCityTv:
			chooseStartCity = true;
			Intent startCityIntent = new Intent(this, ChooseCitySpaceActivity.class);
			// Passes the current choice so the picker opens at that place's level.
			startCityIntent.putExtra("choosedCityData", startCityCodeData);
			startActivityForResult(startCityIntent, RquestCodeChooseCity);
			break;

		case R.id.endCityTv:
			chooseStartCity = false;
			Intent endCityIntent = new Intent(this, ChooseCitySpaceActivity.class);
			endCityIntent.putExtra("choosedCityData", endCityCodeData);
			startActivityForResult(endCityIntent, RquestCodeChooseCity);
			break;

		case R.id.commitBtn:
			if (verification()) {
				new QueryDistanceTask(this, "正在查询两个城市间的距离").execute();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order, and the first failure shows its message and returns false.
	 */
	private boolean verification() {
		boolean isSuccess = false;
		if (startCityCodeData == null) {
			startCityTv.requestFocus();
			AppToast.showCenterShort("请选择起点城市");
		} else if (endCityCodeData == null) {
			endCityTv.requestFocus();
			AppToast.showCenterShort("请选择终点城市");
		} else if (endCityCodeData.getCode().equals(startCityCodeData.getCode())) {
			AppToast.showCenterShort("起始城市不能为同一城市");
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 查询运费的任务
	 */
	class QueryDistanceTask extends TmsAsyncTask<String, Void, Integer> {
		private CodeData startCity;
		private CodeData endCity;

		public QueryDistanceTask(Context context, String loadingMsg) {
			super(context, loadingMsg, true);
			// Both ends are captured when the task is built, so later changes to the fields do not
			// affect a query already started.
			this.startCity = startCountiesCodeData == null ? startCityCodeData : startCountiesCodeData;
			this.endCity = endCountiesCodeData == null ? endCityCodeData : endCountiesCodeData;
		}

		@Override
		protected Integer run(String... params) throws Exception {
			SpringServicesImpl<Integer> service = new SpringServicesImpl<Integer>();
			// The two place names are joined with no separator into a single property and posted
			// to "querydistance". The reply is read as an Integer.
			return service.HttpPostJsonForObject("querydistance", Integer.class, new SinglePropertyVo(startCity.getCodeName() + endCity.getCodeName()));
		}

		@Override
		protected void post(Integer distance) {

			// A null or zero distance ends here with a message, and no record is stored.
			if (distance == null || distance == 0) {
				AppToast.showCenterShort("抱歉，未查询到两个城市间的距离。");
				return;
			}

			String unitPriceStr = unitPriceTv.getText().toString();
			FreightHistoryData freightHistory = new FreightHistoryData();
			if (StringUtil.isNotEmpty(unitPriceStr)) {
				// The total is unit price times distance; for example, a unit price of 3 and a
				// distance of 250 give 750. With an empty price field, both price fields of the
				// record stay unset.
				int unitPrice = Integer.valueOf(unitPriceStr);
				int priceSum = unitPrice * distance.intValue();

				freightHistory.setUnitPrice(unitPrice);
				freightHistory.setSumPrice(priceSum);
			}
			freightHistory.setDistance(String.valueOf(distance));

			freightHistory.setEndCity(endCity.getCodeName());
			freightHistory.setStartCity(startCity.getCodeName());

			freightHistory.setStartCityLatitude(startCity.getLatitude());
			freightHistory.setStartCityLongitude(startCity.getLongitude());

			freightHistory.setEndCityLatitude(endCity.getLatitude());
			freightHistory.setEndCityLongitude(endCity.getLongitude());

			// 保存到数据库
			DaoFactory.getInstance().getFreightHistoryDao().insert(freightHistory);

			// The stored record is handed to the details screen, and this screen closes so the
			// back button does not return to the form.
			Intent intent = new Intent(FreightActivity.this, FreightDetailsActivity.class);
			intent.putExtra("freightDetails", freightHistory);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the current choice untouched. Only the city field is replaced,
		// and the county fields are left as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RquestCodeChooseCity:
				CodeData choosedCityCodeData = (CodeData) data.getSerializableExtra("choosedCityData");
				if (chooseStartCity) {
					startCityCodeData = choosedCityCodeData;
					startCityTv.setText(startCityCodeData.getCodeName());
				} else {
					endCityCodeData = choosedCityCodeData;
					endCityTv.setText(endCityCodeData.getCodeName());
				}
				break;

			default:
				break;
			}
		}
		// The super call runs for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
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
