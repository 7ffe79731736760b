/*
 * Collects a driver's name, plate number, vehicle type, length and load, then asks the server
 * whether the plate may be registered. checkInput stops at the first bad field, focusing it and
 * showing a toast. Only when every field and the agreement box pass does it fill the shared
 * register object. CheckLicensePlateNoTask then posts the plate. A pass goes straight to
 * UploadPhotoActivity, while a refusal opens failAlertDialog, whose button ids onClick handles:
 * clearing the plate, calling rightBtnClick, or going on to the upload page with
 * userRegisterSuccess false.
 */
package com.garlerel.zhwl.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelsatec.phone.model.RegisterVo;
import cn.pelsatec.phone.model.SinglePropertyVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.EnvironmentShare;
import com.garlerel.mobile.tools.RegularMatcher;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.fileupload.UploadPhotoActivity;
import com.tendcloud.tenddata.TCAgent;

public class RegisterUserActivity extends TmsBaseActivity implements View.OnClickListener {
	/**
	 * The activity itself, used when building the type list and the failure dialog.
	 */
	private Context context;
	private EditText registerName;
	private EditText vehicleNumber;
	private TextView vehicleType;
	private EditText vehicleLength;
	private EditText vehicleWeight;
	private CheckBox useAgreementCheck;
	private String[] vehicleTypeArray;
	/**
	 * Stays null until a type is picked from the list. This is what register receives as the
	 * vehicle type, while checkInput only checks the shown label.
	 */
	private String vehicleTypeCode;
	/**
	 * Filled by checkInput and passed to UploadPhotoActivity; the same object is reused, so each
	 * successful check overwrites its fields.
	 */
	private RegisterVo register = new RegisterVo();
	private AlertDialog failAlertDialog;
	
