/*
 * Builds a three-tab pager of MenuListFragment program lists for the channel id passed as
 * "mediaId", one tab each for yesterday, today and tomorrow, and opens on today. A leftward fling
 * on the root layout, the back arrow and the back key all start PlayProgramActivity, with the
 * fling sliding in from the right and the other two from the left.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.DataUtil.DateUtil;
import com.landalin.jntv.adapter.CommonPagerAdapter;
import com.landalin.jntv.view.OnGestureListener;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 三个页面的节目列表
 * */

public class MenuActivity extends NoTitleFragmentActivity implements View.OnClickListener, View.OnTouchListener {

	private String mMediaId;

	/**
	 * Tab titles in pager order; the loop passes index i to DateUtil.getDate as i - 1, giving the
	 * offsets -1, 0 and 1.
	 */
	private static final int[] TAG_DATE = { R.string.yesterday, R.string.today, R.string.tomorrow };
	private GestureDetector mFlingDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_pager_tab_added_title);

		TextView title = (TextView) findViewById(R.id.tv_num1_title);
		title.setText(R.string.menuList);

		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);

		mMediaId = getIntent().getStringExtra("mediaId");

		CommonPagerAdapter adapter = new CommonPagerAdapter(getSupportFragmentManager());

		List<String> titleList = new ArrayList<String>();
		List<Fragment> fragmentList = new ArrayList<Fragment>();

		for (int i = 0; i < TAG_DATE.length; i++) {
			titleList.add(getString(TAG_DATE[i]));
			fragmentList.add(MenuListFragment.newInstance(mMediaId, DateUtil.getDate(i - 1)));
		}

		adapter.setData(titleList, fragmentList);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tabindicator);
		indicator.setViewPager(viewPager);

		// Index 1 is the today tab, since tabs follow the order of TAG_DATE.
		viewPager.setCurrentItem(1);

		// Touches on the root container go to onTouch, which feeds them to the fling detector
		// created below.
		findViewById(R.id.ll_total).setOnTouchListener(this);

		mFlingDetector = new GestureDetector(this, mFlingListener);
	}

	OnGestureListener mFlingListener = new OnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A positive distance means the finger moved right to left; for example, going from x
			// 300 to x 200 gives 100, which passes the 50-pixel check when the speed is also over
			// 50.
			final float xDistance = e1.getX() - e2.getX();
			if (xDistance > 50 && Math.abs(velocityX) > 50)
			{
				Intent intent = new Intent(MenuActivity.this, PlayProgramActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}

			// Returning false leaves the event unconsumed, whether or not the play screen was
			// started.
			return false;
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			dispatch2PlayActivity();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Starts the play screen before the superclass call handles the back press, so the user
		// lands on PlayProgramActivity with the left-to-right animation.
		dispatch2PlayActivity();
		super.onBackPressed();
	}

	public void dispatch2PlayActivity() {
		Intent intent = new Intent(MenuActivity.this, PlayProgramActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The click is performed first, and then the detector's result decides whether the touch
		// counts as handled.
		v.performClick();
		return mFlingDetector.onTouchEvent(event);
	}

}
