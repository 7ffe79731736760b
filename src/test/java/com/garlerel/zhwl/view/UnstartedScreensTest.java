/*
 * Starts screens and an upload task directly, with the extras a caller would give them, and checks
 * how each reacts. The help guide is paged with synthetic flings and sets its preference key only
 * when paged past its last picture. The upload task runs twice. First it runs against the
 * BackendServer, which refuses it. Then the backend is stopped and nulled so that a bare
 * HttpServer can bind the same port and answer true to every request. tearDown stops whichever of
 * the two is still set.
 */
package com.garlerel.zhwl.view;

import static com.garlerel.zhwl.view.RegistrationTest.click;
import static com.garlerel.zhwl.view.RegistrationTest.fill;
import static com.garlerel.zhwl.view.RegistrationTest.pickType;
import static com.garlerel.zhwl.view.RegistrationTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

import cn.pelsatec.phone.model.RegisterVo;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.consts.Const;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.view.fileupload.UploadFileTask;
import com.garlerel.zhwl.view.fileupload.UploadPhotoActivity;
import com.garlerel.zhwl.view.userinfo.UserInfoEditActivity;
import com.sun.net.httpserver.HttpServer;

import stubserver.BackendServer;

/** The screens and the task that nothing in the tree starts, started as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {
	private Application app;
	private BackendServer backend;
	/**
	 * Plain JDK HTTP server that takes over port 18080 for the upload's success case.
	 */
	private HttpServer accepting;

	@Before
	public void setUp() {
		app = TestSupport.setUp();
	}

	@After
	public void tearDown() {
		// Either server may be null: the guide tests start neither, and the upload test leaves
		// only the HttpServer set.
		if (backend != null) {
			backend.stop();
		}
		if (accepting != null) {
			accepting.stop(0);
		}
	}

	@Test
	public void helpGuidePagesByFlingAndIsMarkedSeenPastTheLastPage() {
		// Two pictures make two pages.
		Intent intent = new Intent(app, HelpGuideActivity.class)
				.putExtra(HelpGuideActivity.HelpGuideTypeName, Const.HelpMainShow)
				.putExtra(HelpGuideActivity.HelpGuideResourceIdArray, new int[] { R.drawable.welcome, R.drawable.license_photo_bg });
		HelpGuideActivity guide = Robolectric.buildActivity(HelpGuideActivity.class, intent).setup().get();
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.helpImage);
		assertEquals(2, pages.getChildCount());

		// A fling from x 300 to 20 goes forward and one from 20 to 300 goes back. Going back on
		// page 0 stays there. Going forward from the last page finishes the guide, and only then
		// is HelpMainShow set to true.
		fling(guide, 300, 20);
		assertEquals(1, pages.getDisplayedChild());
		fling(guide, 20, 300);
		assertEquals(0, pages.getDisplayedChild());
		fling(guide, 20, 300);
		assertEquals(0, pages.getDisplayedChild());
		fling(guide, 300, 20);
		assertEquals(1, pages.getDisplayedChild());
		assertFalse(PreferencesUtils.getBooleanByTargetKey(Const.HelpMainShow));
		fling(guide, 300, 20);
		assertTrue(guide.isFinishing());
		assertTrue(PreferencesUtils.getBooleanByTargetKey(Const.HelpMainShow));
	}

	@Test
	public void helpGuideWithoutPicturesClosesAtOnce() {
		Intent intent = new Intent(app, HelpGuideActivity.class).putExtra(HelpGuideActivity.HelpGuideTypeName, Const.HelpMainShow);
		// Without the picture array the guide finishes already during setup.
		assertTrue(Robolectric.buildActivity(HelpGuideActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void uploadFileTaskPostsTheFileAndFollowsTheAnswer() throws Exception {
		backend = BackendServer.start(18080, "stubs/server/seed.json", false);
		// A bare Activity is enough as the task's context here.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		File file = File.createTempFile("permit", ".jpg");
		OutputStream out = new FileOutputStream(file);
		// Three bytes are enough, since only the upload and its answer are checked, not the image.
		out.write(new byte[] { 1, 2, 3 });
		out.close();

		// the stand-in knows no driver with the task's fixed number, so it refuses
		new UploadFileTask(screen).execute(file.getPath());
		TestSupport.idle();
		assertEquals("上传失败!", TestSupport.toast());
		// The recorded request carries the task's fixed phone number, and the progress dialog is
		// dismissed after the refusal.
		assertEquals("10000000000_demo", ((Map<?, ?>) backend.received("registerUploadImg").get(0)).get("phoneNo"));
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

		backend.stop();
		backend = null;
		// Binding succeeds only because the backend was stopped just before, which released the
		// port.
		accepting = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		accepting.createContext("/", exchange -> {
			// The 4 passed as the response length matches the four bytes of the body true.
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("true".getBytes("UTF-8"));
			exchange.close();
		});
		accepting.start();
		UploadFileTask task = new UploadFileTask(screen);
		// On success the task shows the uploadPhotoSucessPrompt extra of the intent given to
		// setIntent, starts that intent and finishes the screen.
		task.setIntent(new Intent(screen, UseAgreementActivity.class).putExtra("uploadPhotoSucessPrompt", "营运证已上传"));
		task.execute(file.getPath());
		TestSupport.idle();
		assertEquals("营运证已上传", TestSupport.toast());
		assertEquals(UseAgreementActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void userInfoEditChecksTheFormAndGoesOnToThePhoto() throws Exception {
		backend = BackendServer.start(18080, "stubs/server/seed.json", false);
		Intent intent = new Intent(app, UserInfoEditActivity.class).putExtra("extraPhoneNumber", "13912345678");
		UserInfoEditActivity screen = Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();
		click(screen, R.id.useAgreementLink);
		// Unlike the registration driver screen, the agreement link here starts WebViewActivity
		// with the page under webUrl.
		assertEquals(app.getString(R.string.userAgressmentUrl), started(screen, WebViewActivity.class).getStringExtra("webUrl"));
		click(screen, R.id.callPelsatecCenter);
		assertEquals("tel:4008001234", shadowOf(screen).getNextStartedActivity().getData().toString());

		// A length of 31 fails the 30 m limit. At 17.5 the taken plate brings up the three-button
		// dialog, and its third button goes on to the photo.
		fill(screen, "王师傅", "京A12345", "31", "15");
		pickType(screen, 1);
		((CheckBox) screen.findViewById(R.id.useAgreementCheck)).setChecked(true);
		click(screen, R.id.nextButton);
		assertEquals("车长不能超过30米", TestSupport.toast());
		fill(screen, "王师傅", "京A12345", "17.5", "15");
		click(screen, R.id.nextButton);
		Ui.clickInDialog(R.id.thirdBtn);
		Intent photo = started(screen, UploadPhotoActivity.class);
		assertFalse(photo.getBooleanExtra("userRegisterSuccess", true));
		RegisterVo vo = (RegisterVo) photo.getSerializableExtra("registerUser");
		// Item 1 of the type list is sent as code 02.
		assertEquals("京A12345|02|17.5", vo.getLicensePlateNo() + "|" + vo.getVehicleType() + "|" + vo.getLength());
	}

	/** A quick horizontal swipe across the screen, from one x to another. */
	private static void fling(Activity activity, float fromX, float toX) {
		// All three events share one down time. The move and the up come 40 and 80 ms later at a
		// fixed y of 200, with the move at the midpoint, so the quick horizontal swipe registers
		// as a fling.
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, toX, 200, 0));
		TestSupport.idle();
	}
}
