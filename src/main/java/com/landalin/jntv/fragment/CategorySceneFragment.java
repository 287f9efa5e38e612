/*
 * Shows a grid of CategoryBean items under the scenes icon and opens CategoryDetailActivity for
 * the tapped item. The owner passes the list with setCategoryList and then calls updateView to
 * push it into the adapter; onCreateView also hands the adapter whatever list is held then, which
 * is null if none was set yet. The adapter is attached in the grid's first layout callback so it
 * gets the measured width.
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
 * SceneFragment
 */
public class CategorySceneFragment extends Fragment implements AdapterView.OnItemClickListener{

	private List<CategoryBean> mCategoryList;
	private ExpandableGridTypeBeanAdapter mGridAdapter;
	private GridView mGridView;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category_item, null);
		
		ImageView mIcon = (ImageView) view.findViewById(R.id.iv_category);
		mIcon.setImageResource(R.drawable.ic_category_scenes);
        
        mGridAdapter = new ExpandableGridTypeBeanAdapter(getActivity());
        mGridAdapter.setData(mCategoryList);
        mGridView = (GridView) view.findViewById(R.id.gv_noscroll);
        // Self-removing listener: it runs on the first layout only, once getWidth() is no longer
        // 0.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
			public void onGlobalLayout() {
                mGridAdapter.setSuggestWidth(mGridView.getWidth());
                mGridView.setAdapter(mGridAdapter);
              //only the first layout is needed, so stop listening
                ViewTreeObserver obs = mGridView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                mGridView.setOnItemClickListener(CategorySceneFragment.this);
            }
        });
		return view;
	}

	/**
	 * Stores the reference only; the grid does not change until updateView is called.
	 */
	public void setCategoryList(List<CategoryBean> list){
		this.mCategoryList = list;
	}

	/**
	 * this method must be called after setCategoryList(List<CategoryBean> list)
	 */
	public void updateView(){
	    // Also needs onCreateView to have run, since mGridAdapter is created there; the adapter is
	    // handed the fragment's own list reference.
	    mGridAdapter.setData(mCategoryList);
        mGridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes mCategoryList directly, so the grid must show this same list in the
		// same order; RowKey carries the bean id and Name its name.
		Intent intent = new Intent(getActivity(),CategoryDetailActivity.class);
		intent.putExtra("RowKey", mCategoryList.get(position).getId());
		intent.putExtra("Name", mCategoryList.get(position).getName());
		startActivity(intent);
	}

}
