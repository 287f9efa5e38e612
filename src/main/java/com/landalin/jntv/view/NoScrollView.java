/*
 * A ScrollView that reports its scroll position to a listener and leaves mostly horizontal drags
 * to its children. While sliding is not enabled, each touch event reports the current position. On
 * release, a handler keeps polling every 5 ms until the position stops changing, so movement that
 * continues after the finger lifts is reported too. With sliding enabled, touches get plain
 * ScrollView handling and no reports.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 带滚动状态监听器的scrollview
 * */
public class NoScrollView extends ScrollView {
	
	public interface OnScrollListener{
		public void onScroll(int scrollY);
	}
	
	private int lastScrollY;
	private boolean canSliding = false;

	/**
	 * 设置是否可滑动
	 * */
	public void setSliding(boolean canSliding) {
		this.canSliding = canSliding;
	}

	
	/**
	 * Each message compares the current position with the last recorded one and queues another
	 * message while they differ; the listener is notified on every message, including the last
	 * one, when the position has settled.
	 */
	private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
                int scrollY=NoScrollView.this.getScrollY();
                 
                //此时的距离和记录下的距离不相等，在隔5毫秒给handler发送消息
                if(lastScrollY!=scrollY){
                        lastScrollY=scrollY;
                        handler.sendMessageDelayed(handler.obtainMessage(), 5);
                }
                if(onScrollListener!=null){
                        onScrollListener.onScroll(scrollY);
                }
                 
        }
         
	};

	private OnScrollListener onScrollListener;
	private float xDistance, yDistance, xLast, yLast;

	public NoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoScrollView(Context context) {
		this(context,null);
	}

	public NoScrollView(Context context, AttributeSet attrs) {
		this(context,attrs, 0);
		
	}
	
	public void setOnScrollListener( OnScrollListener onScrollListener) {
        this.onScrollListener= onScrollListener;
	}
	
	 @Override
	 public boolean onTouchEvent(MotionEvent ev) {
		boolean touchEvent;
		if(canSliding){
			touchEvent = super.onTouchEvent(ev);
		}else{
			if(onScrollListener!=null){
				lastScrollY=getScrollY();
	            onScrollListener.onScroll(lastScrollY);
	        }
			// Only ACTION_UP starts the polling, because moves are already reported by the call
			// above.
			switch(ev.getAction()){
	        case MotionEvent.ACTION_UP:
	            //5毫秒后给handler发送消息
	            handler.sendMessageDelayed(handler.obtainMessage(), 5);    
	        }
			touchEvent = super.onTouchEvent(ev);
		}
		
		return touchEvent;
	}
	
	 /**
	  * 对触屏滑动事件进行处理
	  */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();

			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
			// Travel is summed from the press, and once horizontal travel exceeds vertical travel
			// the gesture is not intercepted; for example, a drag of 30 px sideways and 10 px down
			// is left to the children.
			if (xDistance > yDistance) {
				return false;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}
}
