/*
 * Wraps an auto-scrolling image pager and its circular indicator in one layout whose border is as
 * wide as the screen and half as tall. Construction inflates the layout, attaches an adapter with
 * no data and sizes the border. setData later fills the adapter, binds the indicator and starts
 * scrolling. Touches pause the scrolling on press and resume it on release or cancel.
 */
package com.landalin.jntv.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.CircledImageAdapter;
import com.landalin.jntv.bean.ScrollBean;
import com.landalin.jntv.tool.FileUtil;

import java.util.List;

/**
 * @ Name:FindScrollViewPager
 * @ Description:发现页自动滚动图片
 *
 */
public class FindScrollViewPager extends RelativeLayout {
	private Context mContext;
	private FindAutoScrollViewPager mViewPager;
	private FindCycleIndicator mIndicator;
	private CircledImageAdapter mAdapter;
	
	/**
	 * Casts the context to Activity, so this view must be created with an Activity context; on a
	 * 720-pixel-wide screen the border becomes 720 by 360.
	 */
	public void initScrollPageParams() {
		RelativeLayout scrollViewBorder = (RelativeLayout) findViewById(R.id.rl_scroll_page);
		android.widget.RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(
				FileUtil.getScreenWidth((Activity) mContext),
				FileUtil.getScreenWidth((Activity) mContext) / 2);
		scrollViewBorder.setLayoutParams(LayoutParams);
	}

	public FindScrollViewPager(Context context) {
		super(context);
		init(context);
	}

	public FindScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		View.inflate(context, R.layout.part_find_scroll_page, this);
		mViewPager = (FindAutoScrollViewPager) findViewById(R.id.vp_scroll);
		mAdapter = new CircledImageAdapter(context, null);
		mViewPager.setAdapter(mAdapter);
		mIndicator = (FindCycleIndicator) findViewById(R.id.cycle_indicator);
		
		initScrollPageParams();
	}

	/**
	 * Binds the indicator only after the adapter has received the list, then starts auto
	 * scrolling.
	 */
	public void setData(List<ScrollBean> data) {
		mAdapter.setData(data);
		mIndicator.setViewPager(mViewPager);
		mViewPager.startAutoScroll();
	}
	
	/**
	 * 按下时停止自动滚动，抬起时恢复自动滚动
	 * */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if(action == MotionEvent.ACTION_DOWN){
			System.err.println("scroll   ACTION_DOWN");
			stopScroll();
		}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
			System.err.println("scroll   ACTION_UP");
			startScroll();
		}
        // The event is still passed down unchanged, so the pager can be dragged by hand while auto
        // scrolling is paused.
        return super.dispatchTouchEvent(ev);
    }

	public void stopScroll(){
		if(mViewPager.isAutoScrolling()){
			mViewPager.stopAutoScroll();
		}
	}
	
	public void startScroll(){
		if(!mViewPager.isAutoScrolling()){
			mViewPager.startAutoScroll();
		}
	}
}
