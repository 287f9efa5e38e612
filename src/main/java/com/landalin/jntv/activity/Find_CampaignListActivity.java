/*
 * Shows a two-tab campaign list with a now-playing indicator. onCreate builds one
 * GetCampaignFragment per title in mTabsTitle, gives each its tab index, hands titles and
 * fragments to CommonPagerAdapter and links the pager to a TabPageIndicator. The
 * AudioServiceViewAgency is bound to the play-status image in onResume and unbound in onPause, so
 * it is attached only while the screen is in the foreground.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.CommonPagerAdapter;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class Find_CampaignListActivity extends NoTitleFragmentActivity
		implements View.OnClickListener
{
   public static final String STATUS_ACTIVITY_SIGNING = "2";
   public static final String STATUS_ACTIVITY_VOTING = "3";
   public static final String STATUS_ACTIVITY_OVER = "4";
   
   
   public static final int SHOW_ACTIVITY_RECORMAND = 0;  //活动推荐
   public static final int SHOW_ACTIVITY_NEWEST = 1; //最新活动
   public static final int SHOW_ACTIVITY_HOTEST = 2;//最热活动

   /**
    * The array length sets the tab count and each index becomes the fragment's position, so adding
    * a title here adds a tab and its fragment.
    */
   private static final int[] mTabsTitle = { R.string.new_activity, R.string.hot_activity };
   
   private ImageView	mPlayStatus;
   private AudioServiceViewAgency mAgency;
   
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mAgency = new AudioServiceViewAgency();
		
		setContentView(R.layout.activity_campaignlist);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.activity);
		mPlayStatus = (ImageView)findViewById(R.id.tv_broadcast);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		// 初始化ViewPager
		FragmentPagerAdapter adapter = new CommonPagerAdapter(getSupportFragmentManager());
		List<Fragment> fragments = new ArrayList<Fragment>();
		List<String> titles = new ArrayList<String>();
		
		for (int i = 0; i < mTabsTitle.length; i++)
		{
			GetCampaignFragment fragment = new GetCampaignFragment();
			fragment.setPosition(i);
			fragments.add(fragment);
			titles.add(getResources().getString(mTabsTitle[i]));
		}
		((CommonPagerAdapter) adapter).setData(titles, fragments);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// 页面跳转
		ViewPager vpager = (ViewPager) findViewById(R.id.pager);
		// Same pager view as above; starts on the first tab.
		vpager.setCurrentItem(0);

	}

	@Override
	public void onResume() {
		super.onResume();
        mAgency.bind(mPlayStatus);
	}
	
	@Override
	public void onPause() {
		super.onPause();
        mAgency.unbind();
	}
	

	@Override
	public void onClick(View v)
	{
		// Only the back icon registers this listener, so any click goes back.
		onBackPressed();
	}
}
