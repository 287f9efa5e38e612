/*
 * Shows a nested category list whose groups all start expanded and stay that way. onCreateView
 * builds an ExpandableListView in code with no group indicator, attaches a
 * MultiCategoryListAdapter and calls expandAll once the adapter is set. Both click callbacks
 * return true, which consumes the click, so tapping a group never collapses it and tapping a child
 * does nothing.
 */
package com.landalin.jntv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.landalin.jntv.adapter.MultiCategoryListAdapter;

/**
 * A Fragment with complex nested items
 */
public class MultiCategoryListFragment extends Fragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

	private ExpandableListView mExpandableList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is created in code rather than inflated, and it becomes the whole fragment
		// view.
		mExpandableList = new ExpandableListView(inflater.getContext());
		mExpandableList.setOnGroupClickListener(this);
		mExpandableList.setOnChildClickListener(this);
		mExpandableList.setGroupIndicator(null);
		MultiCategoryListAdapter adapter = new MultiCategoryListAdapter(getActivity());
		mExpandableList.setAdapter(adapter);
		// 展开
		expandAll();
		return mExpandableList;
	}
	
	/**
	 * Expands every group that is not already open; it returns early if the list, its adapter or
	 * its group count (zero or less) is missing, so it must run after setAdapter.
	 */
	private void expandAll() {
		if (mExpandableList == null || mExpandableList.getExpandableListAdapter() == null) {
			return;
		}
		ExpandableListAdapter ela = mExpandableList.getExpandableListAdapter();
		if (ela.getGroupCount() <= 0) {
			return;
		}
		for (int i = 0; i < ela.getGroupCount(); i++) {
			if (!mExpandableList.isGroupExpanded(i)) {
				mExpandableList.expandGroup(i);
			}
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true stops the default expand/collapse toggle, which keeps the groups opened
		// by expandAll open.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Consumes child clicks with no further action.
		return true;
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
