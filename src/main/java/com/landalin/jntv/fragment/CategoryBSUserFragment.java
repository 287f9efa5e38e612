/*
 * Shows a grid of user entries fetched by a background category task. onCreateView builds the
 * view, starts a ByCategoryBSUserTask, and waits for the grid's first layout before attaching the
 * shared adapter, so the adapter learns the real grid width first. When the task hands back its
 * parsed map, the inner task gives the "UserTable" array to that adapter and refreshes it; a tap
 * on the last grid cell goes to performClickMore.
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
import com.landalin.jntv.adapter.ExpandableGridBSUserAdapter;
import com.landalin.jntv.task.GetCategoryContentsT;

import java.util.HashMap;

import org.json.JSONArray;

public class CategoryBSUserFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Comma-joined string passed as the task's second argument; CategoryItemFragment passes a
	 * JSONArray in the same slot.
	 */
	private final String SEARTCH_STRING="1001,1002,1003,1004";
	
	private TextView mTitle;
	private ExpandableGridBSUserAdapter mGridAdapter;
	private GridView mGridView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category_item, null);
		
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		// Appends a fixed suffix to whatever title text the layout already holds; this runs once
		// per created view.
		mTitle.append(":主播");
		
		mGridAdapter = new ExpandableGridBSUserAdapter(getActivity());
        mGridView = (GridView) view.findViewById(R.id.gv_noscroll);
        // getWidth() is 0 until layout, so sizing and attaching happen here; removing the listener
        // stops later layouts from resetting the adapter, and item clicks are wired only once the
        // adapter is set.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                mGridAdapter.setSuggestWidth(mGridView.getWidth());
                mGridView.setAdapter(mGridAdapter);
              //only the first layout is needed, so stop listening
                ViewTreeObserver obs = mGridView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                mGridView.setOnItemClickListener(CategoryBSUserFragment.this);
            }
        });
        
        new ByCategoryBSUserTask(this.getActivity()).execute("All", SEARTCH_STRING, 0, Integer.MAX_VALUE);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			performClickMore();
			break;
		default:
			break;
		}
	}
	
	private void performClickMore(){
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view3, int position,
			long id) {
		// With 9 cells, positions run 0 to 8 and only 8 passes this test.
		if(position>=mGridAdapter.getCount()-1){//last one is actual "more"
            performClickMore();
        }
	}
	
	private class ByCategoryBSUserTask extends GetCategoryContentsT{
		
		public ByCategoryBSUserTask(Context context){
			super(context);
		}
		
		/**
		 * notifyDataSetChanged runs even for a null or non-map result, so the grid redraws its
		 * current data; a "UserTable" value that is not a JSONArray throws ClassCastException
		 * here.
		 */
		public void handleParsedResult(Object result){
			if(result!=null){
				if(result instanceof HashMap){
					JSONArray JSONArray = ((HashMap<String,JSONArray>) result).get("UserTable");
					mGridAdapter.setData(JSONArray);
				}
			}
			mGridAdapter.notifyDataSetChanged();
		}
		
		public String getErrorMessage(){
			return "获取分类信息失败";
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
