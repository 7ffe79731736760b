/*
 * Shows one shipment stored in the local database, which it picks from the intent or falls back to
 * the first current shipment, and closes with a toast if neither exists. initData sets the
 * shipment field, which every later method and inner task reads, then initUI fills the text
 * fields, a three-step status timeline and an expense summary. onClick dispatches the load,
 * unload, route-plan and account actions. The three inner TmsAsyncTask subclasses call remote
 * services and, on their results, update the local shipment row, the buttons or the distance
 * prompt.
 */
package com.garlerel.zhwl.view.shipment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelsatec.phone.enums.ShipmentStatus;
import cn.pelsatec.phone.model.SinglePropertyVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.model.Parameter;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.ExtrasConst;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.services.MessageStatusHandlerTask;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.AccountDetailsTabActivity;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.Date;

/**
 * @功能：运单详情界面
 */
public class CurrentShipmentDetailsActivity extends TmsBaseActivity implements View.OnClickListener {

	private Shipment shipment;
	private AlertDialog chooseCityDialog ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it already exists while the base class's
		// onCreate runs.
		setContentView(R.layout.activity_shipment_details_current);
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData(){

		// Starts a status update for the push message that opened this screen, passing 0 when the
		// extra is absent.
		new MessageStatusHandlerTask(this, null).execute(getIntent().getIntExtra("pushMessageId", 0));

		int shipmentId = getIntent().getIntExtra("shipmentMessageId", -1);
		// && binds tighter than ||, so a found id wins. With no id, or an id such as 7 with no
		// row, the first-current-shipment query runs instead. Both branches assign the shipment
		// field inside the condition.
		if(shipmentId != -1 && (shipment = DaoFactory.getInstance().getShipmentDao().queryShipmentById(shipmentId)) != null
				|| (shipment = DaoFactory.getInstance().getShipmentDao().queryCurrentFristShipment()) != null){
			initUI();
		}else{
			AppToast.showCenterShort("该运单不存在");
			finish();
		}

	}

	private void initUI(){

		//运单号
		TextView shipmentNoTv = findViewById(R.id.shipmentNoTv);
		shipmentNoTv.setText("运单号："+shipment.getShipmentNo());

		//客户名
		TextView shipmentProviderTv = findViewById(R.id.shipmentProviderTv);
		shipmentProviderTv.setText("【" + shipment.getProviderName() + "】");

		//货名/重量
		TextView shipmentInfoTv = findViewById(R.id.shipmentInfoTv);
		// The weight is appended after a slash only when present, so goods "Steel" with weight
		// "20" shows "Steel/20", and with no weight just "Steel".
		String shipmentWeight = StringUtil.isNotEmpty(shipment.getWeight()) ? "/" + shipment.getWeight() : "";
		shipmentInfoTv.setText(shipment.getGoodsName() + shipmentWeight);

		//起运地、卸货地
		TextView sourceCityTv = findViewById(R.id.sourceCityTv);
		sourceCityTv.setText("起运地："+shipment.getSourceCity());
		TextView destinationCityTv = findViewById(R.id.destinationCityTv);
		destinationCityTv.setText("卸货地："+shipment.getDestinationCity());

		//预计到达日期
		TextView shipmentArriveTimeTv = findViewById(R.id.shipmentArriveTimeTv);
		shipmentArriveTimeTv.setText("预计到达日期："+shipment.getArriveTime());

		//备注
		TextView shipmentRemarkTv = findViewById(R.id.shipmentRemarkTv);
		shipmentRemarkTv.setText(shipment.getRemark());

		//运费
		String costs = shipment.getCosts();
		// A cost of "500" is shown as "运费：500元", while an empty cost leaves just the label.
		costs = StringUtil.isNotEmpty(costs) ? costs + "元" : "";
		TextView shipmentCostsTv = findViewById(R.id.shipmentCostsTv);
		shipmentCostsTv.setText("运费："+costs);

		TextView shipmentLocateStatusTv = findViewById(R.id.shipmentLocateStatusTv);
		shipmentLocateStatusTv.setText(shipment.getShipmentStatus().getDescrption());

		TextView vehicleLocateTv = findViewById(R.id.vehicleLocateTv);
		// Both location fields show the city cached in preferences, not a value stored on the
		// shipment.
		vehicleLocateTv.setText("当前位置："+PreferencesUtils.getCurrentCity());

		//当前位置
		TextView shipmentCurrentCity = findViewById(R.id.shipmentCurrentCity);
		shipmentCurrentCity.setText(PreferencesUtils.getCurrentCity());

		showShipmentStatusView();
		showShipmentAccountInfo();

	}

