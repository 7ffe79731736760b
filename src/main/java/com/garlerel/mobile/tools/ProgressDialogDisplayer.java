package com.garlerel.mobile.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garlerel.mobile.consts.BaseConst;

/**
 * <p>
 * 提示框工具类，用于显示，ToastShort,ToastLong消息提示框以及ProgressDialog信息提示框
 * 
 * 
 */
public class ProgressDialogDisplayer {
	/**
	 * A single shared dialog, so only one progress dialog is shown at a time across the app.
	 */
	private static ProgressDialog mProgressDialog;
	public static int SHOW_MESSAGE = 1;
	public static String MESSAGE = "message";

	/**
	 * Another thread can post SHOW_MESSAGE with a "message" string in its data Bundle, and this
	 * handler closes the dialog and toasts the text.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_MESSAGE) {
				ProgressDialogDisplayer.closeProgressDialog();
				ProgressDialogDisplayer.showToastShort(msg.getData().getString(
						MESSAGE));
			}
		}
	};

	public static String setTitle(String title) {
		// The default title uses non-breaking spaces so the gap is kept when the text is rendered.
		String str = "提\u00a0\u00a0示";
		if (!StringUtil.isNullEmpty(title)) {
			str = title;
		}
		// The two &#160; entities prepend two non-breaking spaces to whatever title is used.
		str = BaseConst.getHtmlStr("&#160;&#160;") + str;
		return str;
	}

	/***
	 * 显示toast信息
	 * 
	 * @param context
	 * @param message
	 * @param longShow
	 *            如果为假则显示时间较短
	 */
	public static void showToast(Context context, String message,
			boolean longShow) {
		// Null or empty text shows no toast.
		if (message != null && !message.equals("")) {
			Toast.makeText(context, message, longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		}
	}

	/***
	 * 显示时间较短的toast信息
	 * 
	 * @param context
	 * @param message
	 */
	public static void showToastShort(Context context, String message) {
		showToast(context, message, false);
	}

	/***
	 * 显示时间较短的toast信息
	 * @param message
	 */
	public static void showToastShort(String message) {
		showToast(TmsApplication.getAppContext(), message, false);
	}

	/***
	 * 显示时长较长的toast信息
	 * 
	 * @param context
	 * @param message
	 */
	public static void showToastLong(Context context, String message) {
		showToast(context, message, true);
	}

	/***
	 * 显示时长较长的toast信息
	 * 
	 * @param message
	 */
	public static void showToastLong(String message) {
		showToast(TmsApplication.getAppContext(), message, true);
	}

	/**
	 * <p>
	 * Title: showProgressDialog
	 * </p>
	 * <p>
	 * Description : 显示数据加载进度条
	 * </p>
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param resourceIcon
	 */
	public static void showProgressDialog(Context context, String title,
			String msg, int resourceIcon, boolean isCancle) {
		// A null context does nothing and leaves any existing dialog as it is.
		if (context != null) {
			if (resourceIcon == 0) {
				resourceIcon = ConfigFaced.DefIC_Launcher;
			}
			// A showing dialog stays bound to the context it was created with; a dialog that is no
			// longer showing (cancelled, or its screen gone) is replaced by one for this context.
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				mProgressDialog = new ProgressDialog(context);
			}
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setIcon(resourceIcon);
			if (StringUtil.isNotEmpty(title)) {
				mProgressDialog.setTitle(title);
			}
			mProgressDialog.setMessage(msg);
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			// Cancelable is set after show, so it also applies to a dialog that is already
			// visible.
			mProgressDialog.setCancelable(isCancle);
		}
	}

	/**
	 * <p>
	 * Title: closeProgressDialog
	 * </p>
	 * <p>
	 * Description : 关闭数据进度条
	 * </p>
	 */
	public static void closeProgressDialog() {
		// The reference is cleared whether or not the dialog is still showing, so a cancelled
		// dialog does not keep its screen.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}
}
