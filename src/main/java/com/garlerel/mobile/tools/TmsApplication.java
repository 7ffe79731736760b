/*
 * Application subclass that keeps a static application context for code that has no Context of its
 * own. It also keeps a static list of registered activities, so exit can finish them all before
 * killing the process. Besides that, it holds the map manager fields and a listener that only logs
 * the map's network and permission codes.
 */
package com.garlerel.mobile.tools;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * 应用程序基类：保存全局上下文、已打开的界面和百度地图管理器
 */
public class TmsApplication extends Application {

	private static Context appContext;
	private static List<Activity> activities = new ArrayList<Activity>();

	// 百度地图管理器，由地图界面创建和销毁
	public BMapManager mBMapMan = null;
	// 百度地图的授权Key
	public String mStrKey = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// Set once when the process starts; getAppContext returns null before this runs.
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void addActivity(Activity activity) {
		// The contains check keeps an activity from being listed twice when it registers again.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 关闭所有界面并结束进程
	 */
	public static void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
		Process.killProcess(Process.myPid());
	}

	/**
	 * 百度地图的网络和授权事件
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Logger.d("百度地图网络状态：" + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Logger.d("百度地图授权状态：" + iError);
		}
	}
}
