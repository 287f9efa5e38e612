/*
 * Offers password recovery by phone or by email as two swipeable tabs. A ViewPager gets a
 * PhoneEmailAdapter, and a TabPageIndicator is linked to the pager and shows the adapter's page
 * titles.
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
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class GetBackPasswordActivity extends NoTitleFragmentActivity implements View.OnClickListener {

    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so that the indicator styles apply when the layout is
        // inflated.
        setTheme(R.style.StyledIndicators);
        setContentView(R.layout.activity_get_back_password);
        mTitle = (TextView) findViewById(R.id.tv_num1_title);
        mTitle.setText("找回密码");
        findViewById(R.id.iv_back).setOnClickListener(this);

        ViewPager mPager = (ViewPager) findViewById(R.id.pager);
        TabPageIndicator mPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        FragmentPagerAdapter mAdapter = new PhoneEmailAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        // Linked after the pager has its adapter, since the indicator builds its tabs from that
        // adapter's pages and titles.
        mPageIndicator.setViewPager(mPager);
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

    /**
     * Both fragments are created up front; getItem returns the same instance for a position each
     * time it is called.
     */
    private class PhoneEmailAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;

        public PhoneEmailAdapter(FragmentManager fm) {
            super(fm);
            mFragments = new ArrayList<Fragment>();
            mFragments.add(new GetPasswordByPhoneFragment());
            mFragments.add(new GetPasswordByEmailFragment());
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions match mFragments: 0 is the phone page and 1 is the email page.
            return FRAGMENT_TITLES[position];
        }

        /**
         * Field initializers run while the adapter is constructed, so this array exists before any
         * call to getPageTitle.
         */
        private final String[] FRAGMENT_TITLES = { "手机找回密码", "邮箱找回密码" };

        @Override
        public int getCount() {
            return mFragments.size();
        }

    }

}
