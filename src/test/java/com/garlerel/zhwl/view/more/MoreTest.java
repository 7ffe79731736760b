/*
 * Robolectric tests of the More tab and the screens it opens: feedback, the version check and
 * upgrade, About and the service call. The tab is MoreFragment hosted in a bare FragmentActivity;
 * the other screens are built directly from the intents the tab starts or from hand-made ones.
 * Tests that reach the network start a BackendServer on port 18080 from the seed file, whose last
 * argument decides whether a newer version is offered. Started activities are read from the
 * Robolectric shadow, and each getNextStartedActivity call takes the next recorded intent.
 */
package com.garlerel.zhwl.view.more;

import static com.garlerel.zhwl.TestSupport.text;
import static com.garlerel.zhwl.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.garlerel.zhwl.view.ToolboxScreens.*;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.pelsatec.phone.model.DriverFeedBackVo;
import cn.pelsatec.phone.model.UpgradeInfo;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.view.UpgradeActivity;
import com.garlerel.zhwl.view.main.MoreFragment;

import stubserver.BackendServer;

/** The More tab: feedback, the upgrade check and the upgrade itself, About, the service centre. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * Only tests that talk to the network start a server, so this stays null in the others.
	 */
	private BackendServer backend;

	@Before
	public void setUp() {
		TestSupport.setUp();
	}

	@After
	public void tearDown() {
		// The null check lets tests without a server share this teardown.
		if (backend != null) {
			backend.stop();
		}
	}

	/** The tab as MainTabActivity shows it: the fragment in a FragmentActivity. */
	private FragmentActivity moreTab() {
		// The host has no layout, so the fragment goes into android.R.id.content.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commit();
		// Commits run later by default; executing them here puts the fragment's views in place
		// before the tests look them up.
		host.getSupportFragmentManager().executePendingTransactions();
		TestSupport.idle();
		return host;
	}

	/**
	 * Takes the next started intent and returns its class name; it fails if nothing was started.
	 */
	private static String startedClass(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void rowsOpenFeedbackAndAboutAndTheButtonDialsTheServiceCentre() {
		FragmentActivity tab = moreTab();
		ListView rows = (ListView) tab.findViewById(R.id.moreList);
		// Row 0 is feedback, row 1 the version check and row 2 About.
		assertEquals(3, rows.getAdapter().getCount());
		tap(rows, 0);
		assertEquals(FeedbackActivity.class.getName(), startedClass(tab));
		tap(rows, 2);
		Intent about = shadowOf(tab).getNextStartedActivity();
		assertEquals(VoisInfoActivity.class.getName(), about.getComponent().getClassName());
		// Built from the tab's own intent so About shows what that intent carries.
		Activity info = Robolectric.buildActivity(VoisInfoActivity.class, about).setup().get();
		assertEquals("版本：1.0", text(info, R.id.versionName));

		// The service button starts an ACTION_VIEW on a tel: URI, which opens the dialler rather
		// than placing the call.
		click(tab, R.id.callCenterBtn);
		Intent dial = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals(Uri.parse("tel:4008001234"), dial.getData());
	}

	@Test
	public void checkingWhenThisIsTheNewestVersion() throws Exception {
		// The false flag makes the server report no newer version.
		backend = BackendServer.start(18080, "stubs/server/seed.json", false);
		FragmentActivity tab = moreTab();
		tap((ListView) tab.findViewById(R.id.moreList), 1);
		assertEquals("已经是最新版本！", toast());
		// No offer screen is started when the version is current.
		assertEquals(null, shadowOf(tab).getNextStartedActivity());
	}

	@Test
	public void upgradeShowsTheFeaturesDownloadsAndHandsTheApkToTheInstaller() throws Exception {
		// The true flag makes the server offer version 1.1.
		backend = BackendServer.start(18080, "stubs/server/seed.json", true);
		FragmentActivity tab = moreTab();
		tap((ListView) tab.findViewById(R.id.moreList), 1);
		Intent offer = shadowOf(tab).getNextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), offer.getComponent().getClassName());

		// The offer intent carries the UpgradeInfo that fills the version, feature text and
		// buttons.
		Activity upgrade = Robolectric.buildActivity(UpgradeActivity.class, offer).setup().get();
		assertEquals("版本1.1", text(upgrade, R.id.newVersionName));
		assertTrue(text(upgrade, R.id.updatePrompt).contains("2、油价查询增加更多省份"));
		assertEquals("以后再说", text(upgrade, R.id.cancelUpdateButton));

		// The progress and file are checked right after the click with no idle, so the download
		// has finished by then.
		click(upgrade, R.id.updateButton);
		assertEquals(100, ((ProgressBar) upgrade.findViewById(R.id.loadProcess)).getProgress());
		assertEquals("100%", text(upgrade, R.id.loadProcessNumber));
		// The package installer is started for a result, so this screen learns when it returns.
		ShadowActivity.IntentForResult install = shadowOf(upgrade).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		// The data URI's path is the downloaded file, which must not be empty.
		File apk = new File(install.intent.getData().getPath());
		assertTrue(apk.length() > 0);
		// The version and path of the downloaded file are kept in preferences.
		assertEquals("1.1", PreferencesUtils.getApkFileVersion());
		assertEquals(apk.getAbsolutePath(), PreferencesUtils.getApkFilePath());

		// back from the installer the offer closes
		shadowOf(upgrade).receiveResult(install.intent, Activity.RESULT_CANCELED, null);
		assertTrue(upgrade.isFinishing());
		// Even though the installer returned RESULT_CANCELED, the offer finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
	}

	/**
	 * Builds an offer pointing at the local server's file; the enforced flag decides whether the
	 * cancel button means later or quit.
	 */
	private UpgradeInfo offer(boolean enforced) {
		UpgradeInfo info = new UpgradeInfo();
		info.setVersion("1.1");
		info.setDownLoadUrl("http://127.0.0.1:18080/files/apk/Tms-android-1.1.apk");
		info.setNewFeatureInfo("修正已知问题");
		info.setEnforceUpgrade(enforced);
		return info;
	}

	@Test
	public void laterClosesTheOffer() {
		// Passed under UpgradeActivity.upgradeInfo, the key the screen reads.
		Intent intent = new Intent().putExtra(UpgradeActivity.upgradeInfo, offer(false));
		Activity upgrade = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
		click(upgrade, R.id.cancelUpdateButton);
		assertTrue(upgrade.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
	}

	@Test
	public void anEnforcedUpgradeOffersQuitAndKeepsBack() {
		Intent intent = new Intent().putExtra(UpgradeActivity.upgradeInfo, offer(true));
		Activity upgrade = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
		// When enforced, back is ignored and only 退出应用 closes, with RESULT_CANCELED instead of
		// RESULT_OK.
		assertEquals("退出应用", text(upgrade, R.id.cancelUpdateButton));
		pressBack(upgrade);
		assertFalse(upgrade.isFinishing());
		click(upgrade, R.id.cancelUpdateButton);
		assertTrue(upgrade.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(upgrade).getResultCode());
	}

	@Test
	public void feedbackIsSentWithItsTypeAndAnEmptyTextIsRefused() throws Exception {
		backend = BackendServer.start(18080, "stubs/server/seed.json", false);
		// The phone number is read from preferences and sent with the feedback.
		PreferencesUtils.setPhoneNumber("13800138000");
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
		// With empty text nothing reaches the server and the screen stays open.
		click(feedback, R.id.questionCommitBtn);
		assertTrue(backend.received("feedBack").isEmpty());
		assertFalse(feedback.isFinishing());

		click(feedback, R.id.questionType);
		// Index 3 of the type dialog is 定位问题.
		pickInListDialog(3);
		assertEquals("定位问题", text(feedback, R.id.questionType));
		((EditText) feedback.findViewById(R.id.question)).setText("地图上看不到我的位置");
		click(feedback, R.id.questionCommitBtn);

		// The server keeps each feedBack request it received; the first is the one just sent.
		DriverFeedBackVo sent = (DriverFeedBackVo) backend.received("feedBack").get(0);
		assertEquals("地图上看不到我的位置", sent.getContent());
		assertEquals("定位问题", sent.getType());
		// The IMSI sent is the test SIM from TestSupport.
		assertEquals(TestSupport.SIM, sent.getImsi());
		assertEquals("13800138000", sent.getPhoneNo());
		assertEquals("反馈已提交，感谢您的支持！", toast());
		assertTrue(feedback.isFinishing());
	}

	/** From the vehicle screen: the text is filled in and the vehicle type chosen. */
	@Test
	public void feedbackFromTheVehicleScreenIsPrefilled() {
		// The vehicle screen's text arrives as feedbackContent, and the type is set without the
		// dialog.
		Intent intent = new Intent().putExtra("feedbackContent", "车牌号无法被修改成：京B54321");
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		assertEquals("车牌号无法被修改成：京B54321", text(feedback, R.id.question));
		assertEquals("车辆信息问题", text(feedback, R.id.questionType));
	}
}
