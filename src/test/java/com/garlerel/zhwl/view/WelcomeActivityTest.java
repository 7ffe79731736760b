package com.garlerel.zhwl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import cn.pelsatec.phone.model.SimpleErrorLog;

import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.prefences.PreferencesUtils;

import stubserver.BackendServer;

/** The start: version check, login by SIM, the offline rule, the upgrade offer, a crash, a lost login. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		backend = BackendServer.start(18080, "stubs/server/seed.json", false);
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(null);
		if (backend != null) {
			backend.stop();
		}
	}

	@Test
	public void aCrashSendsTheErrorLogAndEndsTheAppWhateverTheAnswer() {
		PreferencesUtils.setSubscriberId(TestSupport.SIM);
		Activity open = Robolectric.buildActivity(UseAgreementActivity.class).setup().get();
		new PelsatecUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("测试崩溃"));
		TestSupport.idle();
		SimpleErrorLog log = (SimpleErrorLog) backend.received("errorlog").get(0);
		assertEquals(TestSupport.SIM, log.getSubscriberid());
		assertTrue(log.getErrorLog(), log.getErrorLog().startsWith("java.lang.IllegalStateException\n测试崩溃"));
		assertTrue(open.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// the backend unreachable: the report fails, the app ends all the same
		backend.stop();
		backend = null;
		ShadowProcess.clearKilledProcesses();
		open = Robolectric.buildActivity(UseAgreementActivity.class).setup().get();
		new PelsatecUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("测试崩溃"));
		TestSupport.idle();
		assertTrue(open.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
