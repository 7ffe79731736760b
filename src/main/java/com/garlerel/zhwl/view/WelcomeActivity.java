/*
 * Runs app start-up: it installs a process-wide crash handler, shows the welcome layout and then
 * picks a path by network state. With a network it runs CheckUpgradeAsynTask, which either opens
 * UpgradeActivity or posts Flag_InitDriverInfo to the handler; both paths lead to
 * InitDriverInfoAsynTask, whose "login" reply decides between the main tabs, registration or a
 * quit dialog. Without a network, the app opens straight to the main page only when the current
 * subscriber id equals the IMSI saved at an earlier successful login; otherwise the user is
 * offered network settings or quit. The field subscriberId, read in initApp, is shared by the
 * offline check, the login request and the value saved on entering the main page. Returning from
 * settings calls initApp again.
 */
package com.garlerel.zhwl.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import cn.pelsatec.phone.enums.LoginStatus;
import cn.pelsatec.phone.model.CheckReturnVo;
import cn.pelsatec.phone.model.CheckVo;
import cn.pelsatec.phone.model.UpgradeInfo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.enums.ExceptionType;
import com.garlerel.mobile.model.Parameter;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.EnvironmentShare;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.NetConnection;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.AppConstantsParameter;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.database.DatabaseHelper;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.services.ServiceManager;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.tools.VoisApplication;
import com.garlerel.zhwl.view.main.MainTabActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

/**
 * 欢迎界面
 * 
 */
public class WelcomeActivity extends TmsBaseActivity {

	/**
	 * Holds this activity so anonymous listeners and async tasks can build dialogs and intents
	 * from it.
	 */
	private Context context;

