package com.garlerel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.pelsatec.phone.model.CheckReturnVo;
import cn.pelsatec.phone.model.CheckVo;
import cn.pelsatec.phone.model.ShipmentVo;
import cn.pelsatec.phone.model.DriverFeedBackVo;
import cn.pelsatec.phone.model.UpgradeInfo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.enums.ExceptionType;
import com.garlerel.mobile.exception.UnKnowHostException;
import com.garlerel.mobile.model.Parameter;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.tools.DownLoadFile;
import com.sun.net.httpserver.HttpServer;

import stubserver.BackendServer;

/** SpringServicesImpl's typed calls against the backend stand-in, and its failures as TmsAsyncTask reports them. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	private Application app;
	private BackendServer backend;
	/**
	 * The bare server from serve; reassigned when a test needs a second status on the same port.
	 */
	private HttpServer failing;

	@Before
	public void setUp() {
		app = TestSupport.setUp();
	}

	@After
	public void tearDown() {
		if (backend != null) {
			backend.stop();
		}
		if (failing != null) {
			// stop(0) closes the port without waiting for open exchanges.
			failing.stop(0);
		}
	}

	@Test
	public void typedCallsReadTheStandInsAnswers() throws Exception {
		// Third argument false here; the download test passes true.
		backend = BackendServer.start(18080, "stubs/server/seed.json", false);

		assertTrue(new SpringServicesImpl<Boolean>().HttpGetJsonForBoolean("getrandomcode",
				new Parameter("phoneNo", "13912345678")));
		assertEquals(Integer.valueOf(0), new SpringServicesImpl<Integer>().HttpGetJsonForInteger("loadAffirm_V3",
				new Parameter("shipmentNo", "SH20240503004")));
		assertEquals("4", backend.shipment("SH20240503004").getStates());
		String qrUrl = new SpringServicesImpl<String>().HttpGetJsonForString("getQRCodeUrl",
				new Parameter("imsi", TestSupport.SIM));
		assertTrue(qrUrl, qrUrl.startsWith("http://127.0.0.1:18080/"));

		UpgradeInfo upgrade = new SpringServicesImpl<UpgradeInfo>().HttpGetJsonForObject("checkVersion",
				UpgradeInfo.class, new Parameter("appVersion", "1.0"));
		assertEquals("1.0", upgrade.getVersion());
		// List calls take an array class and return a typed array.
		ShipmentVo[] current = new SpringServicesImpl<ShipmentVo[]>().HttpGetJsonForList("getCurrentShipment",
				ShipmentVo[].class, new Parameter("driverId", "1"));
		assertTrue(current.length > 0);

		CheckVo check = new CheckVo();
		check.setImei(TestSupport.SIM);
		// Logging in with the seeded SIM as the IMEI yields login status 0 and the seeded driver's
		// vehicle.
		CheckReturnVo login = new SpringServicesImpl<CheckReturnVo>().HttpPostJsonForObject("login",
				CheckReturnVo.class, check);
		assertEquals(0, login.getLoginStatus());
		assertEquals("京A12345", login.getDv().getPlateNumber());
		DriverFeedBackVo feedback = new DriverFeedBackVo();
		feedback.setContent("刹车异响");
		assertTrue(new SpringServicesImpl<Boolean>().HttpPostJsonForBoolean("feedBack", feedback));
	}

	@Test
	public void clientAndServerErrorsReportAnUnreachableHost() throws Exception {
		// Both a 404 and a 500 reach exceptionPost as unKnowHost, even though the body reads
		// "true".
		failing = serve(404, null);
		assertEquals(ExceptionType.unKnowHost, call().failure);
		// The first server must release port 18080 before the 500 server can bind it.
		failing.stop(0);
		failing = serve(500, null);
		assertEquals(ExceptionType.unKnowHost, call().failure);
	}

	@Test
	public void aDroppedConnectionIsTriedOnceMore() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		// With the counter, the first connection is dropped. The GET is retried, so the second
		// request gets "true", post receives TRUE, and exactly 2 requests arrive.
		failing = serve(200, requests);
		ServiceTask task = call();
		assertNull(task.failure);
		assertEquals(Boolean.TRUE, task.result);
		assertEquals(2, requests.get());
	}

	@Test
	public void aPostWhoseConnectionDropsIsNotSentAgain() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		// Same dropping server, but a POST is not retried: it throws UnKnowHostException after
		// exactly one request.
		failing = serve(200, requests);
		DriverFeedBackVo feedback = new DriverFeedBackVo();
		feedback.setContent("刹车异响");
		try {
			new SpringServicesImpl<Boolean>().HttpPostJsonForBoolean("feedBack", feedback);
			fail();
		} catch (UnKnowHostException expected) {
		}
		assertEquals(1, requests.get());
	}

	@Test
	public void aDownloadedUpdateGoesToTheInstallerAsAReadableContentUri() throws Exception {
		backend = BackendServer.start(18080, "stubs/server/seed.json", true);
		DownLoadFile.downloadFile("http://127.0.0.1:18080/files/apk/Tms-android-1.1.apk");
		Intent install = null;
		// The install intent may not be started yet when downloadFile returns, so this polls up to
		// 100 times at 50 ms, about 5 seconds, before asserting.
		for (int i = 0; i < 100 && (install = shadowOf(app).getNextStartedActivity()) == null; i++) {
			Thread.sleep(50);
		}
		// The installer gets the APK MIME type, a content URI and the read-grant flag.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// the installer can read it: a zip archive (closing the stream under Robolectric needs java.io opened)
		InputStream apk = app.getContentResolver().openInputStream(install.getData());
		assertEquals('P', apk.read());
	}

	@Test
	public void noNetworkFailsBeforeAnyRequest() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		failing = serve(200, requests);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the call fail as notNetwork with zero requests, so the
		// network check comes before any connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(ExceptionType.notNetwork, call().failure);
		assertEquals(0, requests.get());
	}

	/**
	 * A server on the app's port that answers every request with the given status; with a counter, it
	 * drops the first connection unanswered and counts every request.
	 */
	private static HttpServer serve(final int status, final AtomicInteger requests) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", exchange -> {
			// Only the first request is dropped, and only when a counter is given; closing the
			// exchange without headers ends the connection unanswered.
			if (requests != null && requests.incrementAndGet() == 1) {
				exchange.close();
				return;
			}
			// Every answered request gets the text "true", whatever the status.
			byte[] body = "true".getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
			// A fixed length of body.length sends the body without chunking.
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return server;
	}

	/**
	 * Because TestSupport makes AsyncTask run inline, run() has finished when execute returns;
	 * idle then delivers post or exceptionPost.
	 */
	private ServiceTask call() {
		ServiceTask task = new ServiceTask();
		task.execute();
		TestSupport.idle();
		return task;
	}

	/**
	 * A readMsg GET with msgId 5. It records the Boolean in result or the mapped failure, so the
	 * tests can compare outcomes across server setups.
	 */
	private class ServiceTask extends TmsAsyncTask<Void, Void, Boolean> {
		Boolean result;
		ExceptionType failure;

		ServiceTask() {
			// Context app, null second argument, and no toast on failure.
			super(app, null, false);
		}

		@Override
		protected Boolean run(Void... params) throws Exception {
			return new SpringServicesImpl<Boolean>().HttpGetJsonForBoolean("readMsg", new Parameter("msgId", "5"));
		}

		@Override
		protected void post(Boolean result) {
			this.result = result;
		}

		@Override
		protected void exceptionPost(ExceptionType status) {
			failure = status;
		}
	}
}
