package com.garlerel.zhwl.view;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import com.garlerel.zhwl.TestSupport;

/** What the start and registration tests (and the Launcher) read off the screen, the keys they press, the seeds they change. */
public final class Ui {
	private Ui() {
	}

	/** The newest dialog, if it is showing. */
	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so callers can assert that the dialog has gone.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The text of a view in the newest showing dialog. */
	static String dialogText(int id) {
		// Throws NullPointerException when no dialog is showing.
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	/** Clicks a button of the newest showing dialog. */
	static void clickInDialog(int id) {
		dialog().findViewById(id).performClick();
		TestSupport.idle();
	}

	/** A copy of the stand-in's seed with one setting changed; its path. */
	static String seedWith(String setting, String changed) throws IOException {
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
		// Fails when the setting is absent, so a changed seed can't silently leave the server's
		// behaviour unchanged.
		if (!seed.contains(setting)) {
			throw new IllegalArgumentException(setting);
		}
		// The copy is deleted when the JVM exits; the seed file itself is never written.
		File copy = File.createTempFile("seed", ".json");
		copy.deleteOnExit();
		Files.write(copy.toPath(), seed.replace(setting, changed).getBytes(StandardCharsets.UTF_8));
		return copy.getPath();
	}

	/** The back key, down and up, as the device delivers it. */
	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestSupport.idle();
	}
}
