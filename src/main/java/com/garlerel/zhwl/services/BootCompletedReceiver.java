package com.garlerel.zhwl.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.NetConnection;

public class BootCompletedReceiver extends BroadcastReceiver {
	public BootCompletedReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no network a prompt is shown, but the services start either way.
		if(!NetConnection.isNetworkAvailable(context)){
			Intent new_intent = new Intent(context,NetConnectionPromptActivity.class);
			// NEW_TASK is required because the receiver's context is not an activity.
			new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(new_intent);
		}
		new ServiceManager().startService();
		Logger.i(" start locationService pushMessageService and smsBroadcastReceiver on BootCompletedReceiver.");
	}
	
}
