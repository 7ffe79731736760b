package com.garlerel.zhwl.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.shadows.ShadowDialog;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;

/** What the tool box area's tests do as the user: taps, Back, the top bar, dialogs, toasts. */
public final class ToolboxScreens {

	private ToolboxScreens() {
	}

	/** Taps row or tile position of a list or grid. */
	public static void tap(AdapterView<?> list, int position) {
		// The row is built from the adapter rather than taken from the list, so positions not laid
		// out on screen can be tapped too.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		TestSupport.idle();
	}

	/** Presses and releases the Back key. */
	public static void pressBack(Activity activity) {
		// Down and up are both sent, so a screen that handles either one sees the press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestSupport.idle();
	}

	/** Presses the top bar's right button. */
	public static void pressRight(Activity activity) {
		activity.findViewById(R.id.rightButton).performClick();
		TestSupport.idle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		TestSupport.idle();
	}

	/** Picks row which of the list dialog on screen (AlertDialog.Builder.setAdapter). */
	public static void pickInListDialog(int which) {
		// The cast fails if the newest dialog is not an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(which);
		TestSupport.idle();
	}

	/** Presses a button of the app's own dialog on screen (AlertDialogDisplayer). */
	public static void pressInDialog(int buttonId) {
		// This is always the newest dialog, whether it is showing or not.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		TestSupport.idle();
	}

	/** Lets a worker thread of the screen (the place searches) answer, up to five seconds. */
	public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// 250 tries of 20 ms make 5 s; on timeout it returns without failing and leaves the
		// caller's asserts to fail.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			TestSupport.idle();
		}
	}
}