	private void showShipmentAccountInfo() {
		TextView shipmentAccountInfoTv = findViewById(R.id.shipmentAccountInfoTv);
		// The shipment's creation time is reduced to a day string that is the lower bound for the
		// expense query.
		String startDay = DateUtil.convertMinDateToSimpleMinDate(shipment.getCreateTime());
		Object[] info = DaoFactory.getInstance().getAccountDao().queryInfoAfterDate(startDay);
		// The summary string is formatted from the third and fourth elements of the returned row.
		// The row gets its click listener and arrow only in this branch, so onClick receives
		// shipmentAccountLlt only when expenses exist.
		if(info != null && info.length > 0){
			String shipmentAccountInfo = String.format(getString(R.string.shipment_current_account_Info), info[2],info[3]);
			findViewById(R.id.shipmentAccountLlt).setOnClickListener(this);
			shipmentAccountInfoTv.setText(shipmentAccountInfo);
			findViewById(R.id.shipmentDetailsArrow).setVisibility(View.VISIBLE);
		}else{
			shipmentAccountInfoTv.setText("本单暂无支出明细");
			findViewById(R.id.shipmentDetailsArrow).setVisibility(View.GONE);
		}
	}

	/**
	 * The creation step is always shown with its time, and the switch picks which later steps are
	 * visible and which title is green, the green one being the current step.
	 */
	private void showShipmentStatusView(){

		//创建
		TextView shipmentCreateTitleTv = findViewById(R.id.shipmentCreateTitleTv);
		TextView shipmentCreateTimeTv = findViewById(R.id.shipmentCreateTimeTv);

		//装运
		TextView shipmentLoadingTitleTv = findViewById(R.id.shipmentLoadingTitleTv);
		TextView shipmentLoadingTimeTv = findViewById(R.id.shipmentLoadingTimeTv);

		//卸货
		TextView shipmentUnloadTitleTv = findViewById(R.id.shipmentUnloadTitleTv);
		TextView shipmentUnloadTipsTv = findViewById(R.id.shipmentUnloadTipsTv);

		//提示线
		View shipmentCreatePromptLv = findViewById(R.id.shipmentCreatePromptLv);
		TextView shipmentLoadingPromptTv = findViewById(R.id.shipmentLoadingPromptTv);
		View shipmentUnLoadPromptLv = findViewById(R.id.shipmentUnLoadPromptLv);

		//绿色和灰色
		int appleGreenColor = getResources().getColor(R.color.appleGreen);
		int lightGray = getResources().getColor(R.color.lightGray);

		shipmentCreateTitleTv.setVisibility(View.VISIBLE);
		shipmentCreateTimeTv.setVisibility(View.VISIBLE);
		shipmentCreateTimeTv.setText(shipment.getCreateTime());
		// Only confirm and onway have their own cases. Every other status falls to the unloading
		// layout.
		switch (shipment.getShipmentStatus()) {
		case confirm://已确认
			shipmentCreateTitleTv.setTextColor(appleGreenColor);
			shipmentCreatePromptLv.setVisibility(View.VISIBLE);

			shipmentLoadingTitleTv.setVisibility(View.INVISIBLE);
			shipmentLoadingTimeTv.setVisibility(View.INVISIBLE);
			shipmentLoadingPromptTv.setVisibility(View.INVISIBLE);

			shipmentUnloadTitleTv.setVisibility(View.INVISIBLE);
			shipmentUnloadTipsTv.setVisibility(View.INVISIBLE);
			shipmentUnLoadPromptLv.setVisibility(View.INVISIBLE);
			break;
		case onway://装货中
			shipmentLoadingTitleTv.setVisibility(View.VISIBLE);
			shipmentLoadingTimeTv.setVisibility(View.VISIBLE);
			shipmentLoadingPromptTv.setVisibility(View.VISIBLE);
			// Fetches the remaining distance to the destination in the background. Its result
			// later rewrites the loading prompt made visible just above.
			new QueryDistanceTask(this, null).execute(PreferencesUtils.getCurrentCity(),shipment.getDestinationCity());
			shipmentLoadingTitleTv.setTextColor(appleGreenColor);
			// The loading time shown is the device's current time formatted to minutes, not a
			// stored loading time.
			shipmentLoadingTimeTv.setText(DateUtil.getMinutesDate(new Date()));

			shipmentCreateTitleTv.setTextColor(lightGray);
			shipmentCreatePromptLv.setVisibility(View.INVISIBLE);

			shipmentUnloadTitleTv.setVisibility(View.INVISIBLE);
			shipmentUnloadTipsTv.setVisibility(View.INVISIBLE);
			shipmentUnLoadPromptLv.setVisibility(View.INVISIBLE);
			break;
		default://卸货中
			shipmentUnloadTitleTv.setVisibility(View.VISIBLE);
			shipmentUnloadTipsTv.setVisibility(View.VISIBLE);
			shipmentUnLoadPromptLv.setVisibility(View.VISIBLE);
			shipmentUnloadTitleTv.setTextColor(appleGreenColor);

			// In the unloading state the loading step stays visible but grey, as a finished step,
			// and its prompt line is hidden.
			shipmentLoadingTimeTv.setText(DateUtil.getMinutesDate(new Date()));
			shipmentLoadingTitleTv.setVisibility(View.VISIBLE);
			shipmentLoadingTimeTv.setVisibility(View.VISIBLE);
			shipmentLoadingPromptTv.setVisibility(View.INVISIBLE);
			shipmentLoadingTitleTv.setTextColor(lightGray);

			shipmentCreateTitleTv.setTextColor(lightGray);
			shipmentCreatePromptLv.setVisibility(View.INVISIBLE);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadBtn:
			new LoadTask(this,"正在确认装货，请耐心等待...").execute();
			break;
		case R.id.unloadBtn:
			new UnloadTask(this, "正在申请卸货，请耐心等待...").execute();
			break;
		case R.id.routePlanBtn:
			showChooseEndCityDialog();
			break;
		case R.id.shipmentAccountLlt:
			Intent intent = new Intent(this, AccountDetailsTabActivity.class);
			intent.putExtra("acountDetailsIndex", ExtrasConst.ExtraAccountDetailsTabShipmentIndex);
			startActivity(intent);
			break;
		case R.id.firstBtn:
			// chooseCityDialog is created only by showChooseEndCityDialog, so these dialog cases
			// assume that dialog was opened first.
			chooseCityDialog.dismiss();
			Intent startIntent = new Intent(this, RoutePlanForShipmentActivity.class);
			// The first choice plans a route ending at the source city, and the third choice plans
			// one ending at the destination city.
			startIntent.putExtra("routePlanEndCity", shipment.getSourceCity());
			startActivity(startIntent);
			break;
		case R.id.thirdBtn:
			chooseCityDialog.dismiss();
			Intent endIntent = new Intent(this, RoutePlanForShipmentActivity.class);
			endIntent.putExtra("routePlanEndCity", shipment.getDestinationCity());
			startActivity(endIntent);
			break;
		case R.id.rightButton:
			chooseCityDialog.dismiss();
			break;
		default :
			break;
		}
	}

