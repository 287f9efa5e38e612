/*
 * Shows a grid of CategoryBean items under the styles icon and opens CategoryDetailActivity for
 * the tapped item. The list comes in through setCategoryList and reaches the adapter through
 * updateView, or through onCreateView if it was set before the view was built. The adapter and
 * click listener are attached in the grid's first layout callback, after the grid has a width.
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
 * StyleFragment
 */
public class CategoryStyleFragment extends Fragment implements AdapterView.OnItemClickListener{

	private List<CategoryBean> mCategoryList;
	private ExpandableGridTypeBeanAdapter mGridTypeStyleAdapter;
	private GridView mGridView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category_item, null);
		
		ImageView mIcon = (ImageView) view.findViewById(R.id.iv_category);
		mIcon.setImageResource(R.drawable.ic_category_styles);
		
		mGridTypeStyleAdapter = new ExpandableGridTypeBeanAdapter(getActivity());
		mGridTypeStyleAdapter.setData(mCategoryList);
        mGridView = (GridView) view.findViewById(R.id.gv_noscroll);
        // The width is 0 before layout, so setSuggestWidth waits for this first callback; the
        // listener removes itself so the adapter is set only once.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				mGridTypeStyleAdapter.setSuggestWidth(mGridView.getWidth());
                mGridView.setAdapter(mGridTypeStyleAdapter);
              //only the first layout is needed, so stop listening
                ViewTreeObserver obs = mGridView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                mGridView.setOnItemClickListener(CategoryStyleFragment.this);
            }
        });
		return view;
	}
	
	/**
	 * this method must be called after setCategoryList(List<CategoryBean> list)
	 */
	public void updateView(){
		// mGridTypeStyleAdapter exists only after onCreateView, so calling this earlier fails on
		// null; passing the list again picks up a list replaced since the view was built.
		mGridTypeStyleAdapter.setData(mCategoryList);
		mGridTypeStyleAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Keeps the reference without touching the grid; follow with updateView so taps and shown
	 * cells use the same list.
	 */
	public void setCategoryList(List<CategoryBean> list) {
		this.mCategoryList = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The tapped position is used as an index into mCategoryList, so it must match the
		// adapter's order; the bean id goes out as RowKey and its name as Name.
		Intent intent = new Intent(getActivity(),CategoryDetailActivity.class);
		intent.putExtra("RowKey", mCategoryList.get(position).getId());
		intent.putExtra("Name", mCategoryList.get(position).getName());
		startActivity(intent);
	}

}
