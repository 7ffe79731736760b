/*
 * Custom layout that inflates the top bar and reads its title, button backgrounds and right-button
 * text from the TopBar styleable attributes. Clicks on either button are forwarded to a single
 * listener, which TmsBaseActivity sets. A click before the listener is set does nothing.
 */
package com.garlerel.zhwl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlerel.zhwl.R;

/**
 * 顶部栏：左按钮、标题、右按钮；右按钮只在给了背景或文字时显示
 */
public class TopBar extends RelativeLayout {
	private TopBarClickListener listener;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this view as the attached root makes the inflated children its own, so
		// findViewById on this view finds them.
		LayoutInflater.from(context).inflate(R.layout.top_bar, this, true);
		Button leftButton = findViewById(R.id.leftButton);
		Button rightButton = findViewById(R.id.rightButton);
		TextView titleText = findViewById(R.id.titleText);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
		titleText.setText(a.getString(R.styleable.TopBar_title));
		Drawable leftBackground = a.getDrawable(R.styleable.TopBar_leftBackground);
		if (leftBackground != null) {
			leftButton.setBackgroundDrawable(leftBackground);
		}
		Drawable rightBackground = a.getDrawable(R.styleable.TopBar_rightBackground);
		String rightText = a.getString(R.styleable.TopBar_rightText);
		// Recycled only after the last attribute has been read, because the TypedArray must not be
		// used once recycled.
		a.recycle();
		if (rightBackground != null) {
			rightButton.setBackgroundDrawable(rightBackground);
		}
		rightButton.setText(rightText);
		// INVISIBLE rather than GONE keeps the right button's space, so the title does not shift.
		// For example, with neither background nor text set the button is hidden, while text alone
		// shows it.
		rightButton.setVisibility(rightBackground != null || rightText != null ? View.VISIBLE : View.INVISIBLE);

		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.leftBtnClick();
				}
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.rightBtnClick();
				}
			}
		});
	}

	public void setTopBarClickListener(TopBarClickListener listener) {
		this.listener = listener;
	}
}
