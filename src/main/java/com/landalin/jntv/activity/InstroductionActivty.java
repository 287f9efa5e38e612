/*
 * Shows two tabs of HTML pages bundled in the app, an introduction and a feature list. Each page
 * is a WebViewFragment that receives its asset URL in its arguments under the html_location key.
 * The titles and the fragments go to CommonPagerAdapter as two lists, so their orders must match.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.CommonPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InstroductionActivty extends FragmentActivity implements
		OnClickListener {
	
	/**
	 * Bundle key under which each page's URL is stored; it is public so other classes can refer to
	 * the same key.
	 */
	public static final String html_location = "html_location";
	private List<String> titleList = new ArrayList<String>();
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private final String[] titles = {"简介", "功能" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.StyledIndicators);
		// Requested before setContentView, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_instroduction);

		((TextView) findViewById(R.id.tv_num1_title)).setText("叮咚简介和功能");

		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
		TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.tabindicator);
		CommonPagerAdapter adapter = new CommonPagerAdapter(
				getSupportFragmentManager());

		// Copies the fixed titles into the list that is handed to the adapter.
		titleList.addAll(Arrays.asList(titles));

		WebViewFragment userItemFragment = new WebViewFragment();
		Bundle argument1 = new Bundle();
		argument1.putCharSequence(html_location, "file:///android_asset/jianjie.html");
		userItemFragment.setArguments(argument1);

		WebViewFragment copyRightFragment = new WebViewFragment();
		Bundle argument2 = new Bundle();
		argument2.putCharSequence(html_location,"file:///android_asset/gongneng.html");
		copyRightFragment.setArguments(argument2);

		fragmentList.add(userItemFragment);
		fragmentList.add(copyRightFragment);
		adapter.setData(titleList, fragmentList);

		mViewPager.setAdapter(adapter);
		mIndicator.setViewPager(mViewPager);

		this.findViewById(R.id.iv_back).setOnClickListener(this);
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
