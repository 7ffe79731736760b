/*
 * Shows the app's custom prompt dialogs and its toasts. Each dialog method first dismisses the
 * dialog held in one shared static field. It then inflates a one-button, two-button or
 * two-button-with-close layout, creates and shows an AlertDialog, sets the inflated view as its
 * content at a fixed width, and fills in the title, message and buttons. Because every method
 * writes the same field, a new dialog replaces any visible one, and handlers that dismiss act on
 * whichever dialog is current when clicked. The toast helpers show text or a string resource
 * through the application context and skip empty input.
 */
package com.garlerel.zhwl.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.R;

/**
 * 自定义对话框
 * 
 */
public class AlertDialogDisplayer {

	/**
	 * Holds the most recently shown dialog. Every show method overwrites it, so only one prompt is
	 * tracked at a time.
	 */
	private static AlertDialog alertDialog;

	/**
	 * The width comes from the dialogWidth dimension and the height wraps the content. It is built
	 * once when the class loads, so the application context must already be available on first
	 * use.
	 */
	private static final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			VoisApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.dialogWidth),
			ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * 显示退出应用的确认对话框
	 * 
	 * @param activity
	 */
	public static void showQuitDialog(Activity activity) {
		userDefinedShowQuitDialog(activity, "退出应用", "确定退出应用?");
	}

	/**
	 * Returns the title unchanged, or the promptMid string when StringUtil.isNullEmpty(title) is
	 * true, so every dialog header shows some text.
	 */
	public static String setTitle(String title) {
		if (StringUtil.isNullEmpty(title))
			return TmsApplication.getAppContext().getString(R.string.promptMid);
		return title;
	}

	/**
	 * The confirm button of this one-button prompt closes the dialog, finishes the given activity
	 * and then calls TmsApplication.exit through quitApp.
	 */
	public static void userDefinedShowQuitDialog(final Activity activity, String title, String message) {
		userDefinedCloseAlterDialog();
		View view = LayoutInflater.from(activity).inflate(R.layout.common_prompt_one_button, null);
		alertDialog = new AlertDialog.Builder(activity).create();
		// show() comes before setContentView because an AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		// With both cancel paths off, neither the back key nor an outside tap closes the dialog,
		// so the confirm button is the only way out.
		alertDialog.setCancelable(false);
		alertDialog.setContentView(view, params);

		TextView titleTip = view.findViewById(R.id.titleTipTv);
		titleTip.setText(setTitle(title));

		TextView content = view.findViewById(R.id.contents);
		content.setText(message);

		Button confirmBtn = view.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This reads the static field at click time, so it dismisses whatever dialog is
				// current then.
				alertDialog.dismiss();
				activity.finish();
				quitApp();
			}
		});
	}

	public static void quitApp() {
		TmsApplication.exit();
	}

	/**
	 * Plain notice whose single button only dismisses the dialog.
	 */
	public static void userDefinedShowDialog(Context context, String title, String message) {
		userDefinedCloseAlterDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.common_prompt_one_button, null);
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.show();
		alertDialog.setContentView(view, params);

		TextView titleTip = view.findViewById(R.id.titleTipTv);
		titleTip.setText(setTitle(title));

		TextView content = view.findViewById(R.id.contents);
		content.setText(message);

		Button confirmBtn = view.findViewById(R.id.confirmBtn);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * The caller's listener replaces the dismissal entirely. The dialog is not cancelable, so it
	 * stays open unless that listener closes it, for example with userDefinedCloseAlterDialog.
	 */
	public static void userDefinedShowDialogInOnClicker(Context context, String title, String message,
			View.OnClickListener onClickListener) {
		userDefinedCloseAlterDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.common_prompt_one_button, null);
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.show();
		alertDialog.setContentView(view, params);

		TextView titleTip = view.findViewById(R.id.titleTipTv);
		titleTip.setText(setTitle(title));

		TextView content = view.findViewById(R.id.contents);
		content.setText(message);

		Button confirmBtn = view.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(onClickListener);
	}

	/**
	 * Neither button dismisses the dialog by itself; both only run the caller's listeners.
	 * isCancel controls the back key, while outside taps never cancel.
	 */
	public static void userDefinedShowDialogWithCustomClicker(Context context, String title, String message,
			String positiveCharSequence, String negativeCharSequence, View.OnClickListener positiveClickListener,
			View.OnClickListener negativeClickListener, boolean isCancel) {
		userDefinedCloseAlterDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.common_prompt_two_button, null);
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		alertDialog.setCancelable(isCancel);
		alertDialog.setContentView(view, params);

		TextView titletip = view.findViewById(R.id.titleTipTv);
		titletip.setText(setTitle(title));

		TextView content = view.findViewById(R.id.contents);
		content.setText(message);

		Button confirmBtn = view.findViewById(R.id.confirmBtn);
		confirmBtn.setText(positiveCharSequence);
		confirmBtn.setOnClickListener(positiveClickListener);

		Button cancelBtn = view.findViewById(R.id.cancelBtn);
		cancelBtn.setText(negativeCharSequence);
		cancelBtn.setOnClickListener(negativeClickListener);

	}

	/**
	 * Passes 0 for both resource ids, which the full overload treats as keeping the layout's own
	 * button backgrounds.
	 */
	public static void userDefinedShowDialogWithCloseButton(Context context, String title, String message,
			String positiveStr, String negativeStr, View.OnClickListener positiveListener,
			View.OnClickListener negativeListener, boolean isCancel) {
		userDefinedShowDialogWithCloseButton(context, title, message, positiveStr, negativeStr, 0, 0,
				positiveListener, negativeListener, isCancel);
	}

	public static void userDefinedShowDialogWithCloseButton(Context context, String title, String message,
			String positiveStr, String negativeStr, int positiveResId, int negativeResId,
			View.OnClickListener positiveListener, View.OnClickListener negativeListener, boolean isCancel) {
		userDefinedCloseAlterDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.common_prompt_two_button_with_close, null);
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		alertDialog.setCancelable(isCancel);
		alertDialog.setContentView(view, params);

		TextView titletip = view.findViewById(R.id.titleTipTv);
		titletip.setText(setTitle(title));

		TextView content = view.findViewById(R.id.contents);
		content.setText(message);

		Button confirmBtn = view.findViewById(R.id.confirmBtn);
		confirmBtn.setText(positiveStr);
		confirmBtn.setOnClickListener(positiveListener);
		// An id of 0 leaves the background from the layout. Any other value must be a drawable
		// resource.
		if (positiveResId != 0)
			confirmBtn.setBackgroundResource(positiveResId);

		Button negativeBtn = view.findViewById(R.id.cancelBtn);
		negativeBtn.setText(negativeStr);
		negativeBtn.setOnClickListener(negativeListener);
		if (negativeResId != 0)
			negativeBtn.setBackgroundResource(negativeResId);

		// The close button exists only in the with_close layout and is handled here, apart from
		// the two caller listeners.
		view.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so the close button counts as a cancel even when
				// isCancel is false.
				alertDialog.cancel();
			}
		});

	}

	/**
	 * Button labels stay as defined in the two-button layout. Only the listeners are supplied.
	 */
	public static void userDefinedShowAlterDialogInOnClicker(Context context, String title, String message,
			View.OnClickListener onClickListener, View.OnClickListener cancelClickListener) {
		userDefinedCloseAlterDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.common_prompt_two_button, null);
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.show();
		alertDialog.setContentView(view, params);

		TextView titletip = view.findViewById(R.id.titleTipTv);
		titletip.setText(setTitle(title));

		TextView content = view.findViewById(R.id.contents);
		content.setText(message);

		Button confirmBtn = view.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(onClickListener);
		Button cancelBtn = view.findViewById(R.id.cancelBtn);
		// A null cancel listener becomes a plain dismissal, so the second button always closes the
		// dialog in that case.
		cancelBtn.setOnClickListener(cancelClickListener == null ? new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		} : cancelClickListener);
	}

	/**
	 * Does nothing when no dialog has been shown yet or the current one is already hidden.
	 */
	public static void userDefinedCloseAlterDialog() {
		if (alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();
	}

	public static void showToast(CharSequence message, boolean longShow) {
		// A null message or an empty String shows nothing.
		if (message != null && !message.equals("")) {
			final int duration = longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
			Toast.makeText(TmsApplication.getAppContext(), message, duration).show();
		}
	}

	public static void showToast(int resourceId, boolean longShow) {
		// Id 0 is skipped before lookup. A resource that resolves to empty text is also not shown.
		if (resourceId != 0) {
			final int duration = longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
			Context context = TmsApplication.getAppContext();
			String showStr = context.getString(resourceId);
			if (StringUtil.isNotEmpty(showStr))
				Toast.makeText(context, showStr, duration).show();
		}
	}

	/**
	 * The Short and Long variants below only fix the longShow flag.
	 */
	public static void showToastShort(CharSequence message) {
		showToast(message, false);
	}

	public static void showToastShort(int resourceId) {
		showToast(resourceId, false);
	}

	public static void showToastLong(CharSequence message) {
		showToast(message, true);
	}

	public static void showToastLong(int resourceId) {
		showToast(resourceId, true);
	}
}
