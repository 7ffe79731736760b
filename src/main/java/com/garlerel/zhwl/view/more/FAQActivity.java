/*
 * Shows the FAQ screen, which switches between a list of question titles and a ViewPager of detail
 * pages. Pages are built once from FAQArray (titles) and FAQ_AskArray (answers) at matching
 * indexes. Each page highlights its own indicator dot. Tapping list row i hides the list and shows
 * page i. While the pager is visible, Back returns to the list. Otherwise Back gets the default
 * handling.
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
 * 常见问题
 */
public class FAQActivity extends TmsBaseActivity implements AdapterView.OnItemClickListener {

    private ListView faqListView;
    private List<View> viewsList;
    private ViewPager faqViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_faq);
        super.onCreate(savedInstanceState);
        // The pages are built before initUI sets the pager adapter, since setAdapter asks
        // getCount, which reads viewsList, at once.
        initView();
        initUI();
    }

    private void initUI() {
        // The list uses the same FAQArray as the page titles, so a row's position equals its page
        // index.
        String[] faqTitleArray = getResources().getStringArray(R.array.FAQArray);
        faqListView = findViewById(R.id.faqListView);
        faqListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_faq, R.id.faqTv, faqTitleArray));
        faqListView.setOnItemClickListener(this);

        faqViewPager = findViewById(R.id.faqViewPager);
        faqViewPager.setAdapter(new MyPagerAdapter());
    }

    private void initView() {
        String[] faqTitleArray = getResources().getStringArray(R.array.FAQArray);
        String[] faqAskArray = getResources().getStringArray(R.array.FAQ_AskArray);

        viewsList = new ArrayList<>();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The page count comes from the answers array, and each page also reads FAQArray[i].
        // FAQArray therefore needs at least as many entries, or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < faqAskArray.length; i++) {
            View pageView = layoutInflater.inflate(R.layout.page_faq_description, null);
            TextView titleTv = pageView.findViewById(R.id.faqTitleTv);
            titleTv.setText(faqTitleArray[i]);
            TextView contentTv = pageView.findViewById(R.id.faqDescriptionTv);
            contentTv.setText(faqAskArray[i]);

            // 高亮当前页对应的指示点
            LinearLayout pagePointLlV = pageView.findViewById(R.id.pagePointLlV);
            // Page i highlights child i of its indicator row. The row in page_faq_description must
            // have at least as many children as there are pages, or getChildAt returns null and
            // this throws.
            pagePointLlV.getChildAt(i).setBackgroundResource(R.drawable.page_point_focused);

            viewsList.add(pageView);
        }
    }

    /**
     * Serves the views already built in viewsList. Pages are attached and detached as the pager
     * needs them, never re-inflated.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewsList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewsList.get(position));
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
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
        showDescription(position);
    }

    private void showDescription(int position) {
        faqListView.setVisibility(View.GONE);
        faqViewPager.setVisibility(View.VISIBLE);
        // Runs after the pager is made visible, so the chosen page shows straight away.
        faqViewPager.setCurrentItem(position);
    }

    private void showListView() {
        faqListView.setVisibility(View.VISIBLE);
        faqViewPager.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        // While the pager is showing, Back only swaps back to the list and returns false. The
        // activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && faqViewPager.getVisibility() == View.VISIBLE) {
            showListView();
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }

        return isKeyDown;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TCAgent gets the matching onPause in onPause.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

}
