package com.garlerel.zhwl.view;

import android.content.Context;
import android.os.Build;

import cn.pelsatec.phone.model.SimpleErrorLog;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.enums.ExceptionType;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.consts.AppConstantsParameter;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.tools.VoisApplication;

/**
 * 异常处理器
 * 
 */
public class PelsatecUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		//当有未捕获的异常时回调
		//保存当前出错信息,上传到后台服务器,完成后退出应用
		sendCrashReport(ex);
	}
	

	/**
	 * 发送服务器
	 * @param ex
	 */
	private void sendCrashReport(Throwable ex){
		//分析异常信息
		StringBuffer exceptionStr = new StringBuffer();
		// May be null; only the class name and stack trace are then reported.
		String detailMessage = ex.getMessage();
		//取得异常的类型名称
		String exceptionClassName = ex.getClass().getName();
		if(StringUtil.isNotEmpty(exceptionClassName)){
			exceptionStr.append(exceptionClassName).append("\n");
		}
		
		//设置详细信息
		if(StringUtil.isNotEmpty(detailMessage)){
			exceptionStr.append(detailMessage);
		}
		
		//添加错误栈信息
		StackTraceElement[] elements = ex.getStackTrace();
		for(int i=0;i<elements.length;i++){
			exceptionStr.append(elements[i].toString()+"\n");
		}
		// The report is cut to 4000 characters, so a long trace loses its tail.
		int maxLenght = 4000;
		//超过指定大小则进行截取
		if(exceptionStr.length()>maxLenght){
			exceptionStr = new StringBuffer(exceptionStr.substring(0, maxLenght));
		}
		Logger.e("未捕获的异常信息: \n "+exceptionStr);
		//上传异常信息到服务器
		SimpleErrorLog errorLog = new SimpleErrorLog();
		errorLog.setClientVersion(AppConstantsParameter.versionName);
		errorLog.setDeviceName(android.os.Build.MODEL);
		errorLog.setDeviceSysVersion(android.os.Build.VERSION.RELEASE);
		errorLog.setErrorLog(exceptionStr.toString());
		errorLog.setSubscriberid(PreferencesUtils.getSubscriberId());
		// Upload runs in the background with the application context; no progress message is
		// shown. The crashed thread waits for it and then exits the app itself, since after a
		// crash of the main thread its looper never runs post().
		try {
			new SendCrashReportTask(VoisApplication.getAppContext(), null).execute(errorLog).get();
		} catch (Exception e) {
			// 上传被中断也退出应用
		}
		handleException();
	}

	
	/**
	 * 上传系统崩溃异常信息
	 * 
	 */
	class SendCrashReportTask extends TmsAsyncTask<SimpleErrorLog, Void, Boolean>{

		public SendCrashReportTask(Context context, String message) {
			super(context, message,false);
		}

		@Override
		protected Boolean run(SimpleErrorLog... params) throws Exception {
			SpringServicesImpl<String> server = new SpringServicesImpl<String>();
			// Posts the log to the "errorlog" service and returns whether it succeeded.
			return server.HttpPostJsonForBoolean("errorlog", params[0]);
		}

		@Override
		protected void post(Boolean outResult) {
			// The app exits after either result, so a failed upload is only logged.
			if(outResult){
				Logger.i("系统崩溃异常信息上传成功！");
			}else{
				Logger.d("系统崩溃异常信息上传失败！");
			}
			//退出应用
			handleException();
		}

		@Override
		protected void exceptionPost(ExceptionType status) {
			// 上传失败也退出应用
			handleException();
		}
		
	}
	
	/**
	 * Called only after the upload task finishes.
	 */
	private void handleException(){
		//退出应用
		TmsApplication.exit();
	}
	
	
}
