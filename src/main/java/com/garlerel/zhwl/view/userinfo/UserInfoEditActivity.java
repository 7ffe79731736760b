/*
 * Collects a new driver's registration data: name, plate number, vehicle type, length and load
 * weight, along with agreement consent. checkInput validates these fields and copies them into the
 * shared RegisterVo. The next button runs checkInput, and when it passes, CheckLicensePlateNoTask
 * asks the server about the plate. A true answer forwards to UploadPhotoActivity with the
 * RegisterVo and finishes this screen; false shows a non-cancelable dialog whose buttons retype
 * the plate, call rightBtnClick, or continue with the existing plate. The vehicle type is picked
 * from a list dialog, and its code is looked up by the same index.
 */
package com.garlerel.zhwl.view.userinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.garlerel.zhwl.view.WebViewActivity;
import com.garlerel.zhwl.view.fileupload.UploadPhotoActivity;
import com.tendcloud.tenddata.TCAgent;

public class UserInfoEditActivity extends TmsBaseActivity implements View.OnClickListener {

	/**
	 * Filled only when checkInput returns true, then handed to UploadPhotoActivity as the
	 * "registerUser" extra.
	 */
	private RegisterVo register = new RegisterVo();
	/**
	 * Null until a type is picked in the dialog; it is set together with the vehicleType label, so
	 * a non-empty label means a code was chosen.
	 */
	private String vehicleTypeCode;

    private EditText registerName;
	private EditText vehicleNumber;
	private TextView vehicleType;
    private EditText vehicleWeight;
	private EditText vehicleLength;
	private CheckBox useAgreementCheck;

