/*
 * One find-screen row that lists activity items in a single-column grid, under a title bar fixed
 * to "热门活动" with an empty id. setData hands the list to FindActivityAdapter and hides the bottom
 * divider on the last row. Tapping an item serialises its ActivityBean to JSON with Gson, parses
 * that into a JSONObject, and passes it to RedirectActivity.redirect2Activity. Only the
 * single-argument constructor exists, so the view is built from code.
 */
package com.landalin.jntv.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.FindActivityAdapter;
import com.landalin.jntv.bean.ActivityBean;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.tool.FileUtil;

import java.util.List;

import org.json.JSONObject;

public class FindRowActivityLayout extends LinearLayout implements AdapterView.OnItemClickListener{


	private Context mContext;
	private FindItemTitleBar mTitleBar;
	private GridView mGridView;
	private View mDivide;
	private FindActivityAdapter mAdapter;

	public FindRowActivityLayout(Context context) {
		super(context);
		init(context);
	}


	private void init(Context context) {
		mContext = context;
		
		View.inflate(context, R.layout.find_row_voice, this);
		mTitleBar = (FindItemTitleBar) findViewById(R.id.titlebar);
		mGridView = (GridView) findViewById(R.id.gv);
		mGridView.setNumColumns(1);
		mGridView.setOnItemClickListener(this);
		mDivide = findViewById(R.id.list_divide);//分割线
		mAdapter = new FindActivityAdapter(context);
		
		int marginWidth = (int) (FileUtil.getScreenWidth((Activity) context) * 0.03125f);
		LayoutParams divideParams = (LayoutParams) mDivide.getLayoutParams();
		// Divider height is half a unit, 11 for a unit of 22.
		divideParams.height = marginWidth / 2;
		
		mGridView.setAdapter(mAdapter);
	}

	public void setData(List<ActivityBean> mArray, boolean isLast) {
		mAdapter.setData(mArray);
		
		// This title starts with "热门", so a tap on the bar opens Find_CampaignListActivity and the
		// empty id is never used.
		mTitleBar.setData("", "热门活动");

		if (isLast) {
			mDivide.setVisibility(View.GONE);
		} else {
			mDivide.setVisibility(View.VISIBLE);
		}
	}


	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ActivityBean activityBean = mAdapter.getItem(position);
		
		Gson gson = new Gson();
    	String gObject = gson.toJson(activityBean); 
    	// Any exception from parsing or redirecting is caught and printed, so a failed item tap
    	// leaves the screen unchanged.
    	try {
			JSONObject itemObject = new JSONObject(gObject);
			RedirectActivity.redirect2Activity(mContext, itemObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
