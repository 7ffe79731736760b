package com.garlerel.mobile.view;

import android.content.Context;
import android.content.Intent;

import com.garlerel.mobile.tools.StringUtil;

/**
 * Holds an action string set elsewhere; nothing starts until it is set.
 */
public class IntentHelper {
	public static String firstActivity;

	public static void openLoginActivity(Context context) {
		if (StringUtil.isNotEmpty(firstActivity)) {
			// firstActivity is used as an Intent action, not as a class name. The context may be
			// the application's, which needs a new task.
			context.startActivity(new Intent(firstActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

}
