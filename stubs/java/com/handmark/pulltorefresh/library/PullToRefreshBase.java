// Replacement for the pull-to-refresh widget library (not served): a vertical layout around a
// refreshable list or grid. Pulling down at the top or up at the bottom (or calling pullDown(),
// pullUp() or setRefreshing()) shows a "loading" line and calls the refresh listener, until
// onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeader, mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private float mDownY;
	private int mPull; // 0 none, 1 down, -1 up
	private final int mTouchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
		mHeader = statusLine(context);
		mFooter = statusLine(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter);
	}

	private static TextView statusLine(Context context) {
		TextView line = new TextView(context);
		line.setText("正在加载…");
		line.setGravity(Gravity.CENTER);
		line.setPadding(0, 16, 0, 16);
		line.setVisibility(GONE);
		return line;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** The adapter of the refreshable list or grid. */
	public void setAdapter(ListAdapter adapter) {
		((AbsListView) mRefreshableView).setAdapter(adapter);
	}

	/** Moves the given view into this layout, where it shows instead of the list or grid while the adapter is empty. */
	public void setEmptyView(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		addView(view, 2, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		((AdapterView<?>) mRefreshableView).setEmptyView(view);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		((AbsListView) mRefreshableView).setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		((AbsListView) mRefreshableView).setOnItemLongClickListener(listener);
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Starts a refresh as a pull would: from the start when the mode allows it, else from the end. */
	public void setRefreshing() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mMode.allowsStart()) {
					pullDown();
				} else {
					pullUp();
				}
			}
		});
	}

	/** A pull down at the top: calls onPullDownToRefresh (or onRefresh) unless already refreshing. */
	public void pullDown() {
		refresh(true);
	}

	/** A pull up at the bottom: calls onPullUpToRefresh (or onRefresh) unless already refreshing. */
	public void pullUp() {
		refresh(false);
	}

	private void refresh(boolean down) {
		if (mRefreshing || !(down ? mMode.allowsStart() : mMode.allowsEnd())) {
			return;
		}
		mRefreshing = true;
		(down ? mHeader : mFooter).setVisibility(VISIBLE);
		if (mListener2 != null) {
			if (down) {
				mListener2.onPullDownToRefresh(this);
			} else {
				mListener2.onPullUpToRefresh(this);
			}
		} else if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	private boolean atStart() {
		if (!(mRefreshableView instanceof AbsListView)) {
			return mRefreshableView.getScrollY() == 0;
		}
		AbsListView list = (AbsListView) mRefreshableView;
		return list.getChildCount() == 0
				|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean atEnd() {
		if (!(mRefreshableView instanceof AbsListView)) {
			return !mRefreshableView.canScrollVertically(1);
		}
		AbsListView list = (AbsListView) mRefreshableView;
		int count = list.getChildCount();
		return count == 0 || list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mPull = 0;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing) {
			float dy = event.getY() - mDownY;
			if (dy > mTouchSlop && mMode.allowsStart() && atStart()) {
				mPull = 1;
			} else if (dy < -mTouchSlop && mMode.allowsEnd() && atEnd()) {
				mPull = -1;
			}
		}
		return mPull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (mPull != 0 && action == MotionEvent.ACTION_UP) {
			refresh(mPull > 0);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mPull = 0;
		}
		return mPull != 0;
	}
}
