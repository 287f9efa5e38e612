/*
 * Shows a user's voice lists in a tabbed pager. onCreate first settles whose entries to show and
 * whether they belong to the logged-in user. It then builds one fragment for everyone, plus a
 * second one only for the owner, both given the same "userId" and "isMe" arguments. The pager
 * adapter reads the shared mFragments list on demand, so it can be attached before the list is
 * filled. The final notifyDataSetChanged makes the pager pick up the count.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.fragment.AudioListFragment;
import com.landalin.jntv.fragment.MyVoiceFragment;
import com.landalin.jntv.tool.LoginUtils;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceActivity extends TemplateTabListActivity {
	private String mUserId;
	
	private ImageView mPlayIcon;
	private List<Fragment> mFragments;
	
	/**
	 * Titles are looked up by page position, so their order must match the order in which
	 * fragments are added to mFragments.
	 */
	private final int[] TAB_TITLES = new int[] { R.string.my_voice, R.string.saved_voice };
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isMe = false;
		boolean pIsMe = getIntent().getBooleanExtra("is_me", false);
		// When "is_me" is requested but loginToDo returns false, mUserId stays null and isMe stays
		// false, so only the first tab is built.
		if(pIsMe){
			if(LoginUtils.loginToDo(this)){
				isMe = pIsMe;
				mUserId = ((JNTVApplication)getApplication()).getLoginUser().getUserId();
			}
		}else{
			mUserId = getIntent().getStringExtra("userId");
			if(LoginUtils.isSomeoneLogin(this)){
				String myuserid =((JNTVApplication)getApplication()).getLoginUser().getUserId();
				// A null "userId" extra makes equals return false, so the viewer is treated as
				// someone else.
				isMe = myuserid.equals(mUserId);
			}
		}
		setContentView(R.layout.activity_voice);
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		mFragments = new ArrayList<Fragment>();
		Bundle args = new Bundle();
		args.putString("userId", mUserId);
		args.putBoolean("isMe", isMe);
		MyVoiceFragment f1 = new MyVoiceFragment();
		f1.setArguments(args);
		mFragments.add(f1);
		
		TabPageIndicator indicator = (TabPageIndicator) this.findViewById(R.id.indicator);
		
		if(isMe){
			AudioListFragment f2 = new AudioListFragment();
			f2.setArguments(args);
			mFragments.add(f2);
			AppUtils.setViewVisibility(indicator, View.VISIBLE);
		}else{
			AppUtils.setViewVisibility(indicator, View.GONE);
		}

		indicator.setViewPager(pager);
		TextView title = (TextView) findViewById(R.id.tv_num1_title);
		title.setText(R.string.voice);
		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		adapter.notifyDataSetChanged();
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

	private class GoogleMusicAdapter extends FragmentPagerAdapter {
		
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TAB_TITLES[position]);
		}

		@Override
		public int getCount() {
			// Guards the window between setAdapter and the assignment of mFragments, when the
			// pager may already ask for the count.
			return mFragments == null ? 0 : mFragments.size();
		}
	}

}
