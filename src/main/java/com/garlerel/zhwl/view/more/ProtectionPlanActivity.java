/*
 * Shows the protection-plan screen, which switches between a list of questions and a ViewPager of
 * answer pages. Pages are built once, before the adapters are set, from protetionPlanQuestionArray
 * and protetionPlanAskArray at matching indexes. Each page highlights the indicator dot at its own
 * index. Tapping row i hides the list and shows page i. Back closes the pager and returns to the
 * list, and falls through to the default handling only when the list is already showing.
 */
package com.garlerel.zhwl.view.more;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 保障方案
 */
public class ProtectionPlanActivity extends TmsBaseActivity implements AdapterView.OnItemClickListener {

    private ListView protectionPlanListView;
    private List<View> viewsList;
    private ViewPager protectionPlanViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_protection_plan);
        super.onCreate(savedInstanceState);
        // The pages are built before initUI sets the pager adapter, since setAdapter asks
        // getCount, which reads viewsList, at once.
        initView();
        initUI();
    }

    private void initUI() {
        // The same question array is used for the pages, so a list position maps directly to a
        // page index.
        String[] protetionPlanQuestionArray = getResources().getStringArray(R.array.protetionPlanQuestionArray);
        protectionPlanListView = findViewById(R.id.protectionPlanListView);
        protectionPlanListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_protection_plan, R.id.protectionPlanTv, protetionPlanQuestionArray));
        protectionPlanListView.setOnItemClickListener(this);

        protectionPlanViewPager = findViewById(R.id.protectionPlanViewPager);
        protectionPlanViewPager.setAdapter(new MyPagerAdapter());
    }

    /**
     * Hands out the views already built in viewsList by position. Nothing is inflated or recycled
     * here.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the stored view for that position. The view stays in viewsList for reuse.
            container.removeView(viewsList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewsList.get(position));
            // Each view is its own key, which is what isViewFromObject's identity check expects.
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

    private void initView() {
        String[] protetionPlanQuestionArray = getResources().getStringArray(R.array.protetionPlanQuestionArray);
        String[] protetionPlanAskArray = getResources().getStringArray(R.array.protetionPlanAskArray);

        viewsList = new ArrayList<>();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The answers array sets the page count. The question array must be at least as long, or
        // reading protetionPlanQuestionArray[i] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < protetionPlanAskArray.length; i++) {
            View pageView = layoutInflater.inflate(R.layout.page_protection_plan_description, null);
            TextView titleTv = pageView.findViewById(R.id.protectionPlanTitleTv);
            titleTv.setText(protetionPlanQuestionArray[i]);
            TextView contentTv = pageView.findViewById(R.id.protectionPlanDescriptionTv);
            contentTv.setText(protetionPlanAskArray[i]);

            // 高亮当前页对应的指示点
            LinearLayout pagePointLlV = pageView.findViewById(R.id.pagePointLlV);
            // Page i lights child i of its own indicator row. That row needs at least as many
            // children as there are pages, or getChildAt returns null and this throws.
            pagePointLlV.getChildAt(i).setBackgroundResource(R.drawable.page_point_focused);

            viewsList.add(pageView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showDescription(position);
    }

    private void showDescription(int position) {
        protectionPlanListView.setVisibility(View.GONE);
        protectionPlanViewPager.setVisibility(View.VISIBLE);
        // Called after the visibility swap, so the tapped question's page is shown. For example,
        // row 2 shows the third answer.
        protectionPlanViewPager.setCurrentItem(position);
    }

    private void showListView() {
        protectionPlanListView.setVisibility(View.VISIBLE);
        protectionPlanViewPager.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        // While an answer page is visible, Back swaps to the list and returns false instead of
        // leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && protectionPlanViewPager.getVisibility() == View.VISIBLE) {
            showListView();
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }

        return isKeyDown;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with TCAgent.onPause in onPause.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}
