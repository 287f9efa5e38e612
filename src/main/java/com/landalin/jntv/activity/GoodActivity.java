/*
 * Shows a two-tab pager whose pages come from the inner adapter: page 0 is a SentGoodFragment and
 * page 1 a RsvGoodFragment, titled from the string ids in CONTENT. onCreate applies the indicator
 * theme and drops the window title before inflating the layout, then connects the pager and tab
 * indicator to the adapter. The back image leaves through onBackPressed, and the broadcast view is
 * made invisible.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.AppUtils;

public class GoodActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Tab title ids in page order; the array length sets the page count, so an added entry also
	 * needs a matching branch in getItem.
	 */
	private static final int[] CONTENT = new int[] { R.string.sent_good, R.string.rsv_good};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    this.setTheme(R.style.StyledIndicators);
	    // Must run before setContentView, because window features cannot be requested once content
	    // is set.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_private_letter2);
	    
	    FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        ((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.good);
        findViewById(R.id.iv_back).setOnClickListener(this);
        
        AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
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
			// Any position other than 0 yields a RsvGoodFragment, so with two CONTENT entries
			// position 1 is that page.
			if (position == 0) {
				return new SentGoodFragment();
			} else {
				return new RsvGoodFragment();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexing is safe only while getCount returns CONTENT.length, which keeps position
			// within 0 and 1.
			return GoodActivity.this.getResources().getString(CONTENT[position]);
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
