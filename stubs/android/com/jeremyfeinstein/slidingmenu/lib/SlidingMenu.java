/*
 * Stand-in for the outside library's SlidingMenu, which no registry serves. Attached to an
 * activity it holds the activity's content and a menu beside it (left or right, leaving the
 * behind offset of the content in view, with a shadow at its edge); toggle() shows or hides the
 * menu and the content fades by the fade degree while it shows. Touch sliding is not done.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int SLIDING_CONTENT = 1;

	private int mMode = LEFT;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private FrameLayout mContent;
	private LinearLayout mBehind;
	private View mShadow;
	private FrameLayout mMenu;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind = new LinearLayout(context);
		mShadow = new View(context);
		mMenu = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		addView(mBehind);
		layoutBehind();
	}

	/** Kept for the callers; the stand-in does not slide by touch. */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setMode(int mode) {
		mMode = mode;
		layoutBehind();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			mContent.addView(child);
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int resId) {
		mMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(resId, mMenu);
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		mBehind.setVisibility(View.VISIBLE);
		mContent.setAlpha(1 - mFadeDegree);
	}

	public void showContent() {
		mBehind.setVisibility(View.GONE);
		mContent.setAlpha(1);
	}

	private void layoutBehind() {
		mBehind.removeAllViews();
		LinearLayout.LayoutParams shadow = new LinearLayout.LayoutParams(mShadowWidth,
				LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams menu = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1);
		if (mMode == RIGHT) {
			mBehind.addView(mShadow, shadow);
			mBehind.addView(mMenu, menu);
		} else {
			mBehind.addView(mMenu, menu);
			mBehind.addView(mShadow, shadow);
		}
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		if (mMode == RIGHT) {
			params.leftMargin = mBehindOffset;
		} else {
			params.rightMargin = mBehindOffset;
		}
		mBehind.setLayoutParams(params);
	}
}