	/**
	 * Same as this activity; dialogs and adapters are built from it.
	 */
	private Context context;// 上下文环境
	private String[] vehicleTypeArray;
	/**
	 * Created lazily by showFailPrompt; the dialog button cases in onClick call cancel on it, so
	 * they only work after it has been shown once.
	 */
	private AlertDialog failAlertDialog;// 注册失败的时候弹出该对话框

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_userinfo_edit);
		super.onCreate(savedInstanceState);
		context = this;
		initUI();
	}

    private void initUI() {
        registerName = findViewById(R.id.registerName);
        vehicleNumber = findViewById(R.id.vehicleNumber);

        vehicleType = findViewById(R.id.vehicleType);
        vehicleType.setOnClickListener(this);
        vehicleLength = findViewById(R.id.vehicleLength);
        vehicleWeight = findViewById(R.id.vehicleWeight);
        useAgreementCheck = findViewById(R.id.useAgreementCheck);
        // Loads vehicleTypeArray, which the vehicle type dialog needs before its first tap.
        initData();
    }

    private void initData() {
		vehicleTypeArray = getResources().getStringArray(
				R.array.vehicleTypeArray);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.nextButton:
            if (checkInput()) {
                // The server check starts only after every local rule passes, and the task shows
                // the progress message while it runs.
                new CheckLicensePlateNoTask(this, getString(R.string.registerDriverChcekVehicleNoProgress)).execute();
            }
            break;

		case R.id.vehicleType: // 点击车型按钮触发事件
			// Hides the keyboard first so it does not cover the list dialog.
			hideInput();
			new AlertDialog.Builder(context)
					.setAdapter(
                            new ArrayAdapter<String>(context, R.layout.item_simple_list_text,
									vehicleTypeArray), vehicleOnClitener)
					.show();
			break;
		case R.id.useAgreementLink:  //点击用户使用协议
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("webUrl", getString(R.string.userAgressmentUrl));
			startActivity(intent);
			break;
		case R.id.rightButton: // 关闭对话框
			failAlertDialog.cancel();
			break;
		case R.id.firstBtn: // 重新输入车牌号
			// Clears the rejected plate and focuses the field so the user can type another before
			// pressing next again.
			vehicleNumber.getText().clear();
			vehicleNumber.requestFocus();
			failAlertDialog.cancel();
			break;
		case R.id.secondBtn: // 联系客服
			rightBtnClick();
			break;
		case R.id.thirdBtn: // 使用已有车牌号注册
			failAlertDialog.cancel();
			// Continues with the plate the server flagged, passing false as "userRegisterSuccess"
			// to the upload page.
			forwardUploadPhotoPage(false);
			break;
		case R.id.callPelsatecCenter: // 客服电话
			rightBtnClick();
			break;
		}
	}

	// 点击车型弹出来的对话框进行相应的操作
	private DialogInterface.OnClickListener vehicleOnClitener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The same index is used for both arrays, so vehicleTypeCodeArray must match
			// vehicleTypeArray in order and length; picking item 2 stores code [2] and shows label
			// [2].
			vehicleTypeCode = getResources().getStringArray(
					R.array.vehicleTypeCodeArray)[which];
			vehicleType.setText(vehicleTypeArray[which]);
		}
	};

	/**
	 * 隐藏输入键盘
	 */
	private void hideInput() {
		// With no focused view there is no window token to use, so nothing is hidden.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 判断填写的信息是否合法
	 * 
	 * @return true 合法
	 */
    private boolean checkInput() {
        String name = registerName.getText().toString().trim();
        String number = vehicleNumber.getText().toString().trim();
        String type = vehicleType.getText().toString().trim();
        String length = vehicleLength.getText().toString().trim();
        String weight = vehicleWeight.getText().toString().trim();

        if (StringUtil.isEmpty(name)) {
            AppToast.showCenterShort("用户名不能为空");
            registerName.requestFocus();
        } else if (StringUtil.isEmpty(number)) {
            vehicleNumber.requestFocus();
            AppToast.showCenterShort("车牌号不能为空");
        } else if (!RegularMatcher.isVehicleNumber(number)) {
            vehicleNumber.requestFocus();
            AppToast.showCenterShort("请输入正确的车牌号码");
        } else if (StringUtil.isEmpty(type)) {
            vehicleType.requestFocus();
            AppToast.showCenterShort("车型不能为空");
        } else if (StringUtil.isEmpty(length)) {
            vehicleLength.requestFocus();
            AppToast.showCenterShort("车长不能为空");
        } else {
            // A length with a decimal point, such as "12.5", has to parse as a float. Like whole
            // numbers it must be above 0 and at most 30, so "31", "30.5" and "0.0" fail. ".5" goes
            // to the integer branch and fails there.
            if (length.contains(".") && !length.startsWith(".")) {
                try {
                    float len = Float.valueOf(length);
                    if (len > 30) {
                        vehicleLength.requestFocus();
                        AppToast.showCenterShort("车长不能超过30米");
                        return false;
                    } else if (len == 0) {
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
                // Whole numbers: "25" passes, "31" shows the 30-meter message, and "0" or
                // non-numeric text such as "12a" shows the "请输入正确车长" message.
                try {
                    int len = Integer.valueOf(length);
                    if (len > 30) {
                        vehicleLength.requestFocus();
                        AppToast.showCenterShort("车长不能超过30米");
                        return false;
                    } else if (len == 0) {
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

            // Weight must parse as a whole number other than 0; "2.5" throws NumberFormatException
            // and gets the same message as "0".
            if (StringUtil.isEmpty(weight)) {
                vehicleWeight.requestFocus();
                AppToast.showCenterShort("载重不能为空");
            } else {
                try {
                    int wei = Integer.valueOf(weight);
                    if (wei == 0) {
                        vehicleWeight.requestFocus();
                        AppToast.showCenterShort("请输入正确载重");
                        return false;
                    }
                } catch (NumberFormatException e) {
                    vehicleWeight.requestFocus();
                    AppToast.showCenterShort("请输入正确载重");
                    return false;
                }

                // Agreement consent is checked last, so it is reported only after every field is
                // valid.
                if (!useAgreementCheck.isChecked()) {
                    useAgreementCheck.requestFocus();
                    AppToast.showCenterShort("请先阅读使用协议");
                } else {
                    // Text is re-read and trimmed from the fields. The phone number comes from the
                    // "extraPhoneNumber" extra supplied by whoever started this screen, and the
                    // IMEI field gets the subscriber ID.
                    register.setName(registerName.getText().toString().trim());
                    register.setLicensePlateNo(vehicleNumber.getText().toString().trim());
                    register.setPhoneNo(getIntent().getStringExtra("extraPhoneNumber"));
                    register.setLength(vehicleLength.getText().toString().trim());
                    register.setEffectiveWeight(vehicleWeight.getText().toString().trim());
                    register.setVehicleType(vehicleTypeCode);
                    register.setImei(EnvironmentShare.getSubscriberId());
                    return true;
                }
            }
        }
		// Reached by every branch that only shows a toast, so any failure without an explicit
		// return ends here.
		return false;
	}

	/**
	 * 进入图片上传
	 */
	private void forwardUploadPhotoPage(boolean isRegister) {
		// Forwards the phone number and RegisterVo; finish() removes this screen, so going back
		// from the upload page skips it.
		Intent intent = new Intent(this,UploadPhotoActivity.class);
		intent.putExtra("extraPhoneNumber", getIntent().getStringExtra("extraPhoneNumber"));
		intent.putExtra("registerUser", register);
		intent.putExtra("userRegisterSuccess", isRegister);
		startActivity(intent);
		finish();
	}

	/**
	 * 显示车牌号码注册失败框
	 */
	private void showFailPrompt() {
		// The dialog is built once and reused. It cannot be dismissed by back or an outside tap,
		// so the user must pick one of its buttons.
		if (failAlertDialog == null) {
			failAlertDialog = new AlertDialog.Builder(context).create();
			failAlertDialog.setCanceledOnTouchOutside(false);
			failAlertDialog.setCancelable(false);
		}
		// The content view is inflated again on each show and set after show().
		failAlertDialog.show();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_vehicle_number_exist_prompt, null);
		failAlertDialog.setContentView(view);
	}

	/**
	 * 检查车牌号码是否已经注册了
	 * 
	 */
	class CheckLicensePlateNoTask extends TmsAsyncTask<Void, Void, Boolean> {

		public CheckLicensePlateNoTask(Context context, String message) {
			super(context, message);
		}

		@Override
		protected Boolean run(Void... params) throws Exception {
			// Sends the trimmed plate as the value of a SinglePropertyVo to "checkLicensePlateNo"
			// and returns the server's boolean.
			SpringServicesImpl<Integer> service = new SpringServicesImpl<Integer>();
			SinglePropertyVo checkVo = new SinglePropertyVo();
			checkVo.setValue(vehicleNumber.getText().toString().trim());
			return service.HttpPostJsonForBoolean("checkLicensePlateNo", checkVo);
		}

		@Override
		protected void post(Boolean result) {
			// True forwards with userRegisterSuccess set to true; false opens the plate-exists
			// dialog instead.
			if (result) { // 车牌号码检查通过
				forwardUploadPhotoPage(true);
			} else {
				showFailPrompt();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent onResume and onPause are called as a pair, once each in the matching lifecycle
		// method.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

}
