/*
 * Builds a tabbed screen entirely from intent extras: an activity title, and three parallel lists
 * of tab titles, fragment class names and argument bundles. Each class name is turned into a
 * Fragment by reflection and given the bundle at the same index. The titles and fragments go to a
 * CommonPagerAdapter on a ViewPager, and a TabPageIndicator follows that pager. The indicator is
 * hidden when there is exactly one tab title. The back button only calls onBackPressed.
 */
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

import java.util.ArrayList;

public class TemplateTabListActivity extends PlayStatusSuperActivity implements View.OnClickListener{

	/**
	 * Keys for the intent extras; the fragment-name, title and bundle lists are matched by index.
	 */
	public static final String TAG_FRAGMNETS = "fragments_tab";
	public static final String TAG_TAB_TITLES = "titles_tab";
	public static final String TAG_FRAGMNETS_BUNDLE = "bundle_tab";
	public static final String TAG_ACTIVITY_TITLE ="title_activity";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that its styles apply to the indicator when
		// the layout is inflated.
		setTheme(R.style.StyledIndicators);
		setContentView(R.layout.act_template_tab_list);
		
		TextView titleView = (TextView) findViewById(R.id.tv_num1_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		ImageView playStatusView = (ImageView) findViewById(R.id.tv_broadcast);
		setPlayStatusView(playStatusView);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tabindicator);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		CommonPagerAdapter pagerAdapter = new CommonPagerAdapter(getSupportFragmentManager());
		
		// 以下读取intent中的数据
		String activityTitle = getIntent().getStringExtra(TAG_ACTIVITY_TITLE);// 整个Activity的标题
		// Titles are passed to the adapter as they are, so they should line up one-to-one with the
		// fragments that are created.
		ArrayList<String> titleList = getIntent().getStringArrayListExtra(TAG_TAB_TITLES);// fragment的标题
		ArrayList<String> fragmentInStringList = getIntent().getStringArrayListExtra(TAG_FRAGMNETS);// fragemnt的类名数组（以字符形式表示）
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>(); // 将要被实例化的Fragment
		// Each bundle is handed to the fragment whose class name has the same index.
		ArrayList<Bundle> bundleList = getIntent().getParcelableArrayListExtra(TAG_FRAGMNETS_BUNDLE);// 传递给每个Fragment的bundle数据
		
		// 将字符串数组表示的Fragment实例化，并传递相应参数
		for (int j = 0; j < fragmentInStringList.size(); j++) {
			try {
				// Each name must be the fully qualified name of a support Fragment class with a
				// public no-argument constructor, and the names list itself must be present. Any
				// failure is caught and printed, and that tab is skipped, so fragmentList can end
				// up shorter than titleList.
				Class<?> cls = Class.forName(fragmentInStringList.get(j));
				Fragment fragment = (Fragment) cls.newInstance();
				// A null bundle list, or one shorter than the name list, throws here; the catch
				// below then skips that fragment.
				fragment.setArguments(bundleList.get(j));
				fragmentList.add(fragment);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 将标题设置到Activity中
		titleView.setText(activityTitle);

		// 将所有fragment传递给ViewPager
		pagerAdapter.setData(titleList, fragmentList);
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);
		// A null title list falls through to the else branch, so the indicator stays visible.
		if (titleList != null && titleList.size() == 1) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener.
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
