/*
 * Shows the error layout with two buttons: one opens the wireless settings screen, and either
 * button closes this prompt.
 */
package com.garlerel.zhwl.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.garlerel.zhwl.R;

/**
 * 开机时没有网络的提示：可打开网络设置，或关闭提示
 */
public class NetConnectionPromptActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error);
		findViewById(R.id.openNetBtn).setOnClickListener(this);
		findViewById(R.id.closeBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.openNetBtn:
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			// NEW_TASK lets the settings screen start in a task of its own.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
		// This runs for every click, so both the close button and the settings button end this
		// activity.
		finish();
	}
}
