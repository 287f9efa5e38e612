/*
 * Shows a user's albums in a tab pager, for the user named by the "userId" intent extra. When that
 * user is the logged-in user, a second tab of subscribed albums is added and the tab indicator is
 * shown. Otherwise only the album tab exists and the indicator is hidden. Both fragments receive
 * the same userId and isMe arguments. The adapter reads mFragments, which is filled after the
 * adapter is attached, so the final notifyDataSetChanged lets the pager pick up the list.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.fragment.MyAlbumFragment;
import com.landalin.jntv.fragment.MyFavorAlbumFragment;
import com.landalin.jntv.tool.LoginUtils;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**专辑列表
 */
public class MyFragmentAlbumActivity extends NoTitleFragmentActivity implements View.OnClickListener {
	
	private String mUserId;

	/**
	 * Titles by page index; the two entries cover the most pages the list can hold.
	 */
	private final int[] TAG_TITLES = new int[] { R.string.my_album,
			R.string.subcribed_album};

	private List<Fragment> mFragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserId = getIntent().getStringExtra("userId");
		
		// Stays false when nobody is logged in or the ids differ, so only the album tab is built.
		boolean isInner = false;
		if (LoginUtils.isSomeoneLogin(this)) {
			String loginUserId = ((JNTVApplication) getApplication())
					.getLoginUser().getUserId();
			isInner = loginUserId.equals(mUserId);
		}
		
		setContentView(R.layout.activity_my_fragment_album);
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		
		mFragments = new ArrayList<Fragment>();
		
		Bundle arguments = new Bundle();
		arguments.putString("userId", mUserId);
		arguments.putBoolean("isMe", isInner);
		MyAlbumFragment alf = new MyAlbumFragment();
		alf.setArguments(arguments);
		mFragments.add(alf);
		
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		
		if (isInner) {
			MyFavorAlbumFragment mflf = new MyFavorAlbumFragment();
			mflf.setArguments(arguments);
			mFragments.add(mflf);
			AppUtils.setViewVisibility(indicator, View.VISIBLE);
		} else {
			AppUtils.setViewVisibility(indicator, View.GONE);
		}
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.album2);
		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);

		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TAG_TITLES[position]);
		}

		@Override
		public int getCount() {
			// Returns 0 while mFragments is still null, since the adapter is attached before the
			// list is created.
			return mFragments == null ? 0 : mFragments.size();
		}
	}
}
