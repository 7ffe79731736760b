/*
 * Hosts two tabs, the current shipment list and the shipment history list, each an activity
 * launched from its own intent, and keeps a pair of radio buttons in step with the tab shown. The
 * start tab is read from the launching intent in onCreate, and again from each new intent
 * delivered to an existing instance. Tapping a radio button switches the tab by tag, and choosing
 * a tab by index rechecks the radios. Each time a tab is chosen from an intent, a
 * MessageStatusHandlerTask is started with that intent's push message id.
 */
package com.garlerel.zhwl.view.shipment;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.ExtrasConst;
import com.garlerel.zhwl.services.MessageStatusHandlerTask;
import com.garlerel.zhwl.view.ShipmentListActivity;
import com.garlerel.zhwl.view.TopBar;
import com.garlerel.zhwl.view.TopBarClickListener;
import com.tendcloud.tenddata.TCAgent;

/**
 * 运单列表Tab
 */
public class ShipmentTabActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, TopBarClickListener {
	private TabHost mHost;

	/**
	 * Order matches the tab order added in setupIntent: index 0 is the current list and index 1 is
	 * the history, which resetRadioButtonByIndex relies on.
	 */
	private int[] buttonIds = new int[] { R.id.currentShipment_radioBtn,
			R.id.shipmentHistory_radioBtn };

	public ShipmentTabActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TmsApplication.addActivity(this);
		setContentView(R.layout.tab_shipment);
		super.onCreate(savedInstanceState);

		initRadios();
		setupIntent();
		// Needs mHost, so it must run after setupIntent.
		initCurrentTab(getIntent());
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.currentShipment_radioBtn))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.shipmentHistory_radioBtn))
				.setOnCheckedChangeListener(this);
		((TopBar) findViewById(R.id.topBar)).setTopBarClickListener(this);
	}

	private void setupIntent() {
		Intent currentShipmentIntent = new Intent(this,
				ShipmentListActivity.class); // 构建当前运单Intent
		Intent shipmentHistoryListIntent = new Intent(this,
				ShipmentHistoryListActivity.class); // 构建运单历史Intent
		mHost = this.getTabHost();// 获取TabHost对象
		// 将各个Intent添加到TabHost中
		mHost.addTab(buildTabSpec("currentShipment_tab",
				R.string.titleCurrentShipment, currentShipmentIntent));
		// These tags must match the ones onCheckedChanged switches to.
		mHost.addTab(buildTabSpec("ShipmentHistory_tab",
				R.string.titleShipmentHistoryList, shipmentHistoryListIntent));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initCurrentTab(intent);
	}

	private void initCurrentTab(Intent intent) {
		Bundle bundle = intent.getExtras();
		int tabIndex = ExtrasConst.ExtraShipmentTabCurrentShipmentIndex;
		// Without the extra the current shipment tab is shown; the key check and the getInt
		// default give the same fallback.
		if (bundle != null && bundle.containsKey("shipmentTabIndex"))
			tabIndex = bundle.getInt("shipmentTabIndex", ExtrasConst.ExtraShipmentTabCurrentShipmentIndex);
		mHost.setCurrentTab(tabIndex);
		// Checking a radio here fires onCheckedChanged, which selects the same tab again by tag.
		resetRadioButtonByIndex(tabIndex);
		// The notice that opened the list is marked read and its receipt sent.
		new MessageStatusHandlerTask(this, null).execute(intent.getIntExtra("pushMessageId", 0));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, final Intent content) {
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean ischeck) {
		// Unchecking the other radio in resetRadioButton fires this listener with false, and this
		// guard ignores that call.
		if (ischeck) {
			int buttonId = buttonView.getId();
			// 选定tab显示的内容
			switch (buttonId) {
			case R.id.currentShipment_radioBtn:
				mHost.setCurrentTabByTag("currentShipment_tab");
				break;
			case R.id.shipmentHistory_radioBtn:
				mHost.setCurrentTabByTag("ShipmentHistory_tab");
				break;
			}
			resetRadioButton(buttonId);
		}
	}

	/**
	 * Keeps exactly one of the two buttons checked, chosen by view id.
	 */
	private void resetRadioButton(int buttonId) {
		for (int i = 0; i < buttonIds.length; i++) {
			if (buttonIds[i] != buttonId) {
				((RadioButton) findViewById(buttonIds[i])).setChecked(false);
			} else {
				((RadioButton) findViewById(buttonIds[i])).setChecked(true);
			}
		}
	}

	/**
	 * Works like resetRadioButton but by position in buttonIds; an index outside 0..1 leaves both
	 * buttons unchecked.
	 */
	private void resetRadioButtonByIndex(int tabIndex) {
		for (int i = 0; i < buttonIds.length; i++) {
			if (i != tabIndex) {
				((RadioButton) findViewById(buttonIds[i])).setChecked(false);
			} else {
				((RadioButton) findViewById(buttonIds[i])).setChecked(true);
			}
		}
	}

	@Override
	public void leftBtnClick() {
		// The left top-bar button closes the tab host; the right button does nothing.
		this.finish();
	}

	@Override
	public void rightBtnClick() {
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
