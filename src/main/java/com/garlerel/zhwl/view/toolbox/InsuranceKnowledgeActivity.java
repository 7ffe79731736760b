/*
 * Shows sixteen insurance topics as a tile grid and, on a tap, swaps the grid for a pager of full
 * descriptions opened at the tapped topic. initUI wires the grid to ImageAdapter, then builds
 * every description page up front in initView, and MyPagerAdapter serves those pages from the
 * shared viewsList. The images array, the insuranceTypes strings and the descriptions ids are read
 * by the same index, so tile N, its title and page N must stay in the same order. Pressing Back
 * while the pager shows returns to the grid.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class InsuranceKnowledgeActivity extends TmsBaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Loaded in initView and read both for page titles and for grid labels, so it needs at least
	 * 16 entries. The grid reads it only when it lays out, which comes after initUI has filled it.
	 */
	private String[] insuranceTypes;
	private ViewPager insuranceKnowLedgeViewPager;
	/**
	 * Built once in initView. The pager adds and removes these same instances instead of inflating
	 * new pages.
	 */
	private List<View> viewsList;
	/**
	 * Tile icons in grid order. Its length sets the grid's item count, and the tile at position N
	 * opens pager page N.
	 */
	private Integer[] images = { R.drawable.insurance_knowledge_01,
			R.drawable.insurance_knowledge_02, R.drawable.insurance_knowledge_03,
			R.drawable.insurance_knowledge_04, R.drawable.insurance_knowledge_05,
			R.drawable.insurance_knowledge_06, R.drawable.insurance_knowledge_07,
			R.drawable.insurance_knowledge_08, R.drawable.insurance_knowledge_09,
			R.drawable.insurance_knowledge_10, R.drawable.insurance_knowledge_11,
			R.drawable.insurance_knowledge_12, R.drawable.insurance_knowledge_13,
			R.drawable.insurance_knowledge_14, R.drawable.insurance_knowledge_15,
			R.drawable.insurance_knowledge_16 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_insurance_knowledge);
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		GridView insuranceKnowLedgeGridView = findViewById(R.id.insuranceKnowledgeGridView);
		insuranceKnowLedgeGridView.setOnItemClickListener(this);
		insuranceKnowLedgeGridView.setAdapter(new ImageAdapter());
		insuranceKnowLedgeViewPager = this
				.findViewById(R.id.insuranceKnowLedgeViewPager);
		// initView fills viewsList before the pager adapter is set, because setAdapter asks
		// getCount at once.
		initView();
		insuranceKnowLedgeViewPager.setAdapter(new MyPagerAdapter());
	}

	/**
	 * Builds one page per description, with title i, text i and the i-th dot of the page's dot row
	 * marked focused, so each page shows where it sits. Inflating with a null parent leaves each
	 * page detached, so the pager can attach it later.
	 */
	private void initView() {
		insuranceTypes = getResources().getStringArray(R.array.insuranceTypes);
		int[] descriptions = {
				R.string.insuranceKnowledgeDescription01,
				R.string.insuranceKnowledgeDescription02,
				R.string.insuranceKnowledgeDescription03,
				R.string.insuranceKnowledgeDescription04,
				R.string.insuranceKnowledgeDescription05,
				R.string.insuranceKnowledgeDescription06,
				R.string.insuranceKnowledgeDescription07,
				R.string.insuranceKnowledgeDescription08,
				R.string.insuranceKnowledgeDescription09,
				R.string.insuranceKnowledgeDescription10,
				R.string.insuranceKnowledgeDescription11,
				R.string.insuranceKnowledgeDescription12,
				R.string.insuranceKnowledgeDescription13,
				R.string.insuranceKnowledgeDescription14,
				R.string.insuranceKnowledgeDescription15,
				R.string.insuranceKnowledgeDescription16, };
		viewsList = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < descriptions.length; i++) {
			View view = inflater.inflate(
					R.layout.page_insurance_knowledge_description, null);
			TextView insuranceKnowledgeTitleTv = view
					.findViewById(R.id.insuranceKnowledgeTitleTv);
			insuranceKnowledgeTitleTv.setText(insuranceTypes[i]);
			TextView insuranceKnowledgeDescriptionTv = view
					.findViewById(R.id.insuranceKnowledgeDescriptionTv);
			insuranceKnowledgeDescriptionTv.setText(descriptions[i]);
			LinearLayout pagePointLlV = view
					.findViewById(R.id.pagePointLlV);
			// The page layout's dot row must have at least 16 children, since getChildAt returns
			// null past its last child.
			pagePointLlV.getChildAt(i).setBackgroundResource(
					R.drawable.page_point_focused);
			viewsList.add(view);
		}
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
		 * Background, icon and label are set again on every call, so a recycled convertView never
		 * keeps another tile's content.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater
						.from(InsuranceKnowledgeActivity.this);
				view = inflater.inflate(R.layout.item_insurance_knowledge, null);
			}
			view.setBackgroundResource(getBgImage(position));
			ImageView insuranceKnowledgeImage = view
					.findViewById(R.id.insuranceKnowledgeImage);
			TextView insuranceTypeTv = view
					.findViewById(R.id.insuranceTypeTv);
			insuranceKnowledgeImage.setBackgroundResource(images[position]);
			insuranceTypeTv.setText(insuranceTypes[position]);
			return view;
		}

		/**
		 * Cycles through three background selectors by position modulo 3. Position 7 gives 7 % 3 =
		 * 1, the second selector.
		 */
		private int getBgImage(int position) {
			int bgImage = 0;
			switch ((position) % 3) {
			case 0:
				bgImage = R.drawable.girdview_btn_gb_01_selector;
				break;
			case 1:
				bgImage = R.drawable.girdview_btn_gb_02_selector;
				break;
			case 2:
				bgImage = R.drawable.girdview_btn_gb_03_selector;
				break;
			}
			return bgImage;
		}
	}

	/**
	 * instantiateItem attaches the stored page and returns the page itself as its key, so
	 * isViewFromObject can match by identity. destroyItem only detaches the page and leaves it in
	 * viewsList for reuse.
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every one of the 16 tiles has its page; the guard only filters positions past the last.
		if (position != 16) {
			showDescription(position);
		}

	}

	private void showDescription(int index) {
		findViewById(R.id.insuranceKnowledgeGridView).setVisibility(View.GONE);
		insuranceKnowLedgeViewPager.setVisibility(View.VISIBLE);
		insuranceKnowLedgeViewPager.setCurrentItem(index);
	}

	private void showGridView() {
		findViewById(R.id.insuranceKnowledgeGridView).setVisibility(
				View.VISIBLE);
		insuranceKnowLedgeViewPager.setVisibility(View.GONE);
	}

	/**
	 * While the pager is visible, Back shows the grid again, returns false and never reaches
	 * super.onKeyDown. All other keys go to the base handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& insuranceKnowLedgeViewPager.getVisibility() == View.VISIBLE) {
			// 返回键

			showGridView();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reported after the base resume; onPause sends the matching pause.
		TCAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
