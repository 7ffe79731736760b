/*
 * Application subclass that configures the app at startup. It turns on analytics reporting, copies
 * the base URL, log switches, app name and first activity name from string resources into shared
 * static settings, and records the version name. Push setup is a separate static method that this
 * class does not call itself.
 */
package com.garlerel.zhwl.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.igexin.slavesdk.MessageManager;
import com.garlerel.mobile.tools.ConfigFaced;
import com.garlerel.mobile.tools.EnvironmentShare;
import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.mobile.view.IntentHelper;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.AppConstantsParameter;
import com.tendcloud.tenddata.TCAgent;

/**
 * 
 * VoisApplication 功能描述 ：应用程序实例，用于管理一些整个APP共享的属性和方法
 * 
 * 
 */
public class VoisApplication extends TmsApplication {
		
	@Override
	public void onCreate(){
		// The base class setup runs before initSettings reads resources and the application
		// context.
		super.onCreate();
		initSettings();
	}
	
	/**
	 * Not called from onCreate, so push messaging starts only when some caller invokes it with a
	 * context.
	 */
	public static void initPushService(Context applicationContext) {
        MessageManager.getInstance().initialize(applicationContext);         
    }
	
	private void initSettings(){		
	    // TCAgent logging and uncaught-exception reporting are both enabled for every build.
	    TCAgent.LOG_ON = true;
        TCAgent.init(this.getApplicationContext());
		TCAgent.setReportUncaughtExceptions(true);
		
		ConfigFaced.BASEURI = TmsApplication.getAppContext().getString(R.string.webServicePath);
		// Boolean.valueOf gives true only for "true" in any letter case. For example, "TRUE" gives
		// true, while "yes" or "1" gives false.
		ConfigFaced.LOG_ERROR = Boolean.valueOf(this.getString(R.string.logErrorFlag));
		ConfigFaced.LOG_DEBUG = Boolean.valueOf(this.getString(R.string.logDebugFlag));
		ConfigFaced.LOG_WARN = Boolean.valueOf(this.getString(R.string.logWarningFlag));
		ConfigFaced.LOG_INFO = Boolean.valueOf(this.getString(R.string.logInfoFlag));
		ConfigFaced.LOG_WRITE_SD_CARD = Boolean.valueOf(this.getString(R.string.logWriteSdCardFlag));
		// Sets the shared DefIC_Launcher setting to the common_prompt_write drawable.
		ConfigFaced.DefIC_Launcher = R.drawable.common_prompt_write;	
		EnvironmentShare.appName = this.getString(R.string.app_name);
		IntentHelper.firstActivity = this.getString(R.string.firstActivity);

		initAppVersion();
	}
	
	/**
	 * If the lookup fails, the exception is printed and versionName keeps its previous value.
	 */
	private void initAppVersion() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packageInfo;
		try {
				// A flags value of 0 requests no extra package details; only the basic fields such
				// as versionName are needed.
				packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
		
			AppConstantsParameter.versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
	}
}
