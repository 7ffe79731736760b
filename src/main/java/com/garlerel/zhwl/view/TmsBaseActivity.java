/*
 * Base class for the app's screens. It registers each screen with TmsApplication so exit can close
 * it, and hooks itself to a TopBar with id topBar in the layout. The left button closes the
 * screen, and the right button opens a tel: URI for the customer service number from resources.
 */
package com.garlerel.zhwl.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;

/**
 * 界面基类：登记界面，连接顶部栏（左键返回，右键拨打客服电话），根界面按返回键提示退出
 */
public class TmsBaseActivity extends Activity implements TopBarClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TmsApplication.addActivity(this);
	}

	/**
	 * 子类在super.onCreate之前或之后设置内容，每次设置后都连接顶部栏
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View topBar = findViewById(R.id.topBar);
		// The instanceof check also skips layouts with no topBar view, since findViewById then
		// returns null.
		if (topBar instanceof TopBar) {
			((TopBar) topBar).setTopBarClickListener(this);
		}
	}

	@Override
	public void leftBtnClick() {
		finish();
	}

	@Override
	public void rightBtnClick() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + getString(R.string.customerServiceNumber)));
		startActivity(intent);
	}

	public boolean quitApp(int keyCode, KeyEvent event, Activity activity) {
		// Only a fresh back press, with repeat count 0, shows the quit dialog and consumes the
		// key; other keys fall through to Activity's default onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AlertDialogDisplayer.showQuitDialog(activity);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
