/*
 * Tests the location service, the boot and user-present receivers that start it, and the handling
 * of text messages from the platform's sender number. locateAt stubs the geocoder and the GPS fix
 * before creating the service, so its first fix resolves to the chosen city. Tests then check
 * stored shipment states, the uploads the fake server received and the local location rows left
 * over. Receiver tests read the intents started on the application shadow, and pdu builds the raw
 * message bytes that an SMS broadcast carries.
 */
package com.garlerel.zhwl.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;

import cn.pelsatec.phone.enums.ShipmentStatus;
import cn.pelsatec.phone.model.GpsInfoVo;

import com.baidu.platform.comapi.DeviceGeocoder;
import com.garlerel.zhwl.MainAreaSupport;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.prefences.PreferencesUtils;

/** The location service, the start at boot and its receivers, the SMS from the platform. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends MainAreaSupport {

	private ServiceController<MyLocationServices> locateAt(String city, double latitude, double longitude) {
		Address address = new Address(Locale.CHINA);
		// The geocoder returns the locality with a city suffix, while the test expects the stored
		// current city to be the bare name.
		address.setLocality(city + "市");
		ShadowGeocoder geocoder = Shadow.extract(DeviceGeocoder.get(app));
		geocoder.setFromLocation(Arrays.asList(address));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		// The geocoder result and the fix are set before create so the service finds them on its
		// first location request; idle then runs the work that creation posted.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ServiceController<MyLocationServices> service = Robolectric.buildService(MyLocationServices.class).create();
		TestSupport.idle();
		return service;
	}

	@Test
	public void fixIsStoredUploadedAndMovesAConfirmedShipmentOnTheWay() {
		synced("SH20240503004");
		ServiceController<MyLocationServices> service = locateAt("天津", 39.3434, 117.3616);
		assertEquals("天津", PreferencesUtils.getCurrentCity());
		// A fix received while this shipment is confirmed moves it to on-way and records when it
		// left its source city.
		assertEquals(ShipmentStatus.onway, shipment("SH20240503004").getShipmentStatus());
		assertNotNull(shipment("SH20240503004").getLeaveSourceCityTime());
		GpsInfoVo[] sent = (GpsInfoVo[]) server.received("gpsReportList_V3").get(0);
		assertEquals(39.3434, sent[0].getLatitude(), 0.0001);
		// After a successful upload the fix is not kept as a pending local row.
		assertTrue(DaoFactory.getInstance().getLocationDao().queryLimitRegDriverLocation().isEmpty());

		// once the service is destroyed, no more fixes are taken nor uploaded
		service.destroy();
		// Eleven minutes of main-looper time would run any timer posted within that span; with the
		// service destroyed, neither the row count nor the single upload may change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		assertTrue(DaoFactory.getInstance().getLocationDao().queryLimitRegDriverLocation().isEmpty());
		assertEquals(1, server.received("gpsReportList_V3").size());
	}

	@Test
	public void arrivalAtTheDestinationAndRefusedFixesStayForTheNextUpload() {
		synced("SH20240501005");
		GpsInfoVo refused = new GpsInfoVo();
		refused.setUpdateTime(new Date());
		// A pending row with only its update time set, so its latitude stays 0.
		DaoFactory.getInstance().getLocationDao().insertRegDriverLocation(refused);
		locateAt("深圳", 22.5431, 114.0579);
		assertEquals(ShipmentStatus.arriveDesinationCity, shipment("SH20240501005").getShipmentStatus());
		List<GpsInfoVo> left = DaoFactory.getInstance().getLocationDao().queryLimitRegDriverLocation();
		assertEquals(1, left.size());
		// The one row left has latitude 0, so it is the row inserted above; the new fix from this
		// run was not left behind.
		assertEquals(0, left.get(0).getLatitude(), 0);
	}

	@Test
	public void bootWithoutNetworkPromptsAndStartsTheServicesForTheSim() throws Exception {
		// A null active network makes the device look offline, which is what brings up the prompt.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(NetConnectionPromptActivity.class.getName(), prompt.getComponent().getClassName());
		// The receiver starts the prompt from an application context, where Android requires
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent service = null;
		// The service start is recorded later than the prompt, so its intent is polled for up to
		// 100 times 50 ms.
		for (int i = 0; i < 100 && (service = shadowOf(app).getNextStartedService()) == null; i++) {
			Thread.sleep(50);
		}
		assertEquals(MyLocationServices.class.getName(), service.getComponent().getClassName());
		assertEquals(TestSupport.SIM, PreferencesUtils.getSubscriberId());

		NetConnectionPromptActivity activity = Robolectric.buildActivity(NetConnectionPromptActivity.class, prompt)
				.setup().get();
		activity.findViewById(com.garlerel.zhwl.R.id.openNetBtn).performClick();
		// The prompt's button opens the wireless settings and finishes the prompt.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void servicesStartOnlyForTheSimThatLoggedIn() {
		// A subscriber id other than the device SIM, so the receiver must start nothing.
		PreferencesUtils.setSubscriberId("460009999999999");
		new MessagePushReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		assertNull(shadowOf(app).getNextStartedService());
		PreferencesUtils.setSubscriberId(TestSupport.SIM);
		new MessagePushReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(MyLocationServices.class.getName(), shadowOf(app).getNextStartedService().getComponent()
				.getClassName());
	}

	@Test
	public void smsFromThePlatformIsTakenAndHandedOn() throws Exception {
		PreferencesUtils.setSubscriberId(TestSupport.SIM);
		// Waits until the service start is recorded, polling up to five seconds, so the broadcast
		// below is sent only after startService has done its work.
		new ServiceManager().startService();
		for (int i = 0; i < 100 && shadowOf(app).getNextStartedService() == null; i++) {
			Thread.sleep(50);
		}
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu("10690000", "陕西导航通知：【提醒】余量低预警") });
		app.sendOrderedBroadcast(sms, null);
		TestSupport.idle();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		// The sender prefix up to the full-width colon is dropped, leaving only the notice text as
		// the notification content.
		assertEquals("【提醒】余量低预警", shadowOf(shown.get(0)).getContentText());

		// a notice without a type in brackets is handed on as well
		sms.putExtra("pdus", new Object[] { pdu("10690000", "陕西导航通知：余量低预警") });
		app.sendOrderedBroadcast(sms, null);
		TestSupport.idle();
		shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Several notifications may now be shown, so only the newest, the last in the list, is
		// checked.
		assertEquals("余量低预警", shadowOf(shown.get(shown.size() - 1)).getContentText());
	}

	/** A GSM SMS-DELIVER PDU in UCS2, as the radio hands it over. */
	private static byte[] pdu(String from, String body) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 });
		// An odd-length number gets a trailing F so that every digit pair is complete.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written with its second digit first: "10690000" becomes the bytes 0x01,
			// 0x96, 0x00, 0x00.
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(new byte[] { 0x00, 0x08, 0x42, 0x50, (byte) 0x90, 0x01, 0x00, 0x00, 0x00 });
		// The body takes two bytes per character and is preceded by its byte count. write(int)
		// keeps only the low eight bits, so the count must stay under 256, which limits the body
		// to fewer than 128 characters.
		byte[] text = body.getBytes("UTF-16BE");
		out.write(text.length);
		out.write(text);
		return out.toByteArray();
	}
}
