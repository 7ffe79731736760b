/*
 * Lets the driver edit name, ID number, licence class and first-licence date on the cached
 * SigleDriverAndVehicle record, then posts it to the updateDriver service. Fields are loaded once
 * in onCreate. The licence class comes from a list dialog and the date from a DatePicker dialog,
 * both writing into fields that checkInput and the upload later read. The next button runs
 * checkInput, which validates and copies the text fields into infoVo; only then does
 * UpdateDriverInfoTask send it. On success the cached DriverAndVehicleVo is updated to match and
 * RESULT_OK goes back to the caller.
 */
package com.garlerel.zhwl.view.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.Calendar;
import java.util.Date;

/**
 * 编辑个人信息
 */
public class MyInfoEditActivity extends TmsBaseActivity implements View.OnClickListener {
	private EditText myInfoUserNameEt, myInfoIdNumberEt;
	private TextView myInfoVehicleTypeTv, myInfoLicenseInitDateTv;
	private AlertDialog alertDialog;
	/**
	 * Edited in place: the date dialog and checkInput write into it, and the upload task sends it.
	 */
	private SigleDriverAndVehicle infoVo;
	/**
	 * licenseInitDate is the committed date; licenseInitDateTemp collects picker changes and
	 * replaces it only when the commit button accepts them.
	 */
	private Date licenseInitDate, licenseInitDateTemp;
	private String[] vehicleTypeArray;
	/**
	 * Current licence class; it starts as the record's value, is replaced by a list choice, and is
	 * what checkInput and post store.
	 */
	private String vehicleTypeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_info_edit);
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		myInfoUserNameEt = findViewById(R.id.myInfoUserNameEt);
		myInfoIdNumberEt = findViewById(R.id.myInfoIdNumberEt);
		myInfoVehicleTypeTv = findViewById(R.id.myInfoVehicleTypeTv);
		myInfoLicenseInitDateTv = findViewById(R.id.myInfoLicenseInitDateTv);
		initData();
	}

	private void initData() {
		infoVo = UserConst.getSigleDriverAndVehicle();
		myInfoUserNameEt.setText(infoVo.getDriverName());
		myInfoIdNumberEt.setText(infoVo.getDriverIdNumber());

		vehicleTypeCode = infoVo.getLicenseClass();
		myInfoVehicleTypeTv.setText(vehicleTypeCode);

		licenseInitDate = infoVo.getLicenseInitDate();
		// A null date leaves the field blank rather than showing a placeholder.
		String licenseInitDateStr = (licenseInitDate == null) ? "" : DateUtil.convertDateToString(licenseInitDate);
		myInfoLicenseInitDateTv.setText(licenseInitDateStr);

		vehicleTypeArray = this.getResources().getStringArray(R.array.Quasi_DrivingArray);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myInfoVehicleTypeTv:
			hideInput();
			new AlertDialog.Builder(this)
					.setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple_list_text, vehicleTypeArray),
							vehicleOnClitener).show();
			break;
		case R.id.myInfoLicenseInitDateTv:
			hideInput();
			chooseLicenseInitDate();
			break;
		case R.id.nextButton:
			// The upload starts only when validation passed, which has also written the edited
			// text into infoVo.
			if (checkInput()) {
				new UpdateDriverInfoTask(this, getString(R.string.myInfoUpdateProgress)).execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when the name is non-empty, the ID number is either empty or is 15 or 18
	 * characters and passes RegularMatcher.isIdNumber, and the licence-class field is non-empty.
	 * Any failure focuses that field and shows a toast; for example, a 16-character ID returns
	 * false before the pattern check. infoVo is written only on success, so a failed check leaves
	 * it unchanged.
	 */
	private boolean checkInput() {
		boolean isContinue = false;
		String driverName = myInfoUserNameEt.getText().toString().trim();
		if (StringUtil.isEmpty(driverName)) {
			myInfoUserNameEt.requestFocus();
			AppToast.showCenterShort("姓名不能为空");
		} else {
			String idNumber = myInfoIdNumberEt.getText().toString().trim();
			if (StringUtil.isNotEmpty(idNumber)) {
				if (idNumber.length() != 15 && idNumber.length() != 18) {
					myInfoIdNumberEt.requestFocus();
					AppToast.showCenterShort("身份证号长度有误");
					return isContinue;
				}
				boolean isIdNumber = RegularMatcher.isIdNumber(idNumber);
				if (!isIdNumber) {
					myInfoIdNumberEt.requestFocus();
					AppToast.showCenterShort("请输入正确的身份证号");
					return isContinue;
				}
			}
			String type = myInfoVehicleTypeTv.getText().toString().trim();
			if (StringUtil.isEmpty(type)) {
				myInfoVehicleTypeTv.requestFocus();
				AppToast.showCenterShort("准驾车型不能为空");
			} else {
				// An empty ID number is allowed and is stored as the empty string.
				infoVo.setDriverIdNumber(idNumber);
				infoVo.setDriverName(driverName);
				infoVo.setLicenseClass(vehicleTypeCode);
				isContinue = true;
			}

		}
		return isContinue;
	}

	/**
	 * Closes the soft keyboard before a dialog opens; it does nothing when no view has focus.
	 */
	private void hideInput() {
		if (this.getCurrentFocus() != null) {
			InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void chooseLicenseInitDate() {
		// One dialog instance is reused on every opening, while its content view is inflated anew
		// each time.
		if (null == alertDialog) {
			alertDialog = new AlertDialog.Builder(this).create();
		}
		LayoutInflater inflater = this.getLayoutInflater();
		View dataTimeSettings = inflater.inflate(R.layout.dialog_date_setttings, null);
		DatePicker dataPicker = dataTimeSettings.findViewById(R.id.dataPicker);
		Button commitButton = dataTimeSettings.findViewById(R.id.commitButton);
		Button cancelButton = dataTimeSettings.findViewById(R.id.cancelButton);
		TextView chooseTimeTitleTv = dataTimeSettings.findViewById(R.id.chooseTimeTitleTv);
		chooseTimeTitleTv.setText("请选择初次领证时间");
		Calendar calendar = Calendar.getInstance();
		// With no saved date the picker starts at today.
		if (licenseInitDate == null) {
			calendar.setTime(new Date());
			licenseInitDateTemp = new Date();
		} else {
			calendar.setTime(licenseInitDate);
			// 使用副本，取消时不改动已选日期
			licenseInitDateTemp = new Date(licenseInitDate.getTime());
		}
		int year = calendar.get(Calendar.YEAR);
		int mouth = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based like DatePicker's month, so it is passed through unchanged.
		dataPicker.init(year, mouth, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				licenseInitDateTemp.setDate(1); // 先置1日，改年、月时不会溢出到下个月
				// Date counts years from 1900, so a picked year Y is stored as Y - 1900.
				licenseInitDateTemp.setYear(year - 1900);
				licenseInitDateTemp.setMonth(monthOfYear);
				licenseInitDateTemp.setDate(dayOfMonth);
			}
		});
		commitButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Only a date before the current moment is committed; otherwise a toast is shown
				// and the dialog stays open.
				if (licenseInitDateTemp.before(new Date())) {
					// The temporary object itself becomes the committed date, which is safe
					// because the next opening works on a fresh copy.
					licenseInitDate = licenseInitDateTemp;
					alertDialog.dismiss();
					String startDay = DateUtil.getDate(licenseInitDate);
					myInfoLicenseInitDateTv.setText(startDay);
					infoVo.setLicenseInitDate(licenseInitDate);
				} else {
					AppToast.showCenterShort("初次领证日期不能晚于当天");
				}

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
		// Set after show(), once the dialog has been created, so the inflated layout replaces the
		// AlertDialog's own content.
		alertDialog.setContentView(dataTimeSettings);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this); //统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this); //统计
	}

	/**
	 * 准驾车型选择
	 */
	private DialogInterface.OnClickListener vehicleOnClitener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the tapped row's index in vehicleTypeArray, so the stored code is the
			// displayed text itself.
			vehicleTypeCode = vehicleTypeArray[which];
			myInfoVehicleTypeTv.setText(vehicleTypeCode);
		}
	};

	/**
	 * 更新个人信息
	 */
	class UpdateDriverInfoTask extends TmsAsyncTask<Void, Void, Boolean> {

		public UpdateDriverInfoTask(Context context, String title) {
			super(context, title);
		}

		@Override
		protected Boolean run(Void... params) throws Exception {
			SpringServicesImpl<Integer> services = new SpringServicesImpl<>();
			// Posts infoVo as JSON to the updateDriver service; the Boolean result is handed to
			// post.
			return services.HttpPostJsonForBoolean("updateDriver", infoVo);
		}

		@Override
		protected void post(Boolean pass) {
			// On success the cached DriverAndVehicleVo is brought in line with what was sent, so
			// MyInfoActivity's onResume shows the new values.
			if (pass) {
				DriverAndVehicleVo driverAndVehicleVo = UserConst.getDriverAndVehicle();
				driverAndVehicleVo.setDriverName(infoVo.getDriverName());
				driverAndVehicleVo.setDriverIdNumber(infoVo.getDriverIdNumber());
				driverAndVehicleVo.setLicenseClass(vehicleTypeCode);
				driverAndVehicleVo.setLicenseInitDate(infoVo.getLicenseInitDate());
				UserConst.setDriverAndVehicle(driverAndVehicleVo);
				AppToast.showCenterShort("个人信息修改成功");
				// RESULT_OK makes MyInfoActivity refresh which edit entry it shows.
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				// On failure the screen stays open, and infoVo keeps the edited values, so the
				// next attempt resends them after checkInput runs again.
				AppToast.showCenterShort("个人信息修改失败");
			}
		}
	}
}