	/**
	 * Read fresh on every initApp pass; compared with the saved IMSI for offline entry, sent as
	 * the imei of the login request and stored when the main page opens.
	 */
	private String subscriberId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any other start-up work so that failures in the steps below reach this
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new PelsatecUncaughtExceptionHandler());
		setContentView(R.layout.welcome);
		context = this;
		initApp();
		checkDataBase();
	}

	private void initApp() {
		// Re-read each pass, so a SIM change while the user is in settings is seen on return.
		subscriberId = EnvironmentShare.getSubscriberId();
		if (NetConnection.isNetworkAvailable()) {
			// Closes the shared dialog, such as the no-network prompt left from an earlier pass,
			// before the progress task starts.
			AlertDialogDisplayer.userDefinedCloseAlterDialog();
			new CheckUpgradeAsynTask(this, "登录中...").execute();
		} else {
			// The IMSI is saved only by a successful login in InitDriverInfoAsynTask.post, so
			// offline entry needs an earlier successful online login on the same subscriber id.
			if (subscriberId.equals(PreferencesUtils.getImsi())) {
				AppToast.showCenter("暂无网络,应用中显示历史数据。", true);
				loginToMainPage();
			} else {
				// Both buttons share setNetListener, which tells them apart by view id.
				AlertDialogDisplayer.userDefinedShowDialogWithCustomClicker(context,
						getString(R.string.quitAppSoon), "无法连接网络,请设置网络先...", "设置网络",
						"退出应用", setNetListener, setNetListener, false);
			}
		}
	}

	private void checkDataBase() {
		DatabaseHelper myDbHelper = new DatabaseHelper();
		myDbHelper.checkDataBase();
	}

	/**
	 * 
	 * 登录成功后上次安装包作废，删除缓存的apk文件
	 */
	private void deleteHistoryTempApkFile() {
		// Does nothing when no path is stored or the file is already gone; the stored path is
		// cleared only after a successful delete, so a failed delete is tried again at the next
		// successful login.
		String apkFilePath = PreferencesUtils.getApkFilePath();
		if (StringUtil.isNotEmpty(apkFilePath)) {
			File file = new File(apkFilePath);
			if (file.exists()) {
				if (file.delete()) {
					Logger.i("成功删除临时安装包" + apkFilePath);
					PreferencesUtils.setApkFilePath(null);
				} else {
					Logger.i("删除临时安装包失败");
				}
			}
		}
	}

	/**
	 * Fills defaults, starts push and services, then opens the main tabs and finishes this
	 * activity so that Back cannot return to the welcome screen.
	 */
	private void loginToMainPage() {
		checkIntentionCities();
		VoisApplication.initPushService(getApplicationContext());
		PreferencesUtils.setSubscriberId(subscriberId);
		startAllService();
		startActivity(new Intent(context, MainTabActivity.class));
		finish();
	}

	/**
	 * 检查意向城市的偏好，未设置时默认为全国
	 */
	private void checkIntentionCities() {
		if (StringUtil.isEmpty(PreferencesUtils.getIntentionCities())) {
			PreferencesUtils.setIntentionCities("全国");
		}
	}

	/**
	 * 设置无网络的网络配置监听器
	 * */
	private View.OnClickListener setNetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Confirm opens the wireless settings and its result comes back to onActivityResult,
			// which re-runs initApp; Cancel quits the app.
			switch (v.getId()) {
			case R.id.confirmBtn:
				// 直接打开网络设置界面
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivityForResult(intent, RequestCodeWirelessSettings);
				break;

			case R.id.cancelBtn:// 取消退出应用
				AlertDialogDisplayer.quitApp();
				AlertDialogDisplayer.userDefinedCloseAlterDialog();
				break;
			}
		}
	};

	/**
	 * 
	 * 显示异常退出
	 * 
	 * @param exceptionReason
	 */
	private void showExceptionQuit(String exceptionReason) {
		// The single button closes the dialog and quits; no retry path is offered.
		AlertDialogDisplayer.userDefinedShowDialogInOnClicker(context, getString(R.string.quitAppSoon), exceptionReason, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogDisplayer.userDefinedCloseAlterDialog();
				AlertDialogDisplayer.quitApp();
			}
		});
	}

	private void startAllService() {
		ServiceManager serviceManager = new ServiceManager();
		serviceManager.startService();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back quits the whole app instead of only closing this screen, and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialogDisplayer.quitApp();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Request codes that tell apart the results of the settings screen and the upgrade screen. The
	 * settings result runs the start's check again.
	 */
	private final int RequestCodeWirelessSettings = 9;

	private final int upgradeRequestCode = 69;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the upgrade result, RESULT_OK continues to login, and any other result, such as a
		// cancelled install, quits the app.
		if (requestCode == upgradeRequestCode) {// 检查更新的结果
			if (resultCode == RESULT_OK) {
				new InitDriverInfoAsynTask(this, "登录中...").execute();
			} else {// 取消安装退出登录
				AlertDialogDisplayer.quitApp();
			}
		} else if (requestCode == RequestCodeWirelessSettings) {// 从网络设置返回，重新检查网络
			// Re-runs the whole network check, so either branch of initApp can follow.
			initApp();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class CheckUpgradeAsynTask extends TmsAsyncTask<Void, String, UpgradeInfo> {

		public CheckUpgradeAsynTask(Context context, String title) {
			super(context, title, false);
		}

		@Override
		protected UpgradeInfo run(Void... params) throws Exception {
			SpringServicesImpl<UpgradeInfo> services = new SpringServicesImpl<UpgradeInfo>();
			// Sends the running versionName as appVersion to "checkVersion".
			return services.HttpGetJsonForObject("checkVersion", UpgradeInfo.class, new Parameter("appVersion", AppConstantsParameter.versionName));
		}

		protected void post(UpgradeInfo upgradeInfo) {
			// A non-empty download URL means an upgrade is offered; the result of UpgradeActivity
			// then leads to login or to quitting.
			if (upgradeInfo != null && StringUtil.isNotEmpty(upgradeInfo.getDownLoadUrl())) {
				Intent intent = new Intent(WelcomeActivity.this, UpgradeActivity.class);
				intent.putExtra(UpgradeActivity.upgradeInfo, upgradeInfo);
				startActivityForResult(intent, upgradeRequestCode);
			} else {
				Logger.i("未检测到新的版本。");
				// Any other reply, including null, goes on to login through the handler.
				handler.sendEmptyMessage(Flag_InitDriverInfo);
			}
		};

		protected void exceptionPost(com.garlerel.mobile.enums.ExceptionType result) {
			super.exceptionPost(result);
			// 检查更新失败时继续登录
			handler.sendEmptyMessage(Flag_InitDriverInfo);
		};
	}

	/**
	 * The only message code the handler acts on.
	 */
	private final int Flag_InitDriverInfo = 2;

	/**
	 * Starts the login task on Flag_InitDriverInfo and ignores any other message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Flag_InitDriverInfo) {
				new InitDriverInfoAsynTask(WelcomeActivity.this, "登录中...").execute();
			}
		}
	};

	class InitDriverInfoAsynTask extends TmsAsyncTask<Void, String, CheckReturnVo> {

		public InitDriverInfoAsynTask(Context context, String title) {
			super(context, title);
		}

		@Override
		protected CheckReturnVo run(Void... params) throws Exception {
			@SuppressWarnings("unchecked")
			SpringServicesImpl<CheckReturnVo> services = new SpringServicesImpl<CheckReturnVo>();
			CheckVo checkVo = new CheckVo();
			// The subscriber id is sent in the imei field.
			checkVo.setImei(subscriberId);
			checkVo.setClientId(PreferencesUtils.getClientId());
			checkVo.setOsVersion(android.os.Build.VERSION.RELEASE);
			checkVo.setPhoneModel(android.os.Build.MODEL);
			checkVo.setAppVersion(AppConstantsParameter.versionName);
			return services.HttpPostJsonForObject("login", CheckReturnVo.class, checkVo);
		}

		protected void exceptionPost(ExceptionType result) {
			super.exceptionPost(result);
			// Any failure, not only a lost network, leads to offline entry for a subscriber who
			// logged in before; the toast is shown only for notNetwork.
			if (subscriberId.equals(PreferencesUtils.getImsi())) {// 已经登录过并成功进入主页的，可以无网离线使用
				if (ExceptionType.notNetwork.equals(result)) {
					AppToast.showCenter("暂无网络,应用中显示历史数据。", true);
				}
				loginToMainPage();
			} else {
				showExceptionQuit(result.toDescribe());
			}
		};

		protected void post(CheckReturnVo driver) {
			// Maps the reply's flag to a LoginStatus: success enters the app, notexist opens
			// registration, and any other status shows a quit dialog with its description.
			LoginStatus loginStatus = LoginStatus.getStatusByFlag(driver.getLoginStatus());
			switch (loginStatus) {
			case success:
				UserConst.setDriverAndVehicle(driver.getDv());
				// Saving the IMSI here is what enables offline entry on later starts.
				PreferencesUtils.setImsi(subscriberId);
				deleteHistoryTempApkFile();
				if (PreferencesUtils.isFirstLogin()) {
					// 登录成功后清除首次登录的标志
					PreferencesUtils.cancelFirstLogin();
				}
				loginToMainPage();
				break;

			case notexist:
				// Finishes this activity so that Back from registration does not return here.
				startActivity(new Intent(context, RegisterNumberActivity.class));
				finish();
				break;

			default:
				AlertDialogDisplayer.userDefinedShowQuitDialog(WelcomeActivity.this, null, loginStatus.getDescrption());
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with onPause.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
