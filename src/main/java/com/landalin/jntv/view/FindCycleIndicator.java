/*
 * Draws one dot per real banner item under a ViewPager and lights the dot of the current page.
 * setViewPager moves the page-change listener onto the new pager and requests a redraw. Each page
 * selection invalidates again. onDraw recomputes the count, the lit index and the dot positions
 * from scratch, so the view keeps no state but the pager. While there is no pager or adapter, or
 * the count is zero, nothing is drawn.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.landalin.jntv.adapter.CircledImageAdapter;

/**
 * A row of dots under the banner pager, one per banner, the current one lit. The banner adapter reports
 * Integer.MAX_VALUE pages to loop, so the dots count its real items and take the page modulo that count.
 */
public class FindCycleIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FindCycleIndicator(Context context) {
		super(context);
	}

	public FindCycleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		// The listener is taken off the old pager first, so a replaced pager no longer triggers
		// redraws of this view.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(this);
		invalidate();
	}

	private int getRealCount() {
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		// A looping CircledImageAdapter supplies its real item count instead of its page count.
		// Any other adapter's count is used as is. With no pager or no adapter the count is 0.
		if (adapter instanceof CircledImageAdapter) {
			return ((CircledImageAdapter) adapter).getRealCount();
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getRealCount();
		if (count <= 0) {
			return;
		}
		// The modulo maps a looping page number onto a dot. For example, with 5 banners page 1002
		// lights dot 2.
		int current = mViewPager.getCurrentItem() % count;
		float density = getResources().getDisplayMetrics().density;
		float radius = 3 * density;
		float step = 12 * density;
		// Centres the row, because the dot centres span step*(count-1). For example, at density 2
		// with 4 dots and width 200: step is 24 and the span is 72, so x is 64 and the dots sit at
		// 64, 88, 112 and 136.
		float x = (getWidth() - step * (count - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == current ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, y, radius, mPaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selection change redraws, so the lit dot jumps when a page settles rather than
		// following a swipe.
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
