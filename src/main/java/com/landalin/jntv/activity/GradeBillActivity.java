/*
 * Shows the logged-in user's points history in three tabs, each a GradeListFragment that gets the
 * user id and a query type through its arguments bundle. onCreate reads the user id from the
 * application, builds the three fragments, and hands titles and fragments as two lists to
 * CommonPagerAdapter before linking the pager and tab indicator. While the activity is in the
 * foreground, mAgency is bound to the play-status image; it is unbound on pause.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.CommonPagerAdapter;
import com.landalin.jntv.fragment.GradeListFragment;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GradeBillActivity extends FragmentActivity implements
		OnClickListener {

	/**
	 * Tab titles in the same order as the fragments added to fragmentlist; both lists go to the
	 * adapter together, so their orders must agree.
	 */
	private String[] mTabTitles =new String[] { "总积分", "获得积分", "消耗积分" };;

	String mUserId;

	ImageView mPlayStatus;
	TextView mSumGrade;
	
	private AudioServiceViewAgency mAgency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.StyledIndicators);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Dereferences the login user directly, so this screen expects a user to be logged in when
		// it opens.
		mUserId = ((JNTVApplication) getApplication()).getLoginUser()
				.getUserId();
		setContentView(R.layout.layout_pager_tab_added_title);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.my_grade);
		this.findViewById(R.id.iv_back).setOnClickListener(this);
		
		mPlayStatus = (ImageView) findViewById(R.id.tv_broadcast);
		mAgency = new AudioServiceViewAgency();

		TabPageIndicator tabindicator = (TabPageIndicator) findViewById(R.id.tabindicator);
		ViewPager viewPage = (ViewPager) findViewById(R.id.viewpager);
		CommonPagerAdapter adapter = new CommonPagerAdapter(
				getSupportFragmentManager());

		List<String> titlelist = Arrays.asList(mTabTitles);
		List<Fragment> fragmentlist = new ArrayList<Fragment>();

		// 查询类型：0总积分，1获得积分，2消耗积分
		GradeListFragment mSumFragment = new GradeListFragment();
		Bundle sumBundle = new Bundle();
		sumBundle.putString("userId", mUserId);
		// The query type travels as a string: "0" here, then "1" and "2" in the next two bundles.
		sumBundle.putString("query_type", "0");
		mSumFragment.setArguments(sumBundle);
		
		GradeListFragment mMakeFragment = new GradeListFragment();
		Bundle makeBundle = new Bundle();
		makeBundle.putString("userId", mUserId);
		makeBundle.putString("query_type", "1");
		mMakeFragment.setArguments(makeBundle);
		
		GradeListFragment mConsumeFragment = new GradeListFragment();
		Bundle consumeBundle = new Bundle();
		consumeBundle.putString("userId", mUserId);
		consumeBundle.putString("query_type", "2");
		mConsumeFragment.setArguments(consumeBundle);

		fragmentlist.add(mSumFragment);
		fragmentlist.add(mMakeFragment);
		fragmentlist.add(mConsumeFragment);

		adapter.setData(titlelist, fragmentlist);

		viewPage.setAdapter(adapter);
		tabindicator.setViewPager(viewPage);
	}

	/**
	 * Binding here and unbinding in onPause limits the play-status listener to the time the screen
	 * is visible. Android pairs each onResume with a later onPause.
	 */
	protected void onResume() {
		super.onResume();
		
		// 监听播放状态
		mAgency.bind(mPlayStatus);
	}

	/**
	 * Unbinds before calling super, the reverse of the order used in onResume.
	 */
	protected void onPause() {
		// 监听播放状态
		mAgency.unbind();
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
}
