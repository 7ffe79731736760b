/*
 * Lets the user pick a place in three steps (province, then city, then county), each on its own
 * page of a ViewFlipper with a matching radio button tab, and returns the chosen CodeData to the
 * caller with RESULT_OK. If the caller passes a CodeData, the activity rebuilds the province and
 * city above it, opens the list for that level and labels the tabs. Municipalities have no city
 * level: choosing one goes straight to its counties, and the city tab stays locked. The selection
 * fields are shared by the list builders, the tab labels and the click handlers, so a province
 * must be set before any city or county list is built.
 */
package com.garlerel.zhwl.view.freight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.CodeDataDao;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.CodeData;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择始发地
 */
public class ChooseCitySpaceActivity extends TmsBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Child 0 shows provinces, child 1 cities and child 2 counties; onClick compares
	 * getDisplayedChild() against these indexes.
	 */
	private ViewFlipper spaceFlipper;
	private RadioButton provinceButton;
	private RadioButton cityButton;
	private RadioButton countyButton;

	private GridView provinceGridView;
	private GridView cityGridView;
	private GridView countyGridView;

	/**
	 * 省，市，县集合
	 */
	private List<CodeData> provinceCodeDataList = new ArrayList<CodeData>();
	private List<CodeData> cityCodeDataList = new ArrayList<CodeData>();
	private List<CodeData> countyCodeDataList = new ArrayList<CodeData>();

	/**
	 * 省，市，县的Adapter
	 */
	private SpaceNameAdapter provinceAdapter;
	private SpaceNameAdapter cityAdapter;
	private SpaceNameAdapter countyAdapter;

	/**
	 * Current selections. choosedProvince must be non-null before isMunicipalities() without an
	 * argument, showCity or showCounty runs, because they read its name or code.
	 */
	private CodeData choosedProvince;
	private CodeData choosedCity;
	private CodeData choosedCounty;

	/**
	 * Same order as the flipper pages, so changeButtonFocus can check the tab of the page being
	 * shown.
	 */
	private RadioButton[] Buttons = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose_start_space);

		super.onCreate(savedInstanceState);

		initUI();
	}

	private void initUI() {
		spaceFlipper = findViewById(R.id.chooseSpaceFlipper);
		provinceButton = findViewById(R.id.provinceButton);
		cityButton = findViewById(R.id.cityButton);
		countyButton = findViewById(R.id.countyButton);

		provinceButton.setOnClickListener(this);
		cityButton.setOnClickListener(this);
		countyButton.setOnClickListener(this);

		provinceGridView = findViewById(R.id.provinceGridView);
		cityGridView = findViewById(R.id.cityGridView);
		countyGridView = findViewById(R.id.scopeGridView);

		Buttons = new RadioButton[] { provinceButton, cityButton, countyButton };

		initProvinceAdapter();

		initReciveData();
	}

	/**
	 * 获取接收到的数据
	 */
	private void initReciveData() {
		// The same extra key is written by returnData and by FreightActivity. When it is absent
		// nothing is preselected, and the province list set up by initProvinceAdapter stays in
		// view.
		CodeData city = (CodeData) getIntent().getSerializableExtra("choosedCityData");
		if (city != null) {

			if (city.getLevel().equals("3")) {
				//直接显示县列表
				choosedCounty = city;
				showCountyName();
				choosedCity = DaoFactory.getInstance().getCodeDataDao().queryParentByCodeName(city.getCodeName());
				// When the parent of a county is a municipality, that parent acts as the province,
				// so the city slot is cleared and showCounty lists counties by the province name.
				if(isMunicipalities(choosedCity.getCodeName())){
					choosedProvince = DaoFactory.getInstance().getCodeDataDao().queryCodeDataByCodeName(choosedCity.getCodeName());
					choosedCity=null;
				}else{
					choosedProvince = DaoFactory.getInstance().getCodeDataDao().queryParentByCodeName(choosedCity.getCodeName());
				}
				// showCounty reads choosedProvince through isMunicipalities, so it has to run
				// after the province is resolved above.
				showCounty();
				
			} else if (city.getLevel().equals("2")) {
				//直接显示市列表
				choosedCity = city;
				choosedProvince = DaoFactory.getInstance().getCodeDataDao().queryParentByCodeName(choosedCity.getCodeName());
				showCity();
			} else {
				//直接显示省列表
				choosedProvince = city;
			}
			// Labels are refreshed after all three fields are settled. showProvinceName needs
			// choosedProvince, which each branch sets.
			showCountyName();
			showCityName();
			showProvinceName();
		}
	}

	/**
	 * 初始化省的Adapter
	 */
	private void initProvinceAdapter() {
		CodeDataDao codeDataDao = DaoFactory.getInstance().getCodeDataDao();
		// Kept in a field because onItemClick looks up the tapped province in this list by
		// position.
		provinceCodeDataList = codeDataDao.searchProvinceListWithCodeData();
		provinceAdapter = new SpaceNameAdapter(provinceCodeDataList);
		provinceGridView.setAdapter(provinceAdapter);
		provinceGridView.setOnItemClickListener(this);
	}

	private void showProvince() {
		// Returning to the province page clears city and county, so an old choice cannot outlive a
		// change of province.
		spaceFlipper.setDisplayedChild(0);
		changeButtonFocus(R.id.provinceButton);
		choosedCity = null;
		choosedCounty = null;

		showCityName();
		showCountyName();
	}

	private void showCity() {
		CodeDataDao codeDataDao = DaoFactory.getInstance().getCodeDataDao();
		// A municipality has no city level, so the city grid shows its counties, with the
		// municipality itself at index 0.
		if (isMunicipalities()) {
			cityCodeDataList = codeDataDao.queryCountiesByMunicipalitiesCode(choosedProvince.getCodeName());
			cityCodeDataList.add(0, choosedProvince);
		} else {
			cityCodeDataList = codeDataDao.queryCityListByParentCode(choosedProvince.getCode());
		}
		cityAdapter = new SpaceNameAdapter(cityCodeDataList);
		cityGridView.setAdapter(cityAdapter);
		cityGridView.setOnItemClickListener(this);
		spaceFlipper.setDisplayedChild(1);
		changeButtonFocus(R.id.cityButton);
	}

	private void showCounty() {
		CodeDataDao codeDataDao = DaoFactory.getInstance().getCodeDataDao();
		// Index 0 holds the parent itself. For example, with the list [city, countyA, countyB],
		// tapping position 0 returns the city as the result.
		if (isMunicipalities()) {
			countyCodeDataList = codeDataDao.queryCountiesByMunicipalitiesCode(choosedProvince.getCodeName());
			countyCodeDataList.add(0, choosedProvince);
		} else {
			countyCodeDataList = codeDataDao.queryCountiesListByParentCode(choosedCity.getCode());
			countyCodeDataList.add(0, choosedCity);
		}
		if (countyCodeDataList != null && countyCodeDataList.size() > 0) {
			countyAdapter = new SpaceNameAdapter(countyCodeDataList);
			countyGridView.setAdapter(countyAdapter);
			countyGridView.setOnItemClickListener(this);
			spaceFlipper.setDisplayedChild(2);
			changeButtonFocus(R.id.countyButton);
		} else {
			returnData(choosedCity);
		}

	}

	/**
	 * 显示所选省份名
	 */
	private void showProvinceName() {
		String provinceName = choosedProvince.getCodeName();
		provinceButton.setText(provinceName);
	}

	/**
	 * 显示选择的城市名
	 */
	private void showCityName() {
		// Falls back to the placeholder title when no city is chosen or its name is empty.
		String cityName = "";
		if (choosedCity != null && StringUtil.isNotEmpty(choosedCity.getCodeName()))
			cityName = choosedCity.getCodeName();

		cityName = StringUtil.isEmpty(cityName) ? getString(R.string.chooseCityTitle) : cityName;
		cityButton.setText(cityName);
	}

	/**
	 * 显示选中的县名
	 */
	private void showCountyName() {
		String countyName = "";
		if (choosedCounty != null && StringUtil.isNotEmpty(choosedCounty.getCodeName()))
			countyName = choosedCounty.getCodeName();

		countyName = StringUtil.isEmpty(countyName) ? getString(R.string.chooseCountyTitle) : countyName;
		countyButton.setText(countyName);
	}

	private void changeButtonFocus(int buttonId) {
		// Exactly the button whose id matches is checked; every other one is unchecked.
		for (int i = 0; i < Buttons.length; i++) {
			RadioButton button = Buttons[i];
			if (button.getId() == buttonId)
				button.setChecked(true);
			else
				button.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.provinceButton:
			// Tapping the tab of the page already shown does not switch pages; it unchecks that
			// tab.
			if (spaceFlipper.getDisplayedChild() != 0) {
				showProvince();
			} else {
				provinceButton.setChecked(false);
			}
			break;
		case R.id.cityButton:
			// The city page opens only after a named, non-municipal province has been chosen,
			// because municipalities skip the city level.
			if (spaceFlipper.getDisplayedChild() != 1 && choosedProvince != null && choosedProvince.getCodeName() != null && !isMunicipalities()) {
				showCity();
			} else {
				cityButton.setChecked(false);
			}
			break;
		case R.id.countyButton:
			// The county page needs a named city. On the municipality path choosedCity is null, so
			// this tab stays locked there.
			if (spaceFlipper.getDisplayedChild() != 2 && choosedCity != null && choosedCity.getCodeName() != null) {
				showCounty();
			} else {
				countyButton.setChecked(false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.provinceGridView:
			// The position indexes the same list the adapter was built from, so the field and the
			// adapter's list have to stay the same object.
			choosedProvince = provinceCodeDataList.get(position);
			showProvinceName();
			// A municipality skips the city page and goes straight to its counties.
			if (isMunicipalities()) {
				showCounty();
			} else {
				showCity();
			}
			break;
		case R.id.cityGridView:
			choosedCity = cityCodeDataList.get(position);
			showCityName();
			showCounty();
			break;
		case R.id.scopeGridView:
			// Picking a county, or the parent entry at index 0, ends the activity.
			choosedCounty = countyCodeDataList.get(position);
			showCountyName();
			returnData(choosedCounty);
			break;

		default:
			break;
		}
	}

	private boolean isMunicipalities() {
		// A null argument makes the check use the name of choosedProvince.
		return isMunicipalities(null);
	}

	/**
	 * 是否为直辖市
	 */
	private boolean isMunicipalities(String cityName) {
		String provinceName; //此处为省名称
		if (StringUtil.isEmpty(cityName))
			provinceName = choosedProvince.getCodeName();
		else
			provinceName = cityName;
		// This is a substring match, so any name that contains one of the four fixed names counts
		// as a municipality.
		return provinceName.contains("北京") || provinceName.contains("天津") || provinceName.contains("上海") || provinceName.contains("重庆");
	}

	private void returnData(CodeData choosedCityData) {
		// The caller reads the result under the same "choosedCityData" key; finish() closes the
		// picker right after the result is set.
		Intent data = new Intent();
		data.putExtra("choosedCityData", choosedCityData);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Wraps the list reference it is given. Item ids are simply the positions.
	 */
	class SpaceNameAdapter extends BaseAdapter {
		private List<CodeData> codeDataList = null;

		public SpaceNameAdapter(List<CodeData> codeDataList) {
			this.codeDataList = codeDataList;
		}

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
			// A recycled row is reused; a new row is inflated only when none is offered.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.choose_start_space_item, null);
			}
			TextView spaceName = convertView.findViewById(R.id.spaceName);
			spaceName.setText(codeData.getCodeName());
			return convertView;
		}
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
