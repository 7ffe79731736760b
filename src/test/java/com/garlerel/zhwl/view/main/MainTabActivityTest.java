package com.garlerel.zhwl.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.model.DriverAndVehicleVo;
import cn.pelsatec.phone.model.message.ShipmentStateChangeMessageVo;
import cn.pelsatec.phone.model.message.TextMessageVo;

import com.garlerel.mobile.tools.EnvironmentImage;
import com.garlerel.zhwl.MainAreaSupport;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.consts.VehicleStatus;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.view.GoodsDetailActivity;
import com.garlerel.zhwl.view.NewAccountActivity;
import com.garlerel.zhwl.view.ShipmentDetailActivity;
import com.garlerel.zhwl.view.TextDetailsActivity;
import com.garlerel.zhwl.view.freight.FreightActivity;
import com.garlerel.zhwl.view.locate.LocateListActivity;
import com.garlerel.zhwl.view.shipment.ShipmentTabActivity;

/** The main tabs and the home tab: header, list, publishing capacity, syncing shipments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class MainTabActivityTest extends MainAreaSupport {

	private MainTabActivity start() {
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestSupport.idle();
		return activity;
	}

	private static TabHost tabs(MainTabActivity activity) {
		return (TabHost) activity.findViewById(android.R.id.tabhost);
	}

	private static void back(MainTabActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.idle();
	}

	private static String button(MainTabActivity activity) {
		return text(activity, R.id.shipmentEventIbn);
	}

	@Test
	public void badgeFollowsUnreadMessagesAndBackReturnsHomeThenAsksToQuit() throws Exception {
		MainTabActivity activity = start();
		View badge = activity.findViewById(R.id.messageCountIv);
		assertEquals(View.GONE, badge.getVisibility());
		push(message(MessageType.text.getFlag(), 3001, "路况通知", new TextMessageVo()));
		assertEquals(View.VISIBLE, badge.getVisibility());

		tabs(activity).setCurrentTab(2);
		TestSupport.idle();
		back(activity);
		assertEquals(0, tabs(activity).getCurrentTab());
		back(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否退出应用？", ((TextView) dialog.findViewById(R.id.contents)).getText().toString());
	}

	@Test
	public void homeHeaderShowsTheDriverAndShortcutsOpenTheirTools() throws Exception {
		PreferencesUtils.setIntentionCities("北京,上海");
		MainTabActivity activity = start();
		assertEquals("张建国", text(activity, R.id.driverNameTv));
		assertEquals("常运城市：北京,上海", text(activity, R.id.intentionCitiesTv));
		assertEquals("36", text(activity, R.id.shipmentCountTv));
		assertTrue(EnvironmentImage.driverAvatarImageIsExist());

		click(activity, R.id.accountLv);
		assertEquals(NewAccountActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		click(activity, R.id.distanceLv);
		assertEquals(FreightActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		click(activity, R.id.locateLv);
		assertEquals(LocateListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	@Test
	public void homeListOpensShipmentGoodsAndNoticeRows() throws Exception {
		MainTabActivity activity = start();
		push(server.pushMessage(1001));
		push(server.pushMessage(2001));
		push(message(MessageType.text.getFlag(), 3001, "路况通知", new TextMessageVo()));
		ShipmentStateChangeMessageVo onway = new ShipmentStateChangeMessageVo();
		onway.setShipmentNo("SH20240506001");
		onway.setState("4");
		push(message(MessageType.shipmentStatusChange.getFlag(), 4001, "运单在途", onway));
		ListView list = (ListView) activity.findViewById(R.id.messageLv);
		assertEquals(4, list.getAdapter().getCount());

		Class<?>[] opened = { ShipmentDetailActivity.class, GoodsDetailActivity.class, TextDetailsActivity.class };
		for (int i = 0; i < opened.length; i++) {
			list.performItemClick(null, i, i);
			assertEquals(opened[i].getName(), nextStarted(activity).getComponent().getClassName());
		}
		// the on-way notice has no screen of its own
		list.performItemClick(null, 3, 3);
		assertNull(nextStarted(activity));
	}

	@Test
	public void longPressDeletesANoticeAfterConfirmingWithoutOpeningIt() throws Exception {
		MainTabActivity activity = start();
		push(message(MessageType.text.getFlag(), 3001, "路况通知", new TextMessageVo()));
		ListView list = (ListView) activity.findViewById(R.id.messageLv);
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		confirmDialog();
		assertEquals("该消息已删除", toast());
		assertNull(DaoFactory.getInstance().getMessageDao().getMessageBySystemId(3001));
		assertEquals(0, list.getAdapter().getCount());
		assertNull(nextStarted(activity));
	}

	@Test
	public void publishingCapacityNeedsCitiesAndEndsWithTheCountdown() throws Exception {
		PreferencesUtils.setIntentionCities("");
		MainTabActivity activity = start();
		assertEquals("发布运力", button(activity));
		click(activity, R.id.shipmentEventIbn);
		ShadowDialog.getLatestDialog().findViewById(R.id.deployBtn).performClick();
		assertEquals("请先设置常运城市!", toast());

		PreferencesUtils.setIntentionCities("北京");
		ShadowDialog.getLatestDialog().findViewById(R.id.deployBtn).performClick();
		TestSupport.idle();
		assertEquals(VehicleStatus.empty.getFlag(), (int) UserConst.getDriverAndVehicle().getVehiceleStatus());
		assertEquals(0, (int) server.driverByImsi(TestSupport.SIM).getVehiceleStatus());
		assertEquals(30, PreferencesUtils.getNoTroubleLength());
		assertEquals("匹配中", button(activity));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(32));
		assertEquals(VehicleStatus.unknown.getFlag(), (int) UserConst.getDriverAndVehicle().getVehiceleStatus());
		assertEquals("发布运力", button(activity));
	}

	@Test
	public void matchedOfferInTheEmptyStateOpensMyShipments() throws Exception {
		DriverAndVehicleVo driver = UserConst.getDriverAndVehicle();
		driver.setVehiceleStatus(VehicleStatus.empty.getFlag());
		UserConst.setDriverAndVehicle(driver);
		push(server.pushMessage(1001));
		MainTabActivity activity = start();
		assertEquals("已匹配", button(activity));
		click(activity, R.id.shipmentEventIbn);
		assertEquals(ShipmentTabActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	@Test
	public void loadedVehicleWithNoStoredShipmentSyncsTheCurrentOnes() throws Exception {
		DriverAndVehicleVo driver = UserConst.getDriverAndVehicle();
		driver.setVehiceleStatus(VehicleStatus.loaded.getFlag());
		UserConst.setDriverAndVehicle(driver);
		MainTabActivity activity = start();
		assertTrue(PreferencesUtils.isShipmentSynced());
		assertEquals(3, DaoFactory.getInstance().getShipmentDao().queryCurrentShipmentCount());
		assertEquals("确认装货", button(activity));

		click(activity, R.id.shipmentEventIbn);
		assertEquals(ShipmentTabActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}
}
