/*
 * Footer for the find screen: a single clickable bar inflated from part_find_footview and sized
 * from 1/32 of the screen width, which opens DragListActivity when tapped. The tap first queries
 * the connection type and shows a toast instead when that query returns -1. The context must be an
 * Activity, because sizing casts it for the screen-width lookup.
 */
package com.landalin.jntv.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.DragListActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

public class FindFootViewPart extends LinearLayout implements View.OnClickListener{

	private Context mContext;
	
	
	public FindFootViewPart(Context context) {
		super(context);
		init(context);
	}

	public FindFootViewPart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		inflate(context, R.layout.part_find_footview, this);
		initLayoutParams();
		findViewById(R.id.rl_footview).setOnClickListener(this);
	}
	
	public void initLayoutParams(){
		int marginWidth = (int) (FileUtil.getScreenWidth((Activity) mContext) * 0.03125f);
		
		RelativeLayout outContainerLayout = (RelativeLayout) findViewById(R.id.rl_footview);
		// Only the bottom gets padding, one unit.
		outContainerLayout.setPadding(0, 0, 0, marginWidth);
		
		LinearLayout containerLayout = (LinearLayout) findViewById(R.id.ll_footview);
		RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
		// Bar height is 88/20 of the unit; a unit of 22 gives 22*88/20 = 96.
		containerParams.height = marginWidth * 88 / 20;
		
		TextView innerView = (TextView) findViewById(R.id.tv);
		innerView.setCompoundDrawablePadding(marginWidth);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_footview:
			// The check uses the application context, not mContext; a result of -1 shows the toast
			// and breaks out of the switch without starting the activity.
			if (HttpUtil.getConnectedType(JNTVApplication.getAppContext()) == -1) {
					Toast.makeText(mContext, "没有网络连接无法使用该功能~", Toast.LENGTH_SHORT).show();
				break;
			}else{
				Intent intent = new Intent(mContext, DragListActivity.class);
				mContext.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
