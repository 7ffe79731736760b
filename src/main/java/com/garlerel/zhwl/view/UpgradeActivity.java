/*
 * Shows an upgrade prompt for the app version described by the UpgradeInfo extra, downloads the
 * package on request and hands it to the system package installer. onCreate reuses a file
 * downloaded earlier when the stored version matches and the file still exists, and otherwise
 * shows the prompt, whose update button starts DownLoadNewApkTask. The task swaps in a progress
 * view and runs getRemoteFile off the UI thread. getRemoteFile posts percentages through
 * updateProcessHandler and stops when the volatile mContinue flag is cleared. On success the task
 * stores the path and version in preferences and calls installFile. For an enforced upgrade, the
 * back key is ignored and a declined install brings the prompt back.
 */
package com.garlerel.zhwl.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelsatec.phone.model.UpgradeInfo;

import com.garlerel.mobile.exception.ExceptionUtil;
import com.garlerel.mobile.tools.EnvironmentShare;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.Const;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * 版本升级以及下载更新
 *
 */
@SuppressWarnings({"deprecation", "unused"})
public class UpgradeActivity extends TmsBaseActivity {
	
	// Cleared on the UI thread by the cancel buttons and read by the download loop on the
	// background thread between reads, so it is volatile to make that write visible.
	private volatile boolean mContinue = true;
	// Intent extra key under which the caller passes the serialized UpgradeInfo; onCreate reads it
	// and every later method uses upgrade without a null check.
	public static String upgradeInfo = "upgradeInfo";
	private UpgradeInfo upgrade;
	
	
	// Downloaded files are named prefix-millis.apk, e.g. Tms-android-1700000000000.apk, so each
	// download gets its own file.
	private final String apkNamePrefix = "Tms-android";
	private final String apkExtension = ".apk";
	// Default text for the failure dialog; getRemoteFile overwrites it only for the no-SD-card
	// case on old platform versions.
	private String downFailReason = "新版本下载失败，请稍后重试！";
	// Request code for the installer activity, matched in onActivityResult.
	private final int INSTALL_NEW_APK = 99;
	// Path of the current package file: loaded from preferences in onCreate, replaced by
	// getRemoteFile when a download starts, then read by installFile and deleteFile.
	private String filePath;
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.updateButton:
				//自动下载
				new DownLoadNewApkTask().execute();
				break;
			case R.id.cancelUpdateButton:
				// For an optional upgrade, cancelling stops any running download and returns
				// RESULT_OK; for an enforced upgrade the activity only finishes, with no OK result
				// set.
				if (!upgrade.isEnforceUpgrade()) {
					Logger.i("取消下载新版本安装文件...");
					mContinue = false;// 取消下载
					setResult(RESULT_OK);
				}
				finish();
				break;
			}
		}
	};
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and the later setContentView calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {   //点击窗口外部时不关闭
			setFinishOnTouchOutside(false);
		}
		super.onCreate(savedInstanceState);
		upgrade = (UpgradeInfo) getIntent().getSerializableExtra(upgradeInfo);
		String version = PreferencesUtils.getApkFileVersion();
		filePath = PreferencesUtils.getApkFilePath();
		// All conditions must hold to skip the prompt; e.g. a stored version of 2.1 with 2.2
		// offered falls through to showUpdatePrompt even if the old file exists.
		if (StringUtil.isNotEmpty(version)&&version.equals(upgrade.getVersion()) && StringUtil.isNotEmpty(filePath) && new File(filePath).exists()) {
			installFile();
			
		}else {
			showUpdatePrompt();
		} 
	}
	
	private void showUpdatePrompt(){
		View view = LayoutInflater.from(this).inflate(R.layout.upgrade_dialog, null);
		Button updateButton = view.findViewById(R.id.updateButton);// 升级
		Button cancelUpdateButton = view.findViewById(R.id.cancelUpdateButton);// 延迟升级(强制升级则为退出应用)
		updateButton.setOnClickListener(onClickListener);
		cancelUpdateButton.setOnClickListener(onClickListener);
		if (upgrade.isEnforceUpgrade()) {
			cancelUpdateButton.setText(R.string.quitApp);
		}else {
			cancelUpdateButton.setText(R.string.laterUpgrade);	
		}
		TextView newVersionName = view.findViewById(R.id.newVersionName);
		newVersionName.setText("版本"+upgrade.getVersion());
		
		TextView updatePrompt = view.findViewById(R.id.updatePrompt);
		updatePrompt.setText(Const.getHtmlStr(getUpgradeContent()));
		getUpgradeContent();
		LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.dialogWidth),
				LayoutParams.WRAP_CONTENT);
		setContentView(view,params);
	}
	
	// Splits newFeatureInfo on the pipe character and numbers each item; e.g. "A|B" gives
	// "1、A<br>2、B<br>", each number wrapped in a font tag whose color is the decimal int from
	// getColor. Empty or null info gives an empty string.
	private String getUpgradeContent(){
		StringBuffer newFeature = new StringBuffer();
		String newFeatureInfo = upgrade.getNewFeatureInfo();
		if (StringUtil.isNotEmpty(newFeatureInfo)) {
			String[] newFeatureInfos = newFeatureInfo.split("\\|");
			int oliveGreen = getResources().getColor(R.color.oliveGreen);
			for (int i = 0; i < newFeatureInfos.length; i++) {
				newFeature.append("<font color='"+oliveGreen+"'>").append((i+1)+"、").append("</font>").append(newFeatureInfos[i]).append("<br>");
			}
		}
		return newFeature.toString();
	}
	
	

	// Does nothing if the file has vanished, leaving the current view in place; otherwise opens it
	// through a file URI with the package MIME type and waits for a result.
	private void installFile(){
		if (new File(filePath).exists()) {
			Logger.i("安装新版本！");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://"+filePath),"application/vnd.android.package-archive");
			startActivityForResult(intent, INSTALL_NEW_APK);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("取消安装新版本！");
		 // Any return from the installer during an enforced upgrade replaces the view with a
		 // prompt offering to install again or exit the app; in every other case the activity
		 // returns RESULT_OK and finishes.
		 if (INSTALL_NEW_APK == requestCode && upgrade.isEnforceUpgrade()) {// 强制更新的，取消安装需要再次提示安装使用新版本
			View view = LayoutInflater.from(this).inflate(R.layout.common_prompt_two_button_layout, null);
			TextView titleTipTv = view.findViewById(R.id.titleTipTv);
			titleTipTv.setText("请安装新版本");
			
			TextView contents = view.findViewById(R.id.contents);
			contents.setText("点击安装使用新版本，以便正常使用。");
			
			Button confirmBtn = view.findViewById(R.id.confirmBtn);
			confirmBtn.setText("安装");
			confirmBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					installFile();
				}
			});
			Button cancelBtn = view.findViewById(R.id.cancelBtn);
			cancelBtn.setText(getString(R.string.quitApp));
			cancelBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TmsApplication.exit();
				}
			});
			
			setContentView(view);
		 }else {
			 setResult(RESULT_OK);
			 finish();
		 }
	}
	
	// Returns TRUE after a full download, FALSE on setup failure or any exception, and null when
	// cancelled mid-stream, which onPostExecute ignores.
	private Boolean getRemoteFile(String urlString)  {
		int count = 0;
		Boolean result = false;
		HttpURLConnection httpConnection = null;
		InputStream inputStream = null;
		FileOutputStream fileOutput = null;
		try{
			// The millisecond timestamp makes each download's file name unique.
			long dataTime = Calendar.getInstance().getTimeInMillis();
			//首先判断SD卡是否存在
			if(EnvironmentShare.haveSdCard()){
				String dirPath = EnvironmentShare.getDownLoadApksDir().getAbsolutePath();
				if (StringUtil.isEmpty(dirPath)) {
					return false;
				}
				File file = new File(dirPath + "/" + apkNamePrefix + "-" + dataTime +apkExtension);      
				file.createNewFile();  
				filePath = file.getAbsolutePath();
				Logger.d("downLoad File name is =="+file.getName() + " in "+ file.getAbsolutePath());
				fileOutput = new FileOutputStream(file,true);     
			}else{
				// Without an SD card, Froyo and older give up with a specific reason; newer
				// versions write to the app's private files directory instead.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {// 无SD卡时，2.2及以下版本下载失败，更高版本使用程序内部存储空间存储
					downFailReason = "SD不存在导致新版本无法下载失败，即将退出应用，请在挂载SD卡后重试！";
					return false;
				}
				String fileName = apkNamePrefix + "-" + dataTime +apkExtension;
				// MODE_WORLD_READABLE lets other apps, including the package installer, read a
				// file in app-private storage.
				fileOutput = openFileOutput(fileName, Context.MODE_WORLD_READABLE);
				filePath = getFileStreamPath(fileName).getAbsolutePath();
			}
        	//获取下载文件的size  
        	URL urlCon=new URL(urlString);  
        	httpConnection = (HttpURLConnection)urlCon.openConnection();  
        	httpConnection.setRequestProperty("User-Agent", "NetFox");
        	inputStream = httpConnection.getInputStream();   
        	int sizeCount = httpConnection.getContentLength();   
        	// The buffer is about one hundredth of the content length, so each read can advance
        	// progress by roughly one percent; e.g. 5,000,000 bytes gives 50,000-byte reads. An
        	// unknown length of -1 or a body under 100 bytes falls back to 1024.
        	int size = sizeCount /100;
        	int numread = 0;  
        	// 长度未知或过小时使用默认缓冲区大小
        	byte[] buf = new byte[size > 0 ? size : 1024];  

        	while( ( numread = inputStream.read(buf)) != -1){ 
        		// Checked before each chunk is written; returning null still runs the finally
        		// block, so the streams close.
        		if (!mContinue) {
					return null;
				}
        		count += numread;
        		/*计算进度条位置*/ 
        		final int progress = (int) (count * 100L / sizeCount);
        		if (showProcess && sizeCount > 0) {
        			updateProcessHandler.sendEmptyMessage(progress);
				}
        		
        		/*写入到文件中*/
        		fileOutput.write(buf, 0, numread);  
        	}//end while 
        	Logger.i("new application download over,Will install ... ");
        	result=true;
        	fileOutput.flush();
        	
        } catch(Exception e){   
        	Logger.e(ExceptionUtil.getExceptionStack(e));
        }finally{  
        	//关闭下载连接，释放资源
        	if(httpConnection != null){
            	httpConnection.disconnect(); 
        	}
        	
        	try {
	            if(fileOutput != null){
	            	fileOutput.close();             	
	            }			
	            if(inputStream != null){
	            	inputStream.close();
	            }
			} catch (IOException e) {
				Logger.e(ExceptionUtil.getExceptionStack(e));
			}
        }  
        
        return result;  
    }  
	
	// Set in onPreExecute on the UI thread before the download begins.
	private boolean showProcess = false;
	private TextView processNumber;
	private ProgressBar processBar;
	private Button cancelDownLoadButton;
	
	// Started from the update button; its Boolean params are ignored.
	class DownLoadNewApkTask extends AsyncTask<Boolean, Void, Boolean>{

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcess = true;
			showDownLoadProgress();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			return getRemoteFile(upgrade.getDownLoadUrl());
		}

		@Override
		protected void onPostExecute(Boolean downLoadResult) {
			super.onPostExecute(downLoadResult);
			// Closes any open AlertDialogDisplayer dialog before showing the outcome.
			AlertDialogDisplayer.userDefinedCloseAlterDialog();
			if (downLoadResult != null) {
				if (downLoadResult) {
					Logger.i("新版本下载结束");
					// Saving the path and version lets the next launch offering the same version
					// go straight to installFile.
					PreferencesUtils.setApkFilePath(filePath);				//保存最新的文件路径
					PreferencesUtils.setApkFileVersion(upgrade.getVersion());
					installFile();
				}else {
					Logger.i("新版本下载失败");
					AlertDialogDisplayer.userDefinedShowDialogInOnClicker(UpgradeActivity.this, null,downFailReason,new OnClickListener() {
						
                		@Override
                		public void onClick(View v) {
                			AlertDialogDisplayer.userDefinedCloseAlterDialog();
                			if (!upgrade.isEnforceUpgrade()) {
								setResult(RESULT_OK);
							}
                			finish();
                		}
                	});
				}
			}
		}	
	}
	
	// Created on the UI thread, so messages from the download thread are handled there; msg.what
	// carries the percentage.
	private Handler updateProcessHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			processBar.setProgress(msg.what);
			processNumber.setText(msg.what+"%");
		}
	};
	
	// Cancelling here stops the loop, deletes the partial file and exits the app whether or not
	// the upgrade is enforced.
	private void showDownLoadProgress(){
		View view = LayoutInflater.from(this).inflate(R.layout.down_load_process, null);
		processNumber = view.findViewById(R.id.loadProcessNumber);
		processBar = view.findViewById(R.id.loadProcess);
		cancelDownLoadButton = view.findViewById(R.id.cancelDownLoadButton);
		cancelDownLoadButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopDownloadFile();
				deleteFile();      	  
				TmsApplication.exit();
			}
		});
		
		LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.dialogWidth),
				LayoutParams.WRAP_CONTENT);
		
		setContentView(view, params);
	}
	
	
	private void stopDownloadFile(){
		mContinue = false;
	}
	private void deleteFile(){
	   if (StringUtil.isNotEmpty(filePath)) {
		   File apkFile = new File(filePath);   
	          
		   if (apkFile.exists()) {   
	            if(apkFile.delete()) {   
	               Logger.i("成功删除临时下载安装包.");    
	            }else {   
	               Logger.i("删除临时下载安装包失败!");   
	            }   
	       }
	}

	}
	/**
	 * 点搜索键后，不弹出搜索框
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false swallows the back key, so an enforced upgrade cannot be dismissed this
		// way.
		if (keyCode == KeyEvent.KEYCODE_BACK && upgrade.isEnforceUpgrade()) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause in onPause.
		TCAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
