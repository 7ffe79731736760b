package com.garlerel.zhwl;

import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Locale;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import com.baidu.platform.comapi.DeviceGeocoder;
import com.garlerel.zhwl.view.WelcomeActivity;
import com.garlerel.zhwl.view.main.MainTabActivity;
import com.garlerel.zhwl.view.main.RealTabHost;

/**
 * Starts the app as a phone would, against the backend stand-in the README starts (it starts none):
 * the device's part (the seeded SIM, network, permissions, a location in Beijing), then Robolectric
 * creates VoisApplication and the launcher activity, WelcomeActivity; each activity it starts is
 * followed until the main tabs, or until a screen waits for the user. Each screen's visible text,
 * its dialogs and its newest toast are printed. Left out of the plain test run (surefire excludes it).
 * The main tabs need the platform's TabHost, as in their tests (RealTabHost).
 * Run with: java ... com.garlerel.zhwl.Launcher (README, "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class Launcher {

	// Exits 0 only when start() passes. Each failure's stack trace is printed to stderr.
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		Application app = TestSupport.setUp();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9042);
		fix.setLongitude(116.4074);
		// Timestamped now, at Beijing's coordinates, from the network provider.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// The device geocoder answers every reverse lookup with this one Beijing address.
		Address address = new Address(Locale.CHINA);
		address.setLocality("北京市");
		address.setAddressLine(0, "北京市东城区正义路2号");
		((ShadowGeocoder) Shadow.extract(DeviceGeocoder.get(app))).setFromLocation(Arrays.asList(address));

		// The same intent the home screen's launcher sends.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
		// The toast count already printed, so a screen prints a toast only if one was shown since
		// the last screen.
		int toasts = 0;
		while (intent != null) {
			Activity screen = Robolectric.buildActivity(screenClass(intent), intent).setup().get();
			TestSupport.idle();
			System.out.println("== " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView(), "  ");
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					System.out.println("  [对话框]");
					print(dialog.getWindow().getDecorView(), "    ");
				}
			}
			// Only the newest toast is printed, even if several were shown on one screen.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("  [提示] " + TestSupport.toast());
			}
			// Stops at the main tabs, or when the screen started nothing and is waiting for the
			// user.
			intent = screen instanceof MainTabActivity ? null : shadowOf(screen).getNextStartedActivity();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> screenClass(Intent intent) {
		try {
			// The intent must name its component. Without one, getComponent() is null and this
			// throws.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of every shown view under this one, buttons in brackets, an empty field by its hint. */
	private static void print(View view, String indent) {
		// A hidden view and everything under it are skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString().trim();
			// An empty field is shown by its hint in full-width parentheses.
			if (shown.isEmpty() && text instanceof EditText && text.getHint() != null) {
				shown = "（" + text.getHint() + "）";
			}
			if (!shown.isEmpty()) {
				// Clickable text other than an edit field is bracketed as a button.
				System.out.println(indent + (view.isClickable() && !(view instanceof EditText) ? "[" + shown + "]" : shown));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children keep the same indent, so a screen prints as a flat list.
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
