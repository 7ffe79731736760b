/*
 * Tests UploadLincenseActivity, opened with a linsenceType extra, as it takes a photo from the
 * camera or gallery and sends it with updateDriverImg. Setup starts the backend server, installs
 * AboutMe.Media to answer camera and gallery intents, then logs in. Each test picks a source
 * through choose(), feeds results back with receiveResult, commits, and checks the toast, the
 * activity result, the saved local file and what the server received. Type "2" is 驾驶证. Type "4" is
 * the avatar, which disables the type selector and adds a crop step. A last test recreates the
 * screen to check that the chosen photo survives.
 */
package com.garlerel.zhwl.view.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.pelsatec.phone.model.DriverAndVehicleVo;

import com.garlerel.mobile.tools.EnvironmentImage;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;

import stubserver.BackendServer;

/** Uploading a document photo or the avatar (UploadLincenseActivity); camera and gallery answer as the host's apps. */
@RunWith(RobolectricTestRunner.class)
public class UploadLincenseTest {
	private BackendServer server;
	/**
	 * takePhoto writes an image to the camera's output URI; add returns a URI for a named image.
	 */
	private AboutMe.Media media;

	@Before
	public void setUp() throws Exception {
		server = AboutMe.start();
		media = AboutMe.Media.install();
		AboutMe.login(server, false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aCameraPhotoIsUploadedUnderItsTypeAndKept() throws Exception {
		// Kept to prove the upload replaced the license URL on the server.
		String oldUrl = server.driverByImsi(TestSupport.SIM).getLicenseNumberUrl();
		UploadLincenseActivity upload = start("2");
		assertEquals("驾驶证", ((TextView) upload.findViewById(R.id.linsenceTypeTv)).getText().toString());

		// Source 0 is the camera, asked to write to EXTRA_OUTPUT. The photo is written there
		// first, then RESULT_OK comes back with no data intent.
		IntentForResult camera = choose(upload, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		media.takePhoto((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Once a photo is held, the photo button is hidden.
		assertEquals(View.GONE, upload.findViewById(R.id.uploadPhotoIbn).getVisibility());
		upload.findViewById(R.id.commitBtn).performClick();
		TestSupport.idle();

		assertEquals("上传成功", TestSupport.toast());
		assertTrue(upload.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		assertTrue(new File(EnvironmentImage.getDriverLicensePath()).exists());
		// The request carries the type from the extra plus the logged-in driverId 1 and vehicleId
		// 201.
		Map<?, ?> sent = last(server.received("updateDriverImg"));
		assertEquals("2", sent.get("type"));
		assertEquals("1", sent.get("driverId"));
		assertEquals("201", sent.get("vehicleId"));
		assertNotEquals(oldUrl, server.driverByImsi(TestSupport.SIM).getLicenseNumberUrl());
	}

	@Test
	public void theAvatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
		// Type "4" disables the type selector. A gallery pick is sent on to a crop with 120-pixel
		// output, written to a URI other than the source image.
		UploadLincenseActivity upload = start("4");
		assertFalse(upload.findViewById(R.id.linsenceTypeTv).isEnabled());

		IntentForResult gallery = choose(upload, 1);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri face = media.add("face.jpg");
		shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(face));
		IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(face, crop.intent.getData());
		assertNotEquals(face, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(120, crop.intent.getIntExtra("outputX", 0));
		// The crop answers with a bitmap in the "data" extra, not a file. The commit must still
		// upload it and save it at the avatar path.
		shadowOf(upload).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		upload.findViewById(R.id.commitBtn).performClick();
		TestSupport.idle();

		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		assertTrue(new File(EnvironmentImage.getDriverAvatarPath()).exists());
		assertEquals("4", last(server.received("updateDriverImg")).get("type"));
		DriverAndVehicleVo onServer = server.driverByImsi(TestSupport.SIM);
		assertTrue(onServer.getDriverHeadImgUrl().contains("headpicture"));
	}

	@Test
	public void noPhotoOrAnotherFileKindIsRefused() throws Exception {
		// A commit with no photo is refused by toast. A .gif from the gallery is rejected by a
		// dialog and held as no photo, so the second commit toasts again and nothing reaches the
		// server.
		UploadLincenseActivity upload = start("1");
		upload.findViewById(R.id.commitBtn).performClick();
		assertEquals("请选择照片后上传！", TestSupport.toast());

		IntentForResult gallery = choose(upload, 1);
		shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(media.add("scan.gif")));
		assertEquals("您选择的不是有效的图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		upload.findViewById(R.id.commitBtn).performClick();
		assertEquals("请选择照片后上传！", TestSupport.toast());
		assertTrue(server.received("updateDriverImg").isEmpty());
	}

	@Test
	public void aRecreatedScreenKeepsThePhotoWithoutReplayingTheCamera() throws Exception {
		// Built through a controller so recreate can be called; the camera and crop steps run on
		// the first instance only.
		ActivityController<UploadLincenseActivity> controller = Robolectric
				.buildActivity(UploadLincenseActivity.class, new Intent().putExtra("linsenceType", "4")).setup();
		UploadLincenseActivity upload = controller.get();
		IntentForResult camera = choose(upload, 0);
		media.takePhoto((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
		shadowOf(upload).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));

		// After recreate no camera or crop may be started again, and the photo button stays
		// hidden. A commit sends exactly one updateDriverImg, so the held photo survived.
		upload = controller.recreate().get();
		assertNull(shadowOf(upload).getNextStartedActivityForResult());
		assertEquals(View.GONE, upload.findViewById(R.id.uploadPhotoIbn).getVisibility());
		upload.findViewById(R.id.commitBtn).performClick();
		TestSupport.idle();
		assertEquals(1, server.received("updateDriverImg").size());
	}

	private static UploadLincenseActivity start(String type) {
		// Builds and fully sets up the screen with the given linsenceType extra.
		return Robolectric.buildActivity(UploadLincenseActivity.class, new Intent().putExtra("linsenceType", type))
				.setup().get();
	}

	/** Taps the photo area and picks 相机拍摄 (0) or 手机相册 (1); returns the app it opened. */
	private static IntentForResult choose(UploadLincenseActivity upload, int source) {
		upload.findViewById(R.id.uploadPhotoIbn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		// The most recent start-for-result, or null if the choice opened nothing.
		return shadowOf(upload).getNextStartedActivityForResult();
	}

	private static Map<?, ?> last(List<Object> sent) {
		// The latest recorded request; an empty list throws IndexOutOfBoundsException.
		return (Map<?, ?>) sent.get(sent.size() - 1);
	}
}
