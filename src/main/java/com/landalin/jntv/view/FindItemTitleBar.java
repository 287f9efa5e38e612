/*
 * Section header bar for the find screen: it shows a title and a "more" label, and a tap anywhere
 * on the bar routes by the title text. Callers store a category id, the title and optionally a
 * validity flag through setData. onClick reads the title back from its TextView, so the displayed
 * text decides the destination. Titles starting with "热门" map to fixed screens, and every other
 * title opens a category screen for the stored id.
 */
package com.landalin.jntv.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.Find_CampaignListActivity;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.tool.FileUtil;

/**
 * 发现页面的栏目标题
 *
 */
public class FindItemTitleBar extends LinearLayout implements View.OnClickListener{

	/**
	 * Margin unit of 1/32 of the screen width, computed once in init.
	 */
	private int mMarginWidth;
	private Context mContext;
	private TextView mTitle;
	private TextView mMore;
	private LinearLayout mTotal;
	private String mId;

	/**
	 * Starts true and only the three-argument setData changes it, so a bar updated with the
	 * two-argument form keeps whatever flag it last had.
	 */
	private boolean mCategoryPerfect = true;
	
	public FindItemTitleBar(Context context) {
		super(context);
		init(context);
	}

	public FindItemTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mMarginWidth = (int) (FileUtil.getScreenWidth((Activity) context) * 0.03125f);
		
		View.inflate(context, R.layout.titlebar_find_item, this);
		mTotal = (LinearLayout) findViewById(R.id.ll_titlebar);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mMore = (TextView) findViewById(R.id.tv_more);
		mTotal.setOnClickListener(this);
		
		mTotal.setPadding(mMarginWidth, mMarginWidth, mMarginWidth, mMarginWidth);
		mTitle.setCompoundDrawablePadding(mMarginWidth / 2);
		// For a unit of 22 the title's drawable padding is 11 and the more label's is 22*6/20 = 6.
		mMore.setCompoundDrawablePadding(mMarginWidth * 6 / 20);
	}

	@Override
	public void onClick(View v) {
		// Trimmed so surrounding spaces don't break the exact matches below.
		String title = mTitle.getText().toString().trim();
		if(title.startsWith("热门")){//热门
			// Cases need the exact text; a title that starts with "热门" but matches none of them
			// does nothing on tap.
			switch (title) {
			case "热门声音":
				RedirectActivity.rd2AudioHotActivity(getContext());
				break;
			case "热门专辑":
				RedirectActivity.rd2AlbumHotActivity(getContext());
				break;
			case "热门主播":
				RedirectActivity.rd2AnchorHotActivity(getContext());
				break;
			case "热门活动":
				Intent intent = new Intent(mContext, Find_CampaignListActivity.class);
				mContext.startActivity(intent);
				break;
			// This title only shows a toast and opens no screen.
			case "热门专题"://TODO 热门专题的跳转页面
				Toast.makeText(mContext, "暂时未做处理，敬请期待!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			
		}else{//跳转到分类页面
			// When the flag is false a toast replaces the redirect; mId is null if setData was
			// never called.
			if (mCategoryPerfect) {
				RedirectActivity.redirect2CategoryAudioAActivity(mContext, mId, mTitle.getText().toString().trim());
			} else {
				Toast.makeText(mContext, "类型已删除，请重新定制~", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void setData(String id, String titleName, boolean isPefect){
		mId = id;
		mTitle.setText(titleName);
		mCategoryPerfect = isPefect;
	}
	
	public void setData(String id, String titleName){
		mId = id;
		mTitle.setText(titleName);
	}
}
