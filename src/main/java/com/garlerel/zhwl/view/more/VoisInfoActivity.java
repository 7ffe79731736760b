/*
 * About screen: shows the app's version, read from AppConstantsParameter.versionName and prefixed
 * with the version label, and reports each resume and pause to TCAgent.
 */
package com.garlerel.zhwl.view.more;

import android.os.Bundle;
import android.widget.TextView;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.AppConstantsParameter;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

/**
 * 关于我们：应用名称、版本号和版权信息
 */
public class VoisInfoActivity extends TmsBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vois_info);
		super.onCreate(savedInstanceState);
		// 版本号由VoisApplication启动时从包信息读取
		((TextView) findViewById(R.id.versionName)).setText(getString(R.string.version) + AppConstantsParameter.versionName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause below so TCAgent sees when this screen is in front.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
