/*
 * Shows the claims process as a list of four steps. Tapping a step hides the list and opens a
 * pager on that step's page, and back returns from the pager to the list. The four pages are
 * inflated once in initView and kept in viewsList, which the pager adapter adds to and removes
 * from its container by position. onKeyDown checks the pager's visibility to decide whether back
 * leaves the pager or goes to the base handling.
 */
package com.garlerel.zhwl.view.toolbox;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 理赔流程
 */
public class ClaimsProcessActivity extends TmsBaseActivity implements
		View.OnClickListener {
	private ViewPager claimsProcessViewPager;
	/**
	 * Prebuilt pages in step order; index i holds the page for step i+1.
	 */
	private List<View> viewsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_claims_process);
		super.onCreate(savedInstanceState);

		initUI();
	}

	private void initUI() {
		claimsProcessViewPager = findViewById(R.id.claimsProcessViewPager);
		// initView fills viewsList before the adapter is set: setAdapter asks getCount at once,
		// and getCount reads viewsList.
		initView();
		claimsProcessViewPager.setAdapter(new MyPagerAdapter());
	}

	private void initView() {
		viewsList = new ArrayList<View>();
		LayoutInflater layoutInflater = LayoutInflater.from(this);

		View view1 = layoutInflater.inflate(R.layout.page_claims_process1,
				null);
		View view2 = layoutInflater.inflate(R.layout.page_claims_process2,
				null);
		View view3 = layoutInflater.inflate(R.layout.page_claims_process3,
				null);
		View view4 = layoutInflater.inflate(R.layout.page_claims_process4,
				null);

		viewsList.add(view1);
		viewsList.add(view2);
		viewsList.add(view3);
		viewsList.add(view4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each step view maps to its zero-based page, so claimsProcessLlv3 opens page 2.
		case R.id.claimsProcessLlv1:
			showDescription(0);
			break;
		case R.id.claimsProcessLlv2:
			showDescription(1);
			break;
		case R.id.claimsProcessLlv3:
			showDescription(2);
			break;
		case R.id.claimsProcessLlv4:
			showDescription(3);
			break;
		}
	}

	private void showDescription(int index) {
		// INVISIBLE hides the list but keeps its space, unlike the GONE that showClaimsList uses
		// for the pager.
		findViewById(R.id.claimsProcessLlv).setVisibility(View.INVISIBLE);
		claimsProcessViewPager.setVisibility(View.VISIBLE);
		claimsProcessViewPager.setCurrentItem(index);
	}

	private void showClaimsList() {
		findViewById(R.id.claimsProcessLlv).setVisibility(View.VISIBLE);
		claimsProcessViewPager.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnFlag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (claimsProcessViewPager.getVisibility() == View.VISIBLE)) {
			showClaimsList();
		} else {
			returnFlag = super.onKeyDown(keyCode, event);
		}
		return returnFlag;
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the page; the view stays in viewsList and is added again when the
			// pager needs it.
			container.removeView(viewsList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewsList.get(position));
			// The page view is its own key, which isViewFromObject compares by identity.
			return viewsList.get(position);
		}

		@Override
		public int getCount() {
			return viewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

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
