/*
 * Shows the agreement page named by the userAgressmentUrl string resource in a WebView, and
 * reports each resume and pause of the screen to TCAgent.
 */
package com.garlerel.zhwl.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.garlerel.zhwl.R;
import com.tendcloud.tenddata.TCAgent;

/**
 * 使用协议：显示userAgressmentUrl所指的协议页面（与完善信息界面打开的是同一页），返回键或顶部栏返回关闭
 */
public class UseAgreementActivity extends TmsBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_agreement);
		WebView webView = findViewById(R.id.webView);
		webView.loadUrl(getString(R.string.userAgressmentUrl));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent.onResume here and TCAgent.onPause below come in pairs, so TCAgent sees exactly
		// when this screen is in front.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
