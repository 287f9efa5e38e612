/*
 * Shows the score details of one activity. It parses a JSON string from the "msg" extra, takes its
 * Icon, ActivityName, Score and Position fields, and binds them to an image, a title, a score view
 * and a rank view. Before binding, view sizes and margins are set in code from the screen width.
 * The play status icon is handed to PlayStatusSuperActivity through setPlayStatusView, and the
 * back button leaves the screen.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class MyActivityGradeActivity extends PlayStatusSuperActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_activity_grade);

		TextView title = (TextView) findViewById(R.id.tv_num1_title);
		title.setText("活动积分详情");
		findViewById(R.id.iv_back).setOnClickListener(this);
		ImageView playStatusView = (ImageView) findViewById(R.id.tv_broadcast);
		setPlayStatusView(playStatusView);

		// The margin is 1/32 of the screen width and the banner keeps a 640:280 ratio. For a 720
		// px screen: margin 22 (22.5 truncated), banner height 315, banner width 720 - 44 = 676.
		int mMarginWidth = (int) (FileUtil.getScreenWidth(this) * 0.03125f);
		int mActivityHeight = FileUtil.getScreenWidth(this) * 280 / 640;

		LinearLayout totalLayout = (LinearLayout) findViewById(R.id.ll_activity);
		totalLayout.setPadding(mMarginWidth, mMarginWidth, mMarginWidth, 0);

		ImageView activityIcon = (ImageView) findViewById(R.id.iv_photo);
		// The existing LayoutParams objects are changed in place without setLayoutParams. This
		// works because onCreate runs before the first layout pass, which picks up the new values.
		LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) activityIcon.getLayoutParams();
		iconLayoutParams.width = FileUtil.getScreenWidth(this) - mMarginWidth * 2;
		iconLayoutParams.height = mActivityHeight;

		TextView activityTitle = (TextView) findViewById(R.id.tv_name);
		LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) activityTitle.getLayoutParams();
		titleParams.height = FileUtil.getRealSize(60, this);

		LinearLayout gradeLayout = (LinearLayout) findViewById(R.id.ll_grade);
		LinearLayout.LayoutParams gradeLayoutParams = (LinearLayout.LayoutParams) gradeLayout.getLayoutParams();
		gradeLayoutParams.setMargins(mMarginWidth, 0, mMarginWidth, 0);
		TextView scoreView = (TextView) findViewById(R.id.tv_grade);

		LinearLayout rankLayout = (LinearLayout) findViewById(R.id.ll_rank);
		LinearLayout.LayoutParams rankLayoutParams = (LinearLayout.LayoutParams) rankLayout.getLayoutParams();
		rankLayoutParams.setMargins(mMarginWidth, 0, mMarginWidth, 0);
		TextView rankView = (TextView) findViewById(R.id.tv_rank);

		// 获取活动信息，解析并绑定  start
		String msgObjectInString = getIntent().getStringExtra("msg");
		JSONObject msgObject = null;
		try {
			msgObject = new JSONObject(msgObjectInString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//  活动缩略图
		String activityIconUrl = Dynamic.formURL(msgObject.optString("Icon"));
		//  活动名
		String activityName = msgObject.optString("ActivityName");
		//  积分
		String gradeNumInString = msgObject.optString("Score");
		//  排名
		String rankNumInString = msgObject.optString("Position");

		// The URL is stored as the view's tag before the asynchronous load starts. The listener
		// gets the target view and a fallback bitmap built from default_icon.
		activityIcon.setTag(activityIconUrl);
		ImageLoader.getInstance().loadImage(activityIconUrl, DisplayOptions.imageOpts(), 
				new ImageLoadingListener(activityIcon, FileUtil.drawableToBitmap(getResources().getDrawable(R.drawable.default_icon))));
		// optString returns "" for a missing key, so any absent field simply shows as empty text.
		activityTitle.setText(activityName);
		scoreView.setText(gradeNumInString);
		rankView.setText(rankNumInString);
		// 获取活动信息，解析并绑定  end

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

}
