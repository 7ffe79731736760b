package com.garlerel.zhwl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.*;

import android.app.*;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import cn.pelsatec.phone.model.message.PhoneMessage;

import com.garlerel.mobile.tools.JsonUtil;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.database.DatabaseHelper;
import com.garlerel.zhwl.model.MessageData;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.receiver.GeXinMessageReceiver;

import stubserver.BackendServer;

/**
 * What the main area's tests share: the backend stand-in, the copied database, the driver logged
 * in with the seeded SIM, the DAO listeners of earlier tests dropped; pushes delivered as the push
 * service sends them; the toast and dialog the user sees.
 */
public abstract class MainAreaSupport {
	protected Application app;
	protected BackendServer server;

	@Before
	public void setUpArea() throws Exception {
		app = TestSupport.setUp();
		server = BackendServer.start(18080, "stubs/server/seed.json", false);
		// The DAOs need the copied database, so the test stops here if the check fails.
		assertTrue(new DatabaseHelper().checkDataBase());
		// Logs in the driver that the seed binds to the test SIM.
		UserConst.setDriverAndVehicle(server.driverByImsi(TestSupport.SIM));
	}

	@After
	public void tearDownArea() {
		server.stop();
	}

	/** A pushed message as the push service hands it to GeXinMessageReceiver. */
	protected void push(PhoneMessage message) throws Exception {
		Intent intent = new Intent("com.igexin.sdk.action.com.garlerel.zhwl");
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10001);
		// The receiver reads the message from "payload" as UTF-8 JSON bytes.
		bundle.putByteArray("payload", JsonUtil.beanToJson(message).getBytes("UTF-8"));
		intent.putExtras(bundle);
		new GeXinMessageReceiver().onReceive(app, intent);
		// Whatever the receiver posted to the main thread has run before the test checks.
		TestSupport.idle();
	}

	/** A message of the given type whose content is the given value object. */
	protected static PhoneMessage message(String type, int systemMessageId, String info, Object content) {
		PhoneMessage message = new PhoneMessage();
		message.setMessageType(type);
		message.setSystemMessageId(systemMessageId);
		message.setInfo(info);
		message.setContent(JsonUtil.beanToJson(content));
		message.setOperateTime(new Date());
		return message;
	}

	/** Presses the confirm button of the dialog shown last. */
	protected static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Throws if the latest dialog has no confirmBtn, or if no dialog was shown.
		dialog.findViewById(R.id.confirmBtn).performClick();
		TestSupport.idle();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when the view has no click listener, so the test fails there.
		assertTrue(view.performClick());
		TestSupport.idle();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The class name of the screen the activity started last. */
	protected static String started(Activity activity) {
		// Throws if the activity started nothing, since nextStarted is then null.
		return nextStarted(activity).getComponent().getClassName();
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		TestSupport.idle();
		return activity;
	}

	protected static Shipment shipment(String no) {
		return DaoFactory.getInstance().getShipmentDao().queryShipmentByShipmentNumber(no);
	}

	protected static MessageData stored(int systemMessageId) {
		return DaoFactory.getInstance().getMessageDao().getMessageBySystemId(systemMessageId);
	}

	/** A shipment of the driver stored as the sync stores it (replied with intention); its row id. */
	protected int synced(String no) {
		DaoFactory.getInstance().getShipmentDao().includeShipmentList(Arrays.asList(server.shipment(no)));
		return shipment(no).getId();
	}
}
