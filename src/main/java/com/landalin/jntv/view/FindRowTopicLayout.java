/*
 * Find-screen row that fills a grid from a raw JSONArray through FindTopicAdapter, with a title
 * and category id supplied by the caller. Each setData picks the column count from the title:
 * "热门活动" gets one column and every other title gets two. Item taps only show a toast. The
 * two-argument title setter is used, so the bar's validity flag keeps its default of true.
 */
package com.landalin.jntv.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.FindTopicAdapter;
import com.landalin.jntv.tool.FileUtil;

import org.json.JSONArray;

public class FindRowTopicLayout extends LinearLayout implements AdapterView.OnItemClickListener{


	private Context mContext;
	private FindItemTitleBar mTitleBar;
	private GridView mGridView;
	/**
	 * Two columns until setData picks a count from the title.
	 */
	private int mColumnNum = 2;
	private View mDivide;
	private FindTopicAdapter mAdapter;

	public FindRowTopicLayout(Context context) {
		super(context);
		init(context);
	}


	private void init(Context context) {
		mContext = context;
		
		View.inflate(context, R.layout.find_row_voice, this);
		mTitleBar = (FindItemTitleBar) findViewById(R.id.titlebar);
		mGridView = (GridView) findViewById(R.id.gv);
		mGridView.setNumColumns(mColumnNum);
		mGridView.setOnItemClickListener(this);
		mDivide = findViewById(R.id.list_divide);//分割线
		mAdapter = new FindTopicAdapter(context);
		int marginWidth = (int) (FileUtil.getScreenWidth((Activity) context) * 0.03125f);
		
		//gridView的左右空隙宽度
		int itemWidth = marginWidth;
		mGridView.setPadding(itemWidth / 2, 0, itemWidth / 2, 0);
		
		LayoutParams divideParams = (LayoutParams) mDivide.getLayoutParams();
		divideParams.height = marginWidth / 2;
		
		mGridView.setAdapter(mAdapter);
	}
	
	public void setData(String classId, String titleName, JSONArray mArray, boolean isLast) {
		if("热门活动".equals(titleName)){
			mColumnNum = 1;
		}else if("热门话题".equals(titleName)){
			mColumnNum = 2;
		}else{
			mColumnNum = 2;
		}
		// The count is applied before the new data reaches the adapter, so the grid lays out the
		// new items with it.
		mGridView.setNumColumns(mColumnNum);
		mAdapter.setData(mArray);
		
		mTitleBar.setData(classId, titleName);

		// The last row of a container has no divider beneath it.
		if(isLast){
			mDivide.setVisibility(View.GONE);
		}else{
			mDivide.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Toast.makeText(mContext, "还没有添加事件哦！", Toast.LENGTH_LONG).show();
		//TODO开发专题时热门话题的事件
	}
}
