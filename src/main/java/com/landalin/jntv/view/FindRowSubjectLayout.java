/*
 * Find-screen row that shows subject items in a two-column grid under a title bar fixed to "热门专题".
 * setData passes the list to FindSubjectAdapter and hides the bottom divider on the last row. Item
 * taps only show a toast; because this title starts with "热门", a tap on the title bar also only
 * shows a toast.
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
import com.landalin.jntv.adapter.FindSubjectAdapter;
import com.landalin.jntv.bean.SubjectBean;
import com.landalin.jntv.tool.FileUtil;

import java.util.List;

/**
 * 发现页面热门专题布局
 *
 */
public class FindRowSubjectLayout extends LinearLayout implements AdapterView.OnItemClickListener{


	private Context mContext;
	private FindItemTitleBar mTitleBar;
	private GridView mGridView;
	private int mColumnNum = 2;
	private View mDivide;
	private FindSubjectAdapter mAdapter;

	public FindRowSubjectLayout(Context context) {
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
		mAdapter = new FindSubjectAdapter(context);
		int marginWidth = (int) (FileUtil.getScreenWidth((Activity) context) * 0.03125f);
		
		//gridView的左右空隙宽度
		int itemWidth = marginWidth;
		// Half a unit of padding on each side of the grid.
		mGridView.setPadding(itemWidth / 2, 0, itemWidth / 2, 0);
		
		LayoutParams divideParams = (LayoutParams) mDivide.getLayoutParams();
		// Divider height is half a unit.
		divideParams.height = marginWidth / 2;
		
		mGridView.setAdapter(mAdapter);
	}
	
	public void setData(List<SubjectBean> mArray, boolean isLast) {
		mAdapter.setData(mArray);
		
		// An empty id is stored, as this title never reaches the category redirect.
		mTitleBar.setData("", "热门专题");

		if(isLast){
			mDivide.setVisibility(View.GONE);
		}else{
			mDivide.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Every item tap shows the same toast, whatever the position.
		Toast.makeText(mContext, "还没有添加事件哦！", Toast.LENGTH_LONG).show();
		//TODO开发专题时热门专题的事件
	}
}
