/*
 * Verifies a phone number with an SMS code during registration and then logs in automatically. On
 * start it shows the number from the "phoneNumber" extra, starts a 60-second countdown on the
 * resend button and registers a receiver for "actionVerificationCode" broadcasts. A code typed in
 * the field is checked and then submitted, while a code arriving by broadcast is submitted at
 * once; both paths run CommitVerificationTask. A success status posts a message to the handler,
 * which starts LoginChcekAsynTask; that task opens WelcomeActivity or RegisterUserActivity and
 * then finishes this screen.
 */
package com.garlerel.zhwl.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelsatec.phone.enums.CheckRandomStatus;
import cn.pelsatec.phone.enums.LoginStatus;
import cn.pelsatec.phone.model.CheckReturnVo;
import cn.pelsatec.phone.model.CheckVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.model.Parameter;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.EnvironmentShare;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.AppConstantsParameter;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class VerificationRegisterNumberActivity extends TmsBaseActivity implements View.OnClickListener {
	/**
	 * Both fields are shared across the inner tasks. verificationCode is written by
	 * checkVerrficationCode or the receiver and read in CommitVerificationTask.run, and
	 * phoneNumber comes from the intent extra.
	 */
	private String verificationCode, phoneNumber;
	private Context context;
	/**
	 * Countdown length in seconds; initUI multiplies it by 1000, giving a 60000 ms timer that
	 * ticks every 1000 ms.
	 */
	private final long countDownSeconds = 60;
	/**
	 * The "what" code the handler reacts to; no other message value starts a login.
	 */
	private final int loginCheckFlag = 2;// 验证成功后重新登录
	private CustomCountDownTimer customTimer;
	private EditText verifCodeEditText;
	private Button resendButton;
	private VerificationReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_number);
		context = this;
		initUI();
	}

	private void initUI() {
		findViewById(R.id.callPelsatecCenter).setOnClickListener(this);// 拨打售后电话
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		TextView phoneNumberText = findViewById(R.id.phoneNumberText);
		phoneNumberText.setText(phoneNumber);
		verifCodeEditText = findViewById(R.id.verifCodeEditText);
		resendButton = findViewById(R.id.chronnmeter);
		customTimer = new CustomCountDownTimer(countDownSeconds * 1000, 1000);
		customTimer.start();
		receiver = new VerificationReceiver();
		// The filter matches only the action, so a matching broadcast must carry the code in the
		// "extraVerificationCode" extra.
		IntentFilter verificationFilter = new IntentFilter("actionVerificationCode");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, verificationFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, verificationFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextButton:
			if (checkVerrficationCode())
				new CommitVerificationTask(VerificationRegisterNumberActivity.this, getString(R.string.checkVerificationCode)).execute();
			break;
		case R.id.chronnmeter:
			new GetVerificationCode(this, getString(R.string.reRequestVerificationCodeProgress)).execute();
			break;
		case R.id.callPelsatecCenter:
			rightBtnClick();
			break;
		}
	}

	/**
	 * Returns true only for non-empty input of at least 4 characters; for example "123" focuses
	 * the field, shows a toast and returns false. It always stores the field text in
	 * verificationCode, even when the text is rejected.
	 */
	private boolean checkVerrficationCode() {
		boolean isValid = false;
		verificationCode = verifCodeEditText.getText().toString();
		if (StringUtil.isEmpty(verificationCode)) {
			verifCodeEditText.requestFocus();
			AppToast.showCenterShort("请输入验证码");
		} else {
			if (verificationCode.length() < 4) {
				verifCodeEditText.requestFocus();
				AppToast.showCenterShort("请输入正确验证码");
			} else
				isValid = true;
		}
		return isValid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in initUI must be unregistered here, and cancelling the timer
		// stops later ticks from writing to the destroyed button.
		unregisterReceiver(receiver);
		customTimer.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Confirming closes the dialog and quits the whole app instead of returning to an
			// earlier screen.
			AlertDialogDisplayer.userDefinedShowAlterDialogInOnClicker(this, "取消注册", "是否取消注册，退出应用？", new View.OnClickListener() {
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

	/**
	 * 提交验证码
	 */
	class CommitVerificationTask extends TmsAsyncTask<Void, Void, Integer> {
		/**
		 * Runs on the caller's thread before the request starts: it stops the countdown and
		 * re-enables resend, so a new code can be requested if this check fails.
		 */
		public CommitVerificationTask(Context context, String title) {
			super(context, title);
			customTimer.cancel();
			resendButton.setText(getString(R.string.reRequestVerificationCode));
			resendButton.setEnabled(true);
		}

		@Override
		protected Integer run(Void... params) throws Exception {
			SpringServicesImpl<String> service = new SpringServicesImpl<String>();
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("phoneNo", phoneNumber);
			maps.put("code", verificationCode);
			maps.put("imsi", EnvironmentShare.getSubscriberId());
			// Sends the phone number, the code and the subscriber id as "imsi" to
			// "checkrandomcode"; the integer reply is mapped to a status in post.
			return service.HttpGetJsonForInteger("checkrandomcode", maps);
		}

		@Override
		protected void post(Integer outResult) {
			// Only success goes on to login. The error and outtime statuses show a toast and leave
			// the screen open for another try.
			switch (CheckRandomStatus.getStatusByFlag(outResult)) {
			case success:
				handler.sendEmptyMessage(loginCheckFlag);
				break;
			case error:
				AlertDialogDisplayer.showToastLong(R.string.verificationCodeError);
				break;
			case outtime:
				AlertDialogDisplayer.showToastLong(R.string.verificationCodeOutTime);
				break;
			}
		}
	}

	/**
	 * Created when the activity is constructed; it only starts the login task when the message's
	 * what equals loginCheckFlag (2).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == loginCheckFlag) {
				new LoginChcekAsynTask(VerificationRegisterNumberActivity.this, "登录中...").execute();
			}
		};
	};

	/**
	 * 验证成功后自动登录
	 */
	class LoginChcekAsynTask extends TmsAsyncTask<Void, String, CheckReturnVo> {
		public LoginChcekAsynTask(Context context, String title) {
			super(context, title, false);
		}

		@Override
		protected CheckReturnVo run(Void... params) throws Exception {
			SpringServicesImpl<CheckReturnVo> services = new SpringServicesImpl<CheckReturnVo>();
			CheckVo checkVo = new CheckVo();
			// Reuses the subscriber id that the code check sent as "imsi".
			checkVo.setImei(EnvironmentShare.getSubscriberId());
			checkVo.setClientId(PreferencesUtils.getClientId());
			checkVo.setOsVersion(Build.VERSION.RELEASE);
			checkVo.setPhoneModel(Build.MODEL);
			checkVo.setAppVersion(AppConstantsParameter.versionName);
			return services.HttpPostJsonForObject("login", CheckReturnVo.class, checkVo);
		}

		@Override
		protected void post(CheckReturnVo result) {
			// Any status but notexist logs in again through WelcomeActivity, which stores the driver
			// and the IMSI and starts the services before the main tabs, or shows the refusal.
			switch (LoginStatus.getStatusByFlag(result.getLoginStatus())) {
			default:
				startActivity(new Intent(context, WelcomeActivity.class));
				break;
			case notexist:
				Intent intent = new Intent(context, RegisterUserActivity.class);
				intent.putExtra("extraPhoneNumber", phoneNumber);
				startActivity(intent);
				break;
			}
			// Both branches finish this activity, so Back from the next screen does not return to
			// verification.
			finish();
		}
	}

	/**
	 * 倒计时
	 *
	 */
	class CustomCountDownTimer extends CountDownTimer {
		public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 每隔countDownInterval毫秒会回调一次onTick方法
		@Override
		public void onTick(long millisUntilFinished) {
			// With 45000 ms left, the label shows the resend text followed by "(45)".
			resendButton.setText(getString(R.string.reRequestVerificationCode) + "(" + millisUntilFinished / 1000 + ")");
		}

		@Override
		public void onFinish() {
			resendButton.setText(getString(R.string.reRequestVerificationCode));
			resendButton.setEnabled(true);
		}
	}

	/**
	 * 获取验证码
	 */
	class GetVerificationCode extends TmsAsyncTask<Void, Void, Boolean> {
		public GetVerificationCode(Context context, String title) {
			super(context, title);
		}

		@Override
		protected Boolean run(Void... params) throws Exception {
			SpringServicesImpl<String> service = new SpringServicesImpl<String>();
			return service.HttpGetJsonForBoolean("getrandomcode", new Parameter("phoneNo", phoneNumber));
		}

		@Override
		protected void post(Boolean outResult) {
			// On success the 60-second countdown restarts and resend stays disabled until
			// onFinish; on false only a failure toast is shown.
			if (outResult) {
				customTimer.start();
				resendButton.setEnabled(false);
			} else
				AlertDialogDisplayer.showToastLong(R.string.verificationFailPropmpt);
		}
	}

	class VerificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast code replaces both the field and the shared value and is submitted
			// without the 4-character check.
			verificationCode = intent.getStringExtra("extraVerificationCode");
			verifCodeEditText.setText(verificationCode);
			// Calling onFinish directly only restores the button; the timer itself is cancelled in
			// the CommitVerificationTask constructor on the next line.
			customTimer.onFinish();
			new CommitVerificationTask(context, getString(R.string.checkVerificationCode)).execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent resume and pause are called in matching lifecycle methods.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	
}
