/*
 * Asks for a phone number, checks it locally, then asks the server through checkIsOwnerForDriver
 * whether a verification code may be requested. phoneNo is read from the field on the click and is
 * then used by both the background run and post. A result of 1 moves on to
 * VerificationRegisterNumberActivity and closes this screen, while 2 and 0 show a long toast and
 * leave the user here. The back key asks for confirmation before quitting the app.
 */
package com.garlerel.zhwl.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.model.Parameter;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.RegularMatcher;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.tendcloud.tenddata.TCAgent;

public class RegisterNumberActivity extends TmsBaseActivity implements View.OnClickListener {
	private EditText phoneNumber;
	/**
	 * Set on the UI thread just before the task starts; the task reads this value rather than the
	 * EditText.
	 */
	private String phoneNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_number);
		initUI();
	}

	private void initUI() {
		// Only callPelsatecCenter gets a listener here; nextButton has to be registered elsewhere
		// for its onClick branch to be reached.
		findViewById(R.id.callPelsatecCenter).setOnClickListener(this);
		phoneNumber = findViewById(R.id.phoneNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nextButton:
				phoneNo = phoneNumber.getText().toString();
				if(checkNumber()){
					// Started only after checkNumber passes; the progress text is handed to
					// TmsAsyncTask.
					new GetVerificationCode(this,getString(R.string.requestVerificationCodeProgress)).execute();
				}
				
				break;
			case R.id.callPelsatecCenter:
				rightBtnClick();
				break;
		}
	}

	/**
	 * Empty text is reported before the mobile-number pattern is tried, so each failure shows one
	 * specific toast and returns false.
	 */
	private boolean checkNumber() {
		boolean isPass = false;

		if (StringUtil.isEmpty(phoneNo)) {
			AppToast.showCenter(R.string.phoneNumberEmptyWarning, false);
		} else if(!RegularMatcher.isMobile(phoneNo)) {
			AppToast.showCenter(R.string.phoneNumberError, false);
		}else{
			isPass = true;
		}
		return isPass;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialogDisplayer.userDefinedShowAlterDialogInOnClicker(RegisterNumberActivity.this, "取消注册", "是否取消注册，退出应用？", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialogDisplayer.userDefinedCloseAlterDialog();
					// Closes the custom dialog before quitting the app.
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
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	
	
	class GetVerificationCode extends TmsAsyncTask<Void, Void, Integer> {
		
		public GetVerificationCode(Context context, String progressMsg) {
			super(context, progressMsg);
		}

		@Override
		protected Integer run(Void... params) throws Exception {
			SpringServicesImpl<String> services = new SpringServicesImpl<String>();
			// Sends phoneNo as the 'phoneNo' parameter and hands the server's integer verdict to
			// post.
			return services.HttpGetJsonForInteger("checkIsOwnerForDriver", new Parameter("phoneNo", phoneNo));
		}

		@Override
		protected void post(Integer outResult) {
			// Codes other than 1, 2 and 0 match no case, so nothing is shown and the screen stays
			// as it is.
			switch (outResult) {
				case 1:// 可以获取验证码
					Intent intent = new Intent(RegisterNumberActivity.this, VerificationRegisterNumberActivity.class);
					intent.putExtra("phoneNumber", phoneNo);
					startActivity(intent);
					// finish removes this screen, so going back from the verification screen does
					// not return here.
					finish();
					break;
				case 2: // 验证失败
					AlertDialogDisplayer.showToastLong(R.string.verificationFailPropmpt);
					break;
				case 0:// 帐号已存在 
					AlertDialogDisplayer.showToastLong(R.string.verificationExistPropmpt);
					break;

			}

		}
	}

}
