/*
 * Supplies a ViewPager with a list of fragments and tab titles paired by index, both given
 * together through setData.
 */
package com.landalin.jntv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments, each titled by the title at its index.
 */
public class CommonPagerAdapter extends FragmentPagerAdapter {
	private List<String> mTitles;
	private List<Fragment> mFragments;

	public CommonPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setData(List<String> titles, List<Fragment> fragments) {
		mTitles = titles;
		mFragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		// The page count follows the fragments only; a shorter title list gives the extra pages a
		// null title instead of an error.
		return mFragments == null ? 0 : mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles == null || position >= mTitles.size() ? null : mTitles.get(position);
	}
}
