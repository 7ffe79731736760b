/*
 * Runs WelcomeActivity under Robolectric to the outcome each case reaches: the main tabs,
 * registration, a quit dialog, the network settings, an upgrade screen or the login screen; it
 * also tests the crash handler. Each test starts with TestSupport.setUp and a seeded BackendServer
 * on port 18080. Tests that need another answer stop that backend, then null the field, restart it
 * with another seed or upgrade flag, or put a bare HttpServer answering 401 on the same port.
 * tearDown stops whichever server exists. start() builds the activity and drains pending work, so
 * checks see the finished start; setSim and networkOff shape the shadows before it.
 */
package com.garlerel.zhwl.view;

import static com.garlerel.zhwl.view.RegistrationTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import cn.pelsatec.phone.model.CheckVo;
import cn.pelsatec.phone.model.SimpleErrorLog;
import cn.pelsatec.phone.model.UpgradeInfo;

import com.garlerel.mobile.enums.ExceptionType;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.services.MyLocationServices;
import com.garlerel.zhwl.view.main.MainTabActivity;
import com.igexin.slavesdk.MessageManager;
import com.sun.net.httpserver.HttpServer;

import stubserver.BackendServer;

/** The start: version check, login by SIM, the offline rule, the upgrade offer, a crash, a lost login. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private Application app;
	private BackendServer backend;
	/**
	 * Set only by the lost-login test and null otherwise, which tearDown checks.
	 */
	private HttpServer unauthorized;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.setUp();
		backend = BackendServer.start(18080, "stubs/server/seed.json", false);
	}

	@After
	public void tearDown() {
		// Cleared so that a default handler set during one test does not stay for the next.
		Thread.setDefaultUncaughtExceptionHandler(null);
		if (backend != null) {
			backend.stop();
		}
		if (unauthorized != null) {
			unauthorized.stop(0);
		}
	}

	@Test
	public void aCrashSendsTheErrorLogAndEndsTheAppWhateverTheAnswer() {
		PreferencesUtils.setSubscriberId(TestSupport.SIM);
		Activity open = Robolectric.buildActivity(UseAgreementActivity.class).setup().get();
		// The handler is called directly on the current thread instead of by a real throw, so the
		// test goes on.
		new PelsatecUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("测试崩溃"));
		// after a crash of the main thread its looper runs no more: the app ends without it
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The idle lets the error-log request reach the backend. The log holds the SIM and starts
		// with the exception class, a newline and the message.
		TestSupport.idle();
		SimpleErrorLog log = (SimpleErrorLog) backend.received("errorlog").get(0);
		assertEquals(TestSupport.SIM, log.getSubscriberid());
		assertTrue(log.getErrorLog(), log.getErrorLog().startsWith("java.lang.IllegalStateException\n测试崩溃"));
		assertTrue(open.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// the backend unreachable: the report fails, the app ends all the same
		backend.stop();
		backend = null;
		// Clears the recorded kill, so the assertion below proves a new kill by the second crash.
		ShadowProcess.clearKilledProcesses();
		open = Robolectric.buildActivity(UseAgreementActivity.class).setup().get();
		new PelsatecUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("测试崩溃"));
		TestSupport.idle();
		assertTrue(open.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aRegisteredDriverReachesTheMainTabsWithTheRecordStoredAndTheServicesStarted() throws Exception {
		// TestSupport's default SIM is a driver known to the backend seed with plate 京A12345.
		WelcomeActivity welcome = start();
		started(welcome, MainTabActivity.class);
		assertTrue(welcome.isFinishing());
		assertEquals(TestSupport.SIM, ((CheckVo) backend.received("login").get(0)).getImei());
		assertEquals("京A12345", UserConst.getDriverAndVehicle().getPlateNumber());
		assertEquals(TestSupport.SIM, PreferencesUtils.getImsi());
		assertEquals("全国", PreferencesUtils.getIntentionCities());
		// the database copied from the asset; its name carries the SIM of the test that loaded DatabaseHelper first
		assertTrue(Arrays.toString(app.databaseList()).matches(".*\\d{15}-tms-android\\.db.*"));
		// Any broadcast with MessageManager.ACTION and a clientid extra counts as the push
		// request.
		boolean pushAsked = false;
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			pushAsked |= MessageManager.ACTION.equals(broadcast.getAction()) && broadcast.hasExtra("clientid");
		}
		assertTrue(pushAsked);
		Intent service = null;
		// Polls up to 50 times at 20 ms, about one second, since the service start may be recorded
		// after start() returns.
		for (int i = 0; i < 50 && service == null; i++) {
			Thread.sleep(20);
			service = shadowOf(app).getNextStartedService();
		}
		assertEquals(MyLocationServices.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void anUnknownSimGoesToRegistrationAndARefusedOneGetsItsQuitDialog() {
		// A SIM unknown to the backend leads to registration.
		setSim("460000000000001");
		WelcomeActivity welcome = start();
		started(welcome, RegisterNumberActivity.class);
		assertTrue(welcome.isFinishing());

		// The backend refuses this SIM: a dialog shows and the screen stays until confirm, which
		// finishes the screen and kills the process.
		setSim("460001234567891");
		welcome = start();
		assertEquals("用户还不可用，客服在审核中", Ui.dialogText(R.id.contents));
		assertFalse(welcome.isFinishing());
		Ui.clickInDialog(R.id.confirmBtn);
		assertTrue(welcome.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void withoutNetworkASimThatLoggedInBeforeEntersWithItsStoredData() {
		// A stored IMSI marks the SIM as logged in before, so an offline start enters with stored
		// data and sends no login request.
		PreferencesUtils.setImsi(TestSupport.SIM);
		networkOff();
		WelcomeActivity welcome = start();
		assertEquals("暂无网络,应用中显示历史数据。", TestSupport.toast());
		started(welcome, MainTabActivity.class);
		assertTrue(backend.received("login").isEmpty());
	}

	@Test
	public void withoutNetworkAnotherSimIsOfferedTheSettingsOrToQuit() {
		// No IMSI is stored, so offline the start offers only the network settings or quitting.
		networkOff();
		WelcomeActivity welcome = start();
		assertEquals("无法连接网络,请设置网络先...", Ui.dialogText(R.id.contents));
		Ui.clickInDialog(R.id.confirmBtn);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(welcome).getNextStartedActivityForResult().intent.getAction());
		Ui.clickInDialog(R.id.cancelBtn);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aNetworkTurnedOnInTheSettingsLetsTheStartGoOn() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the test can turn the network back on while the settings screen is open.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		networkOff();
		WelcomeActivity welcome = start();
		Ui.clickInDialog(R.id.confirmBtn);
		Intent settings = shadowOf(welcome).getNextStartedActivity();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The settings screen's result code is RESULT_CANCELED, yet the start goes on because the
		// network is back on.
		shadowOf(welcome).receiveResult(settings, Activity.RESULT_CANCELED, null);
		TestSupport.idle();
		started(welcome, MainTabActivity.class);
	}

	@Test
	public void anUnreachableBackendQuitsUnlessTheSimLoggedInBefore() {
		// With no server on the port, the dialog shows the unknown-host description under the
		// quit-soon title, and confirm kills the process.
		backend.stop();
		backend = null;
		WelcomeActivity welcome = start();
		assertEquals(app.getString(R.string.quitAppSoon), Ui.dialogText(R.id.titleTipTv));
		assertEquals(ExceptionType.unKnowHost.toDescribe(), Ui.dialogText(R.id.contents));
		Ui.clickInDialog(R.id.confirmBtn);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// With a stored IMSI, the same unreachable backend lets the app reach the main tabs.
		PreferencesUtils.setImsi(TestSupport.SIM);
		started(start(), MainTabActivity.class);
	}

	@Test
	public void anOfferedUpgradeCanWaitAndADownloadGoesToTheInstaller() throws Exception {
		backend.stop();
		// The true flag makes the backend offer an upgrade; the offer comes before any login
		// request.
		backend = BackendServer.start(18080, "stubs/server/seed.json", true);
		WelcomeActivity welcome = start();
		ShadowActivity.IntentForResult offer = shadowOf(welcome).getNextStartedActivityForResult();
		assertEquals("1.1", ((UpgradeInfo) offer.intent.getSerializableExtra(UpgradeActivity.upgradeInfo)).getVersion());
		assertTrue(backend.received("login").isEmpty());

		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, offer.intent).setup().get();
		assertEquals("版本1.1", ((TextView) upgrade.findViewById(R.id.newVersionName)).getText().toString());
		// Cancelling an optional upgrade sets RESULT_OK, and the welcome screen then goes on to
		// the main tabs.
		upgrade.findViewById(R.id.cancelUpdateButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
		// The result is handed to the welcome screen by hand, because the two built activities are
		// not linked.
		shadowOf(welcome).receiveResult(offer.intent, Activity.RESULT_OK, null);
		TestSupport.idle();
		started(welcome, MainTabActivity.class);

		// A second UpgradeActivity built from the same intent tests the download path.
		upgrade = Robolectric.buildActivity(UpgradeActivity.class, offer.intent).setup().get();
		upgrade.findViewById(R.id.updateButton).performClick();
		// The idle lets the download finish. The installer then gets the APK MIME type and a
		// non-empty file, and version 1.1 is stored.
		TestSupport.idle();
		Intent installer = shadowOf(upgrade).getNextStartedActivityForResult().intent;
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(new File(installer.getData().getPath()).length() > 0);
		assertEquals("1.1", PreferencesUtils.getApkFileVersion());
	}

	@Test
	public void aRefusedEnforcedUpgradeQuits() throws Exception {
		backend.stop();
		// seedWith swaps the enforceUpgrade text in the seed, making the upgrade mandatory. The
		// cancel button then reads quitApp, returns RESULT_CANCELED and ends the app before any
		// login.
		backend = BackendServer.start(18080, Ui.seedWith("\"enforceUpgrade\": false", "\"enforceUpgrade\": true"), true);
		WelcomeActivity welcome = start();
		Intent offer = shadowOf(welcome).getNextStartedActivityForResult().intent;
		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, offer).setup().get();
		assertEquals(app.getString(R.string.quitApp), ((TextView) upgrade.findViewById(R.id.cancelUpdateButton)).getText().toString());
		upgrade.findViewById(R.id.cancelUpdateButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(upgrade).getResultCode());
		shadowOf(welcome).receiveResult(offer, Activity.RESULT_CANCELED, null);
		TestSupport.idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(backend.received("login").isEmpty());
	}

	@Test
	public void aLostLoginOpensTheLoginScreenAgain() throws Exception {
		backend.stop();
		backend = null;
		// A bare JDK server on the same port answers every path with 401 and no body (length -1).
		unauthorized = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		unauthorized.createContext("/", exchange -> {
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		unauthorized.start();
		WelcomeActivity welcome = start();
		assertEquals("登录失效！", TestSupport.toast());
		Intent login = shadowOf(welcome).getNextStartedActivity();
		// The login screen is opened through the firstActivity action, which the manifest resolves
		// to WelcomeActivity.
		assertEquals(app.getString(R.string.firstActivity), login.getAction());
		assertEquals(WelcomeActivity.class.getName(), app.getPackageManager().resolveActivity(login, 0).activityInfo.name);
	}

	private WelcomeActivity start() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestSupport.idle();
		return welcome;
	}

	private void setSim(String sim) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(sim);
	}

	private void networkOff() {
		// A null active network is how these tests make the device offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
