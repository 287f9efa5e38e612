/*
 * Shows a grid and starts a background category task whose parsed result is flattened into a list
 * of image field strings. As in the other grid fragments, the adapter is attached in the grid's
 * first layout callback so it gets the measured width, and a tap on the last cell goes to
 * performClickMore. The task reads three arrays from the result map in a fixed order and takes one
 * named field from each element.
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
import com.landalin.jntv.adapter.ExpandableGridTypeAdapter;
import com.landalin.jntv.task.GetCategoryContentsT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryItemFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	private TextView mTitle;
	private ExpandableGridTypeAdapter mGridAdapter;
	private GridView mGridView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category_item, null);
		
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		
		mGridAdapter = new ExpandableGridTypeAdapter(getActivity());
        mGridView = (GridView) view.findViewById(R.id.gv_noscroll);
        // Runs on the first layout only, when the width is known; the listener then removes itself
        // so later layouts don't reset the adapter or the click listener.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                mGridAdapter.setSuggestWidth(mGridView.getWidth());
                mGridView.setAdapter(mGridAdapter);
              //only the first layout is needed, so stop listening
                ViewTreeObserver obs = mGridView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                mGridView.setOnItemClickListener(CategoryItemFragment.this);
            }
        });
        
        // One-entry JSONArray passed as the task's table argument; CategoryBSUserFragment passes a
        // comma-joined string in that slot instead.
        JSONArray tableNames = new JSONArray();
        tableNames.put("1001");
        
        new getAllCategoryContentsTaskClass(this.getActivity()).execute("All", tableNames, 0, Integer.MAX_VALUE);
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
		if(position>=mGridAdapter.getCount()-1){//last one is actual "more"
            performClickMore();
        }
	}
	
	class getAllCategoryContentsTaskClass extends GetCategoryContentsT{
		
		public getAllCategoryContentsTaskClass(Context context) {
			super(context);
		}
		
		/**
		 * Resulting order is every UserTable Profile, then every D_Album Icon, then every D_Audio
		 * Icon; a key missing from the map gives null, which addAllFields skips.
		 */
		@SuppressWarnings("unused")
		public void handleParsedResult(Object result){
			List<String> imgs= new ArrayList<String>();
			if(result!=null){
				if(result instanceof HashMap){
					HashMap<String,JSONArray> tempArr = (HashMap<String,JSONArray>)result;					

					addAllFields(imgs, tempArr.get("UserTable"), "Profile");
					addAllFields(imgs, tempArr.get("D_Album"), "Icon");
					addAllFields(imgs, tempArr.get("D_Audio"), "Icon");					
				}
			}
		}
		
		/**
		 * Appends each element's fieldName string to l in array order; an element lacking the
		 * field throws JSONException, which is printed and skipped, so three elements with the
		 * second lacking it add two entries.
		 */
		private void addAllFields(List<String> l, JSONArray ja, String fieldName){
			if(ja!=null && ja.length()>0){				
				for(int i=0;i<ja.length();i++){
					try {
						l.add(ja.getJSONObject(i).getString(fieldName));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		public String getErrorMessage(){
			return "获取轮播图失败";
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
