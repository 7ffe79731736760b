/*
 * Hosts a WebView for a URL that comes from the "webUrl" extra or from a stored push message found
 * by "pushMessageId", whose JSON content holds the URL. In the push case a
 * MessageStatusHandlerTask is also started for that message. The page loads only when the URL is
 * non-empty; otherwise the activity finishes. Page callbacks drive the progress bar and the title
 * text, and they enable or disable the back, forward, refresh and right buttons.
 */
package com.garlerel.zhwl.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelsatec.phone.model.message.UrlMessageVo;

import com.garlerel.mobile.tools.JsonUtil;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.MessageData;
import com.garlerel.zhwl.services.MessageStatusHandlerTask;
import com.tendcloud.tenddata.TCAgent;

/**
 * webview 的宿主
 *
 */
public class WebViewActivity extends TmsBaseActivity implements View.OnClickListener {
	private WebView webView;
	private Button webBackBtn, webforwardBtn;
	private TextView webTitle;
	private ProgressBar webviewPbr;
	private String webUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_common_webview);
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	private void initUI() {
		findViewById(R.id.leftButton).setOnClickListener(this);// 返回
		findViewById(R.id.rightButton).setOnClickListener(this);
		webView = findViewById(R.id.webView);
		webviewPbr = findViewById(R.id.webviewPbr);
		webTitle = findViewById(R.id.titleText);
		webBackBtn = findViewById(R.id.webBackBtn);
		webforwardBtn = findViewById(R.id.webForwardBtn);
	}

	private void initData() {
		if (getIntent().hasExtra("webUrl")) {
			webUrl = getIntent().getStringExtra("webUrl");
		} else {
			// A missing extra gives id 0, and that id is still used for the database lookup.
			int systemMessageId = getIntent().getIntExtra("pushMessageId", 0);
			MessageData message = DaoFactory.getInstance().getMessageDao().getMessageBySystemId(systemMessageId);
			// The message content is parsed as a UrlMessageVo, and its url field becomes the page
			// to load.
			webUrl = JsonUtil.jsonToBean(message.getContent(), UrlMessageVo.class).getUrl();
			// The status task receives the stored message's system id, not the extra value.
			new MessageStatusHandlerTask(this, null).execute(message.getSystemMessageId());// 修改消息状态
		}
		// With an empty URL the clients and settings are not installed and nothing is loaded.
		if (StringUtil.isNotEmpty(webUrl))
			initWebView();
		else {
			finish();
			return;
		}
		webView.loadUrl(webUrl);
	}

	private void initWebView() {
		// JavaScript and automatic image loading are turned on before any page is loaded.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				webTitle.setText(title);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// While a page loads, refresh and the right button stay disabled until
				// onPageFinished re-enables them through updateHistoryButtonStatus.
				webviewPbr.setVisibility(View.VISIBLE);
				findViewById(R.id.refreshBtn).setEnabled(false);
				findViewById(R.id.rightButton).setEnabled(false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webviewPbr.setVisibility(View.INVISIBLE);
				updateHistoryButtonStatus();
			}
		});
	}

	private void updateHistoryButtonStatus() {
		// Back and forward follow the WebView's own history after each finished page, so on the
		// first page both are disabled.
		webBackBtn.setEnabled(webView.canGoBack());
		webforwardBtn.setEnabled(webView.canGoForward());
		findViewById(R.id.refreshBtn).setEnabled(true);
		findViewById(R.id.rightButton).setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webBackBtn:
			webView.goBack();
			break;
		case R.id.webForwardBtn:
			webView.goForward();
			break;
		case R.id.refreshBtn:
			webView.reload();
			break;
		case R.id.leftButton:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the base class has finished its own teardown.
		webView.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
