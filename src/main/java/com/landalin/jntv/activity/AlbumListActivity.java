/*
 * Shows the albums of the user named by the "userId" extra in a tabbed ViewPager. When the
 * logged-in user is that same user, a second page with the subscribed albums is added and the tab
 * indicator is shown. Otherwise there is only the first page and the indicator is hidden. Both
 * pages get the same arguments: the user id and whether it is the current user.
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
import com.landalin.jntv.tool.LoginUtils;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑列表
 */
public class AlbumListActivity extends NoTitleFragmentActivity implements View.OnClickListener {
	
	/**
	 * Tab titles by page position; there must be at least as many entries as pages in mFragments.
	 */
	private final int[] TAG_TITLES = {R.string.my_album,
			R.string.subcribed_album};
	private List<Fragment> mFragments;
	private String mUserId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isMeLogin = false;
		mUserId = getIntent().getStringExtra("userId");
		if(LoginUtils.isSomeoneLogin(this)){
			String loginUser = ((JNTVApplication)getApplication()).getLoginUser().getUserId();
			// Also false when the extra is missing, because equals on a null argument returns
			// false.
			isMeLogin = loginUser.equals(mUserId);
		}
		setContentView(R.layout.activity_my_fragment_album);
		// The adapter is attached before mFragments is filled, so getCount guards against null,
		// and the notifyDataSetChanged call at the end makes the pager pick up the pages.
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		mFragments = new ArrayList<>();
		Bundle args = new Bundle();
		args.putString("userId", mUserId);
		args.putBoolean("isMe", isMeLogin);
		MyAlbumFragment alf = new MyAlbumFragment();
		alf.setArguments(args);
		mFragments.add(alf);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		if(isMeLogin){
			com.landalin.jntv.fragment.AlbumListFragment mflf = new com.landalin.jntv.fragment.AlbumListFragment();
			mflf.setArguments(args);
			mFragments.add(mflf);
			// 0, 8 and 4 are the values of View.VISIBLE, View.GONE and View.INVISIBLE.
			AppUtils.setViewVisibility(indicator, 0);
		}else{
			AppUtils.setViewVisibility(indicator, 8);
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
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), 4);
		adapter.notifyDataSetChanged();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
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
			// Can be called while the adapter is being attached, before mFragments exists; it then
			// reports no pages.
			return mFragments == null?0:mFragments.size();
		}

	}

}
