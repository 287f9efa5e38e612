/*
 * Builds a fixed block of four clickable category tiles for the find screen from part_find_class,
 * and opens a different screen when each tile is tapped. Both constructors run init, which
 * inflates the layout into this view, sizes every tile, icon and divider from one margin unit of
 * 1/32 of the screen width, and only then makes this view the click listener of the four tiles.
 * The context must be an Activity, because the sizing casts it to one for the screen-width lookup.
 */
package com.landalin.jntv.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.Find_CampaignListActivity;
import com.landalin.jntv.activity.Find_CategoriesActivity;
import com.landalin.jntv.activity.Find_RankingActivity;
import com.landalin.jntv.activity.Find_TopicActivity;
import com.landalin.jntv.tool.FileUtil;

public class FindClassPart extends LinearLayout implements View.OnClickListener{

	private Context mContext;
	
	
	public FindClassPart(Context context) {
		super(context);
		init(context);
	}

	public FindClassPart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Inflation must come first, since every later findViewById searches the children it adds
		// to this view.
		inflate(context, R.layout.part_find_class, this);
		initLayoutParams();
		findViewById(R.id.rl_prog).setOnClickListener(this);
		findViewById(R.id.rl_broadc).setOnClickListener(this);
		findViewById(R.id.rl_topic).setOnClickListener(this);
		findViewById(R.id.rl_activity).setOnClickListener(this);
	}

	public void initLayoutParams(){
		
		// One margin unit is 1/32 of the screen width, truncated to int; a width of 720 gives
		// 22.5, stored as 22. Every size below is a multiple or fraction of this unit, so the
		// block scales with the screen.
		int marginWidth = (int) (FileUtil.getScreenWidth((Activity) mContext) * 0.03125f);
		LinearLayout topClass = (LinearLayout) findViewById(R.id.ll_top_class);
		topClass.setPadding(marginWidth, marginWidth, marginWidth, marginWidth);
		
		
		RelativeLayout progLayout = (RelativeLayout) findViewById(R.id.rl_prog);
		// Tiles get one unit of padding on the left, top and bottom but none on the right.
		progLayout.setPadding(marginWidth, marginWidth, 0, marginWidth);
		// LayoutParams here resolves to LinearLayout.LayoutParams, so the tile's parent must be a
		// LinearLayout or the cast throws. The params object is edited in place rather than set
		// back.
		LayoutParams progParam = (LayoutParams) progLayout.getLayoutParams();
		// Multiplying before dividing keeps precision under integer math: with a unit of 22,
		// 22*106/20 gives 116, whereas 22*(106/20) would give 22*5 = 110.
		progParam.height = marginWidth * 106 / 20; 
		ImageView progIcon = (ImageView) findViewById(R.id.iv_prog);
		RelativeLayout.LayoutParams progIconParams = (RelativeLayout.LayoutParams) progIcon.getLayoutParams();
		// Icons are square at 66/20 of the unit, 72 for a unit of 22.
		progIconParams.width = marginWidth * 66 / 20;
		progIconParams.height = marginWidth * 66 / 20;
		// One unit of space is kept on the icon's right side only.
		progIconParams.setMargins(0, 0, marginWidth, 0);
		
		View classDivide = findViewById(R.id.divide_first);
		LayoutParams classDivideParams = (LayoutParams) classDivide.getLayoutParams();
		// Dividers are half a unit wide, 11 for a unit of 22.
		classDivideParams.width = marginWidth / 2;
		
		
		RelativeLayout broadcLayout = (RelativeLayout) findViewById(R.id.rl_broadc);
		broadcLayout.setPadding(marginWidth, marginWidth, 0, marginWidth);
		LayoutParams broadcParam = (LayoutParams) broadcLayout.getLayoutParams();
		broadcParam.height = marginWidth * 106 / 20; 
		ImageView broadcIcon = (ImageView) findViewById(R.id.iv_broadc);
		RelativeLayout.LayoutParams broadcIconParams = (RelativeLayout.LayoutParams) broadcIcon.getLayoutParams();
		broadcIconParams.width = marginWidth * 66 / 20;
		broadcIconParams.height = marginWidth * 66 / 20;
		broadcIconParams.setMargins(0, 0, marginWidth, 0);
		
		
		RelativeLayout gradeLayout = (RelativeLayout) findViewById(R.id.rl_topic);
		gradeLayout.setPadding(marginWidth, marginWidth, 0, marginWidth);
		LayoutParams gradeParam = (LayoutParams) gradeLayout.getLayoutParams();
		gradeParam.height = marginWidth * 106 / 20; 
		ImageView gradeIcon = (ImageView) findViewById(R.id.iv_topic);
		RelativeLayout.LayoutParams gradeIconParams = (RelativeLayout.LayoutParams) gradeIcon.getLayoutParams();
		gradeIconParams.width = marginWidth * 66 / 20;
		gradeIconParams.height = marginWidth * 66 / 20;
		gradeIconParams.setMargins(0, 0, marginWidth, 0);
	
		View gradeDivide = findViewById(R.id.divide_second);
		LayoutParams gradeDivideParams = (LayoutParams) gradeDivide.getLayoutParams();
		gradeDivideParams.width = marginWidth / 2;
		
		View rowDivide = findViewById(R.id.divide_row);
		LayoutParams rowDivideParams = (LayoutParams) rowDivide.getLayoutParams();
		rowDivideParams.width = marginWidth / 2;
		
		
		RelativeLayout activityLayout = (RelativeLayout) findViewById(R.id.rl_activity);
		// The fourth tile gets the same sizing; here height is set before padding, which gives the
		// same result because the two settings are independent.
		LayoutParams activityParam = (LayoutParams) activityLayout.getLayoutParams();
		activityParam.height = marginWidth * 106 / 20; 
		activityLayout.setPadding(marginWidth, marginWidth, 0, marginWidth);
		ImageView activityIcon = (ImageView) findViewById(R.id.iv_activity);
		RelativeLayout.LayoutParams activityIconParams = (RelativeLayout.LayoutParams) activityIcon.getLayoutParams();
		activityIconParams.width = marginWidth * 66 / 20;
		activityIconParams.height = marginWidth * 66 / 20;
		activityIconParams.setMargins(0, 0, marginWidth, 0);
		
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; each of the four tiles starts its own activity from
		// the stored context, and any other id is ignored.
		switch (v.getId()) {
		case R.id.rl_prog://原节目
			Intent intent = new Intent(mContext, Find_CategoriesActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.rl_broadc://广播电台
			Intent intent1 = new Intent(mContext, Find_RankingActivity.class);
			mContext.startActivity(intent1);
			break;
		case R.id.rl_topic://专题栏目
			Intent intent2 = new Intent(mContext, Find_TopicActivity.class);
			mContext.startActivity(intent2);
			break;
		case R.id.rl_activity:
 			Intent intent3 = new Intent(mContext, Find_CampaignListActivity.class);
 			mContext.startActivity(intent3);
			break;
		default:
			break;
		} 
	}
}
