/*
 * Stand-in for the igexin (Getui) push SDK class com.igexin.slavesdk.MessageManager.
 * initialize(Context) hands the app its client id the way the push SDK does: a broadcast with
 * action ACTION, restricted to the app's own package, whose extras are "action" = 10002 and
 * "clientid". The client id is made once per install and kept in the app's SharedPreferences
 * (file PREFS_NAME). Pushed payloads ("action" = 10001, "payload" bytes) are not sent from here:
 * whoever plays the push service broadcasts them with the same action.
 */
package com.igexin.slavesdk;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class MessageManager {

	/** The broadcast action the push service uses for this app; the manifest's receiver listens to it. */
	public static final String ACTION = "com.igexin.sdk.action.com.garlerel.zhwl";

	/** Value of the "action" extra that carries the client id. */
	private static final int GET_CLIENTID = 10002;

	private static final String PREFS_NAME = "igexin_push_stub";
	private static final String KEY_CLIENT_ID = "clientid";

	private static MessageManager instance;

	private MessageManager() {
	}

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	/**
	 * Starts the push service for the app: sends the install's client id to the app's receiver.
	 */
	public void initialize(Context context) {
		// Unlike the push SDK, no service or connection starts here; the client id is made locally
		// and only broadcast.
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientId(context));
		context.sendBroadcast(intent);
	}

	private static synchronized String clientId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String cid = prefs.getString(KEY_CLIENT_ID, null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_CLIENT_ID, cid).commit();
		}
		return cid;
	}
}
