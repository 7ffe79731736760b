/*
 * Stand-in for the TalkingData analytics SDK class com.tendcloud.tenddata.TCAgent.
 * Only the members the app calls; none of them reports anything.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public final class TCAgent {

	/** 是否输出SDK日志（替身不输出） */
	public static boolean LOG_ON = false;

	private TCAgent() {
	}

	/**
	 * Empty here; TalkingData's starts reporting.
	 */
	public static void init(Context context) {
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
