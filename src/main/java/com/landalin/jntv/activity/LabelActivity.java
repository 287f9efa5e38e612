/*
 * Lets the user pick interest labels from three grids and returns the picks to the caller.
 * onCreate parses the comma-separated "category_list" extra into mCheckedItems, builds empty
 * adapters, then starts FindCategoryTask. When the category array arrives, items are split by
 * SuperCategory into the three grids, and those whose RowKey is in mCheckedItems are checked.
 * Pressing back or the confirm button gathers every checked item from all three grids into one
 * RowKey-to-Name map, returns it as the "label" extra with RESULT_OK and finishes.
 */
package com.landalin.jntv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.GridLableAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelActivity extends NoTitleActivity implements View.OnClickListener{
	private GridLableAdapter mTypeAdapter;
	private GridLableAdapter mStyleAdapter;
	private GridLableAdapter mSceneAdapter;
	private GridView mGridView_category;
	private GridView mGridView_style;
	private GridView mGridView_scene;
	private JSONArray mTypeJsonArray;
	private JSONArray mStyleJsonArray; 	
	private JSONArray mSceneJsonArray;
	/**
	 * RowKeys to preselect, filled once in onCreate and read only after the category data loads.
	 */
	private ArrayList<String> mCheckedItems = new ArrayList<String>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String checkedList = getIntent().getStringExtra("category_list");
		String[] s;
		// Each piece is trimmed and blanks are dropped, so "a, b,,c" yields [a, b, c]; a null or
		// empty extra leaves nothing preselected.
		mCheckedItems.clear();
		if (!TextUtils.isEmpty(checkedList)) {
			s = checkedList.split(",");
			for (String c: s) {
				if (!TextUtils.isEmpty(c.trim())) {
					mCheckedItems.add(c.trim());
				}
			}
		}
		setContentView(R.layout.activity_love);
		bindViews();
		// The adapters must exist before the task starts, since its result handler writes into
		// them.
		new FindCategoryTask(this).execute();
	}
	
	private void bindViews() {
		((TextView)findViewById(R.id.tv_num1_title)).setText("兴趣标签");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_button).setOnClickListener(this);
		mStyleAdapter = new GridLableAdapter(this);
		mTypeAdapter = new GridLableAdapter(this);
		mSceneAdapter = new GridLableAdapter(this);
		mGridView_category = (GridView) findViewById(R.id.gv_noscroll_category);
		mGridView_style = (GridView) findViewById(R.id.gv_noscroll_style);
		mGridView_scene = (GridView) findViewById(R.id.gv_noscroll_scene);
		mGridView_category.setAdapter(mTypeAdapter);
		mGridView_style.setAdapter(mStyleAdapter);
		mGridView_scene.setAdapter(mSceneAdapter);
	}
	
	/**
	 * Matches by RowKey only, so a preselected key is checked in whichever grid holds it; the
	 * adapter must already be filled because the loop walks its getCount positions.
	 */
	@SuppressLint("NewApi")
	private void setCheckedItems(GridView grid, GridLableAdapter adapter, List<String> checkedItems) {
		if (adapter.getCount() > 0 ) {
			String name;
			for (int i=0; i<adapter.getCount(); i++) {
				name = adapter.getItem(i).optString("RowKey");
				if (checkedItems.contains(name)) {
					grid.setItemChecked(i, true);
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
			case R.id.btn_button:
				// The back icon falls through to this same branch, so leaving by either control
				// reports the current picks as RESULT_OK.
				Intent intent = new Intent();
				HashMap<String, String> allMap = new HashMap<String, String>(); 
				// Grids are merged in this order, so if two grids share a RowKey the later grid's
				// Name overwrites the earlier one.
				collectIdNameMap(allMap, mGridView_category);
				collectIdNameMap(allMap, mGridView_style);
				collectIdNameMap(allMap, mGridView_scene);
				intent.putExtra("label", allMap);
				setResult(Activity.RESULT_OK, intent);
				this.finish();
				break;
		}
	}
	
	@SuppressLint("NewApi")
	private void collectIdNameMap(HashMap<String, String> map, GridView gv) {
		if ((map==null) | (gv==null))
			return;
		// The array can keep positions that were unchecked as false, e.g. {0:true, 2:false}, so
		// each value is tested and only position 0 would be added.
		SparseBooleanArray checkedIds = gv.getCheckedItemPositions();
		int checkedId;
		JSONObject localObj;
		for (int i=0; i<checkedIds.size(); i++) {
			checkedId = checkedIds.keyAt(i);
			if (checkedIds.get(checkedId)) {
				localObj = (JSONObject) gv.getAdapter().getItem(checkedId); 
				map.put(localObj.optString("RowKey"), localObj.optString("Name")); 
			}
		}
	}
	
	private class FindCategoryTask extends AsyncT {
		
		public FindCategoryTask(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
		return JNTV.queryWithKeyword("", "D_Category", "", "", 0, Integer.MAX_VALUE);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject response_obj1 = r.optJSONObject("ResponseObject");
			return (response_obj1==null ? null : response_obj1.optJSONArray("D_Category"));
		}

		@Override
		public void handleParsedResult(Object r) {
			if ((r!=null) && (r instanceof JSONArray)) {
				JSONArray category_ja = (JSONArray) r;
				// The arrays are rebuilt on each result, so a repeated load replaces the rows
				// rather than appending to them.
				mTypeJsonArray = new JSONArray();
				mStyleJsonArray = new JSONArray();	
				mSceneJsonArray = new JSONArray();
				if (category_ja.length()>0) {
					JSONObject item;
					for (int counter = 0; counter < category_ja.length(); counter++) {
						item = category_ja.optJSONObject(counter);
						// SuperCategory 1 goes to the category grid, 2 to style and 3 to scene;
						// any other value is dropped.
						switch (item.optInt("SuperCategory")) {
							case 1: mTypeJsonArray.put(item); break;
							case 2: mStyleJsonArray.put(item); break;
							case 3: mSceneJsonArray.put(item); break;
						}
					}
				}
				mTypeAdapter.setData(mTypeJsonArray);
				mStyleAdapter.setData(mStyleJsonArray);
				mSceneAdapter.setData(mSceneJsonArray);
				// Runs after setData so that the checked positions line up with the new rows.
				setCheckedItems(mGridView_category, mTypeAdapter, mCheckedItems);
                setCheckedItems(mGridView_style, mStyleAdapter, mCheckedItems);
                setCheckedItems(mGridView_scene, mSceneAdapter, mCheckedItems);
			}
		}

		@Override
		public void afterAll() {
		}

		@Override
		public String getErrorMessage() {
			return "查询分类失败";
		}
	}


}
