/*
 * Edits the current driver's vehicle record. initData loads the record from UserConst into the
 * form fields. The type list dialog and the date picker dialog write the chosen type code and
 * purchase date into shared fields. On the next button, checkInput validates the form and copies
 * it into vehicleVo, and only then does UpdateVehicleTask post vehicleVo to the server. The result
 * code decides whether the cached DriverAndVehicleVo is updated and whether the screen closes.
 */
package com.garlerel.zhwl.view.userinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelsatec.phone.model.DriverAndVehicleVo;
import cn.pelsatec.phone.model.SigleDriverAndVehicle;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.RegularMatcher;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.garlerel.zhwl.view.more.FeedbackActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own click handler. It is also passed to AlertDialogDisplayer, so the
 * duplicate-plate dialog's confirmBtn and cancelBtn arrive in this class's onClick.
 */
public class MyVehicleEditActivity extends TmsBaseActivity implements
		OnClickListener {
	private Context context;
	private EditText vehicleNumberEt;// 车牌号
	private EditText myVehicleLengthEt;// 车长
	private TextView myVehicleTypeTv;// 车型
	private EditText myVehicleWeightEt; // 载重
	private EditText myVehicleDrivingNoEt;// 行驶证号
	private EditText myVehicleRegisterCompanyEt;// 注册单位
	private EditText myVehicleTrailerNoEt;// 挂车号
	private EditText myVehiclePermitNoEt;// 道路运输许可证
	private TextView myVehiclePurchaseDateTv;// 车辆购买日期
	/**
	 * This is the working record: checkInput writes validated values into it, UpdateVehicleTask
	 * posts it, and post() copies it into the cached DriverAndVehicleVo.
	 */
	private SigleDriverAndVehicle vehicleVo;
	private String[] vehicleTypeArray;// 汽车类型
	/**
	 * The code sent to the server, kept apart from the display text. It starts as the record's own
	 * code and is replaced only when the user picks from the type dialog.
	 */
	private String vehicleTypeCode;
	/**
	 * Created once and reused for every date-picker opening.
	 */
	private AlertDialog alertDialog;
	/**
	 * The last accepted purchase date, or null when the record has none. The picker starts from
	 * it.
	 */
	private Date purchaseDate;// 车辆购买日期
	/**
	 * The date being edited in the picker. It becomes purchaseDate only when the user confirms.
	 */
	private Date purchaseDateTemp;// 车辆购买日期临时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_vehicle_edit);
		super.onCreate(savedInstanceState);
		// Kept for building dialogs and for the async task's constructor.
		context = this;
		initUI();		
	}

	/**
	 * Views are bound before initData runs, because initData writes into them.
	 */
	private void initUI() {
		myVehiclePermitNoEt = findViewById(R.id.myVehiclePermitNoEt);
		vehicleNumberEt = findViewById(R.id.vehicleNumberEt);
		myVehicleLengthEt = findViewById(R.id.myVehicleLengthEt);
		myVehicleWeightEt = findViewById(R.id.myVehicleWeightEt);
		myVehicleTypeTv = findViewById(R.id.myVehicleTypeTv);
		myVehicleTrailerNoEt = findViewById(R.id.myVehicleTrailerNoEt);
		myVehicleRegisterCompanyEt = findViewById(R.id.myVehicleRegisterCompanyEt);
		myVehicleDrivingNoEt = findViewById(R.id.myVehicleDrivingNoEt);
		myVehiclePurchaseDateTv = findViewById(R.id.myVehiclePurchaseDateTv);		
		
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		vehicleVo = UserConst.getSigleDriverAndVehicle();
		myVehiclePermitNoEt.setText(vehicleVo.getPermitNo());// 设置道路运输许可证
		vehicleNumberEt.setText(vehicleVo.getLicensePlateNo());// 设置车牌号
		// Strips only a trailing ".0", so 12.0 shows as "12" while 12.5 stays "12.5".
		String length = String.valueOf(vehicleVo.getLength()).replaceAll("\\.0$", "");
		myVehicleLengthEt.setText(length);// 设置车长
		// intValue drops any fraction, so a stored load of 7.5 shows as 7. checkInput then accepts
		// only whole numbers for this field.
		myVehicleWeightEt.setText(String.valueOf(vehicleVo.getEffectiveWeight()
				.intValue()));// 设置载重
		// Only the display name is shown. The code itself is held in vehicleTypeCode, so saving
		// without reopening the dialog resends the original code.
		myVehicleTypeTv.setText(UserConst.getVehicleTypeByCode(vehicleVo
				.getVehicleType()));// 设置车型
		myVehicleTrailerNoEt.setText(vehicleVo.getTrailerNo());// 设置挂车号
		myVehicleRegisterCompanyEt.setText(vehicleVo.getRegisterCompany());// 设置注册单位
		myVehicleDrivingNoEt.setText(vehicleVo.getDrivingNo()); // 设置行驶证号
		purchaseDate = vehicleVo.getPurchaseDate();
		// An empty string here makes checkInput skip the purchase-date check.
		String purchaseDateStr = purchaseDate == null ? "" : DateUtil.convertDateToString(purchaseDate);
		myVehiclePurchaseDateTv.setText(purchaseDateStr);
		// The order of this array must match vehicleTypeCodeArray, because the dialog listener
		// uses one index for both.
		vehicleTypeArray = getResources().getStringArray(R.array.vehicleTypeArray);// 从配置文件中获取数组
		vehicleTypeCode = vehicleVo.getVehicleType();// 获取车辆类型编码
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextButton:// 下一步
			// checkInput also copies the form into vehicleVo, so the task is started only after
			// that copy succeeds.
			if (checkInput()) {
				UpdateVehicleTask updateVehicleTask = new UpdateVehicleTask(
						context, getString(R.string.myVehicleUpdateProgress));
				updateVehicleTask.execute();
			}
			break;
		case R.id.myVehicleTypeTv:// 汽车类型
			// Hides the keyboard before the list dialog opens.
			hideInput();
			// 车型下拉选择
			new AlertDialog.Builder(context).setAdapter(
					new ArrayAdapter<String>(context,
							R.layout.item_simple_list_text,
							vehicleTypeArray), vehicleOnClitener).show();
			break;
		case R.id.myVehiclePurchaseDateTv: // 购买日期
			choosePurchaseDate();
			break;
		// Re-fill choice from the duplicate-plate dialog: clears the plate field and focuses it
		// for a new entry.
		case R.id.confirmBtn:// 车牌号核实的确定
			AlertDialogDisplayer.userDefinedCloseAlterDialog();
			vehicleNumberEt.requestFocus();
			vehicleNumberEt.getText().clear();
			break;
		// Feedback choice: vehicleVo already holds the rejected plate from checkInput, so it is
		// passed to FeedbackActivity as prefilled text before this screen closes.
		case R.id.cancelBtn:// 车牌号核实的取消
			AlertDialogDisplayer.userDefinedCloseAlterDialog();
			Intent intent = new Intent(this, FeedbackActivity.class);
			intent.putExtra("feedbackContent",
					"车牌号无法被修改成：" + vehicleVo.getLicensePlateNo());
			startActivity(intent);
			finish();
		default:
			break;
		}
	}

	/**
	 * 检验输入内容的合法性
	 * 
	 * @return 是否合法
	 */
	private boolean checkInput() {
		// 检查车牌号码
		String number = vehicleNumberEt.getText().toString().trim();
		// Each failed check focuses its field, shows a toast and returns false. No value reaches
		// vehicleVo until every earlier check has passed.
		if (StringUtil.isEmpty(number)) {
			vehicleNumberEt.requestFocus();
			AppToast.showCenterShort("车牌号不能为空");
			return false;
		} else if (!RegularMatcher.isVehicleNumber(number)) {
			vehicleNumberEt.requestFocus();
			AppToast.showCenterShort("请输入正确的车牌号码");
			return false;
		} 
		// 检查车型
		String type = myVehicleTypeTv.getText().toString().trim();
		if (StringUtil.isEmpty(type)) {
			myVehicleTypeTv.requestFocus();
			AppToast.showCenterShort("车型不能为空");
			return false;
		}
		// 检查车长
		String length = myVehicleLengthEt.getText().toString().trim();
		if (StringUtil.isEmpty(length)) {
			myVehicleLengthEt.requestFocus();
			AppToast.showCenterShort("车长不能为空");
			return false;
		}
		// 带小数的车长，小数点后只允许一位
		if(length.contains(".") && !length.startsWith(".")){					
			// More than one digit after the point is rejected. For example, "1.25" is refused with
			// the hint "1.2", while "12.5" passes on to the float parse.
			if(length.length() - length.indexOf(".") > 2){
				String subLength = length.substring(0, length.indexOf(".") + 2);
				AppToast.showCenter("车长只能精确到小数点后一位, \n 如:"+subLength+" 米", true);
				return false;
			}
			try {
				// Examples: "30.5" is over 30 and refused, "0.0" equals 0 and is refused, "0.5"
				// passes, and "12." parses as 12.0.
				float len = Float.valueOf(length);
				if (len > 30) {
					myVehicleLengthEt.requestFocus();
					AppToast.showCenterShort("车长不能超过30米");
					return false;
				}
				if (len == 0) {
					myVehicleLengthEt.requestFocus();
					AppToast.showCenterShort("请输入正确车长");
					return false;
				}
			} catch (NumberFormatException e) {
				myVehicleLengthEt.requestFocus();
				AppToast.showCenterShort("请输入正确车长");
				return false;
			}
		}else{
			// 检查长度之正常情况
			try {
				// Whole-number lengths must fall in 1..30, as decimal lengths do above.
				int len = Integer.valueOf(length);
				if(len > 30){
					myVehicleLengthEt.requestFocus();
					AppToast.showCenterShort("车长不能超过30米");
					return false;
				}
				if (len == 0) {
					myVehicleLengthEt.requestFocus();
					AppToast.showCenterShort("请输入正确车长");
					return false;
				}
			} catch (NumberFormatException e) {
				myVehicleLengthEt.requestFocus();
				AppToast.showCenterShort("请输入正确车长");
				return false;
			}
		}
	
		// 检查载重
		String weight = myVehicleWeightEt.getText().toString().trim();
		if (StringUtil.isEmpty(weight)) {
			myVehicleWeightEt.requestFocus();
			AppToast.showCenterShort("载重不能为空");
			return false;
		} else {
			try {
				// Load must parse as an integer, so "7.5" is refused here even though it is stored
				// as a float further down.
				int wei = Integer.valueOf(weight);
				if (wei == 0) {
					myVehicleWeightEt.requestFocus();
					AppToast.showCenterShort("请输入正确载重");
					return false;
				}
			} catch (NumberFormatException e) {
				myVehicleWeightEt.requestFocus();
				AppToast.showCenterShort("请输入正确载重");
				return false;
			}
		}
		// 检查挂车牌号
		String trailerNo = myVehicleTrailerNoEt.getText().toString().trim();
		// The trailer number is optional and is checked against the pattern only when filled in.
		if (StringUtil.isNotEmpty(trailerNo) && !RegularMatcher.isTrailerNo(trailerNo)) {
			myVehicleTrailerNoEt.requestFocus();
			AppToast.showCenterShort("请输入正确的挂车号");
			return false;
		}
		// 注册单位
		String registerCompany = myVehicleRegisterCompanyEt.getText().toString().trim();

		// 道路运输证号码
		String permitNo = myVehiclePermitNoEt.getText().toString().trim();
		// 行驶证号码
		String drivingNo = myVehicleDrivingNoEt.getText().toString().trim();
		// 检查购买日期
		String purchaseDateStr = myVehiclePurchaseDateTv.getText().toString().trim();
		// The displayed text is parsed back into a date. The date must be before the current
		// moment before it is stored in vehicleVo.
		if(StringUtil.isNotEmpty(purchaseDateStr)){
			Date purchaseDate = DateUtil.convertStringToDate(purchaseDateStr);
			if(purchaseDate.before(new Date())){
				vehicleVo.setPurchaseDate(purchaseDate);	
			}else {
				myVehiclePurchaseDateTv.requestFocus();
				AppToast.showCenterShort("购买日期不能晚于当天");
				return false;
			}
		}

		// Every check has passed, so the form values are copied into vehicleVo for the upload.
		vehicleVo.setPermitNo(permitNo);
		vehicleVo.setLicensePlateNo(number);// 设置车牌号
		vehicleVo.setTrailerNo(trailerNo);// 设置挂车牌号
		// The length is stored as a float even for whole input, so "12" becomes 12.0.
		vehicleVo.setLength(Float.valueOf(length));// 设置车长
		vehicleVo
				.setEffectiveWeight(Float.valueOf(weight));// 设置载重量
		// The code goes to the record, not the display text in myVehicleTypeTv.
		vehicleVo.setVehicleType(vehicleTypeCode);// 设置汽车类型
		vehicleVo.setRegisterCompany(registerCompany);
		vehicleVo.setDrivingNo(drivingNo);
		return true;
	}

	/**
	 * 隐藏键盘
	 */
	private void hideInput() {
		// The window token comes from the focused view, so nothing is done when no view has focus.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager
					.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 汽车类型提供dialog选择
	 */
	private DialogInterface.OnClickListener vehicleOnClitener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the position in the displayed list. The same index picks the code, so both
			// resource arrays must have the same order and length.
			String typeCodes[] = getResources().getStringArray(
					R.array.vehicleTypeCodeArray);
			vehicleTypeCode = typeCodes[which];
			myVehicleTypeTv.setText(vehicleTypeArray[which]);
		}

	};

	/**
	 * 选择购买日期
	 */
	private void choosePurchaseDate() {
		// The dialog object is reused, but a fresh layout is inflated and installed on every
		// opening.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).create();
		}
		View dataTimeSettings = getLayoutInflater().inflate(R.layout.dialog_date_setttings, null);
		DatePicker dataPicker = dataTimeSettings.findViewById(R.id.dataPicker);
		Button commitButton = dataTimeSettings.findViewById(R.id.commitButton);
		Button cancelButton = dataTimeSettings.findViewById(R.id.cancelButton);
		TextView chooseTimeTitleTv = dataTimeSettings.findViewById(R.id.chooseTimeTitleTv);
		chooseTimeTitleTv.setText("请选择购买日期");		
		// 月份需要注意下，Calendar的月份从0开始算起的
		Calendar now = Calendar.getInstance();
		// With no saved date, the picker opens on today. Otherwise it opens on the saved date.
		if (purchaseDate == null) {
			now.setTime(new Date());
			purchaseDateTemp = new Date();
		} else {
			now.setTime(purchaseDate);// 如果purchaseDate不为空，就将purchaseDate的值赋值给时间对象now
			// 使用副本：purchaseDate与缓存的司机信息是同一对象，取消或未保存时不得改动它
			purchaseDateTemp = new Date(purchaseDate.getTime());
		}
		int year = now.get(Calendar.YEAR);
		int mouth = now.get(Calendar.MONTH);
		int day = now.get(Calendar.DAY_OF_MONTH);
		// The listener updates purchaseDateTemp on every change. The deprecated Date setters count
		// the year from 1900, hence the offset below.
		dataPicker.init(year, mouth, day, new DatePicker.OnDateChangedListener() {
					@Override					
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						purchaseDateTemp.setDate(1); // 先置1日，改年、月时不会溢出到下个月
						purchaseDateTemp.setYear(year - 1900);
						purchaseDateTemp.setMonth(monthOfYear);	 //因为时间对象中的月份也是以0开始的,所以不需要再减去1.
						purchaseDateTemp.setDate(dayOfMonth);
					}
				});
		commitButton.setOnClickListener(new OnClickListener() { //确定

			@Override
			public void onClick(View v) {
				// If the user opens the dialog with no saved date and confirms today unchanged,
				// this passes, because purchaseDateTemp was created before the click.
				if (purchaseDateTemp.before(new Date())) {// 所选时间在现在的时间之前 
					// purchaseDate now refers to the temp object. The next opening makes a new
					// temp, so later picker changes do not alter it.
					purchaseDate = purchaseDateTemp;
					alertDialog.dismiss();
					// checkInput later parses this text with DateUtil.convertStringToDate, so the
					// text must be in a form that method accepts.
					String startDay = DateUtil.getDate(purchaseDate);
					myVehiclePurchaseDateTv.setText(startDay);
					vehicleVo.setPurchaseDate(purchaseDate);
				} else {
					AppToast.showCenterShort("购买日期不能晚于当天");
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {//取消
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
			}
		});
		// AlertDialog installs its own layout when first shown, so the custom view is set after
		// show() to take effect.
		alertDialog.show();
		alertDialog.setContentView(dataTimeSettings);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions are paired: onResume here and onPause below.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	/**
	 * 更改车辆的异步任务
	 */
	class UpdateVehicleTask extends TmsAsyncTask<Void, Void, Long> {

		public UpdateVehicleTask(Context context, String message) {
			super(context, message);
		}

		@Override
		protected Long run(Void... params) throws Exception {
			SpringServicesImpl<Integer> springServicesImpl = new SpringServicesImpl<Integer>();
			return springServicesImpl.HttpPostJsonForLong("updateVehicle",
					vehicleVo);
		}

		@Override
		protected void post(Long resultLong) {
			// Code 0 means failure, 1 means saved and 2 means the plate already exists. Any other
			// code does nothing.
			int result = resultLong.intValue();
			switch (result) {
			case 0:
				AppToast.showCenterShort("车辆信息修改失败");
				break;
			case 1:
				// On success, every edited field is copied into the cached DriverAndVehicleVo, the
				// cache is stored again and the screen closes.
				DriverAndVehicleVo vehicle = UserConst
						.getDriverAndVehicle();
				vehicle.setPlateNumber(vehicleVo.getLicensePlateNo());// 车牌号
				vehicle.setVehicleType(vehicleVo.getVehicleType());// 车辆类型
				vehicle.setLength(vehicleVo.getLength());// 车长
				vehicle.setEffectiveWeight(vehicleVo.getEffectiveWeight());// 载重
				vehicle.setTrailerNo(vehicleVo.getTrailerNo());// 挂车号
				vehicle.setRegisterCompany(vehicleVo.getRegisterCompany());// 注册单位
				vehicle.setPermitNo(vehicleVo.getPermitNo());// 道路运输许可证
				vehicle.setDrivingNo(vehicleVo.getDrivingNo());// 行驶证号牌
				vehicle.setPurchaseDate(vehicleVo.getPurchaseDate());// 购买日期

				UserConst.setDriverAndVehicle(vehicle);
				AppToast.showCenterShort("车辆信息修改成功");
				MyVehicleEditActivity.this.finish();
				break;
			case 2:
				// On a duplicate plate, the two-button dialog reports back to this activity's
				// onClick. Every field except the plate is still copied into the cache, so the
				// other edits are kept locally while the old plate stays, and the screen remains
				// open.
				AlertDialogDisplayer
						.userDefinedShowDialogWithCloseButton(
								MyVehicleEditActivity.this.context, "您输入的车牌已存在", "可以选择重新填写或者向我们反馈",
								"重填", "反馈", MyVehicleEditActivity.this,
								MyVehicleEditActivity.this, false);
				vehicle= UserConst.getDriverAndVehicle();
				vehicle.setVehicleType(vehicleVo.getVehicleType());// 车辆类型
				vehicle.setLength(vehicleVo.getLength());// 车长
				vehicle.setEffectiveWeight(vehicleVo.getEffectiveWeight());// 载重
				vehicle.setTrailerNo(vehicleVo.getTrailerNo());// 挂车号
				vehicle.setRegisterCompany(vehicleVo.getRegisterCompany());// 注册单位
				vehicle.setPermitNo(vehicleVo.getPermitNo());// 道路运输许可证
				vehicle.setDrivingNo(vehicleVo.getDrivingNo());// 行驶证号牌
				vehicle.setPurchaseDate(vehicleVo.getPurchaseDate());// 购买日期

				UserConst.setDriverAndVehicle(vehicle);
				break;

			default:
				break;
			}
		}
	}
}