	private void showChooseEndCityDialog(){

		// The dialog is built once and reused. Because it cannot be cancelled by back or an
		// outside touch, it closes through the dismiss calls in onClick.
		if(chooseCityDialog == null){
			chooseCityDialog = new AlertDialog.Builder(this).create();
			chooseCityDialog.setCanceledOnTouchOutside(false);
			chooseCityDialog.setCancelable(false);
		}

		chooseCityDialog.show();
		// A new content view is inflated on each call, so the current, start and end cities are
		// read fresh every time the dialog opens.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_route_end_city, null);
		((TextView) view.findViewById(R.id.currentCity)).setText("当前位置："+PreferencesUtils.getCurrentCity());
		((TextView) view.findViewById(R.id.startCity)).setText("起点："+shipment.getSourceCity());
		((TextView) view.findViewById(R.id.endCity)).setText("终点："+shipment.getDestinationCity());
		// Width comes from a dimension resource, and the height wraps its content.
		int width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		chooseCityDialog.setContentView(view, params);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page resume and pause to the TCAgent analytics agent in step with the
		// activity lifecycle.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	/**
	 * Confirms loading with the "loadAffirm_V3" service for this shipment number and reacts to the
	 * integer code it returns.
	 */
	class LoadTask extends TmsAsyncTask<Void, Void, Integer>{

		public LoadTask(Context context, String title) {
			super(context, title);
		}

		@Override
		protected Integer run(Void... params) throws Exception {
			SpringServicesImpl<Integer> service = new SpringServicesImpl<Integer>();
			return service.HttpGetJsonForInteger("loadAffirm_V3",new Parameter("shipmentNo", shipment.getShipmentNo()));
		}

		@Override
		protected void post(Integer outResult) {

			// Codes 0 and 2 both count as success: they set the local status to onway and disable
			// the load button. -1 shows a retry message. 1 means the owner cancelled, so the local
			// row is deleted and the screen closes. Any other value does nothing.
			switch (outResult) {
			case -1:
				AppToast.showCenterShort("装货失败，请稍后重试!");
				break;
			case 0:
				AppToast.showCenterShort("装货成功");
				DaoFactory.getInstance().getShipmentDao().updateStatusByshipmentNo(shipment.getShipmentNo(),ShipmentStatus.onway.getFlag());
				findViewById(R.id.loadBtn).setEnabled(false);
				break;
			case 1:
				AppToast.showCenterShort("该运单已被货主取消!");
				DaoFactory.getInstance().getShipmentDao().deleteShipmentById(shipment.getId());
				CurrentShipmentDetailsActivity.this.finish();
				break;
			case 2:
				AppToast.showCenterShort("装货成功");
				DaoFactory.getInstance().getShipmentDao().updateStatusByshipmentNo(shipment.getShipmentNo(),ShipmentStatus.onway.getFlag());
				findViewById(R.id.loadBtn).setEnabled(false);
				break;
			}

		}

	}

	/**
	 * Requests unloading with the "unloading" service and receives a boolean result.
	 */
	class UnloadTask extends TmsAsyncTask<Void, Void, Boolean>{

		public UnloadTask(Context context, String title) {
			super(context, title);
		}

		@Override
		protected Boolean run(Void... params) throws Exception {
			SpringServicesImpl<Boolean> service = new SpringServicesImpl<Boolean>();
			return service.HttpGetJsonForBoolean("unloading",new Parameter("shipmentNo", shipment.getShipmentNo()));
		}

		@Override
		protected void post(Boolean outResult) {

			if(outResult){

				// On success the local row gets the driverunload status, passing null as the third
				// argument. The comment screen then opens with the shipment number, and the unload
				// button is disabled so the request is not repeated from this screen.
				DaoFactory.getInstance().getShipmentDao().updateUnloadStatusByshipmentNo(shipment.getShipmentNo(),
						ShipmentStatus.driverunload.getFlag(), null);

				Intent intent = new Intent(CurrentShipmentDetailsActivity.this, ShipmentCommentActivity.class);
				intent.putExtra("shipmentNumber", shipment.getShipmentNo());
				startActivity(intent);
				findViewById(R.id.unloadBtn).setEnabled(false);

			}else{
				AppToast.showCenterShort("卸货失败，请稍后重试!");
			}

		}

	}

	/**
	 * Runs without a progress title, passing false as the constructor's third argument.
	 */
	class QueryDistanceTask extends TmsAsyncTask<String, Void, Integer>{

		public QueryDistanceTask(Context context, String title) {
			super(context, title, false);
		}

		@Override
		protected Integer run(String... params) throws Exception {
			SpringServicesImpl<Integer> service = new SpringServicesImpl<Integer>();
			// The two city parameters are joined with no separator into one property, so "A" and
			// "B" are sent as "AB".
			return service.HttpPostJsonForObject("querydistance",Integer.class,new SinglePropertyVo(params[0]+params[1]));
		}

		@Override
		protected void post(Integer outResult) {

			// A null or zero distance leaves the prompt unchanged. A result of 350 shows
			// "到达卸货城市还需行驶约350公里，请注意休息。".
			if(outResult != null && outResult != 0){
				TextView shipmentLoadingPromptTv = findViewById(R.id.shipmentLoadingPromptTv);
				shipmentLoadingPromptTv.setText("到达卸货城市还需行驶约" + outResult+ "公里，请注意休息。");
			}

		}

	}

}
