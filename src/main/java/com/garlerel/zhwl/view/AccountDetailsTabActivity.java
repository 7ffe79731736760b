/*
 * Hosts three tabs that each run their own activity: totals per shipment, all entries, and entries
 * by date, switched with three radio buttons. setupIntent builds the tabs, and then initCurrentTab
 * picks one from the acountDetailsIndex extra, both at creation and for later intents. Radio state
 * and the current tab follow each other both ways: a checked button selects its tab by tag, and a
 * tab index checks the button at that position in buttonIds. The top bar's left button closes the
 * screen and the right one opens NewAccountActivity.
 */
package com.garlerel.zhwl.view;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.R;
import com.tendcloud.tenddata.TCAgent;

/**
 * 账目明细Activity
 * 
 */
@SuppressWarnings("deprecation")
public class AccountDetailsTabActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener,TopBarClickListener {

	private TabHost mHost;
	/**
	 * The order must match the order in which setupIntent adds tabs, because
	 * resetRadioButtonByIndex maps tab index i to buttonIds[i].
	 */
	private int buttonIds[] = new int[]{R.id.accountByShipment_radioBtn,R.id.accountByTurnover_radioBtn,R.id.accountByDate_radioBtn};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TmsApplication.addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_account_details);
		initRadios();
		// Must run before initCurrentTab, because setupIntent assigns mHost.
		setupIntent();
		initCurrentTab(getIntent());
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.accountByShipment_radioBtn))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.accountByTurnover_radioBtn))
		.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.accountByDate_radioBtn)).
		setOnCheckedChangeListener(this);
		((TopBar)findViewById(R.id.topBar)).setTopBarClickListener(this);
	}

	private void setupIntent() {
		Intent accountByShipmentIntent = new Intent(this,AccountByShipment.class);
		Intent accountByTurnoverIntent = new Intent(this,AccountByTurnover.class);
		Intent accountByDateIntent = new Intent(this,AccountByDate.class);
		mHost = this.getTabHost();
		// 账目明细
		mHost.addTab(buildTabSpec("accouts_by_shipment",
				R.string.accountDetailsByShipment, accountByShipmentIntent));
		mHost.addTab(buildTabSpec("accouts_by_turnover",
				R.string.accountDetailsByTurnover, accountByTurnoverIntent));
		// 账目日期明细
		mHost.addTab(buildTabSpec("accouts_by_date",
				R.string.accountDetailsByDate, accountByDateIntent));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Selects the tab again when a new intent reaches this existing instance, reading the same
		// extra as onCreate.
		initCurrentTab(intent);
	}
	
	private void initCurrentTab(Intent intent){
		Bundle bundle = intent.getExtras();
		// Defaults to the first tab when there are no extras or no index key; an extra of 2 opens
		// the by-date tab and checks its button.
		int tabIndex = 0;
		if(bundle!=null){
			//默认打开第一个底部tab
			if(bundle.containsKey("acountDetailsIndex"))
				tabIndex = bundle.getInt("acountDetailsIndex", 0);
		}
		mHost.setCurrentTab(tabIndex);
		resetRadioButtonByIndex(tabIndex);
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			final Intent content) {
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel))
				.setContent(content);
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean ischeck) {
		// Unchecked events are ignored, including those raised when resetRadioButton unchecks the
		// other buttons.
		if (ischeck) {
			int buttonId = buttonView.getId();
			switch (buttonId) {
			case R.id.accountByShipment_radioBtn:
				mHost.setCurrentTabByTag("accouts_by_shipment");
				break;
			case R.id.accountByTurnover_radioBtn:
				mHost.setCurrentTabByTag("accouts_by_turnover");
				break;
			case R.id.accountByDate_radioBtn:
				mHost.setCurrentTabByTag("accouts_by_date");
				break;
			default:
				break;
			}
			resetRadioButton(buttonId);
		}
	}


	/**
	 * 设置RadioButton的选择状态
	 * @param buttonId
	 */
	private void resetRadioButton(int buttonId){
		// The other buttons are unchecked here in code, which keeps exactly one of the three
		// checked.
		for(int i=0;i<buttonIds.length;i++){
			if(buttonIds[i]!=buttonId)
				((RadioButton) findViewById(buttonIds[i])).setChecked(false);
			else
				((RadioButton) findViewById(buttonIds[i])).setChecked(true);
		}
	}
	
	private void resetRadioButtonByIndex(int tabIndex){
		for(int i=0;i<buttonIds.length;i++){
			if(i!=tabIndex)
				((RadioButton) findViewById(buttonIds[i])).setChecked(false);
			else
				((RadioButton) findViewById(buttonIds[i])).setChecked(true);
		}
	}
	
	
	@Override
	public void leftBtnClick() {
		finish();
	}


	@Override
	public void rightBtnClick() {
		startActivity(new Intent(this,NewAccountActivity.class));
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
