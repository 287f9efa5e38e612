/*
 * Discover-page banner pager that advances one page every 5000ms until it reaches the last page.
 * All state changes go through a Handler, so start, tick and stop run in order on the thread that
 * created the view. Each tick posts the next one; reaching the end, or having no adapter, clears
 * the flag without wrapping to the first page.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 发现界面焦点图
 */
public class FindAutoScrollViewPager extends ViewPager {

	private static final int MESSAGE_START_AUTO_SCROLL = 0;
	private static final int MESSAGE_AUTO_SCROLLING = 1;
	private static final int MESSAGE_STOP_AUTO_SCROLL = 2;
	/**
	 * Milliseconds between page advances and before the first one.
	 */
	private int mAutoScrollInterval = 5000;
	private boolean mIsAutoScrolling = false;
    
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_START_AUTO_SCROLL:
				// Repeated starts while running are ignored, so ticks never double up.
				if (!mIsAutoScrolling) {
					this.sendEmptyMessageDelayed(MESSAGE_AUTO_SCROLLING,
							mAutoScrollInterval);
					mIsAutoScrolling = true;
				}
				break;
			case MESSAGE_AUTO_SCROLLING:
				if (mIsAutoScrolling) {
					PagerAdapter adapter = getAdapter();
					// With 4 pages, pages 0 through 2 advance; on page 3 scrolling ends and must
					// be started again.
					if (adapter != null && getCurrentItem() < adapter.getCount() - 1) {
						setCurrentItem(getCurrentItem() + 1, true);
						this.sendEmptyMessageDelayed(MESSAGE_AUTO_SCROLLING, mAutoScrollInterval);
					} else {
						mIsAutoScrolling = false;
					}
				}
				break;
			case MESSAGE_STOP_AUTO_SCROLL:
				if (mIsAutoScrolling) {
					// Clears pending ticks, but only while scrolling.
					mHandler.removeMessages(MESSAGE_AUTO_SCROLLING);
					mIsAutoScrolling = false;
				}
				break;
			}
		}

	};

	public FindAutoScrollViewPager(Context context) {
		super(context);
	}

	public FindAutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		// Goes through the handler rather than changing state directly, so it takes effect in
		// queue order after pending ticks.
		mHandler.sendEmptyMessage(MESSAGE_START_AUTO_SCROLL);
	}

	public boolean isAutoScrolling() {
		return mIsAutoScrolling;
	}

	public void stopAutoScroll() {
		mHandler.sendEmptyMessage(MESSAGE_STOP_AUTO_SCROLL);
	}
	
	

}
