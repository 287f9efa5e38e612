package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.CommonPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.Arrays;

/**
 * My downloads, in tabs "downloaded" and "downloading". The title bar's right button deletes all of
 * the page shown: both pages are asked, and only the one visible to the user asks to confirm.
 */
public class DownloadActivity extends NoTitleFragmentActivity implements View.OnClickListener {

	private DownloadedListFragment mDownloaded = new DownloadedListFragment();
	private DownloadingListFragment mDownloading = new DownloadingListFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The indicator styles come from this theme, so it is set before the layout is inflated.
		setTheme(R.style.StyledIndicators);
		setContentView(R.layout.activity_title_tab_pager);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.download);
		findViewById(R.id.iv_back).setOnClickListener(this);
		ImageView deleteView = (ImageView) findViewById(R.id.tv_broadcast);
		deleteView.setImageResource(R.drawable.delete_icon);
		deleteView.setOnClickListener(this);

		CommonPagerAdapter adapter = new CommonPagerAdapter(getSupportFragmentManager());
		// Titles and fragments are paired by index.
		adapter.setData(Arrays.asList(getString(R.string.downloaded), getString(R.string.downloading)),
				Arrays.<Fragment> asList(mDownloaded, mDownloading));
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		((TabPageIndicator) findViewById(R.id.tabindicator)).setViewPager(viewPager);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_broadcast) {
			mDownloaded.deleteAll();
			mDownloading.deleteAll();
		} else {
			onBackPressed();
		}
	}
}
