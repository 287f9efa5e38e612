/*
 * Shows a program listing as three tabs: yesterday, today and tomorrow. Each tab is a
 * MenuListFragment for the same mediaId, with a date from DateUtil offset by -1, 0 or +1 days, and
 * the pager opens on today.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.DataUtil.DateUtil;
import com.viewpagerindicator.TabPageIndicator;

public final class MenuFragment extends Fragment {

	/**
	 * Tab titles; their count is the page count, so every index here needs a matching case in
	 * getItem.
	 */
	private static final int[] DATE = new int[] {R.string.yesterday
												,R.string.today
												,R.string.tomorrow};
	private String mMediaId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The fragment must be created with arguments holding "mediaId", which is passed to every
		// tab.
		mMediaId = getArguments().getString("mediaId");
		View v = inflater.inflate(R.layout.fragment_menu, container, false);
		// Uses the child fragment manager because the tab pages sit inside this fragment.
		FragmentPagerAdapter adapter = new MenuAdapter(getChildFragmentManager());
		ViewPager pager = (ViewPager)v.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator)v.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Index 1 is today, both in DATE and in getItem.
		pager.setCurrentItem(1);
		return v;
	}
	
	
	class MenuAdapter extends FragmentPagerAdapter {
		
		public MenuAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			switch (position) {
				case 0:
					f = MenuListFragment.newInstance(mMediaId,DateUtil.getDate(-1));
					break;
				case 1:
					f = MenuListFragment.newInstance(mMediaId,DateUtil.getDate(0));
					break;
				case 2:
					f = MenuListFragment.newInstance(mMediaId,DateUtil.getDate(1));
					break;
				default:
					break;
			}
			return f;
		}

		@Override
		public int getCount() {
			return DATE.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return getResources().getString(DATE[position]);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
	}
}
