/*
 * Drives MyPaperWorkActivity under Robolectric against a new backend server for each test,
 * covering its document pages, the delete button and the add-then-upload flow. Each test logs in
 * through AboutMe, builds the activity, then calls TestSupport.idle so background loads and server
 * replies land before any assert. Pages are found by their prompt text through page(), not by
 * pager position. assertShown checks the visible-image, hidden-tips state that a loaded document
 * page must have. What the activity sent is read back from the server with driverByImsi and
 * received.
 */
package com.garlerel.zhwl.view.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.pelsatec.phone.model.DriverAndVehicleVo;

import com.garlerel.mobile.tools.EnvironmentImage;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.consts.UserConst;

import stubserver.BackendServer;

/** My documents (MyPaperWorkActivity): the four pages, delete, and an upload for a missing one. */
@RunWith(RobolectricTestRunner.class)
public class MyPaperWorkTest {
	/**
	 * A new one for every test: setUp starts it and tearDown stops it.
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
	public void eachPageShowsItsLocalFileOrDownloadsItsUrl() throws Exception {
		AboutMe.login(server, true);
		// The permit path is handed to AboutMe.picture before the activity is built. The ID and
		// driver's-license files are checked only after idle, once the activity has fetched them
		// from their URLs.
		AboutMe.picture(EnvironmentImage.getPermitLicensePath());
		MyPaperWorkActivity paperWork = Robolectric.buildActivity(MyPaperWorkActivity.class).setup().get();
		// Runs pending background and looper work so the page images are set before the asserts.
		TestSupport.idle();

		assertShown(page(paperWork, R.string.myPaperWorkNoIdLicense));
		assertTrue(new File(EnvironmentImage.getIdPath()).exists());
		assertShown(page(paperWork, R.string.myPaperWorkNoDriversLicense));
		assertTrue(new File(EnvironmentImage.getDriverLicensePath()).exists());

		paperWork.findViewById(R.id.myPaperWorkPermitLicense_radioBtn).performClick();
		TestSupport.idle();
		View permit = page(paperWork, R.string.myPaperWorkNoPermitLicense);
		assertShown(permit);
		ImageView permitIv = (ImageView) permit.findViewById(R.id.page_myPaperWodkLincenseIv);
		// Tapping the permit image must open a viewer: an ACTION_VIEW intent whose data is the
		// file URI of the local permit path.
		permitIv.performClick();
		Intent viewer = shadowOf(paperWork).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Uri.fromFile(new File(EnvironmentImage.getPermitLicensePath())), viewer.getData());

		paperWork.findViewById(R.id.myPaperWorkDrivingLicense_radioBtn).performClick();
		TestSupport.idle();
		// The driving-license radio selects pager item 3, the fourth page. That page shows its
		// tips and hides the image, the state of a document with nothing to show.
		assertEquals(3, ((ViewPager) paperWork.findViewById(R.id.myPaperViewPager)).getCurrentItem());
		View driving = page(paperWork, R.string.myPaperWorkNoDrivingLicense);
		assertEquals(View.VISIBLE, driving.findViewById(R.id.page_myPaperworkTips).getVisibility());
		assertEquals(View.GONE, driving.findViewById(R.id.page_myPaperWodkLincenseIv).getVisibility());
	}

	@Test
	public void deleteRemovesThePictureOnTheServerAndTheLocalFile() throws Exception {
		AboutMe.login(server, true);
		MyPaperWorkActivity paperWork = Robolectric.buildActivity(MyPaperWorkActivity.class).setup().get();
		TestSupport.idle();
		assertTrue(new File(EnvironmentImage.getIdPath()).exists());

		// Delete acts on the page shown after setup, the ID page. The request below carries
		// imgType "1", and the ID URL is the one cleared.
		paperWork.findViewById(R.id.myPaperWorkDeleteBtn).performClick();
		TestSupport.idle();

		// A successful delete must clear three copies: the local file, the URL on UserConst's
		// cached DriverAndVehicleVo, and the URL on the server's record.
		assertEquals("证件删除成功", TestSupport.toast());
		assertFalse(new File(EnvironmentImage.getIdPath()).exists());
		assertNull(UserConst.getDriverAndVehicle().getDriverIdNumberUrl());
		assertNull(server.driverByImsi(TestSupport.SIM).getDriverIdNumberUrl());
		View id = page(paperWork, R.string.myPaperWorkNoIdLicense);
		assertEquals(View.VISIBLE, id.findViewById(R.id.page_myPaperworkTips).getVisibility());
		assertEquals("1", ((java.util.Map<?, ?>) server.received("deletePictureBySubId").get(0)).get("imgType"));
	}

	@Test
	public void aRefusedDeleteKeepsThePicture() throws Exception {
		DriverAndVehicleVo vo = AboutMe.login(server, true);
		// Vehicle id 999 is set on the cached record before the activity reads it. In this test
		// that makes the delete fail, so both the file and the server URL must survive.
		vo.setVehicleId(999);
		UserConst.setDriverAndVehicle(vo);
		MyPaperWorkActivity paperWork = Robolectric.buildActivity(MyPaperWorkActivity.class).setup().get();
		TestSupport.idle();
		paperWork.findViewById(R.id.myPaperWorkDeleteBtn).performClick();
		TestSupport.idle();

		assertEquals("证件删除失败，请稍后重试...", TestSupport.toast());
		assertTrue(new File(EnvironmentImage.getIdPath()).exists());
		assertNotNull(server.driverByImsi(TestSupport.SIM).getDriverIdNumberUrl());
	}

	@Test
	public void anUploadForAMissingDocumentShowsOnItsPage() throws Exception {
		DriverAndVehicleVo vo = AboutMe.login(server, true);
		// Clearing the ID URL leaves the ID page empty. The add button then opens the upload
		// screen with linsenceType "1".
		vo.setDriverIdNumberUrl(null);
		UserConst.setDriverAndVehicle(vo);
		// Installed before the activity so the gallery pick below can be answered with a URI from
		// media.add.
		AboutMe.Media media = AboutMe.Media.install();
		MyPaperWorkActivity paperWork = Robolectric.buildActivity(MyPaperWorkActivity.class).setup().get();
		TestSupport.idle();
		paperWork.findViewById(R.id.myPaperWorkAddBtn).performClick();
		IntentForResult add = shadowOf(paperWork).getNextStartedActivityForResult();
		assertEquals("1", add.intent.getStringExtra("linsenceType"));

		// on the upload screen the driver switches to 行驶证, picks a photo and sends it
		UploadLincenseActivity upload = Robolectric.buildActivity(UploadLincenseActivity.class, add.intent).setup()
				.get();
		upload.findViewById(R.id.linsenceTypeTv).performClick();
		// Item 3 of the type dialog switches to 行驶证. The photo is therefore stored as the driving
		// document, setting drivingNoUrl, even though the screen opened for type "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		upload.findViewById(R.id.uploadPhotoIbn).performClick();
		// Item 1 is the gallery; its result hands back the URI of car.jpg.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult gallery = shadowOf(upload).getNextStartedActivityForResult();
		shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(media.add("car.jpg")));
		upload.findViewById(R.id.commitBtn).performClick();
		TestSupport.idle();
		assertTrue(server.driverByImsi(TestSupport.SIM).getDrivingNoUrl() != null);

		// The upload screen's result code and intent are passed back by hand. MyPaperWorkActivity
		// must then check the driving-license radio and show the new image, while the ID page
		// stays empty.
		shadowOf(paperWork).receiveResult(add.intent, shadowOf(upload).getResultCode(),
				shadowOf(upload).getResultIntent());
		TestSupport.idle();
		assertTrue(((RadioButton) paperWork.findViewById(R.id.myPaperWorkDrivingLicense_radioBtn)).isChecked());
		assertShown(page(paperWork, R.string.myPaperWorkNoDrivingLicense));
		assertEquals(View.VISIBLE, page(paperWork, R.string.myPaperWorkNoIdLicense)
				.findViewById(R.id.page_myPaperworkTips).getVisibility());
	}

	/** The page of the pager whose "no document" prompt is that string. */
	private static View page(MyPaperWorkActivity paperWork, int prompt) {
		ViewPager pager = (ViewPager) paperWork.findViewById(R.id.myPaperViewPager);
		// Scans the pager's attached children, not adapter positions, so only pages the ViewPager
		// has created can match.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			TextView text = (TextView) page.findViewById(R.id.page_myPaperWodkNoLicensePrompt);
			if (paperWork.getString(prompt).equals(text.getText().toString())) {
				return page;
			}
		}
		// Fails the test, naming the prompt, when no attached page matches.
		throw new AssertionError("no page " + paperWork.getString(prompt));
	}

	/**
	 * A loaded page: image visible with a drawable set, and tips gone.
	 */
	private static void assertShown(View page) {
		ImageView image = (ImageView) page.findViewById(R.id.page_myPaperWodkLincenseIv);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		assertEquals(View.GONE, page.findViewById(R.id.page_myPaperworkTips).getVisibility());
	}
}
