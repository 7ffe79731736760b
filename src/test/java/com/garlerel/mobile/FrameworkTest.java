/*
 * Robolectric tests of TmsAsyncTask's outcomes, the progress dialog cache, and the stored driver
 * record. Each test first calls TestSupport.setUp, which clears the static caches and makes tasks
 * run inline. It then idles the main looper so that post or exceptionPost is delivered before the
 * asserts. RecordingTask throws the exception it is given, or returns "ok", and records which
 * callback it reached.
 */
package com.garlerel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Date;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pelsatec.phone.model.DriverAndVehicleVo;

import com.garlerel.mobile.enums.ExceptionType;
import com.garlerel.mobile.exception.AuthenticationException;
import com.garlerel.mobile.exception.NotNetworkException;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.ProgressDialogDisplayer;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.consts.UserConst;

/** The framework that every job rests on: TmsAsyncTask's outcomes and the stored driver record. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	/**
	 * The application from TestSupport.setUp, used as the context of every RecordingTask.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = TestSupport.setUp();
	}

	@Test
	public void successHandsTheResultToPost() {
		RecordingTask task = new RecordingTask(null, false);
		task.execute();
		// execute runs run() inline; idle delivers the result to post on the main looper.
		TestSupport.idle();
		assertEquals("ok", task.posted);
		assertNull(task.failure);
	}

	@Test
	public void failureToastsOnlyWhenAskedAndAlwaysReachesExceptionPost() {
		// NotNetworkException maps to notNetwork; with the prompt off, no toast is shown.
		RecordingTask quiet = new RecordingTask(new NotNetworkException("down"), false);
		quiet.execute();
		TestSupport.idle();
		assertEquals(ExceptionType.notNetwork, quiet.failure);
		assertNull(ShadowToast.getTextOfLatestToast());

		// IllegalStateException maps to unCheck; with the prompt on, the toast text is unCheck's
		// description and post is never called.
		RecordingTask loud = new RecordingTask(new IllegalStateException("bad"), true);
		loud.execute();
		TestSupport.idle();
		assertEquals(ExceptionType.unCheck, loud.failure);
		assertEquals(ExceptionType.unCheck.toDescribe(), ShadowToast.getTextOfLatestToast());
		assertNull(loud.posted);
	}

	@Test
	public void expiredLoginOpensTheFirstActivity() {
		// An AuthenticationException skips exceptionPost. It still toasts notAuth's description
		// with the prompt off, and starts an activity whose action is the firstActivity string.
		RecordingTask task = new RecordingTask(new AuthenticationException("401", null), false);
		task.execute();
		TestSupport.idle();
		assertNull(task.failure);
		assertEquals(ExceptionType.notAuth.toDescribe(), ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(app.getString(R.string.firstActivity), started.getAction());
	}

	@Test
	public void aCancelledProgressDialogIsNotShownAgainOnTheNextScreen() {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		// The cancelled dialog stays cached in ProgressDialogDisplayer after its activity
		// finishes; the second call must build a fresh, showing dialog for the new activity.
		ProgressDialogDisplayer.showProgressDialog(first, null, "正在加载", 0, true);
		Dialog cancelled = ShadowDialog.getLatestDialog();
		cancelled.cancel();
		first.finish();

		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialogDisplayer.showProgressDialog(next, null, "正在加载", 0, true);
		assertNotSame(cancelled, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void driverRecordSurvivesARestart() throws Exception {
		DriverAndVehicleVo driver = new DriverAndVehicleVo();
		driver.setDriverId(7);
		driver.setUserId(8);
		driver.setVehicleId(9);
		driver.setVehiceleStatus(1);
		driver.setEffectiveWeight(10.5f);
		driver.setLength(9.6f);
		driver.setDriverName("张师傅");
		driver.setPlateNumber("苏E12345");
		driver.setVehicleType("02");
		driver.setPurchaseDate(new Date(1500000000000L));
		driver.setDrivingNoUrl("http://127.0.0.1/driving.png");
		// The setter stores the record and caches it in UserConst's static driverAndVehicle field.
		UserConst.setDriverAndVehicle(driver);

		// Nulling the cached field by reflection stands for a restart. The getter must then
		// rebuild the record from what the setter stored, including the date and URL fields.
		Field cache = UserConst.class.getDeclaredField("driverAndVehicle");
		cache.setAccessible(true);
		cache.set(null, null);
		DriverAndVehicleVo stored = UserConst.getDriverAndVehicle();
		assertEquals(Integer.valueOf(9), stored.getVehicleId());
		assertEquals("张师傅", stored.getDriverName());
		assertEquals(new Date(1500000000000L), stored.getPurchaseDate());
		assertEquals("http://127.0.0.1/driving.png", stored.getDrivingNoUrl());
		// The single-record view carries the plate number as licensePlateNo.
		assertEquals("苏E12345", UserConst.getSigleDriverAndVehicle().getLicensePlateNo());
		// Vehicle type code "02" resolves to the name 平板车.
		assertEquals("平板车", UserConst.getVehicleTypeByCode(stored.getVehicleType()));
	}

	/**
	 * Throws the exception it was built with, if any, or returns "ok". It keeps the argument of
	 * post or exceptionPost so the tests can see which one ran.
	 */
	private class RecordingTask extends TmsAsyncTask<Void, Void, String> {
		private final Exception thrown;
		String posted;
		ExceptionType failure;

		RecordingTask(Exception thrown, boolean showPrompt) {
			// The second constructor argument is null; the flag decides whether a failure is
			// toasted.
			super(app, null, showPrompt);
			this.thrown = thrown;
		}

		@Override
		protected String run(Void... params) throws Exception {
			if (thrown != null) {
				throw thrown;
			}
			return "ok";
		}

		@Override
		protected void post(String result) {
			posted = result;
		}

		@Override
		protected void exceptionPost(ExceptionType status) {
			failure = status;
		}
	}
}
