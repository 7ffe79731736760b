package com.garlerel.zhwl.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garlerel.mobile.tools.EnvironmentShare;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.prefences.PreferencesUtils;

public final class ServiceManager {

	/**
	 * Start the services if conditions are met.
	 */
	public void startService() {
		// Runs on a background thread so that preference and SIM reads stay off the caller's
		// thread.
		new Thread(){
			public void run() {
				Logger.d("ServiceManager.startService...");
				Context context = TmsApplication.getAppContext();
				String subscriberId = PreferencesUtils.getSubscriberId();
				String currentSubscriberId = EnvironmentShare.getSubscriberId();
				//首次登陆的时候更新绑定
				if (StringUtil.isEmpty(subscriberId)) {
					PreferencesUtils.setSubscriberId(currentSubscriberId);
					startLocationService(context);
				}else {
					if(currentSubscriberId.equals(subscriberId))
						startLocationService(context);
				}
			}
		}.start();
	}

	private void startLocationService(Context context) {
		// Each call registers a new SmsBroadCastReceiver instance, so every start adds one more
		// registration.
		registerSmsBroadcastReceiver(context);
		ComponentName locationServiceName = context.startService(new Intent(context, MyLocationServices.class));
		Logger.i("ServiceManager.startService...ServiceName:" + locationServiceName.getClassName() );
	}
	
	private void registerSmsBroadcastReceiver(Context context) {
		IntentFilter smsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// The highest priority puts this receiver first for the ordered SMS broadcast, so it can
		// abort it.
		smsIntentFilter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(new SmsBroadCastReceiver(), smsIntentFilter);
		
	}
}
