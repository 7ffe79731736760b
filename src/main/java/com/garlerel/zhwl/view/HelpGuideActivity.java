/*
 * Shows a horizontal run of full-screen help images that the user pages through with left and
 * right flings. The launching intent supplies the image resource ids and, optionally, a preference
 * key; images are added as children of a ViewFlipper whose touch events feed a GestureDetector. A
 * left fling on the last image stores true under that key and closes the screen, and a right fling
 * on the first image does nothing. A missing or empty id array closes the screen at once.
 */
package com.garlerel.zhwl.view;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.Const;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.tendcloud.tenddata.TCAgent;

/**
 *
 * 显示帮助指引的类
 *
 *
 */
public class HelpGuideActivity extends TmsBaseActivity {

    private ViewFlipper helpImage;

    /**
     * Intent extra key whose string value is itself used as the preference key marked true once
     * the guide has been read to the end.
     */
    public static final String HelpGuideTypeName = "helpGuideIndexTypeName";

    //传递过来的数据的key，值为IntArray类型
    public static final String HelpGuideResourceIdArray = "helpGuideResourceIdArray";

    /**
     * Created only after the images are added; touches reach it through helpImageTouchListener.
     */
    private GestureDetector helpImageDetector;

    private View.OnTouchListener helpImageTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector's result is returned as the touch result, so only what the gesture
            // listener reports counts as handled.
            return helpImageDetector.onTouchEvent(event);
        }
    };

    /**
     * 帮助指引图片滑动的处理
     */
    private GestureDetector.OnGestureListener helpImageOnGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A left fling needs both horizontal travel from start to end beyond
            // SWIPE_MIN_DISTANCE and horizontal speed above SWIPE_THRESHOLD_VELOCITY; vertical
            // movement is ignored.
            if (e1.getX() - e2.getX() > Const.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Const.SWIPE_THRESHOLD_VELOCITY) {// 向左滑动
                // Last child index is childCount - 1, so with 3 images a left fling on index 2
                // ends the guide instead of advancing.
                if (helpImage.getDisplayedChild() == helpImage.getChildCount() - 1) {
                    //最后一张图片再往左滑动时，记录已看过该指引并关闭页面
                    String helpGuideTypeName = getIntent().getStringExtra(HelpGuideTypeName);
                    // With no key in the intent, the guide closes without recording that it was
                    // seen.
                    if (StringUtil.isNotEmpty(helpGuideTypeName)) {
                        PreferencesUtils.setValueForTargetKey(helpGuideTypeName, true);
                    }

                    finish();
                } else {
                    helpImage.setInAnimation(HelpGuideActivity.this,
                            R.anim.push_left_in);
                    helpImage.setOutAnimation(HelpGuideActivity.this,
                            R.anim.push_left_out);
                    helpImage.showNext();
                }
            } else if (e2.getX() - e1.getX() > Const.SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > Const.SWIPE_THRESHOLD_VELOCITY) {// 向右滑动
                // Index 0 has no previous image, so a right fling there is ignored instead of
                // letting the flipper wrap.
                if (helpImage.getDisplayedChild() != 0) {// 不是第一张图片时才执行动作
                    helpImage.setInAnimation(HelpGuideActivity.this,
                            R.anim.push_right_in);
                    helpImage.setOutAnimation(HelpGuideActivity.this,
                            R.anim.push_right_out);
                    helpImage.showPrevious();
                }
            }
            // Returns false whether or not a page change happened.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_guide);

        initHelpImages();
    }

    /**
     * 初始化帮助指引的图片列表
     */
    private void initHelpImages() {
        helpImage = findViewById(R.id.helpImage);

        // Ids come in as an int array under HelpGuideResourceIdArray; with none, the activity
        // finishes and leaves the touch detector unset.
        int[] helpImageResourceIdArray = getIntent().getIntArrayExtra(HelpGuideResourceIdArray);
        if (helpImageResourceIdArray == null || helpImageResourceIdArray.length == 0) {
            Logger.i("\u6253\u5f00\u5e2e\u52a9\u6307\u5bfc\u56fe\u7247\u9875\u9762\u65f6\uff0c\u56fe\u7247\u6570\u91cf\u5c0f\u4e8e\u4e00\u5f20\uff0c\u9000\u51fa\u8be5\u754c\u9762\u3002");
            finish();
            return;
        }

        // One full-size ImageView per id, added in array order, so array index equals flipper
        // child index.
        for (int i = 0; i < helpImageResourceIdArray.length; i++) {
            ImageView iv = new ImageView(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(lp);
            // Each image is set as a view background, so it is stretched to fill the view.
            iv.setBackgroundResource(helpImageResourceIdArray[i]);
            helpImage.addView(iv);
        }

        helpImageDetector = new GestureDetector(helpImageOnGestureListener);

        // Touch handling is attached after the detector exists, so onTouch never sees a null
        // detector.
        helpImage.setOnTouchListener(helpImageTouchListener);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported to the TCAgent analytics SDK, as in the other
        // activities.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}
