/*
 * Shows audio items for four category codes in a grid under a title suffixed with ":声音". A
 * ByCategoryAudioTask starts in onCreateView, and its handler writes the D_Audio array into the
 * same adapter the grid receives after its first layout, so the order of those two events does not
 * matter. The last grid cell and the more button share performClickMore.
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
import com.landalin.jntv.adapter.ExpandableGridAudioAdapter;
import com.landalin.jntv.task.GetCategoryContentsT;

import java.util.HashMap;

import org.json.JSONArray;

public class CategoryAudioFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTitle;
	private ExpandableGridAudioAdapter mGridAdapter;
	private GridView mGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category_item, null);
		mTitle = (TextView)rootView.findViewById(R.id.tv_title);
		mTitle.append(":声音");
		mGridAdapter = new ExpandableGridAudioAdapter(getActivity());
		mGridView = (GridView)rootView.findViewById(R.id.gv_noscroll);
		// the adapter needs the grid's measured width, so attach it after the first layout
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Uses the measured width once; the listener then removes itself so later layout
				// passes do not reset the adapter.
				mGridAdapter.setSuggestWidth(mGridView.getWidth());
				mGridView.setAdapter(mGridAdapter);
			    mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mGridView.setOnItemClickListener(CategoryAudioFragment.this);
			}
		});
		// Sends the category codes and a row range from 0 to Integer.MAX_VALUE, so this side puts
		// no cap on the count.
		new ByCategoryAudioTask(getActivity()).execute("All","1001,1002,1003,1004",0,Integer.MAX_VALUE);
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
	
	private class ByCategoryAudioTask extends GetCategoryContentsT{
		
		public ByCategoryAudioTask(Context context) {
			super(context);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleParsedResult(Object r) {
			if(r != null && r instanceof HashMap<?, ?>) {
				// Only the D_Audio entry of the type-to-array map is used.
				JSONArray jsonArray = ((HashMap<String, JSONArray>)r).get("D_Audio");
				mGridAdapter.setData(jsonArray);
			}
			// Notifies the adapter even when the result is not a map, which leaves the previous
			// data in place.
			mGridAdapter.notifyDataSetChanged();
		}

		@Override
		public String getErrorMessage() {
			return "获取分类信息失败";
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the final cell, position count minus one, triggers performClickMore.
		if (position >= mGridAdapter.getCount() - 1){
			performClickMore();
			return;
		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
