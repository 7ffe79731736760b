/*
 * Walks registration's first three screens under Robolectric against a BackendServer on port
 * 18080, started from the seed file before each test and stopped after it. Each screen is built
 * directly with the extras its predecessor would pass. Each step is judged by the toast it shows,
 * the requests the backend recorded, and the next activity it starts, as read by started(). The
 * helpers at the end fill the driver form, pick a vehicle type, click, resend codes and set the
 * SIM. click, fill, pickType and started are package-visible and reused by UnstartedScreensTest.
 */
package com.garlerel.zhwl.view;

import static com.garlerel.zhwl.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import cn.pelsatec.phone.model.RegisterVo;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.view.fileupload.UploadPhotoActivity;

import stubserver.BackendServer;

/** Registration steps 1 to 3: the phone number, the SMS code, the driver and vehicle; leaving and calling from each step. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * Subscriber id set on the shadow telephony service in the tests that need a SIM other than
	 * the default.
	 */
	private static final String NEW_SIM = "460000000000001";
	/**
	 * A number the backend does not know yet, unlike the number the first test shows being refused
	 * as already registered.
	 */
	private static final String NEW_PHONE = "13912345678";
	private Application app;
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.setUp();
		backend = BackendServer.start(18080, "stubs/server/seed.json", false);
	}

	@After
	public void tearDown() {
		// backend stays null if the start in setUp threw.
		if (backend != null) {
			backend.stop();
		}
	}

	@Test
	public void aNewNumberGetsItsCodeAndGoesOnToTheCodeScreen() {
		// Empty and short numbers are refused on the screen, and no checkIsOwnerForDriver request
		// reaches the backend for them. A known number gets the exists prompt and the screen stays
		// open. A new number gets an SMS code, and the screen moves on with the number under
		// phoneNumber.
		RegisterNumberActivity screen = Robolectric.buildActivity(RegisterNumberActivity.class).setup().get();
		next(screen, "");
		assertEquals("手机号码不能为空", TestSupport.toast());
		next(screen, "1391234");
		assertEquals("请输入正确的手机号码", TestSupport.toast());
		assertTrue(backend.received("checkIsOwnerForDriver").isEmpty());
		next(screen, "13800138000");
		assertEquals(app.getString(R.string.verificationExistPropmpt), TestSupport.toast());
		assertFalse(screen.isFinishing());

		next(screen, NEW_PHONE);
		Intent started = started(screen, VerificationRegisterNumberActivity.class);
		assertEquals(NEW_PHONE, started.getStringExtra("phoneNumber"));
		assertNotNull(backend.lastSmsCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theCodeScreenCountsDownResendsAndChecksTheCode() {
		setSim(NEW_SIM);
		VerificationRegisterNumberActivity screen = codeScreen(NEW_PHONE);
		assertEquals(NEW_PHONE, text(screen, R.id.phoneNumberText));
		Button resend = (Button) screen.findViewById(R.id.chronnmeter);
		assertFalse(resend.isEnabled());
		// the first tick comes a few milliseconds after the start, so it shows 59 or 60 seconds
		assertTrue(resend.getText().toString().matches("重新获取\\((59|60)\\)"));
		// resend waits out the first countdown and clicks again. The button shows a fresh
		// countdown and is disabled again.
		resend(screen);
		assertTrue(resend.getText().toString().matches("重新获取\\((59|60)\\)"));
		assertFalse(resend.isEnabled());
		// Read after the resend, so this is the latest code the backend issued.
		String code = backend.lastSmsCode();

		// Three tries in order: a code too short, a wrong code of full length, then the issued
		// code. The issued one opens the driver form with the number under extraPhoneNumber.
		code(screen, "12");
		assertEquals("请输入正确验证码", TestSupport.toast());
		code(screen, "0000");
		assertEquals(app.getString(R.string.verificationCodeError), TestSupport.toast());
		assertFalse(screen.isFinishing());
		code(screen, code);
		Intent started = started(screen, RegisterUserActivity.class);
		assertEquals(NEW_PHONE, started.getStringExtra("extraPhoneNumber"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anExpiredCodeIsRefused() throws Exception {
		// Restarts the backend from a seed copy whose SMS validity is 0 seconds, so any code
		// expires at once. The 5 ms sleep lets real time pass between issuing the code and
		// checking it.
		backend.stop();
		backend = BackendServer.start(18080, Ui.seedWith("\"smsCodeValidSeconds\": 300", "\"smsCodeValidSeconds\": 0"), false);
		VerificationRegisterNumberActivity screen = codeScreen(NEW_PHONE);
		resend(screen);
		Thread.sleep(5);
		code(screen, backend.lastSmsCode());
		assertEquals(app.getString(R.string.verificationCodeOutTime), TestSupport.toast());
	}

	@Test
	public void aKnownDriverOnANewSimLogsInThroughTheStart() {
		setSim(NEW_SIM);
		// A number that already has a driver, on a newly set SIM, goes to the welcome screen
		// instead of the driver form. Afterwards the backend finds that driver by the new SIM,
		// with its existing plate.
		VerificationRegisterNumberActivity screen = codeScreen("13800138000");
		resend(screen);
		code(screen, backend.lastSmsCode());
		// the start's login stores the driver and the SIM, starts the services and opens the main tabs
		started(screen, WelcomeActivity.class);
		assertTrue(screen.isFinishing());
		assertEquals("京A12345", backend.driverByImsi(NEW_SIM).getPlateNumber());
	}

	@Test
	public void driverDetailsAreCheckedBeforeThePlate() {
		RegisterUserActivity screen = driverScreen();
		// Every field here is valid but the vehicle type is not yet picked, so the first error is
		// the missing type.
		fill(screen, "王师傅", "京B88888", "9.6", "15");
		click(screen, R.id.nextButton);
		assertEquals("车型不能为空", TestSupport.toast());
		pickType(screen, 2);
		// Each row holds name, plate, length, weight and the expected toast. The rows cover, in
		// turn, an empty name, a short plate, two decimals of length, 31 m against the 30 m limit,
		// and a weight of 1.5. The last row is all valid, but the agreement box is still
		// unchecked.
		String[][] wrong = { { "", "京B88888", "9.6", "15", "用户名不能为空" }, { "王师傅", "京B8888", "9.6", "15", "请输入正确的车牌号码" },
				{ "王师傅", "京B88888", "5.25", "15", "车长只能精确到小数点后一位, \n 如:5.2 米" },
				{ "王师傅", "京B88888", "31", "15", "车长不能超过30米" }, { "王师傅", "京B88888", "9.6", "1.5", "请输入正确载重" },
				{ "王师傅", "京B88888", "9.6", "15", "请先阅读使用协议" } };
		for (String[] form : wrong) {
			fill(screen, form[0], form[1], form[2], form[3]);
			click(screen, R.id.nextButton);
			assertEquals(form[4], TestSupport.toast());
		}
		// No checkLicensePlateNo request was recorded, so every refusal above happens before the
		// plate is sent.
		assertTrue(backend.received("checkLicensePlateNo").isEmpty());
	}

	@Test
	public void aFreePlateGoesOnToThePhotoWithTheDetails() throws Exception {
		RegisterUserActivity screen = driverScreen();
		click(screen, R.id.useAgreementLink);
		Intent agreement = started(screen, UseAgreementActivity.class);
		WebView page = (WebView) Robolectric.buildActivity(UseAgreementActivity.class, agreement).setup().get().findViewById(R.id.webView);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(app.getString(R.string.userAgressmentUrl), url);
		try (Scanner asset = new Scanner(app.getAssets().open(url.substring("file:///android_asset/".length())), "UTF-8")) {
			assertTrue(asset.useDelimiter("\\A").next().contains("物流助手使用协议"));
		}

		fill(screen, "王师傅", "京B88888", "9.6", "15");
		// List item 2 shows as its label and is sent below as type code 03. In the user-info test,
		// item 1 gives 02.
		pickType(screen, 2);
		assertEquals("高栏车", text(screen, R.id.vehicleType));
		((CheckBox) screen.findViewById(R.id.useAgreementCheck)).setChecked(true);
		click(screen, R.id.nextButton);
		Intent photo = started(screen, UploadPhotoActivity.class);
		assertTrue(photo.getBooleanExtra("userRegisterSuccess", false));
		assertEquals(NEW_PHONE, photo.getStringExtra("extraPhoneNumber"));
		RegisterVo vo = (RegisterVo) photo.getSerializableExtra("registerUser");
		// The form travels as a serializable RegisterVo. Its imei field carries TestSupport.SIM,
		// the SIM set by the shared setup.
		assertEquals("京B88888|03|9.6|15|" + NEW_PHONE + "|" + TestSupport.SIM, vo.getLicensePlateNo() + "|" + vo.getVehicleType() + "|"
				+ vo.getLength() + "|" + vo.getEffectiveWeight() + "|" + vo.getPhoneNo() + "|" + vo.getImei());
	}

	@Test
	public void aTakenPlateOffersToRetypeCallOrGoOn() {
		// A plate the backend already has opens the app's three-button dialog. The first button
		// clears the plate and closes the dialog, the second dials the service number, and the
		// third goes on to the photo with userRegisterSuccess false.
		RegisterUserActivity screen = driverScreen();
		fill(screen, "王师傅", "京A12345", "9.6", "15");
		pickType(screen, 0);
		((CheckBox) screen.findViewById(R.id.useAgreementCheck)).setChecked(true);
		click(screen, R.id.nextButton);
		Ui.clickInDialog(R.id.firstBtn);
		assertEquals("", text(screen, R.id.vehicleNumber));
		assertNull(Ui.dialog());

		fill(screen, "王师傅", "京A12345", "9.6", "15");
		click(screen, R.id.nextButton);
		Ui.clickInDialog(R.id.secondBtn);
		assertEquals("tel:4008001234", shadowOf(screen).getNextStartedActivity().getData().toString());
		Ui.clickInDialog(R.id.thirdBtn);
		assertFalse(started(screen, UploadPhotoActivity.class).getBooleanExtra("userRegisterSuccess", true));
	}

	@Test
	public void eachStepCallsTheServiceCentreAndAsksBeforeLeaving() {
		Intent photo = new Intent(app, UploadPhotoActivity.class).putExtra("extraPhoneNumber", NEW_PHONE);
		// All four steps are built up front. Back on each one asks first, and cancelling keeps it
		// open.
		Activity[] steps = { Robolectric.buildActivity(RegisterNumberActivity.class).setup().get(), codeScreen(NEW_PHONE), driverScreen(),
				Robolectric.buildActivity(UploadPhotoActivity.class, photo).setup().get() };
		for (Activity step : steps) {
			// Not every step's layout has the call view, so the click is skipped wherever
			// findViewById returns null.
			if (step.findViewById(R.id.callPelsatecCenter) != null) {
				click(step, R.id.callPelsatecCenter);
				assertEquals("tel:4008001234", shadowOf(step).getNextStartedActivity().getData().toString());
			}
			Ui.back(step);
			assertEquals("是否取消注册，退出应用？", Ui.dialogText(R.id.contents));
			assertFalse(step.isFinishing());
			Ui.clickInDialog(R.id.cancelBtn);
			assertFalse(step.isFinishing());
		}
		// Confirming on the last step finishes all four screens and kills the app's own process,
		// as ShadowProcess records.
		Ui.back(steps[3]);
		Ui.clickInDialog(R.id.confirmBtn);
		for (Activity step : steps) {
			assertTrue(step.isFinishing());
		}
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private VerificationRegisterNumberActivity codeScreen(String phone) {
		Intent intent = new Intent(app, VerificationRegisterNumberActivity.class).putExtra("phoneNumber", phone);
		return Robolectric.buildActivity(VerificationRegisterNumberActivity.class, intent).setup().get();
	}

	/** Waits out the countdown, then asks for a new code. */
	private static void resend(VerificationRegisterNumberActivity screen) {
		// Advancing the main looper's clock 61 seconds runs every countdown tick without real
		// waiting. The extra second past the 60 shown covers the final tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", text(screen, R.id.chronnmeter));
		click(screen, R.id.chronnmeter);
	}

	private RegisterUserActivity driverScreen() {
		Intent intent = new Intent(app, RegisterUserActivity.class).putExtra("extraPhoneNumber", NEW_PHONE);
		return Robolectric.buildActivity(RegisterUserActivity.class, intent).setup().get();
	}

	private void setSim(String sim) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(sim);
	}

	private static void next(RegisterNumberActivity screen, String phone) {
		((EditText) screen.findViewById(R.id.phoneNumber)).setText(phone);
		click(screen, R.id.nextButton);
	}

	private static void code(VerificationRegisterNumberActivity screen, String code) {
		((EditText) screen.findViewById(R.id.verifCodeEditText)).setText(code);
		click(screen, R.id.nextButton);
	}

	/**
	 * ids and values are paired by position: name, plate, length, weight.
	 */
	static void fill(Activity screen, String name, String plate, String length, String weight) {
		int[] ids = { R.id.registerName, R.id.vehicleNumber, R.id.vehicleLength, R.id.vehicleWeight };
		String[] values = { name, plate, length, weight };
		for (int i = 0; i < ids.length; i++) {
			((EditText) screen.findViewById(ids[i])).setText(values[i]);
		}
	}

	/**
	 * The type field opens a list dialog. Clicking the item by position and then idling lets the
	 * choice reach the field.
	 */
	static void pickType(Activity screen, int which) {
		click(screen, R.id.vehicleType);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(which);
		TestSupport.idle();
	}

	/**
	 * Idling after the click lets posted work and toasts land before the caller asserts.
	 */
	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		TestSupport.idle();
	}

	static Intent started(Activity screen, Class<?> screenClass) {
		// getNextStartedActivity consumes the intent it returns, so each call yields the next one
		// started. If none was started, the class check throws a NullPointerException rather than
		// failing an assertion.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(screenClass.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
