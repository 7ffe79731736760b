/*
 * Shows fuel prices for one city at a time. On creation the city is resolved from the saved
 * current city through the code-data DAO, with 北京 as the fallback, and shown on the choose-city
 * button. A QueryoilPriceTask then posts that city to the "queryoilPrice" service. A non-null
 * result is stored in oilPrice and drawn digit by digit, while a null result only shows a toast.
 * Picking a province in the lazily built dialog, or pressing the right title-bar button, runs the
 * query again. searchCity is read by the task in the background, so it must be set before each
 * execute.
 */
package com.garlerel.zhwl.view.toolbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.pelsatec.phone.model.OilPriceVo;
import cn.pelsatec.phone.model.SinglePropertyVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.CodeData;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class PretroleumPriceActivity extends TmsBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Last successful query result. It is assigned only in post, just before updatePriceView reads
	 * it, so updatePriceView must not run before a query has succeeded.
	 */
	private OilPriceVo oilPrice;
	/**
	 * cityDialog, alertdialog, cityChooseGirdView, spaceAdapter and codeDataList stay null until
	 * the first showChooseCityView and are then reused for the life of the activity.
	 */
	private View cityDialog;
	private Dialog alertdialog;
	private SpaceNameAdapter spaceAdapter;
	private GridView cityChooseGirdView;
	private List<CodeData> codeDataList;
	private Button chooseCityBtn;
	/**
	 * City name sent to the price service; updatePriceView also compares it with 北京 to choose the
	 * grade labels.
	 */
	private String searchCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pretroleum_price);
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {
        String currentCity = PreferencesUtils.getCurrentCity();
        if (StringUtil.isNotEmpty(currentCity)) {
            // The city used is the name of the entry this lookup returns, not the saved string
            // itself; a null result falls back to the default.
            CodeData codeData = DaoFactory.getInstance().getCodeDataDao().queryParentByCodeName(currentCity);
            if (codeData != null) {
                searchCity = codeData.getCodeName();
            } else {
                searchCity = "北京"; // 没找到对应国标地址，默认查询北京
            }
        } else {
            searchCity = "北京"; // 当前城市为空，默认查询北京
        }
        
		chooseCityBtn = findViewById(R.id.chooseCityBtn);
		chooseCityBtn.setText(searchCity);

		// The constructor message is the progress text; the task reads searchCity, which is
		// already set above.
		new QueryoilPriceTask(this, "正在查询，请稍后...").execute();
	}

	/**
	 * Each price string is split into digit views by character position, which assumes two
	 * decimals after a dot and at least 4 characters. For "7.85" (length 4): index 3 '5' goes to
	 * hundredths, index 2 '8' becomes ".8", index 0 '7' is the units digit, and tens is hidden.
	 * For "10.25" (length 5): '5', ".2", units index 1 '0', and tens index 0 '1' is shown.
	 */
	private void updatePriceView() {
		String gaosline90 = oilPrice.getGaosline90();
		String gaosline93 = oilPrice.getGaosline93();
		String gaosline97 = oilPrice.getGaosline97();
		String diesel = oilPrice.getDiesel();

		// Only the labels change for 北京 (89#/92#/95#); the values still come from the same
		// 90/93/97 fields.
		if (searchCity.equals("北京")) {
			((TextView) findViewById(R.id.oil90Tv)).setText("89#");
			((TextView) findViewById(R.id.oil93Tv)).setText("92#");
			((TextView) findViewById(R.id.oil97Tv)).setText("95#");
		} else {
			((TextView) findViewById(R.id.oil90Tv)).setText("90#");
			((TextView) findViewById(R.id.oil93Tv)).setText("93#");
			((TextView) findViewById(R.id.oil97Tv)).setText("97#");
		}

		// 如果价格控位，则隐藏
		if (StringUtil.isNotEmpty(gaosline90) && !"-".equals(gaosline90)) {
			((TextView) findViewById(R.id.hundredDecimal90Tv)).setText(String.valueOf(gaosline90.charAt(gaosline90.length()-1)));
			((TextView) findViewById(R.id.tenDecimal90Tv)).setText("." + String.valueOf(gaosline90.charAt(gaosline90.length()-2)));
			((TextView) findViewById(R.id.singleDigits90Tv)).setText(String.valueOf(gaosline90.charAt(gaosline90.length()-4)));
			// Length 5 means two integer digits, so the first character fills the tens view;
			// otherwise the view is hidden so a value from an earlier city is not left visible.
			if (gaosline90.length() == 5) {
				((TextView) findViewById(R.id.tenDigits90Tv)).setText(String.valueOf(gaosline90.charAt(0)));
				findViewById(R.id.tenDigits90Tv).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.tenDigits90Tv).setVisibility(View.GONE);
			}
		} else {
			// An empty or "-" price shows dashes, and the tens view is hidden.
			findViewById(R.id.tenDigits90Tv).setVisibility(View.GONE);
			((TextView) findViewById(R.id.hundredDecimal90Tv)).setText("-");
			((TextView) findViewById(R.id.tenDecimal90Tv)).setText("-");
			((TextView) findViewById(R.id.singleDigits90Tv)).setText("-");
		}
		if (StringUtil.isNotEmpty(gaosline93) && !"-".equals(gaosline93)) {
			((TextView) findViewById(R.id.hundredDecimal93Tv)).setText(String.valueOf(gaosline93.charAt(gaosline93.length()-1)));
			((TextView) findViewById(R.id.tenDecimal93Tv)).setText("." + String.valueOf(gaosline93.charAt(gaosline93.length()-2)));
			((TextView) findViewById(R.id.singleDigits93Tv)).setText(String.valueOf(gaosline93.charAt(gaosline93.length()-4)));
			if (gaosline93.length() == 5) {
				((TextView) findViewById(R.id.tenDigits93Tv)).setText(String.valueOf(gaosline93.charAt(0)));
				findViewById(R.id.tenDigits93Tv).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.tenDigits93Tv).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.tenDigits93Tv).setVisibility(View.GONE);
			((TextView) findViewById(R.id.hundredDecimal93Tv)).setText("-");
			((TextView) findViewById(R.id.tenDecimal93Tv)).setText("-");
			((TextView) findViewById(R.id.singleDigits93Tv)).setText("-");
		}
		if (StringUtil.isNotEmpty(gaosline97) && !"-".equals(gaosline97)) {
			((TextView) findViewById(R.id.hundredDecimal97Tv)).setText(String.valueOf(gaosline97.charAt(gaosline97.length()-1)));
			((TextView) findViewById(R.id.tenDecimal97Tv)).setText("." + String.valueOf(gaosline97.charAt(gaosline97.length()-2)));
			((TextView) findViewById(R.id.singleDigits97Tv)).setText(String.valueOf(gaosline97.charAt(gaosline97.length()-4)));
			if (gaosline97.length() == 5) {
				((TextView) findViewById(R.id.tenDigits97Tv)).setText(String.valueOf(gaosline97.charAt(0)));
				findViewById(R.id.tenDigits97Tv).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.tenDigits97Tv).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.tenDigits97Tv).setVisibility(View.GONE);
			((TextView) findViewById(R.id.hundredDecimal97Tv)).setText("-");
			((TextView) findViewById(R.id.tenDecimal97Tv)).setText("-");
			((TextView) findViewById(R.id.singleDigits97Tv)).setText("-");
		}
		if (StringUtil.isNotEmpty(diesel) && !"-".equals(diesel)) {
			((TextView) findViewById(R.id.hundredDecimal0Tv)).setText(String.valueOf(diesel.charAt(diesel.length()-1)));
			((TextView) findViewById(R.id.tenDecimal0Tv)).setText("." + String.valueOf(diesel.charAt(diesel.length()-2)));
			((TextView) findViewById(R.id.singleDigits0Tv)).setText(String.valueOf(diesel.charAt(diesel.length()-4)));
			if (diesel.length() == 5) {
				((TextView) findViewById(R.id.tenDigits0Tv)).setText(String.valueOf(diesel.charAt(0)));
				findViewById(R.id.tenDigits0Tv).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.tenDigits0Tv).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.tenDigits0Tv).setVisibility(View.GONE);
			((TextView) findViewById(R.id.hundredDecimal0Tv)).setText("-");
			((TextView) findViewById(R.id.tenDecimal0Tv)).setText("-");
			((TextView) findViewById(R.id.singleDigits0Tv)).setText("-");
		}

		// updatetime is formatted by DateUtil and shown with the 更新 suffix.
		String date = DateUtil.getDate(oilPrice.getUpdatetime());
		((TextView) findViewById(R.id.priceTimeTv)).setText(date + "更新");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.chooseCityBtn:
			showChooseCityView();
			break;
		}
	}
	
	private void showChooseCityView() {
		// The dialog, grid and province list are built only once; later opens reuse them, so the
		// list is not reloaded from the database.
		if (cityDialog == null) {
			cityDialog = getLayoutInflater().inflate(R.layout.dialog_choose_city, null);
			cityChooseGirdView = cityDialog.findViewById(R.id.cityChooseGirdView);
			alertdialog = new AlertDialog.Builder(this).create();
			alertdialog.setCanceledOnTouchOutside(false);
			
			codeDataList = DaoFactory.getInstance().getCodeDataDao().searchProvinceListWithCodeData();
			// 适配器
			spaceAdapter = new SpaceNameAdapter();
		}
		
		cityChooseGirdView.setAdapter(spaceAdapter);
		cityChooseGirdView.setOnItemClickListener(this);
		
		// The content view is set after show(); on an AlertDialog, content set before the first
		// show is replaced when the dialog builds its own layout.
		alertdialog.show();
		alertdialog.setContentView(cityDialog);
	}
	
	@Override
	public void rightBtnClick() {
		new QueryoilPriceTask(this, "正在查询，请稍后...").execute();
	}

	/**
	 * Lists codeDataList by name for the city dialog and reuses convertView rows.
	 */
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
			CodeData province = codeDataList.get(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_choose_city, null);
			}
			TextView spaceName = convertView.findViewById(R.id.spaceName);
			spaceName.setText(province.getCodeName());

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog is closed first. searchCity and the button text are then updated before the
		// task starts, because the task reads the field.
		alertdialog.cancel();
		
		searchCity = codeDataList.get(position).getCodeName();
        chooseCityBtn.setText(searchCity);

        new QueryoilPriceTask(this, "正在查询，请稍后...").execute();
	}

	class QueryoilPriceTask extends TmsAsyncTask<Void, Void, OilPriceVo> {

		public QueryoilPriceTask(Context context, String message) {
			super(context, message);
		}

		@Override
		protected OilPriceVo run(Void... params) throws Exception {
			SpringServicesImpl<OilPriceVo> services = new SpringServicesImpl<OilPriceVo>();
			return services.HttpPostJsonForObject("queryoilPrice", OilPriceVo.class, new SinglePropertyVo(searchCity));
		}

		@Override
		protected void post(OilPriceVo outResult) {
			// On a null result, oilPrice and the shown prices keep their previous values.
			if (outResult != null) {
				oilPrice = outResult;
				updatePriceView();
			} else {
				AppToast.showCenterShort("查询失败，请稍后重试！");
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent page tracking: this onResume call is paired with the onPause call below.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
