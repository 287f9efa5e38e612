/*
 * Hosts a four-tab pager of live radio pages together with a playing-state icon. The adapter fills
 * mFragments once: a RadioFragment for mediaId 0, then a MySubFragment, then RadioFragments for
 * mediaId 1 and 2. Each tab takes its title from CONTENT at the same index. While the fragment is
 * resumed, mAgency is bound to the playing-state icon and every RadioFragment is asked to refresh
 * its media status; onPause unbinds the agency.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveProgramFragment extends Fragment {
	/**
	 * Tab titles; this array's length sets the page count, so it must stay the same size as
	 * mFragments or getItem would run past the list.
	 */
	private static final int[] CONTENT = new int[] { R.string.local_radio, R.string.my_subscribe, R.string.brocast_radio, R.string.school_radio };
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
	private ImageView mLivePlayingState;
	public static String UPDATE_MEDIA = "com.update.media";
	private AudioServiceViewAgency mAgency;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A new agency is made for each view; it is bound in onResume and unbound in onPause.
		mAgency = new AudioServiceViewAgency();
		// Inflating through this themed clone applies StyledIndicators to the tab indicator in the
		// layout.
		Context wrappedContext = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators);
		LayoutInflater localInflater = inflater.cloneInContext(wrappedContext);
		View view = localInflater.inflate(R.layout.fragment_liveprogram, container, false);
		((TextView)view.findViewById(R.id.tv_live_title)).setText(R.string.TV);
		AppUtils.setViewVisibility(view.findViewById(R.id.btn_live_release), View.INVISIBLE);
        mLivePlayingState = (ImageView) view.findViewById(R.id.iv_live_playing);
        mAdapter = new LiveProgramAdapter(getChildFragmentManager());
        
        ViewPager pager = (ViewPager)view.findViewById(R.id.pager);
        pager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        
        TabPageIndicator indicator = (TabPageIndicator)view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
		return view;
	}

	@Override
	public void onResume() {
        super.onResume();
        mAgency.bind(mLivePlayingState);
		// The list is filled when the adapter is built in onCreateView, so it is normally
		// non-empty by the time onResume runs.
		if ((mFragments==null)||(mFragments.size()<=0))
			return ;
        // every page except the subscription page (index 1) is a RadioFragment
        for (int i=0; i< mFragments.size(); i++) {
        	if (i!=1) {
        		RadioFragment fragment = (RadioFragment)mFragments.get(i);
        		fragment.updateMediaStatus();
        	}
        }
	}

	@Override
	public void onPause() {
		super.onPause();
        mAgency.unbind();
	}
	
	private class LiveProgramAdapter extends FragmentPagerAdapter {
		public LiveProgramAdapter(FragmentManager fm) {
            super(fm);
            // Filled only when empty, so a new adapter built when the view is recreated reuses the
            // same fragment instances in the same order.
            if (mFragments.isEmpty()) {
            mFragments.add(newRadio(0));
            mFragments.add(new MySubFragment());
            mFragments.add(newRadio(1));
            mFragments.add(newRadio(2));
            }
        }
		
		private RadioFragment newRadio(int type) {
			RadioFragment ra = new RadioFragment();
			Bundle b = new Bundle();
			// Tabs 0, 2 and 3 get mediaId "0", "1" and "2" respectively.
			b.putString("mediaId", String.valueOf(type));
			ra.setArguments(b);
			return ra;
		}

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(CONTENT[position]);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
	}
}