	private DialogInterface.OnClickListener vehicleOnClitener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which indexes both vehicleTypeCodeArray and vehicleTypeArray, so the two resources
			// must list the types in the same order.
			vehicleTypeCode = getResources().getStringArray(R.array.vehicleTypeCodeArray)[which];
			vehicleType.setText(vehicleTypeArray[which]);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_register_user);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.callPelsatecCenter).setOnClickListener(this);
		registerName = findViewById(R.id.registerName);
		vehicleNumber = findViewById(R.id.vehicleNumber);
		vehicleType = findViewById(R.id.vehicleType);
		vehicleType.setOnClickListener(this);
		vehicleLength = findViewById(R.id.vehicleLength);
		vehicleWeight = findViewById(R.id.vehicleWeight);
		useAgreementCheck = findViewById(R.id.useAgreementCheck);
		findViewById(R.id.useAgreementLink).setOnClickListener(this);
		initData();
	}

	private void initData() {
		vehicleTypeArray = getResources().getStringArray(R.array.vehicleTypeArray);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nextButton:
				if (checkInput()) {
					new CheckLicensePlateNoTask(RegisterUserActivity.this,getString(R.string.registerDriverChcekVehicleNoProgress)).execute();
				}
				break;
			case R.id.vehicleType:
				// The keyboard is hidden before the type list opens.
				hideInput();
				new AlertDialog.Builder(context).setAdapter(new ArrayAdapter<String>(context, R.layout.item_simple_list_text, vehicleTypeArray), vehicleOnClitener).show();
				break;
			case R.id.useAgreementLink:
				startActivity(new Intent(this, UseAgreementActivity.class));
				break;
			case R.id.rightButton:
				// The rightButton, firstBtn, secondBtn and thirdBtn cases use failAlertDialog,
				// which exists only after showFailPrompt has run once.
				failAlertDialog.cancel();
				break;
			case R.id.firstBtn:
				// Clears the refused plate and puts the cursor back in it for a new entry.
				vehicleNumber.getText().clear();
				vehicleNumber.requestFocus();
				failAlertDialog.cancel();
				break;
			case R.id.secondBtn:
				rightBtnClick();
				break;
			case R.id.thirdBtn:
				// Goes on to photo upload with userRegisterSuccess false after the plate check has
				// refused the plate.
				forwardUploadPhotoPage(false);
				break;
			case R.id.callPelsatecCenter:
				rightBtnClick();
				break;
		}
	}
	
	private void hideInput(){
		// Only a focused view gives a window token to hide the keyboard from; with no focus
		// nothing is done.
		if(getCurrentFocus() != null){
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private boolean checkInput() {
		boolean isPass = false;
		
		String name = registerName.getText().toString().trim();
		String number = vehicleNumber.getText().toString().trim();
		String type = vehicleType.getText().toString().trim();
		String length = vehicleLength.getText().toString().trim();
		String weight = vehicleWeight.getText().toString().trim();

		// Checks run top to bottom and stop at the first problem; each failure focuses the field
		// and shows a short toast.
		if (StringUtil.isEmpty(name)) {
			AppToast.showCenterShort("用户名不能为空");
			registerName.requestFocus();
		} else if (StringUtil.isEmpty(number)) {
			vehicleNumber.requestFocus();
			AppToast.showCenterShort("车牌号不能为空");
		}else if(!RegularMatcher.isVehicleNumber(number)){
			vehicleNumber.requestFocus();
			AppToast.showCenterShort("请输入正确的车牌号码");
		}else if (StringUtil.isEmpty(type)) {
			vehicleType.requestFocus();
			AppToast.showCenterShort("车型不能为空");
		} else if (StringUtil.isEmpty(length)) {
			vehicleLength.requestFocus();
			AppToast.showCenterShort("车长不能为空");
		} else {
			// A length with a dot must parse as a float and, like whole numbers, be above 0 and
			// at most 30; "0.0" and "99.9" are refused.
			if (length.contains(".") && !length.startsWith(".")) {
				// Four characters with the dot second, such as '2.55', means two decimals. The
				// toast suggests '2.5' (the first three characters) and the check fails. '12.5'
				// has its dot third, so it goes on to be parsed.
				if (length.length() == 4) {
					if (length.indexOf(".") == 1) {
						String subLength = length.substring(0, 3);
						AppToast.showCenter("车长只能精确到小数点后一位, \n 如:" + subLength + " 米", true);
						return false;
					}

				}
				try {
					// Text that reaches here has a dot that is not first and is not the
					// two-decimal case above, for example '12.5'.
					float lengths = Float.valueOf(length);
					if (lengths > 30) {
						vehicleLength.requestFocus();
						AppToast.showCenterShort("车长不能超过30米");
						return false;
					}
					if (lengths == 0) {
						vehicleLength.requestFocus();
						AppToast.showCenterShort("请输入正确车长");
						return false;
					}
				} catch (NumberFormatException e) {

					vehicleLength.requestFocus();
					AppToast.showCenterShort("请输入正确车长");
					return false;
				}
			} else {
				// 整数
				try {
					// Text with no dot, or starting with one, arrives here; '.5' makes
					// Integer.valueOf throw, so it is refused as an invalid length.
					int lengths = Integer.valueOf(length);
					if(lengths>30){
						vehicleLength.requestFocus();
						AppToast.showCenterShort("车长不能超过30米");
						return false;
					}
					if (lengths == 0) {
						vehicleLength.requestFocus();
						AppToast.showCenterShort("请输入正确车长");
						return false;
					}
				} catch (NumberFormatException e) {

					vehicleLength.requestFocus();
					AppToast.showCenterShort("请输入正确车长");
					return false;
				}
			}

			if (StringUtil.isEmpty(weight)) {
				vehicleWeight.requestFocus();
				AppToast.showCenterShort("载重不能为空");
			} else {
				try {
					// The load must be a whole number; '2.5' throws and is refused, and so is 0.
					int weights = Integer.valueOf(weight);
					if (weights == 0) {
						vehicleWeight.requestFocus();
						AppToast.showCenterShort("请输入正确载重");
						return false;
					}
				} catch (NumberFormatException e) {
					vehicleWeight.requestFocus();
					AppToast.showCenterShort("请输入正确载重");
					return false;
				}

				// The agreement box is checked last, after every field has passed.
				if (!useAgreementCheck.isChecked()) {
					useAgreementCheck.requestFocus();
					AppToast.showCenterShort("请先阅读使用协议");
				} else {
					// Fields are read again from the views, with the same trim as the checks
					// above.
					register.setName(registerName.getText().toString().trim());
					register.setLicensePlateNo(vehicleNumber.getText().toString().trim());
					// The phone number comes from the 'extraPhoneNumber' extra of the starting
					// intent, not from this form.
					register.setPhoneNo(getIntent().getStringExtra("extraPhoneNumber"));
					register.setLength(vehicleLength.getText().toString().trim());
					register.setEffectiveWeight(vehicleWeight.getText().toString().trim());
					register.setVehicleType(vehicleTypeCode);
					register.setImei(EnvironmentShare.getSubscriberId());
					isPass = true;
				}
			}
		}
		return isPass;
	}


	/**
	 * userRegisterSuccess tells UploadPhotoActivity whether the plate check passed. The phone
	 * number and register go along with it, and this screen finishes.
	 */
	private void forwardUploadPhotoPage(boolean userRegisterSuccess) {

		Intent intent = new Intent(this, UploadPhotoActivity.class);
		intent.putExtra("extraPhoneNumber", getIntent().getStringExtra("extraPhoneNumber"));
		intent.putExtra("registerUser", register);
		intent.putExtra("userRegisterSuccess", userRegisterSuccess);
		startActivity(intent);
		finish();
	}
	
	class CheckLicensePlateNoTask extends TmsAsyncTask<Void, Void, Boolean> {

		public CheckLicensePlateNoTask(Context context, String progressMsg) {
			super(context, progressMsg);
		}


		@Override
		protected Boolean run(Void... params) throws Exception {
			SpringServicesImpl<Integer> service = new SpringServicesImpl<Integer>();
			SinglePropertyVo checkVo = new SinglePropertyVo();
			checkVo.setValue(vehicleNumber.getText().toString().trim());
			// The trimmed plate is wrapped in a SinglePropertyVo and posted to
			// checkLicensePlateNo; the boolean reply goes to post.
			return service.HttpPostJsonForBoolean("checkLicensePlateNo",checkVo);
		}

		@Override
		protected void post(Boolean pass) {
			// true means the server accepted the plate, so registration moves on to the upload
			// page.
			if(pass){
				forwardUploadPhotoPage(true);
			}else{
				showFailPrompt();
			}
		}
	}
	
	private void showFailPrompt(){
		// Built once and made non-cancelable, so touching outside it or pressing back does not
		// close it; one of its buttons has to.
		if(failAlertDialog == null){
			failAlertDialog = new AlertDialog.Builder(context).create();
			failAlertDialog.setCanceledOnTouchOutside(false);
			failAlertDialog.setCancelable(false);
		}
		failAlertDialog.show();
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_vehicle_number_exist_prompt, null);
		// A new prompt view is inflated on every show and set after show() so that it takes the
		// place of the dialog's own content.
		failAlertDialog.setContentView(dialogView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back shows a confirmation instead of leaving; confirming closes the dialog and quits
			// the app.
			AlertDialogDisplayer.userDefinedShowAlterDialogInOnClicker(RegisterUserActivity.this, "取消注册", "是否取消注册，退出应用？", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialogDisplayer.userDefinedCloseAlterDialog();
					AlertDialogDisplayer.quitApp();
				}
			}, null);
			// 只显示对话框，界面留在对话框下面
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are each reported to TCAgent alongside the matching lifecycle call.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
