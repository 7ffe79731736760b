/*
 * Lists five new traffic rules as icon-and-title rows and, on a tap, hides the list and shows a
 * pager of full rule texts opened at the tapped row. The images, titles and descriptions arrays
 * are read by the same index, so row N and page N must stay aligned and be equal in length. initUI
 * builds every page in initView before MyPagerAdapter starts reading the shared viewsList.
 * Pressing Back while the pager shows returns to the list.
 */
package com.garlerel.zhwl.view.toolbox;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class NewTrafficRulesActivity extends TmsBaseActivity implements
		AdapterView.OnItemClickListener {
	private Integer[] images = { R.drawable.new_traffic_rule_flag_01,
			R.drawable.new_traffic_rule_flag_02,
			R.drawable.new_traffic_rule_flag_03,
			R.drawable.new_traffic_rule_flag_06,
			R.drawable.new_traffic_rule_flag_12 };
	/**
	 * String ids shared by the list rows and the page headings, so a row's label always matches
	 * the title of the page it opens.
	 */
	private int[] titles = { R.string.newTrafficRulesTitle01,
			R.string.newTrafficRulesTitle02, R.string.newTrafficRulesTitle03,
			R.string.newTrafficRulesTitle04, R.string.newTrafficRulesTitle05 };
	private ViewPager newTrafficRulesViewPager;
	/**
	 * Filled once in initView and never rebuilt. The pager reuses these page instances.
	 */
	private List<View> viewsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_traffic_rules);
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		ListView newTrafficRulesListView = findViewById(R.id.newTrafficRulesListView);
		newTrafficRulesListView.setOnItemClickListener(this);
		newTrafficRulesListView.setAdapter(new ImageAdapter());
		newTrafficRulesViewPager = this
				.findViewById(R.id.newTrafficRulesViewPager);
		// initView creates viewsList before the adapter is attached; setAdapter asks getCount at
		// once.
		initView();
		newTrafficRulesViewPager.setAdapter(new MyPagerAdapter());
	}

	/**
	 * Builds one page per description, each with title i, text i and its own focused dot. Pages
	 * are inflated without a parent so the pager can attach them.
	 */
	private void initView() {
		int[] descriptions = { R.string.newTrafficRulesDescription01,
				R.string.newTrafficRulesDescription02,
				R.string.newTrafficRulesDescription03,
				R.string.newTrafficRulesDescription04,
				R.string.newTrafficRulesDescription05, };
		viewsList = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < descriptions.length; i++) {
			View view = inflater.inflate(R.layout.new_traffic_rules_description,
					null);
			TextView emergencySurvivalTitleTv = view
					.findViewById(R.id.emergencySurvivalTitleTv);
			emergencySurvivalTitleTv.setText(titles[i]);
			TextView emergencySurvivalDescriptionTv = view
					.findViewById(R.id.emergencySurvivalDescriptionTv);
			emergencySurvivalDescriptionTv.setText(descriptions[i]);
			LinearLayout pagePointLlV = view
					.findViewById(R.id.pagePointLlV);
			// The page layout's dot row must have at least five children, since getChildAt returns
			// null past its last child.
			pagePointLlV.getChildAt(i).setBackgroundResource(
					R.drawable.page_point_focused);
			viewsList.add(view);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != 9) {
			showDescription(position);
		}

	}

	/**
	 * The row index is used as the page index directly, which relies on rows and pages sharing one
	 * order.
	 */
	private void showDescription(int index) {
		findViewById(R.id.newTrafficRulesListView).setVisibility(View.GONE);
		newTrafficRulesViewPager.setVisibility(View.VISIBLE);
		newTrafficRulesViewPager.setCurrentItem(index);
	}

	private void showListView() {
		findViewById(R.id.newTrafficRulesListView).setVisibility(View.VISIBLE);
		newTrafficRulesViewPager.setVisibility(View.GONE);
	}

	/**
	 * While the pager is visible, Back restores the list and returns false without calling
	 * super.onKeyDown. All other keys go to the base handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& newTrafficRulesViewPager.getVisibility() == View.VISIBLE) {
			// 返回键

			showListView();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return images[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Icon and title are rebound on each call, so a recycled row never shows a previous rule.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater
						.from(NewTrafficRulesActivity.this);
				view = inflater.inflate(R.layout.item_new_traffic_rule, null);
			}
			view.findViewById(R.id.newTrafficRuleTypeIv).setBackgroundResource(
					images[position]);
			((TextView) view.findViewById(R.id.newTrafficRuleDescrptionTv))
					.setText(titles[position]);
			return view;
		}
	}

	/**
	 * Pages are keyed by the page view itself, so isViewFromObject can compare by identity.
	 * destroyItem detaches a page but keeps it in viewsList so it can be attached again.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewsList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewsList.get(position));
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
		// Paired with TCAgent.onPause in onPause, so each time the screen is in front is reported
		// as a resume and a pause.
		TCAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
