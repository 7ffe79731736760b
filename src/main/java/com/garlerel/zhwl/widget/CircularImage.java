/*
 * ImageView that rounds every bitmap handed to setImageBitmap with EnvironmentImage.toRoundBitmap
 * before showing it.
 */
package com.garlerel.zhwl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garlerel.mobile.tools.EnvironmentImage;

/**
 * 圆形头像
 */
public class CircularImage extends ImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap passes through unchanged, so clearing the image never calls toRoundBitmap.
		super.setImageBitmap(bm == null ? null : EnvironmentImage.toRoundBitmap(bm));
	}
}
