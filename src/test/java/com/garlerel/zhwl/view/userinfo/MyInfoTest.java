/*
 * Checks the my-info screen and its edit screen against the backend. AboutMe.login stores the
 * driver as verified or not, which decides whether the screen shows a call button for the service
 * number or an edit button. Saving the edit screen sends "updateDriver", updates the local driver
 * record and returns RESULT_OK. Bad input is refused with a toast before any request is sent. A
 * refused update keeps the screen open and leaves the server record as it was.
 */
package com.garlerel.zhwl.view.userinfo;

import static com.garlerel.zhwl.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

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

import stubserver.BackendServer;

/** My info (MyInfoActivity) and its edit screen (MyInfoEditActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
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
	public void showsTheStoredRecordAndAVerifiedDriverCallsTheServiceCentre() {
		// For a verified driver the edit button is hidden, and the auth button dials the service
		// number from resources.
		AboutMe.login(server, true);
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();

		assertEquals("姓名：张建国", text(info, R.id.myInfoUserNameTv));
		assertEquals("身份证号：110101198001011234", text(info, R.id.myInfoIdNumberTv));
		assertEquals("准驾车型：A2", text(info, R.id.myInfoVehicleTypeTv));
		assertEquals("初次领证日期：2005-06-01 00:00", text(info, R.id.myInfoLicenseInitDateTv));
		assertEquals(View.GONE, info.findViewById(R.id.unAuthInfoEditBtn).getVisibility());

		info.findViewById(R.id.authInfoEditBtn).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:" + info.getString(R.string.customerServiceNumber), call.getDataString());
	}

	@Test
	public void editedInfoIsSavedByUpdateDriverAndShownOnReturn() {
		AboutMe.login(server, false);
		// The controller is kept so the info screen can be paused and resumed around the returned
		// result.
		ActivityController<MyInfoActivity> controller = Robolectric.buildActivity(MyInfoActivity.class).setup();
		MyInfoActivity info = controller.get();
		assertEquals(View.GONE, info.findViewById(R.id.authInfoEditLlv).getVisibility());
		info.findViewById(R.id.unAuthInfoEditBtn).performClick();
		Intent editIntent = shadowOf(info).getNextStartedActivity();

		MyInfoEditActivity edit = Robolectric.buildActivity(MyInfoEditActivity.class, editIntent).setup().get();
		assertEquals("张建国", text(edit, R.id.myInfoUserNameEt));
		((EditText) edit.findViewById(R.id.myInfoUserNameEt)).setText("王建国");
		((EditText) edit.findViewById(R.id.myInfoIdNumberEt)).setText("110101198001019999");
		edit.findViewById(R.id.myInfoVehicleTypeTv).performClick();
		// Item 4 of the licence-class dialog is the class asserted below as B2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		edit.findViewById(R.id.nextButton).performClick();
		TestSupport.idle();

		assertEquals("个人信息修改成功", TestSupport.toast());
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		DriverAndVehicleVo onServer = server.driverByImsi(TestSupport.SIM);
		assertEquals("王建国", onServer.getDriverName());
		assertEquals("B2", onServer.getLicenseClass());
		// The local driver record gets the new values as well as the server.
		assertEquals("110101198001019999", UserConst.getDriverAndVehicle().getDriverIdNumber());

		// Pausing, marking real-name, delivering the result and resuming makes the screen show the
		// new name and class and, now that real-name is set, the auth panel in place of the edit
		// button.
		controller.pause();
		UserConst.getDriverAndVehicle().setRealName(true);
		shadowOf(info).receiveResult(editIntent, Activity.RESULT_OK, null);
		controller.resume();
		assertEquals("姓名：王建国", text(info, R.id.myInfoUserNameTv));
		assertEquals("准驾车型：B2", text(info, R.id.myInfoVehicleTypeTv));
		assertEquals(View.VISIBLE, info.findViewById(R.id.authInfoEditLlv).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.unAuthInfoEditBtn).getVisibility());
	}

	@Test
	public void emptyNameMalformedIdNumberAndFutureDateAreRefused() {
		AboutMe.login(server, false);
		MyInfoEditActivity edit = Robolectric.buildActivity(MyInfoEditActivity.class).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.myInfoUserNameEt);
		EditText idNumber = (EditText) edit.findViewById(R.id.myInfoIdNumberEt);

		// A name of only a space is rejected as empty.
		name.setText(" ");
		edit.findViewById(R.id.nextButton).performClick();
		assertEquals("姓名不能为空", TestSupport.toast());
		name.setText("张建国");
		// The checks run in order: name, then the ID number's length (10 characters here), then
		// its format (18 characters ending in a letter); none of them sends updateDriver.
		idNumber.setText("1101011980");
		edit.findViewById(R.id.nextButton).performClick();
		assertEquals("身份证号长度有误", TestSupport.toast());
		idNumber.setText("11010119800101123A");
		edit.findViewById(R.id.nextButton).performClick();
		assertEquals("请输入正确的身份证号", TestSupport.toast());
		assertTrue(server.received("updateDriver").isEmpty());

		edit.findViewById(R.id.myInfoLicenseInitDateTv).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A date one day ahead is rejected with a toast, and the picker dialog stays open.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) dialog.findViewById(R.id.dataPicker)).updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.commitButton).performClick();
		assertEquals("初次领证日期不能晚于当天", TestSupport.toast());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void aRefusedUpdateKeepsTheScreenOpen() {
		DriverAndVehicleVo vo = AboutMe.login(server, false);
		// With driver id 99 the update is refused, the screen stays open and the server keeps the
		// stored name.
		vo.setDriverId(99);
		UserConst.setDriverAndVehicle(vo);
		MyInfoEditActivity edit = Robolectric.buildActivity(MyInfoEditActivity.class).setup().get();
		edit.findViewById(R.id.nextButton).performClick();
		TestSupport.idle();

		assertEquals("个人信息修改失败", TestSupport.toast());
		assertFalse(edit.isFinishing());
		assertEquals("张建国", server.driverByImsi(TestSupport.SIM).getDriverName());
	}
}
