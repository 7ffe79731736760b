/*
 * Drives UploadPhotoActivity under Robolectric through the last registration step. Each test
 * builds the screen with photoScreen, using the RegisterVo and flags the previous screen passes.
 * It may pick a picture through the chooser dialog with choose, then presses commit. It then
 * checks what the BackendServer received, the toast, any dialog left open and whether the app
 * restarts, ends or stays. setUp gives every test a fresh app, a seeded backend on port 18080, a
 * checked database and a content provider under MediaStore.AUTHORITY that answers every query with
 * the static path. The phone number a test picks decides which of the asserted backend answers
 * comes back.
 */
package com.garlerel.zhwl.view;

import static com.garlerel.zhwl.view.RegistrationTest.click;
import static com.garlerel.zhwl.view.RegistrationTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;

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
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.database.DatabaseHelper;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.view.fileupload.UploadPhotoActivity;

import stubserver.BackendServer;

/** Registration step 4: the operating permit's photo from the camera or the gallery, then the registration. */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoActivityTest {
	/**
	 * Used both as the telephony subscriber ID in setUp and as the RegisterVo's imei, so
	 * backend.driverByImsi(NEW_SIM) finds the driver that the commit registered.
	 */
	private static final String NEW_SIM = "460000000000001";
	private Application app;
	private BackendServer backend;

	/** The host's media store: every picture it is asked about lies at {@link #path}. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the tests reach it only
		 * through this field. setUp points it at a new temp JPEG for each test, and a test may
		 * swap it for a path the screen must refuse.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Ignores uri, projection and selection and returns one row with one DATA column. Any
			// image lookup, whatever id it names, therefore resolves to path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Stores nothing; it answers with the given uri plus the segment "1", so the caller
			// gets a non-null row uri.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = TestSupport.setUp();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(NEW_SIM);
		// Prepares the app database that DaoFactory reads later, for example in the
		// welcome-message check of the first test.
		new DatabaseHelper().checkDataBase();
		// The false flag starts the backend without an upgrade offer; WelcomeActivityTest passes
		// true where it expects one.
		backend = BackendServer.start(18080, "stubs/server/seed.json", false);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		File picture = File.createTempFile("permit", ".jpg");
		// A real 1600x1200 JPEG, so the file the screen reads at path decodes as an image.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		MediaStoreStandIn.path = picture.getPath();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void theGalleryPhotoGoesUpAfterTheRegistrationAndTheAppStartsAgain() {
		// plateFree true means the plate is not taken, so the commit goes through registration and
		// then registerUploadImg.
		UploadPhotoActivity screen = photoScreen("13912345678", "京B88888", true);
		choose(screen, R.id.uploadPhotoIbn, 1);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// Action and type are joined into one string so that a mismatch shows both.
		assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());
		// The id 7 does not matter: the provider maps every uri to the temp JPEG.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(View.GONE, screen.findViewById(R.id.uploadPhotoIbn).getVisibility());

		// A client ID is set only to prove that the registration clears it, as the assertion on
		// getClientId shows.
		PreferencesUtils.setClientID("cid-1");
		click(screen, R.id.commitBtn);
		assertEquals("京B88888", backend.driverByImsi(NEW_SIM).getPlateNumber());
		assertEquals("", PreferencesUtils.getClientId());
		Map<?, ?> upload = (Map<?, ?>) backend.received("registerUploadImg").get(0);
		assertEquals("13912345678|3", upload.get("phoneNo") + "|" + upload.get("description"));
		assertEquals("上传成功", TestSupport.toast());
		assertTrue(Ui.dialog() != null);

		// One second on the main looper lets the delayed step run. That step stores the welcome
		// message under system id -1, starts WelcomeActivity and finishes this screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("您好，欢迎你加入使用车来货往。", DaoFactory.getInstance().getMessageDao().getMessageBySystemId(-1).getInfo());
		started(screen, WelcomeActivity.class);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aCameraPhotoOfATakenPlateGoesUpAsAClaimAndTheAppEnds() {
		// plateFree false means the plate is taken, so the photo is sent to
		// registerAuthstrUploadImg instead.
		UploadPhotoActivity screen = photoScreen("13912345678", "京A12345", false);
		String picture = MediaStoreStandIn.path;
		// With this .gif path the captured picture is refused with an alert, even though the
		// camera returns RESULT_OK.
		MediaStoreStandIn.path = "/sdcard/DCIM/permit.gif";
		choose(screen, R.id.licensesPhoto, 0);
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The data is null, so the picture is known only through the media provider and its
		// current path.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("您选择的不是有效的图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Restores the temp JPEG, so the second capture is accepted.
		MediaStoreStandIn.path = picture;
		choose(screen, R.id.licensesPhoto, 0);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
		click(screen, R.id.commitBtn);
		assertEquals("13912345678", ((Map<?, ?>) backend.received("registerAuthstrUploadImg").get(0)).get("phoneNo"));
		assertEquals("上传成功", TestSupport.toast());
		// Unlike the first test no dialog stays up; after two seconds the process has been killed.
		assertNull(Ui.dialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void withoutAPhotoTheAppAsksFirstAndAShipperIsTurnedAway() {
		// With this phone number the backend refuses the registration, as the asserted toast
		// shows.
		UploadPhotoActivity screen = photoScreen("13900139000", "京B88888", true);
		click(screen, R.id.commitBtn);
		// Committing without a picture first asks for one; cancel goes on and registers without
		// it.
		assertEquals("您暂未选择营运证，上传营运证有助于缩短审核时间！", Ui.dialogText(R.id.contents));
		Ui.clickInDialog(R.id.cancelBtn);
		assertEquals("手机号已经被注册为托运人,不能在注册为司机，客服审核后会与您联系", TestSupport.toast());
		assertNull(Ui.dialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aSystemErrorLetsTheUserTryAgain() {
		// With this phone number the backend reports a system error.
		UploadPhotoActivity screen = photoScreen("13800138000", "京B88888", true);
		click(screen, R.id.commitBtn);
		Ui.clickInDialog(R.id.cancelBtn);
		assertEquals("系统异常，请稍后重新提交", TestSupport.toast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After a system error nothing ends: no kill, the screen stays open and no image upload
		// was attempted.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(screen.isFinishing());
		assertTrue(backend.received("registerUploadImg").isEmpty());
	}

	/** The screen as RegisterUserActivity opens it. */
	private UploadPhotoActivity photoScreen(String phone, String plate, boolean plateFree) {
		// The screen reads these extras under exactly these keys; plateFree travels as
		// userRegisterSuccess.
		RegisterVo vo = new RegisterVo();
		vo.setName("王师傅");
		vo.setLicensePlateNo(plate);
		vo.setPhoneNo(phone);
		vo.setLength("9.6");
		vo.setEffectiveWeight("15");
		vo.setVehicleType("03");
		vo.setImei(NEW_SIM);
		Intent intent = new Intent(app, UploadPhotoActivity.class).putExtra("extraPhoneNumber", phone).putExtra("registerUser", vo)
				.putExtra("userRegisterSuccess", plateFree);
		return Robolectric.buildActivity(UploadPhotoActivity.class, intent).setup().get();
	}

	/** Taps the photo or its button and picks camera (0) or gallery (1) in the chooser. */
	private static void choose(UploadPhotoActivity screen, int id, int which) {
		click(screen, id);
		// Item 0 is the camera and item 1 the gallery. The idle lets the started activity be
		// recorded before the caller reads it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		TestSupport.idle();
	}
}
