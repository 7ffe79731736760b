/*
 * Base for background jobs whose AsyncTask result is an error kind rather than data. run executes
 * on the worker thread and its return is kept in a field; onPostExecute hands that value to post
 * when run did not throw, and otherwise prompts and calls exceptionPost. A non-empty title shows a
 * progress dialog from onPreExecute until onPostExecute. Authentication failures always show their
 * message and open the login screen, skipping exceptionPost.
 */
package com.garlerel.mobile.task;

import android.content.Context;
import android.os.AsyncTask;

import com.garlerel.mobile.enums.ExceptionType;
import com.garlerel.mobile.exception.ExceptionProcess;
import com.garlerel.mobile.exception.ExceptionUtil;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.ProgressDialogDisplayer;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.mobile.view.IntentHelper;

/**
 * 异步线程基类
 * 
 * 
 * @param <Params>
 * @param <Progress>
 * @param <OutResult>
 */
public abstract class TmsAsyncTask<Params, Progress, OutResult> extends
		AsyncTask<Params, Progress, ExceptionType> {
	private Context context;
	private String title;
	/**
	 * Stays null when run throws; set on the worker thread and read only in onPostExecute.
	 */
	private OutResult outResult;

	private boolean showPrompt = true;

	public TmsAsyncTask(final Context context, final String title) {
		this(context, title, true);
	}

	public TmsAsyncTask(final Context context, final String title, boolean showPrompt) {
		this.context = context;
		this.title = title;
		this.showPrompt = showPrompt;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (StringUtil.isNotEmpty(title)) {
			ProgressDialogDisplayer.showProgressDialog(context, null, title, 0, false);
		}
		pre();
	}

	@Override
	protected void onPostExecute(ExceptionType result) {
		super.onPostExecute(result);
		if (StringUtil.isNotEmpty(title)) {
			ProgressDialogDisplayer.closeProgressDialog();
		}
		// A null result means run returned without throwing; post then receives whatever run
		// returned, null included.
		if (result == null) {
			post(outResult);
		} else {
			if (result.equals(ExceptionType.notAuth)) {
				ProgressDialogDisplayer.handler.sendMessage(ExceptionProcess.fillMessage(result.toDescribe()));
				IntentHelper.openLoginActivity(context);
			} else {

				Logger.d("TmsAsyncTask 异常类型：" + result.toDescribe() + (showPrompt ? "显示异常提示信息" : "不显示异常提示信息"));

				// showPrompt only suppresses the message; exceptionPost still runs.
				if (showPrompt) {
					ProgressDialogDisplayer.handler.sendMessage(ExceptionProcess.fillMessage(result.toDescribe()));
				}
				exceptionPost(result);
			}
		}
	}

	/**
	 * 运行前在子类实现
	 */
	protected void pre() {

	}

	/**
	 * 执行任务
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	protected abstract OutResult run(Params... params) throws Exception;

	/**
	 * 后置方法
	 * 
	 * @param result
	 *            后置数据
	 */
	protected abstract void post(OutResult result);

	/**
	 * 异常后置方法
	 * 
	 * @param status
	 */
	protected void exceptionPost(ExceptionType status) {

	}

	@Override
	protected ExceptionType doInBackground(Params... params) {
		ExceptionType status = null;
		try {
			outResult = run(params);
		} catch (Exception e) {
			Logger.e(ExceptionUtil.getExceptionStack(e));
			// Any Exception from run is caught and turned into an ExceptionType, so it reaches
			// onPostExecute as a status instead of propagating.
			status = ExceptionProcess.getExceptionMsgDescription(e);
		}
		return status;
	}
}
