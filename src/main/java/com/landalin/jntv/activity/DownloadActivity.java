package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.CommonPagerAdapter;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.Arrays;

/**
 * My downloads, in tabs "downloaded" and "downloading".
 */
public class DownloadActivity extends NoTitleFragmentActivity implements View.OnClickListener {

	private ImageView mPlayStatus;
	private AudioServiceViewAgency mAgency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The indicator styles come from this theme, so it is set before the layout is inflated.
		setTheme(R.style.StyledIndicators);
		setContentView(R.layout.activity_title_tab_pager);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.download);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mPlayStatus = (ImageView) findViewById(R.id.tv_broadcast);
		mAgency = new AudioServiceViewAgency();

		CommonPagerAdapter adapter = new CommonPagerAdapter(getSupportFragmentManager());
		// Titles and fragments are paired by index.
		adapter.setData(Arrays.asList(getString(R.string.downloaded), getString(R.string.downloading)),
				Arrays.<Fragment> asList(new DownloadedListFragment(), new DownloadingListFragment()));
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		((TabPageIndicator) findViewById(R.id.tabindicator)).setViewPager(viewPager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAgency.bind(mPlayStatus);
	}

	@Override
	protected void onPause() {
		mAgency.unbind();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}
}
