package com.garlerel.zhwl.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlerel.mobile.tools.EnvironmentShare;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.prefences.PreferencesUtils;

/**
 * 推送消息接收广播
 */
public class MessagePushReceiver extends BroadcastReceiver {

	private final String TAG =  this.getClass().getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String subscriberId = PreferencesUtils.getSubscriberId();
		// Services start only when the stored IMSI matches the current SIM. An empty stored IMSI
		// also blocks here, while ServiceManager binds it on first run.
		if (StringUtil.isEmpty(subscriberId) || !subscriberId.equals(EnvironmentShare.getSubscriberId())) {
			Logger.i(TAG+".onReceive  IMSI is unKnow,can,t start Services");
		}else {
			ServiceManager serviceManager = new ServiceManager();
			serviceManager.startService();
			// Starting a service that is already running delivers another start request to it
			// rather than creating a second instance.
			context.startService(new Intent(context,MyLocationServices.class));
			Logger.i(TAG+".onReceive  start locationService and pushMessageService");
		}
	}
}
