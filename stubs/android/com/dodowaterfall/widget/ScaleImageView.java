/*
 * Stand-in for the outside library's ScaleImageView, which no registry serves: an ImageView
 * that is given its picture's size and measures itself to that ratio at the width it gets.
 */
package com.dodowaterfall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
	private int mImageWidth;
	private int mImageHeight;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setImageWidth(int width) {
		mImageWidth = width;
		requestLayout();
	}

	public void setImageHeight(int height) {
		mImageHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mImageWidth <= 0 || mImageHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? mImageWidth : View.MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width * mImageHeight / mImageWidth);
	}
}
