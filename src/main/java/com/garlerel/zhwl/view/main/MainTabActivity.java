/*
 * Builds the app's main screen as a FragmentTabHost with four tabs: MainFragment,
 * UserInfoFragment, ToolBoxFragment and MoreFragment, in that order. The activity registers itself
 * as a change listener with MessageDao, ShipmentDao and GoodsDao. Each notification posts
 * MessageChanged to the activity's Handler, which reads the current message count and shows or
 * hides a badge on the first tab. The Back key asks to quit while the first tab is showing, and
 * otherwise returns to the first tab. Resume and pause are forwarded to TCAgent.
 */
package com.garlerel.zhwl.view.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.GoodsDao;
import com.garlerel.zhwl.database.MessageDao;
import com.garlerel.zhwl.database.ShipmentDao;
import com.garlerel.zhwl.interfaces.IMessageChangeListener;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.view.toolbox.ToolBoxFragment;
import com.garlerel.zhwl.view.userinfo.UserInfoFragment;
import com.tendcloud.tenddata.TCAgent;

/**
 * 程序的主Activity，包含有几个tab
 */
public class MainTabActivity extends FragmentActivity implements IMessageChangeListener {

    private FragmentTabHost mTabHost;
    private LayoutInflater layoutInflater;

    /**
     * Parallel to fragmentArray and mImageViewArray, so index i in each array describes tab i.
     * initView loops over fragmentArray.length, so a shorter array here would throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] mTextviewArray = {R.string.mainTabTitle, R.string.titleAboutMe, R.string.titleTools, R.string.titleMore};

    private Class fragmentArray[] = {MainFragment.class, UserInfoFragment.class, ToolBoxFragment.class, MoreFragment.class};

    private int[] mImageViewArray = {R.drawable.main_tab_home_selector, R.drawable.main_tab_about_me_selector,
            R.drawable.main_tab_tools_selector, R.drawable.main_tab_more_selector};

    /**
     * Passed as the key with each listener registration in initView.
     */
    private final String Tag = getClass().getSimpleName();

    /**
     * Badge view on the first tab. getTabItemView sets it for index 0, and initView looks it up
     * again afterwards.
     */
    private ImageView messageCountIv; //消息提醒的数量

    /**
     * The only message code the handler acts on. Every other code is ignored.
     */
    private final int MessageChanged = 0x60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TmsApplication.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tabs);
        initView();
        // Gives the badge its initial state before any DAO has reported a change.
        handler.sendEmptyMessage(MessageChanged);
    }

    private void initView() {

        layoutInflater = LayoutInflater.from(this);

        mTabHost = findViewById(android.R.id.tabhost);
        // setup must run before addTab. Tab fragments are placed in R.id.realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        int count = fragmentArray.length;

        // Tab i's tag is the text of mTextviewArray[i]. onSaveInstanceState later reads the
        // current tab through that tag.
        for (int i = 0; i < count; i++) {
            // 给每个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(mTextviewArray[i])).setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // 设置Tab按钮的背景
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.deepGrayBlue);
        }

        // Searches the subtree of the tab host's first child for the badge and replaces the
        // reference taken in getTabItemView.
        messageCountIv = (ImageView) mTabHost.getChildAt(0).findViewById(R.id.messageCountIv);

        // Every change callback leads to notifyMessageChange.
        MessageDao.addDataChangeListener(this, Tag);
        ShipmentDao.addMessageChangeListener(this, Tag);
        GoodsDao.addMessageChangeListener(this, Tag);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current tab's tag, which is its title text, under the key "tab".
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);

        ImageView imageView = view.findViewById(R.id.mainTabIv);
        imageView.setImageResource(mImageViewArray[index]);

        TextView textView = view.findViewById(R.id.mainTabTv);
        textView.setText(mTextviewArray[index]);

        // Only the first tab's indicator supplies the badge reference.
        if (index == 0) {
            messageCountIv = view.findViewById(R.id.messageCountIv);
        }

        return view;
    }

    @Override
    public void notifyMessageChange() {
        // Posts to the handler instead of touching the badge here, so the view update runs on the
        // handler's looper whatever thread the DAO calls from.
        handler.sendEmptyMessage(MessageChanged);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageChanged:
                    // The count is read fresh on every message. Any nonzero value, including a
                    // negative one, shows the badge, and only 0 hides it.
                    int messageCount = new MessageDao().getMessageCount();
                    if (messageCount != 0) {
                        messageCountIv.setVisibility(View.VISIBLE);
                    } else {
                        messageCountIv.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is never passed to super, and false is returned for it. Other keys get the default
        // handling and its result.
        boolean isKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTabHost.getCurrentTab() == 0) {
                // Confirming closes the dialog and then calls quitApp. No listener is passed for
                // the second button.
                AlertDialogDisplayer.userDefinedShowAlterDialogInOnClicker(this, "提示", "是否退出应用？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogDisplayer.userDefinedCloseAlterDialog();
                        AlertDialogDisplayer.quitApp();
                    }
                }, null);
            } else {
                // Back on any other tab switches to tab 0 instead of leaving the screen.
                mTabHost.setCurrentTab(0);
            }
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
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
