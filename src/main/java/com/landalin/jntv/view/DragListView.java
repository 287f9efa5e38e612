/*
 * ListView that lets the user reorder rows by dragging a snapshot of a row that floats in its own
 * window. A drag starts from the long-click or click callbacks, or from a touch-down on the right
 * half of the screen over a row's rl_item area. Each of those paths snapshots the row, records the
 * finger's offset within it and the list's screen offset, sets scroll bounds at one and two thirds
 * of the list height, and calls startDrag. While the floating image exists, onTouchEvent consumes
 * every event: moves reposition it, track the target row and auto-scroll, and lifting hands source
 * and target positions to DragListAdapter.update.
 */
package com.landalin.jntv.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.DragListAdapter;
import com.landalin.jntv.tool.FileUtil;

/**
 * 自定义带拖拽效果的listview
 */
public class DragListView extends ListView implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	private ImageView dragImageView; 
	private WindowManager windowManager;
	/**
	 * Kept between events so onDrag can move the floating window by changing only y.
	 */
	private WindowManager.LayoutParams windowParams; 
	private int dragPosition; // 当前拖动项的position
	private int dragSrcPosition; // 开始拖动项的position
	/**
	 * Distance from the row's top to the grip point, so the image stays under the finger at the
	 * same spot.
	 */
	private int dragPoint;
	/**
	 * Difference between the list's coordinates and the window's, added to list y to place the
	 * floating image.
	 */
	private int dragOffset;
	private int upScrollBounce; // 判断是否需要向上滚动的边界值
	private int downScrollBounce; // 判断是否需要向下滚动的边界值
	private static final int step = 1;
	/**
	 * Pixels by which doScroller shifts the target row's top on each move; positive scrolls toward
	 * earlier rows.
	 */
	private int current_Step;
	private int scaledTouchSlop; 
	private Context mContext;
	private int mScreenWidth;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		// The cast requires the list to be inflated with an Activity context.
		mScreenWidth = FileUtil.getScreenWidth((Activity)mContext);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		int checkedCount = ((DragListAdapter)getAdapter()).getCheckedCount();
		// The row at index checkedCount can never be picked up; with 3 checked items, row 3 is
		// excluded.
		if(position != checkedCount){ 
			dragPosition = position;
			dragSrcPosition = position;
			ViewGroup item = (ViewGroup) view;
			View divideView = item.findViewById(R.id.view_divide);
			divideView.setVisibility(View.INVISIBLE);
			
			// The background is swapped to the drag colour only while the drawing cache is built,
			// so the snapshot shows the highlight and the row keeps its own.
			Drawable background = item.getBackground();
			item.setBackgroundResource(R.color.drag_item_move);
			item.setDrawingCacheEnabled(true); 
			
			// 拖动前的最后点击位置获得底部栏拖动的图片
			Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
			item.setDrawingCacheEnabled(false); 
			// setBackground exists from API 16; older releases only offer setBackgroundDrawable.
			if(Build.VERSION.SDK_INT < 16){
				item.setBackgroundDrawable(background);
			}else{
				item.setBackground(background);
			}
			// A click carries no touch point, so the grip is assumed at mid-row.
			int height=view.getHeight();
			int[] loc=new int[2];
		    parent.getLocationInWindow(loc);
    		// Scroll bounds come from the list height here, e.g. 900 gives 300 and 600.
    		upScrollBounce = getHeight()/3;
    		downScrollBounce = getHeight()*2/3;
            dragPoint=height/2; // 在当前数据项中的位置
		    // The parent's window y stands in for the list's offset on screen.
		    dragOffset = loc[1]; // 当前视图到顶部的距离
		    
		    // 启动拖动，长按后上下拖动
		    startDrag(bm, view.getTop());
		}
		// Returning true consumes the long press so the click callback does not also fire.
		return true;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Same setup as the long-click path, started by a plain click.
		int checkedCount = ((DragListAdapter)getAdapter()).getCheckedCount();
		if(position != checkedCount){ 
			dragPosition = position;
			dragSrcPosition = position;
			ViewGroup item = (ViewGroup) view;
			View divideView = item.findViewById(R.id.view_divide);
			divideView.setVisibility(View.INVISIBLE);
			
			Drawable background = item.getBackground();
			item.setBackgroundResource(R.color.drag_item_move);
			item.setDrawingCacheEnabled(true); 
			
			// 拖动前的最后点击位置获得底部栏拖动的图片
			Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
			item.setDrawingCacheEnabled(false); 
			if(Build.VERSION.SDK_INT < 16){
				item.setBackgroundDrawable(background);
			}else{
				item.setBackground(background);
			}
			int height=view.getHeight();
			int[] loc=new int[2];
		    parent.getLocationInWindow(loc);
    		upScrollBounce = getHeight()/3;
    		downScrollBounce = getHeight()*2/3;
            dragPoint=height/2; // 在当前数据项中的位置
		    dragOffset = loc[1]; // 当前视图到顶部的距离
		    
		    // 启动拖动
		    startDrag(bm, view.getTop());
		}
	}

	@SuppressLint("NewApi")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 按下的坐标位置
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// Only touches on the right half of the screen can start a drag, leaving the left half
			// for ordinary scrolling and clicks.
			if(x > mScreenWidth/2){
				dragSrcPosition = dragPosition = pointToPosition(x, y);
				int checkedCount = ((DragListAdapter)getAdapter()).getCheckedCount();
				// -1 means the touch hit no row, e.g. a divider or the empty area below the rows.
				if (dragPosition == -1 || dragPosition == checkedCount) {
					return super.onInterceptTouchEvent(ev);
				}
				// Child indexes count only visible rows; position 12 with first visible 10 is
				// child 2.
				ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
				dragPoint = y - item.getTop();
				// Raw screen y minus list y gives the list's top on screen.
				dragOffset = (int) (ev.getRawY() - y);
				View dragger = item.findViewById(R.id.rl_item);
				
				View divideView = item.findViewById(R.id.view_divide);
				divideView.setVisibility(View.INVISIBLE);
				
				Drawable background = item.getBackground();
				item.setBackgroundResource(R.color.drag_item_move);
				item.setDrawingCacheEnabled(true); 
				
				// 拖动前的最后点击位置获得底部栏拖动的图片
				Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
				item.setDrawingCacheEnabled(false); 
				if(Build.VERSION.SDK_INT < 16){
					item.setBackgroundDrawable(background);
				}else{
					item.setBackground(background);
				}
				
				// The snapshot is always taken, but the drag starts only when x lies right of
				// rl_item's left edge.
				if (dragger != null && x > dragger.getLeft()) {
	    			upScrollBounce = getHeight()/3;
	    			downScrollBounce = getHeight()*2/3;
	                // 启动拖动，长按后上下拖动
	                startDrag(bm, y);
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isChildHandle = false;
		// While a floating image exists, the list's own scrolling and click handling are bypassed.
		if (dragImageView != null && dragPosition != -1) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				int upY = (int) ev.getY();
				// The image is removed before the drop so the data update is not drawn under a
				// stale snapshot.
				stopDrag();
				onDrop(upY);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) ev.getY();
				onDrag(moveY);
				break;
			default:
				break;
			}
			// 拖动中的事件都由自己处理
			isChildHandle = true;
		}else{
			isChildHandle = super.onTouchEvent(ev);
		}
		return isChildHandle;
	}

	// 准备拖动，初始化拖动项的图像
	private void startDrag(Bitmap bm, int y) {
		// Removes any earlier image so at most one floating window exists.
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP;
		windowParams.x = 0;
		// Puts the image's top at the row's top on screen; y 400, dragPoint 30 and dragOffset 150
		// give 520.
		windowParams.y = y - dragPoint + dragOffset;

        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCHABLE lets every touch pass through to the list, which keeps receiving the
        // drag's move events.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.OPAQUE;
		windowParams.windowAnimations = 0;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		// "window" is the value of Context.WINDOW_SERVICE.
		windowManager = (WindowManager) getContext().getSystemService("window");
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}

	public void onDrag(int y) {
		int drag_top = y - dragPoint;
		// When the grip would put the image above the list top, the image stays where it was, but
		// target tracking and scrolling still run.
		if (dragImageView != null && drag_top >= 0) {
			// 拖动的时候，放下的位置不能超出屏幕
			windowParams.alpha = 1.0f;
			windowParams.y = y - dragPoint + dragOffset;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
		// 为了避免滑动到分割线的时候，返回-1的问题
		int tempPosition = pointToPosition(0, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}

		doScroller(y); // 判断是否滚动
	}
	
	/**
	 * Scroll speed grows with distance past a bound. With bounds 300 and 600, y 150 gives
	 * (150)/10+1 = 16, and y 700 gives -(101)/10 = -10.
	 */
	public void doScroller(int y){
        Log.e("jj", "y="+y);
        Log.e("jj", "upScrollBounce="+upScrollBounce);
		// 实现ListView的滚动
		if (y < upScrollBounce) {
			current_Step = (upScrollBounce-y)/10+1;
		} else if (y > downScrollBounce) {
			current_Step = -(y-downScrollBounce+1)/10;
		} else {
			current_Step = 0;
		}
		View view = getChildAt(dragPosition - getFirstVisiblePosition());
		// Placing the target row's top current_Step pixels lower or higher scrolls the list by
		// that amount per move event.
		setSelectionFromTop(dragPosition, view.getTop() + current_Step);
	}

	public void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	/**
	 * Clamps the drop point to the rows and passes source and final positions to the adapter,
	 * which reorders its data.
	 */
	public void onDrop(int y) {
		// 为了避免滑动到分割线的时候，返回-1的问题
		int tempPosition = pointToPosition(0, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}
		
		// 超出边界处理
		if (y < getChildAt(0).getTop()) {
			// 超出上边界
			dragPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getBottom()) {
			// 超出下边界
			dragPosition = getAdapter().getCount() - 1;
		}
		
		// 数据交换
		if (dragPosition < getAdapter().getCount()) {
			DragListAdapter adapter = (DragListAdapter) getAdapter();
			adapter.update(dragSrcPosition, dragPosition);
		}
	}

}
