package com.garlerel.zhwl;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's part in tests: the seeded SIM, the permissions, the SD card, tasks that run at once; and the app's
 * process-wide caches cleared, since Robolectric keeps static fields from one test to the next.
 */
public final class TestSupport {
	/** The SIM subscriber id that the backend stand-in's seed binds to its driver. */
	public static final String SIM = "460001234567890";

	private TestSupport() {
	}

	public static Application setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// READ_PHONE_STATE lets the subscriber id below be read.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(SIM);
		// the SD card is in, so the app's files go to the test's own external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTasks run at once on the calling thread. Their results still wait on the main
		// looper until idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Set to null, so each test builds these again inside its own environment.
		clear("com.garlerel.zhwl.database.DaoFactory", "instance");
		clear("com.garlerel.zhwl.prefences.PreferencesBase", "preferences");
		clear("com.garlerel.zhwl.consts.UserConst", "driverAndVehicle");
		clear("com.garlerel.zhwl.tools.AlertDialogDisplayer", "alertDialog");
		clear("com.garlerel.zhwl.tools.AppToast", "centerToast");
		clear("com.garlerel.zhwl.tools.AppToast", "bottomToast");
		clear("com.garlerel.mobile.tools.ProgressDialogDisplayer", "mProgressDialog");
		// the DAOs keep every screen ever created as a listener; earlier tests' screens are dropped
		clearListeners("com.garlerel.zhwl.database.MessageDao", "dataChangeListenerMap");
		clearListeners("com.garlerel.zhwl.database.GoodsDao", "dataChangeListenerMap", "messageChangeListenerMap");
		clearListeners("com.garlerel.zhwl.database.ShipmentDao", "shipmentChangeListenerMap", "messageChangeListenerMap");
		clearListeners("com.garlerel.zhwl.database.AccountDataDao", "dataChangeListenerList");
		clearListeners("com.garlerel.zhwl.database.FreightHistoryDao", "dataChangeListenerList");
		return app;
	}

	/** The text of the app's latest toast: AppToast's own view, or a plain toast; null when none. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		View message = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.message);
		return message instanceof TextView ? ((TextView) message).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The text of a TextView on the screen. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of a TextView in a list row or another view. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Runs what the main thread has queued, the results of finished tasks among it. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clearListeners(String className, String... fields) {
		for (String name : fields) {
			Object listeners = get(className, name);
			// Each holder must be a Map or a Collection. A null field reaches the Collection
			// branch and throws.
			if (listeners instanceof Map) {
				((Map<?, ?>) listeners).clear();
			} else {
				((Collection<?>) listeners).clear();
			}
		}
	}

	private static Object get(String className, String field) {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			// The message names the class and field, so a renamed field shows which one.
			throw new IllegalStateException(className + "." + field, e);
		}
	}

	private static void clear(String className, String field) {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			// A static field, so the null receiver is ignored.
			f.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(className + "." + field, e);
		}
	}
}
