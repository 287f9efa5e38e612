/*
 * Shows a grid of CategoryBean items under the types icon and opens CategoryDetailActivity for the
 * tapped item. setCategoryList stores the list and updateView passes it to the adapter and
 * refreshes; onCreateView passes the list held at that moment, null if none was set. The grid gets
 * its adapter and click listener in its first layout callback, once its width is measured.
 */
package com.landalin.jntv.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.CategoryDetailActivity;
import com.landalin.jntv.adapter.ExpandableGridTypeBeanAdapter;
import com.landalin.jntv.bean.CategoryBean;

import java.util.List;

/**
 * TypeFragment
 */
public class CategoryTypeFragment extends Fragment implements AdapterView.OnItemClickListener{

	private List<CategoryBean> mCategoryList;
	private ExpandableGridTypeBeanAdapter mGridAdapter;
	private GridView mGridView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category_item, null);
		
		ImageView mIcon = (ImageView) view.findViewById(R.id.iv_category);
		mIcon.setImageResource(R.drawable.ic_category_types);

		mGridAdapter = new ExpandableGridTypeBeanAdapter(getActivity());
        mGridAdapter.setData(mCategoryList);
        mGridView = (GridView) view.findViewById(R.id.gv_noscroll);
        // Fires on the first layout, when getWidth() gives the real width for setSuggestWidth;
        // removing itself keeps later layouts from resetting the adapter.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        	@SuppressLint("NewApi")
			public void onGlobalLayout() {
        		mGridAdapter.setSuggestWidth(mGridView.getWidth());
                mGridView.setAdapter(mGridAdapter);
              //only the first layout is needed, so stop listening
                ViewTreeObserver obs = mGridView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                mGridView.setOnItemClickListener(CategoryTypeFragment.this);
            }
        });
		
		return view;
	}
	/**
	 * Only stores the reference; updateView must follow for the grid to show it.
	 */
	public void setCategoryList(List<CategoryBean> list){
		this.mCategoryList = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Position is the index into mCategoryList, so the grid must list the same beans in order;
		// RowKey is the bean id and Name its name.
		Intent intent = new Intent(this.getActivity(),CategoryDetailActivity.class);
		intent.putExtra("RowKey", mCategoryList.get(position).getId());
		intent.putExtra("Name", mCategoryList.get(position).getName());
		startActivity(intent);
	}
	
	/**
	 * this method must be called after setCategoryList(List<CategoryBean> list)
	 */
	public void updateView() {
		// Needs onCreateView to have created mGridAdapter, and setCategoryList to have set the
		// list shown here.
		mGridAdapter.setData(mCategoryList);
		mGridAdapter.notifyDataSetChanged();
	}
}
