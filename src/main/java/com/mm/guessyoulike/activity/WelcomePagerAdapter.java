/*
 * Feeds a ViewPager from two parallel lists: page i is mViews.get(i), titled mTitles.get(i), and
 * each page view also serves as the pager's key for that page.
 */
package com.mm.guessyoulike.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages through the welcome views, each with its title.
 */
public class WelcomePagerAdapter extends PagerAdapter {
	private ArrayList<View> mViews;
	private ArrayList<String> mTitles;

	public WelcomePagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
		mViews = views;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		// The count comes from the views alone, so mTitles needs at least as many entries, or
		// getPageTitle throws for the extra pages.
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}
}
