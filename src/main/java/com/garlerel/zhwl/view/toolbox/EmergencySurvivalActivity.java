/*
 * Shows emergency survival tips as a grid of nine image cells. Tapping a cell hides the grid and
 * opens a pager on the matching description page, and back returns to the grid. The grid cells
 * draw by position from three parallel arrays: images here, and the troubles and measures string
 * arrays loaded in onCreate. The pager pages are built once in initView from parallel title and
 * description lists, and each page marks its own position in a row of page dots. onKeyDown uses
 * the pager's visibility to decide whether back leaves the pager.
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

/**
 * 紧急救生
 */
public class EmergencySurvivalActivity extends TmsBaseActivity implements
		AdapterView.OnItemClickListener {
	private ViewPager emergencySurvivalViewPager;
	private List<View> viewsList;

	/**
	 * Loaded in onCreate after initUI has set the grid adapter. This works because getView reads
	 * them only when the grid is laid out, after onCreate returns. Each array needs at least as
	 * many entries as images.
	 */
	private String[] emergencySurvivalTroubles;
	private String[] emergencySurvivalMeasures;

	/**
	 * Its length sets the number of grid cells, nine.
	 */
	private Integer[] images = { R.drawable.emergency_survival_01,
			R.drawable.emergency_survival_02, R.drawable.emergency_survival_03,
			R.drawable.emergency_survival_04, R.drawable.emergency_survival_05,
			R.drawable.emergency_survival_06, R.drawable.emergency_survival_07,
			R.drawable.emergency_survival_08, R.drawable.emergency_survival_09 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_emergency_survival);
		super.onCreate(savedInstanceState);

		initUI();
		emergencySurvivalTroubles = getResources().getStringArray(
				R.array.emergencySurvivalTroubles);
		emergencySurvivalMeasures = getResources().getStringArray(
				R.array.emergencySurvivalMeasures);
	}

	private void initUI() {
		GridView emergencySurvivalGridView = findViewById(R.id.emergencySurvivalGridView);
		emergencySurvivalGridView.setOnItemClickListener(this);
		emergencySurvivalGridView.setAdapter(new ImageAdapter());

		emergencySurvivalViewPager = findViewById(R.id.emergencySurvivalViewPager);
		// The pages are built first: setAdapter asks getCount, which reads viewsList, at once.
		initView();
		emergencySurvivalViewPager.setAdapter(new MyPagerAdapter());
	}

	private void initView() {
		// titles and descriptions are parallel, so page i shows titles[i] and descriptions[i]. The
		// loop runs over descriptions, so titles must be at least as long.
		int[] titles = { R.string.emergencySurvivalTitle01,
				R.string.emergencySurvivalTitle02,
				R.string.emergencySurvivalTitle03,
				R.string.emergencySurvivalTitle04,
				R.string.emergencySurvivalTitle05,
				R.string.emergencySurvivalTitle06,
				R.string.emergencySurvivalTitle07,
				R.string.emergencySurvivalTitle08,
				R.string.emergencySurvivalTitle09 };
		int[] descriptions = { R.string.emergencySurvivalDescription01,
				R.string.emergencySurvivalDescription02,
				R.string.emergencySurvivalDescription03,
				R.string.emergencySurvivalDescription04,
				R.string.emergencySurvivalDescription05,
				R.string.emergencySurvivalDescription06,
				R.string.emergencySurvivalDescription07,
				R.string.emergencySurvivalDescription08,
				R.string.emergencySurvivalDescription09 };

		viewsList = new ArrayList<View>();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		for (int i = 0; i < descriptions.length; i++) {
			View view = layoutInflater.inflate(
					R.layout.page_emergency_survival_description, null);
			TextView emergencySurvivalTitleTv = view
					.findViewById(R.id.emergencySurvivalTitleTv);
			emergencySurvivalTitleTv.setText(titles[i]);
			TextView emergencySurvivalDescriptionTv = view
					.findViewById(R.id.emergencySurvivalDescriptionTv);
			emergencySurvivalDescriptionTv.setText(descriptions[i]);
			LinearLayout pagePointLlV = view
					.findViewById(R.id.pagePointLlV);
			// Every page is inflated from the same layout, so all dots start alike; page i lights
			// only its i-th dot, which needs pagePointLlV to hold at least nine children.
			pagePointLlV.getChildAt(i).setBackgroundResource(R.drawable.page_point_focused);
			viewsList.add(view);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position is used directly as the page index: the fourth cell, position 3, opens
		// the fourth page.
		if(position != 9)
			showDescription(position);
	}

	private void showDescription(int index) {
		findViewById(R.id.emergencySurvivalGridView)
				.setVisibility(View.GONE);
		emergencySurvivalViewPager.setVisibility(View.VISIBLE);
		emergencySurvivalViewPager.setCurrentItem(index);
	}

	private void showGridView() {
		findViewById(R.id.emergencySurvivalGridView)
				.setVisibility(View.VISIBLE);
		emergencySurvivalViewPager.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnFlag = false;
		// While the pager shows, back only brings the grid back and returns false; otherwise the
		// base handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (emergencySurvivalViewPager.getVisibility() == View.VISIBLE)) {
			showGridView();
		} else {
			returnFlag = super.onKeyDown(keyCode, event);
		}
		return returnFlag;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as it is; its background, image and texts are all set
			// again below, so nothing from its old position remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						EmergencySurvivalActivity.this).inflate(
						R.layout.item_emergency_survival, null);
			}

			// Backgrounds cycle through three selectors by position: position 4 gives 4 % 3 = 1,
			// the second selector.
			convertView.setBackgroundResource(getBgImage(position));

			ImageView emergencySurvivalImg = convertView
					.findViewById(R.id.emergencySurvivalImg);
			TextView emergencyTipsTv = convertView
					.findViewById(R.id.emergencyTipsTv);
			TextView measureTipsTv = convertView
					.findViewById(R.id.measureTipsTv);
			emergencySurvivalImg.setBackgroundResource(images[position]);
			emergencyTipsTv.setText(emergencySurvivalTroubles[position]);
			measureTipsTv.setText(emergencySurvivalMeasures[position]);
			return convertView;
		}

		private int getBgImage(int position) {
			int bgImage = 0;
			switch (position % 3) {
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

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the page; it stays in viewsList for reuse.
			container.removeView(viewsList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the page view itself as the key that isViewFromObject matches by identity.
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
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
