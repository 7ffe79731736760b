/*
 * Writes messages to the Android log under the tag TMS, with each level gated by its own
 * ConfigFaced flag. When enabled, it also copies the text, plus any stack trace, to
 * EnvironmentShare.print.
 */
package com.garlerel.mobile.tools;

import android.util.Log;

/**
 * 日志工具：按ConfigFaced的开关输出日志，需要时写入SD卡
 */
public class Logger {
	private static final String TAG = "TMS";
	// EnvironmentShare.print本身会记录日志，避免写SD卡时递归
	private static boolean writing = false;

	public static void d(String msg) {
		if (ConfigFaced.LOG_DEBUG) {
			Log.d(TAG, String.valueOf(msg));
			write(msg);
		}
	}

	public static void i(String msg) {
		if (ConfigFaced.LOG_INFO) {
			Log.i(TAG, String.valueOf(msg));
			write(msg);
		}
	}

	public static void i(String msg, Throwable tr) {
		if (ConfigFaced.LOG_INFO) {
			Log.i(TAG, String.valueOf(msg), tr);
			write(msg + "\n" + Log.getStackTraceString(tr));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (ConfigFaced.LOG_ERROR) {
			Log.e(tag, String.valueOf(msg));
			write(msg);
		}
	}

	public static void e(String msg, Throwable tr) {
		if (ConfigFaced.LOG_ERROR) {
			Log.e(TAG, String.valueOf(msg), tr);
			write(msg + "\n" + Log.getStackTraceString(tr));
		}
	}

	/**
	 * The lock is reentrant, so a nested call from print on the same thread gets in and is then
	 * stopped by the still-set writing flag. The finally block clears the flag even when print
	 * throws.
	 */
	private static synchronized void write(String msg) {
		if (!ConfigFaced.LOG_WRITE_SD_CARD || writing) {
			return;
		}
		writing = true;
		try {
			EnvironmentShare.print(msg);
		} finally {
			writing = false;
		}
	}
}
