/*
 * Shows the usage agreement and the version statement as two swipeable tabs, each a
 * WebViewFragment that loads a bundled HTML asset. Titles and fragments are added to two lists in
 * the same order and handed together to the pager adapter, so index n of one list pairs with index
 * n of the other. The tab indicator is attached to the pager once the pager has its adapter.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.CommonPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CopyRightActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Argument key that carries each fragment's page URL.
	 */
	public static final String html_location = "html_location";

	private List<String> titleList = new ArrayList<String>();

	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	private final String[] titles = new String[] { "使用协议", "版本声明" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme and the no-title feature are set before setContentView, because Android
		// requires window features to be requested before content is set.
		setTheme(R.style.StyledIndicators);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_instroduction);
		((TextView) findViewById(R.id.tv_num1_title)).setText("《使用协议》及《版本声明》");
		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
		TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.tabindicator);
		CommonPagerAdapter adapter = new CommonPagerAdapter(getSupportFragmentManager());

		titleList.addAll(Arrays.asList(titles));

		WebViewFragment userItemFragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putCharSequence(html_location, "file:///android_asset/shiyongxieyi.html");
		userItemFragment.setArguments(bundle);

		WebViewFragment copyRightFragment = new WebViewFragment();
		// A new Bundle is created so the second fragment does not share its arguments with the
		// first.
		bundle = new Bundle();
		bundle.putCharSequence(html_location, "file:///android_asset/banquanshengming.html");
		copyRightFragment.setArguments(bundle);

		fragmentList.add(userItemFragment);
		fragmentList.add(copyRightFragment);

		adapter.setData(titleList, fragmentList);

		mViewPager.setAdapter(adapter);

		mIndicator.setViewPager(mViewPager);
		
		findViewById(R.id.iv_back).setOnClickListener(this);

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

}
