// Replacement for the pull-to-refresh widget library (not served): a refreshable GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		this(context, null);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		// The library's grid takes its own generated gridview id; this stub gives it
		// android.R.id.list instead, the same id the list version uses.
		grid.setId(android.R.id.list);
		return grid;
	}
}
