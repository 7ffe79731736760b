/*
 * Shows a grid of 11 fault pictures with titles; tapping one hides the grid and shows a ViewPager
 * opened at the matching description page. Pages are built once in initView, and each has a title,
 * a description and a row of page dots with its own dot highlighted. images, faultTips and the
 * description ids are all indexed by the same position, so they must keep the same order and
 * length. The back key returns from the pager to the grid before it leaves the activity.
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

public class RepairGuideActivity extends TmsBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * The grid count comes from this array, and getView indexes faultTips by the same position, so
	 * faultTips needs at least 11 entries.
	 */
	private Integer[] images = { R.drawable.repair_guide_01, R.drawable.repair_guide_02, R.drawable.repair_guide_03,
			R.drawable.repair_guide_04, R.drawable.repair_guide_05, R.drawable.repair_guide_06,
			R.drawable.repair_guide_07, R.drawable.repair_guide_08, R.drawable.repair_guide_09,
			R.drawable.repair_guide_10, R.drawable.repair_guide_11 };

	private ViewPager repairGuideViewPager;
	/**
	 * One prebuilt page per description, in grid order, so a grid position is also the page index.
	 */
	private List<View> viewsList;
	
	/**
	 * Filled in initView during onCreate, before the grid lays out its first cells.
	 */
	private String[] faultTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_repair_guide);
		super.onCreate(savedInstanceState);

		initUI();
	}

	private void initUI() {
		GridView repairGuideGridView = findViewById(R.id.repairGuideGridView);
		repairGuideGridView.setOnItemClickListener(this);
		repairGuideGridView.setAdapter(new ImageAdapter());

		repairGuideViewPager = findViewById(R.id.repairGuideViewPager);

		// The pages come first: setAdapter asks getCount, which reads viewsList, at once.
		initView();

		repairGuideViewPager.setAdapter(new MyPagerAdapter());
	}
	
	private void initView() {
        faultTips = getResources().getStringArray(R.array.faultTips);
		int[] descriptions = { R.string.repairGuideDescription01, R.string.repairGuideDescription02,
				R.string.repairGuideDescription03, R.string.repairGuideDescription04, R.string.repairGuideDescription05,
				R.string.repairGuideDescription06, R.string.repairGuideDescription07, R.string.repairGuideDescription08,
				R.string.repairGuideDescription09, R.string.repairGuideDescription10, R.string.repairGuideDescription11 };

		viewsList = new ArrayList<View>();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Eleven iterations, one per description; faultTips[i] must exist for each.
		for (int i = 0; i < descriptions.length; i++) {
			View view = layoutInflater.inflate(R.layout.page_repair_guide_description, null);

			TextView repairGuideTitleTv = view.findViewById(R.id.repairGuideTitleTv);
			repairGuideTitleTv.setText(faultTips[i]);

			TextView repairGuideDescriptionTv = view.findViewById(R.id.repairGuideDescriptionTv);
			repairGuideDescriptionTv.setText(descriptions[i]);

			LinearLayout pagePointLlV = view.findViewById(R.id.pagePointLlV);
			// pagePointLlV needs at least 11 children; on page i only child i is highlighted.
			pagePointLlV.getChildAt(i).setBackgroundResource(R.drawable.page_point_focused);

			viewsList.add(view);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != 11) {
			// Grid positions 0–10 map directly to page indexes 0–10.
			showDescription(position);
		}
	}

	private void showDescription(int index) {
		findViewById(R.id.repairGuideGridView).setVisibility(View.GONE);
		repairGuideViewPager.setVisibility(View.VISIBLE);
		repairGuideViewPager.setCurrentItem(index);
	}

	private void showGridView() {
		findViewById(R.id.repairGuideGridView).setVisibility(View.VISIBLE);
		repairGuideViewPager.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtnValue;
		// Back while the pager is visible only restores the grid. super.onKeyDown is skipped, so
		// the activity stays open; a second back then goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && repairGuideViewPager.getVisibility() == View.VISIBLE) {
			showGridView();
			rtnValue = false;
		} else {
			rtnValue = super.onKeyDown(keyCode, event);
		}
		return rtnValue;
	}

	/**
	 * Serves the prebuilt views. instantiateItem adds a view and returns it as its own key,
	 * isViewFromObject checks identity, and destroyItem removes the same view. The views stay in
	 * viewsList, so pages are reused and never rebuilt.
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
			if (convertView == null) {
				convertView = LayoutInflater.from(RepairGuideActivity.this).inflate(R.layout.item_repair_guide,
						null);
			}

			// Backgrounds cycle every three cells: position 4 gives 4 % 3 = 1, the 02 selector.
			// The default case cannot occur for non-negative positions.
			convertView.setBackgroundResource(getBgImage(position));
			ImageView repairGuideImage = convertView.findViewById(R.id.repairGuideImage);
			TextView faultTipsTv = convertView.findViewById(R.id.faultTipsTv);
			
			repairGuideImage.setBackgroundResource(images[position]);
			faultTipsTv.setText(faultTips[position]);

			return convertView;
		}

		private int getBgImage(int position) {
			int bgImage;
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
			default:
				bgImage = 0;
				break;
			}
			return bgImage;
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // TCAgent page tracking: this onResume call is paired with the onPause call below.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

}
