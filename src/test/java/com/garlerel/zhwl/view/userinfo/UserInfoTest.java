/*
 * Checks the About me profile both as tab 1 of MainTabActivity and as its own UserInfoActivity,
 * using helpers inherited from MainAreaSupport. The class runs with the RealTabHost shadows
 * configured. Both tests first sync and rate a shipment. checkProfile then asserts the same name,
 * distance, plate, rating and bar code on either host. Each test then taps the profile's entries
 * and checks which activity each one starts.
 */
package com.garlerel.zhwl.view.userinfo;

import static com.garlerel.zhwl.TestSupport.text;
import static org.junit.Assert.*;



import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.model.message.ShipmentStateChangeMessageVo;

import com.garlerel.mobile.tools.EnvironmentImage;
import com.garlerel.zhwl.*;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.view.main.MainTabActivity;
import com.garlerel.zhwl.view.main.RealTabHost;
import com.garlerel.zhwl.view.shipment.ShipmentTabActivity;

/** About me, as the main tab and as a screen of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class UserInfoTest extends MainAreaSupport {

	private void ratedHistory() throws Exception {
		// Syncs shipment SH20240427006, then pushes a state change for it: state 6, driver score
		// 4, vehicle score 3. The 3.5 rating checked below matches the mean of these two scores,
		// (4 + 3) / 2.
		synced("SH20240427006");
		ShipmentStateChangeMessageVo rated = new ShipmentStateChangeMessageVo();
		rated.setShipmentNo("SH20240427006");
		rated.setState("6");
		rated.setDriverScore("4");
		rated.setVehicleSocre("3");
		push(message(MessageType.shipmentStatusChange.getFlag(), 4004, "已评价", rated));
	}

	private void checkProfile(Activity activity) {
		assertEquals("张建国", text(activity, R.id.driverNameTv));
		assertEquals("28650", text(activity, R.id.totalDistanceTv));
		assertEquals("京A12345", text(activity, R.id.myVehicleTv));
		assertEquals(3.5f, ((RatingBar) activity.findViewById(R.id.avgEvaluateRatingBar)).getRating(), 0.01f);
		// The bar code image must exist on disk and also be set on barCodeIv.
		assertTrue(EnvironmentImage.driverBarCodeImageIsExist());
		assertNotNull(((ImageView) activity.findViewById(R.id.barCodeIv)).getDrawable());
	}

	@Test
	public void aboutMeTabShowsTheProfileAndOpensMyShipments() throws Exception {
		ratedHistory();
		PreferencesUtils.setIntentionCities("北京,上海");
		MainTabActivity activity = open(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Switching to tab 1 and idling lets the profile load, with exactly one getQRCodeUrl
		// request.
		TestSupport.idle();
		checkProfile(activity);
		assertEquals("常运城市：北京,上海", text(activity, R.id.intentionCitiesTv));
		assertEquals(1, server.received("getQRCodeUrl").size());

		// The avatar opens the upload screen as type "4". My shipments opens ShipmentTabActivity
		// at tab index 0; the read defaults to -1, so a missing extra fails.
		click(activity, R.id.avatarIv);
		Intent upload = nextStarted(activity);
		assertEquals(UploadLincenseActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals("4", upload.getStringExtra("linsenceType"));
		click(activity, R.id.myShipmentTv);
		Intent shipments = nextStarted(activity);
		assertEquals(ShipmentTabActivity.class.getName(), shipments.getComponent().getClassName());
		assertEquals(0, shipments.getIntExtra("shipmentTabIndex", -1));
	}

	@Test
	public void aboutMeScreenShowsTheProfileAndOpensEachRecord() throws Exception {
		ratedHistory();
		UserInfoActivity activity = open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
		checkProfile(activity);
		// rows[i] must open opened[i], so both arrays are kept in the same order.
		int[] rows = { R.id.myInfoTv, R.id.myLincenseLlv, R.id.myVehicleLlv, R.id.intentionCitiesLlv };
		Class<?>[] opened = { MyInfoActivity.class, MyPaperWorkActivity.class, MyVehicleActivity.class,
				ChooseIntentionCitiesActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(activity, rows[i]);
			assertEquals(opened[i].getName(), started(activity));
		}
	}
}
