/*
 * Tests MyVehicleActivity and MyVehicleEditActivity against a new backend server per test. It
 * covers showing the logged-in driver's vehicle, saving edits through updateVehicle, the
 * plate-taken dialog, a failed update, field checks and cancelling the purchase-date picker. Each
 * test logs in through AboutMe and builds the screen under Robolectric. Results are read from
 * three places: the server's driver record, UserConst's cached DriverAndVehicleVo, and the views.
 * One test builds the edit screen from the intent the vehicle screen started; the others build it
 * directly and rely on the cached record.
 */
package com.garlerel.zhwl.view.userinfo;

import static com.garlerel.zhwl.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.pelsatec.phone.model.DriverAndVehicleVo;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.view.more.FeedbackActivity;

import stubserver.BackendServer;

/** My vehicle (MyVehicleActivity) and its edit screen (MyVehicleEditActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyVehicleTest {
	/**
	 * A new one for every test, started in setUp and stopped in tearDown.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AboutMe.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsTheStoredVehicle() {
		// Logging in with true gives a record for which the screen shows authVehicleEditLlv and
		// hides unAuthVehicleEditBtn.
		AboutMe.login(server, true);
		MyVehicleActivity vehicle = Robolectric.buildActivity(MyVehicleActivity.class).setup().get();

		assertEquals("车牌号：京A12345", text(vehicle, R.id.plateNumberTv));
		assertEquals("车型：厢式车", text(vehicle, R.id.vehicleTypeTv));
		assertEquals("载重：15吨", text(vehicle, R.id.effectiveWeightTv));
		assertEquals("车长：9.6米", text(vehicle, R.id.lengthTv));
		assertEquals("挂车号：暂无", text(vehicle, R.id.trailerNoTv));
		assertEquals("注册单位：北京顺达运输有限公司", text(vehicle, R.id.registerCompanyTv));
		assertEquals("道路运输证号：110105012345", text(vehicle, R.id.permitNoTv));
		assertEquals("行驶证号：110100123456", text(vehicle, R.id.drivingNoTv));
		// The purchase date is shown to the minute, 2012-03-15 00:00, the same text the edit
		// screen uses.
		assertEquals("购买日期：2012-03-15 00:00", text(vehicle, R.id.purchaseDateTv));
		assertEquals(View.VISIBLE, vehicle.findViewById(R.id.authVehicleEditLlv).getVisibility());
		assertEquals(View.GONE, vehicle.findViewById(R.id.unAuthVehicleEditBtn).getVisibility());
	}

	@Test
	public void editedVehicleIsSavedByUpdateVehicleAndShownOnReturn() {
		// With false the screen offers unAuthVehicleEditBtn. Its started intent builds the edit
		// screen, so the screen opens exactly as the real flow opens it.
		AboutMe.login(server, false);
		ActivityController<MyVehicleActivity> controller = Robolectric.buildActivity(MyVehicleActivity.class).setup();
		MyVehicleActivity vehicle = controller.get();
		vehicle.findViewById(R.id.unAuthVehicleEditBtn).performClick();
		MyVehicleEditActivity edit = Robolectric
				.buildActivity(MyVehicleEditActivity.class, shadowOf(vehicle).getNextStartedActivity()).setup().get();
		// The form is prefilled from the stored record: length 9.6 and type 厢式车.
		assertEquals("9.6", text(edit, R.id.myVehicleLengthEt));
		assertEquals("厢式车", text(edit, R.id.myVehicleTypeTv));

		type(edit, R.id.vehicleNumberEt, "京A54321");
		edit.findViewById(R.id.myVehicleTypeTv).performClick();
		// Item 1 of the type dialog ends up as type code "02" on the server and as 平板车 on the
		// vehicle screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(edit, R.id.myVehicleLengthEt, "13");
		type(edit, R.id.myVehicleWeightEt, "20");
		type(edit, R.id.myVehicleTrailerNoEt, "京A1234挂");
		// nextButton checks the fields and posts updateVehicle. On success the edit screen toasts
		// and finishes.
		edit.findViewById(R.id.nextButton).performClick();
		TestSupport.idle();

		assertEquals("车辆信息修改成功", TestSupport.toast());
		assertTrue(edit.isFinishing());
		DriverAndVehicleVo onServer = server.driverByImsi(TestSupport.SIM);
		assertEquals("京A54321", onServer.getPlateNumber());
		assertEquals("02", onServer.getVehicleType());
		assertEquals(13f, onServer.getLength(), 0f);
		// The trailer number is read from the cached record, which shows that a successful save
		// also updates the local copy.
		assertEquals("京A1234挂", UserConst.getDriverAndVehicle().getTrailerNo());

		// The cached record is marked real-name, then pause/resume runs without rebuilding the
		// activity. This checks that resume rereads UserConst, both the new values and the
		// authenticated layout.
		UserConst.getDriverAndVehicle().setRealName(true);
		controller.pause().resume();
		assertEquals("车牌号：京A54321", text(vehicle, R.id.plateNumberTv));
		assertEquals("车型：平板车", text(vehicle, R.id.vehicleTypeTv));
		assertEquals("载重：20吨", text(vehicle, R.id.effectiveWeightTv));
		assertEquals(View.VISIBLE, vehicle.findViewById(R.id.authVehicleEditLlv).getVisibility());
		assertEquals(View.GONE, vehicle.findViewById(R.id.unAuthVehicleEditBtn).getVisibility());
	}

	@Test
	public void aTakenPlateOffersReentryOrFeedback() {
		AboutMe.login(server, false);
		MyVehicleEditActivity edit = Robolectric.buildActivity(MyVehicleEditActivity.class).setup().get();
		// The server reports 沪B54321 as taken, which opens the dialog titled 您输入的车牌已存在.
		type(edit, R.id.vehicleNumberEt, "沪B54321");
		edit.findViewById(R.id.nextButton).performClick();
		TestSupport.idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您输入的车牌已存在", ((TextView) dialog.findViewById(R.id.titleTipTv)).getText().toString());
		// Confirm empties the plate field so the driver can enter another plate.
		dialog.findViewById(R.id.confirmBtn).performClick();
		assertEquals("", text(edit, R.id.vehicleNumberEt));

		type(edit, R.id.vehicleNumberEt, "沪B54321");
		edit.findViewById(R.id.nextButton).performClick();
		TestSupport.idle();
		// Cancel instead opens FeedbackActivity with a prefilled message naming the refused plate,
		// then finishes the edit screen. The plate changes neither on the server nor in UserConst.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancelBtn).performClick();
		Intent feedback = shadowOf(edit).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals("车牌号无法被修改成：沪B54321", feedback.getStringExtra("feedbackContent"));
		assertTrue(edit.isFinishing());
		assertEquals("京A12345", server.driverByImsi(TestSupport.SIM).getPlateNumber());
		assertEquals("京A12345", UserConst.getDriverAndVehicle().getPlateNumber());
	}

	@Test
	public void aFailedUpdateIsReported() {
		DriverAndVehicleVo vo = AboutMe.login(server, false);
		// Vehicle id 999 on the cached record makes updateVehicle fail here. The screen toasts and
		// stays open for another try.
		vo.setVehicleId(999);
		UserConst.setDriverAndVehicle(vo);
		MyVehicleEditActivity edit = Robolectric.buildActivity(MyVehicleEditActivity.class).setup().get();
		// Nothing is typed, so the prefilled record values are what get submitted.
		edit.findViewById(R.id.nextButton).performClick();
		TestSupport.idle();

		assertEquals("车辆信息修改失败", TestSupport.toast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void plateTrailerAndLengthAreChecked() {
		AboutMe.login(server, false);
		MyVehicleEditActivity edit = Robolectric.buildActivity(MyVehicleEditActivity.class).setup().get();

		// Each bad field is refused with a toast and no request is made. The cases are: a plate
		// with no letter after 京, a length of 31 (over 30), 1.25 (two decimals), and 京A1234
		// without the 挂 that the accepted 京A1234挂 has.
		type(edit, R.id.vehicleNumberEt, "京12345");
		edit.findViewById(R.id.nextButton).performClick();
		// No idle is needed here: the check toasts at once on the click.
		assertEquals("请输入正确的车牌号码", TestSupport.toast());
		type(edit, R.id.vehicleNumberEt, "京A12345");
		type(edit, R.id.myVehicleLengthEt, "31");
		edit.findViewById(R.id.nextButton).performClick();
		assertEquals("车长不能超过30米", TestSupport.toast());
		type(edit, R.id.myVehicleLengthEt, "1.25");
		edit.findViewById(R.id.nextButton).performClick();
		assertTrue(TestSupport.toast().startsWith("车长只能精确到小数点后一位"));
		type(edit, R.id.myVehicleLengthEt, "17.5");
		type(edit, R.id.myVehicleTrailerNoEt, "京A1234");
		edit.findViewById(R.id.nextButton).performClick();
		assertEquals("请输入正确的挂车号", TestSupport.toast());
		// Every attempt was stopped on the device: the server recorded no updateVehicle request.
		assertTrue(server.received("updateVehicle").isEmpty());
	}

	@Test
	public void aCancelledPurchaseDateLeavesTheStoredRecord() {
		AboutMe.login(server, false);
		// A copy, so the compare is against the value at login even if the record's Date were
		// changed in place.
		Date stored = new Date(UserConst.getDriverAndVehicle().getPurchaseDate().getTime());
		MyVehicleEditActivity edit = Robolectric.buildActivity(MyVehicleEditActivity.class).setup().get();
		edit.findViewById(R.id.myVehiclePurchaseDateTv).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.dataPicker)).updateDate(2010, 0, 1);
		// After the picker moves to 2010-01-01 (month 0 is January), cancel must leave both the
		// cached date and the field text at 2012-03-15.
		dialog.findViewById(R.id.cancelButton).performClick();

		assertEquals(stored, UserConst.getDriverAndVehicle().getPurchaseDate());
		assertEquals("2012-03-15 00:00", text(edit, R.id.myVehiclePurchaseDateTv));
	}

	/**
	 * Replaces the field's text in one call, with no key events.
	 */
	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}
}
