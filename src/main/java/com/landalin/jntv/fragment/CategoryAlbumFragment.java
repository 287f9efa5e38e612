/*
 * Shows albums from the categories in SEARTCH_STRING in a grid under a title suffixed with ":专辑".
 * onCreateView starts a ByCategoryAlbumTask at once, while the grid's adapter is attached only
 * after the first layout. The task's handler fills that same adapter, so results arriving before
 * or after attachment both reach the grid. Taps on the last cell and the more button both lead to
 * performClickMore.
 */
package com.landalin.jntv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.ExpandableGridAlbumAdapter;
import com.landalin.jntv.task.GetCategoryContentsT;

import java.util.HashMap;

import org.json.JSONArray;

public class CategoryAlbumFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Comma-separated category codes sent as the second task argument.
	 */
	private final String SEARTCH_STRING = "1001,1002,1003,1004";
	private TextView mTitle;
	private ExpandableGridAlbumAdapter mGridTypeStyleAdapter;
	private GridView mGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category_item, null);
		mTitle = (TextView)rootView.findViewById(R.id.tv_title);
		mTitle.append(":专辑");
		mGridTypeStyleAdapter = new ExpandableGridAlbumAdapter(getActivity());
		mGridView = (GridView)rootView.findViewById(R.id.gv_noscroll);
		// the adapter needs the grid's measured width, so attach it after the first layout
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mGridTypeStyleAdapter.setSuggestWidth(mGridView.getWidth());
				mGridView.setAdapter(mGridTypeStyleAdapter);
			    // Removing the listener keeps later layout passes from resetting the width and
			    // re-attaching the adapter.
			    mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mGridView.setOnItemClickListener(CategoryAlbumFragment.this);
			}
		});
		// Requests rows from 0 with Integer.MAX_VALUE as the end, so this fragment puts no cap on
		// the number of albums.
		new ByCategoryAlbumTask(getActivity()).execute("All",SEARTCH_STRING,0,Integer.MAX_VALUE);
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			performClickMore();
			break;
		}
	}
	
	private void performClickMore() {
		
	}
	
	private class ByCategoryAlbumTask extends GetCategoryContentsT{
		
		public ByCategoryAlbumTask(Context context) {
			super(context);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleParsedResult(Object r) {
			// The parsed result is a map from content type to array; only its D_Album entry is
			// used here.
			if(r != null && r instanceof HashMap<?, ?>) {
				JSONArray jsonArray = ((HashMap<String, JSONArray>)r).get("D_Album");
				mGridTypeStyleAdapter.setData(jsonArray);
			}
			// The adapter is notified even when the result is not a map, in which case its
			// previous data stays in place.
			mGridTypeStyleAdapter.notifyDataSetChanged();
		}

		@Override
		public String getErrorMessage() {
			return "获取分类信息失败";
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any position at or past the last index, count minus one, is handled as a request for
		// more.
		if (position >= mGridTypeStyleAdapter.getCount() - 1){
			performClickMore();
			return;
		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
