/*
 * Uploads one file in the background while a progress dialog covers the screen, then reports the
 * outcome with a toast. doInBackground takes the path from the first parameter and sends it
 * through UploadUtils.uploadFile to the web service path plus registerUploadImg. onPostExecute
 * treats only the string "1", in any case, as success. If setIntent was called before execution,
 * success shows that intent's optional prompt, starts the intent and finishes the activity instead
 * of showing the default toast.
 */
package com.garlerel.zhwl.view.fileupload;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.garlerel.mobile.tools.ProgressDialogDisplayer;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.tools.VoisApplication;

import java.io.File;

/**
 * <b>CLassName:</b> UploadFileTask <b>Function:</b> 上传任务
 */
public class UploadFileTask extends AsyncTask<String, Void, String>{
	
	private Activity context = null;
	private Intent intent;
	
    public UploadFileTask(Activity ctx) {
	    this.context = ctx;
    }

    @Override
    protected void onPreExecute() {
	    super.onPreExecute();
	    ProgressDialogDisplayer.showProgressDialog(context, null, "正在上传，请稍后...", 0, false);
    }

    @Override
    protected void onPostExecute(String result) {
	    ProgressDialogDisplayer.closeProgressDialog();
	    // Calling equalsIgnoreCase on the literal keeps a null result from throwing, so null
	    // counts as a failure.
	    if ("1".equalsIgnoreCase(result)) {
		    if (intent != null) {
				// This optional extra lets the caller replace the default success text.
				if(intent.hasExtra("uploadPhotoSucessPrompt")) {
					AppToast.showCenter(intent.getStringExtra("uploadPhotoSucessPrompt"), true);
				}
		    	context.startActivity(intent);
		    	context.finish();
		    }
		    else {
		    	AppToast.showCenter("上传成功!", true);
		    }
	    }
	    else {
	    	AppToast.showCenter("上传失败!", true);
	    }
	    
    }

    @Override
    protected String doInBackground(String... params) {
	    File file = new File(params[0]);
	    return UploadUtils.uploadFile(file, VoisApplication.getAppContext().getString(R.string.webServicePath) + "registerUploadImg", "10000000000_demo");
    }
    
    public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
