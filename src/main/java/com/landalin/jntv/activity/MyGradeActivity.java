/*
 * Shows the user's points hub: the total points handed in by the launching intent, four tiles and
 * four list rows that each open another screen. The activity-points row reads the phone number
 * from the logged-in user's JSON. It then runs QueryMyActivityGradeModel, whose callback opens
 * MyActivityGradeActivity with the result. onCreate resizes the tiles and rows in proportion to
 * screen width against a 640-wide design. The playback-status icon is bound to mAgency in onResume
 * and unbound in onPause.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.QueryMyActivityGradeModel;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.view.AudioServiceViewAgency;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGradeActivity extends Activity implements OnClickListener {
	TextView mSumGrade;
	TextView mMsgNum;
	ImageView mPlayStatus;
	
	//参加活动积分查询model
	private QueryMyActivityGradeModel mQueryActivityGradeTask;
	//参加活动积分查询回调
	ModelCallback mQueryActivityGradeCallback = new ModelCallback() {
		@Override
		public void onGetCorrectResult(Object object) {
            //获取数据成功后,跳转到我参与的活动界面
        	Intent intent = new Intent(MyGradeActivity.this, MyActivityGradeActivity.class);
        	// The result is passed on as a string by concatenation, so a null result arrives as
        	// the text "null".
        	intent.putExtra("msg", ""+object);
			startActivity(intent);
		}

		// Failure is silent: no message is shown and no screen is opened.
		@Override
		public void onFail(String failMsg) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_my_grade);

		((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.my_grade);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mPlayStatus = (ImageView)findViewById(R.id.tv_broadcast);
		
		//赚积分
		findViewById(R.id.tv_grade_make).setOnClickListener(this);
		//积分商城
		findViewById(R.id.tv_grade_market).setOnClickListener(this);
		findViewById(R.id.tv_grade_activity).setOnClickListener(this);
		//排行榜
		findViewById(R.id.tv_grade_ranking).setOnClickListener(this);
		
		mSumGrade = (TextView)findViewById(R.id.tv_sum_grade);
		mMsgNum = (TextView)findViewById(R.id.tv_msg_num);
		findViewById(R.id.ll_my_msg).setOnClickListener(this);

		//参加的活动
		findViewById(R.id.ll_activity_grade).setOnClickListener(this);

		//账单
		findViewById(R.id.ll_grade_bill).setOnClickListener(this);

		//兑换券
		findViewById(R.id.ll_grade_exchange).setOnClickListener(this);

		// The total comes only from the launching intent's "grade" extra; this screen never
		// queries it.
		String grade = getIntent().getStringExtra("grade");
		mSumGrade.setText(grade);
		// Created here, bound in onResume and unbound in onPause, so it is attached only while the
		// screen is in the foreground.
		mAgency = new AudioServiceViewAgency();
		
		initMakeGradeLayout();
		initMyMsgLayout();
		// The message-count badge starts hidden, and nothing in this class shows it again.
		mMsgNum.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//绑定电台播放状态
		mAgency.bind(mPlayStatus);
	}


	@Override
	protected void onPause() {
		//解绑电台播放状态
		mAgency.unbind();
		super.onPause();
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_grade_make:
				intent = new Intent(this, MakeGradeActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_grade_market:
				intent = new Intent(this, PanShopActivity.class);
				intent.putExtra("path", getResources().getString(R.string.path_market));
				intent.putExtra("title", getResources().getString(R.string.grade_market));
				startActivity(intent);
				break;
			case R.id.tv_grade_activity:
				Toast.makeText(this, "外部网站正在开发，请稍后~", Toast.LENGTH_SHORT).show();
				break;
			case R.id.tv_grade_ranking:
				intent = new Intent(this, DRRankingActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_my_msg:
				intent = new Intent(this, MyMsgActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_activity_grade:
            	LoginUser user = ((JNTVApplication)getApplication()).getLoginUser();
            	String userObjectInString = user.getUserJSON();
            	// MobPhone stays empty if the user JSON is empty, fails to parse or has no Phone
            	// field. In every one of those cases no query runs, and the toast appears only in
            	// the last one.
            	String MobPhone = "";
        		if (!TextUtils.isEmpty(userObjectInString)) {
					try {
						JSONObject loginuserObject = new JSONObject(userObjectInString);
	        			MobPhone = loginuserObject.optString("Phone");
						if (TextUtils.isEmpty(MobPhone)) {
		        			Toast.makeText(this, "您没有参与活动，无法查看积分\n赶快去参加活动吧~", Toast.LENGTH_LONG).show();
		        		}
					} catch (JSONException e) {
						e.printStackTrace();
					}
        		}
				if (!TextUtils.isEmpty(MobPhone)) {
					// A new query starts only if there was none before or the previous one reports
					// it is over, so repeated taps during a request do not start a second one.
					if (mQueryActivityGradeTask == null 
							|| mQueryActivityGradeTask.isTaskOver()) {
						mQueryActivityGradeTask = new QueryMyActivityGradeModel(mQueryActivityGradeCallback, MobPhone);
						mQueryActivityGradeTask.execute();
					}
				}
				break;
			case R.id.ll_grade_exchange:
                //跳转到我兑换的券界面
				intent = new Intent(this, MyExchangeTicketList.class);
				startActivity(intent);
				break;
			case R.id.ll_grade_bill:
                //跳转到我的账单界面
            	intent = new Intent(this, GradeBillActivity.class);
				startActivity(intent);
				break;
		}
	}

	private void initMakeGradeLayout() {
		// Each size is screenWidth × design value / 640, multiplying first so integer division
		// truncates only once. For example, at 1080 pixels wide the tile height is 1080×154/640 =
		// 259 and the padding is 1080×30/640 = 50.
		final int standScreen = 640;
		final int classHeight = 154;
		final int border_image_text = 30;

		int screenWidth = FileUtil.getScreenWidth(this);

		TextView grade_make_View = (TextView)findViewById(R.id.tv_grade_make);
		// Top and bottom padding are set equal, with no horizontal padding.
		grade_make_View.setPadding(0, screenWidth * border_image_text / standScreen, 0, screenWidth * border_image_text / standScreen);
		LinearLayout.LayoutParams grade_make_Params = (LinearLayout.LayoutParams)grade_make_View.getLayoutParams();
		// Runs from onCreate, before the first layout pass, so the changed heights are used when
		// the views are first measured.
		grade_make_Params.height = screenWidth * classHeight / standScreen;

		TextView grade_market_View = (TextView)findViewById(R.id.tv_grade_market);
		grade_market_View.setPadding(0, screenWidth * border_image_text / standScreen, 0, screenWidth * border_image_text / standScreen);
		LinearLayout.LayoutParams grade_market_Params = (LinearLayout.LayoutParams)grade_market_View.getLayoutParams();
		grade_market_Params.height = screenWidth * classHeight / standScreen;

		TextView grade_activity_View = (TextView)findViewById(R.id.tv_grade_activity);
		grade_activity_View.setPadding(0, screenWidth * border_image_text / standScreen, 0, screenWidth * border_image_text / standScreen);
		LinearLayout.LayoutParams grade_activity_Params = (LinearLayout.LayoutParams)grade_activity_View.getLayoutParams();
		grade_activity_Params.height = screenWidth * classHeight / standScreen;

		TextView grade_ranking_View = (TextView)findViewById(R.id.tv_grade_ranking);
		grade_ranking_View.setPadding(0, screenWidth * border_image_text / standScreen, 0, screenWidth * border_image_text / standScreen);
		LinearLayout.LayoutParams grade_ranking_Params = (LinearLayout.LayoutParams)grade_ranking_View.getLayoutParams();
		grade_ranking_Params.height = screenWidth * classHeight / standScreen;
	}

	private void initMyMsgLayout() {
		// Same scaling against a 640-wide design: at 1080 pixels wide the rows are 1080×80/640 =
		// 135 high, the side padding is 67 and the divider is 16.
		final int standScreen = 640;
		final int item_height = 80;
		final int border_left_right = 40;
		final int divide_class_height = 10;

		int screenWidth = FileUtil.getScreenWidth(this);

		View classDivide = findViewById(R.id.class_divide);
		LinearLayout.LayoutParams classDivideParams = (LinearLayout.LayoutParams)classDivide.getLayoutParams();
		classDivideParams.height = screenWidth * divide_class_height / standScreen;

		LinearLayout allListContainer = (LinearLayout)findViewById(R.id.ll_list);
		// The side padding is applied to the container, so it covers every row inside it.
		allListContainer.setPadding(screenWidth * border_left_right / standScreen, 0, screenWidth * border_left_right / standScreen, 0);
		
		//消息
		LinearLayout my_msg_layout = (LinearLayout)findViewById(R.id.ll_my_msg);
		LinearLayout.LayoutParams my_msg_params = (LinearLayout.LayoutParams)my_msg_layout.getLayoutParams();
		my_msg_params.height = screenWidth * item_height / standScreen;

		//活动积分
		LinearLayout my_activity_grade_layout = (LinearLayout)findViewById(R.id.ll_activity_grade);
		LinearLayout.LayoutParams my_activity_grade_params = (LinearLayout.LayoutParams)my_activity_grade_layout.getLayoutParams();
		my_activity_grade_params.height = screenWidth * item_height / standScreen;

		//兑换券界面
		LinearLayout grade_exchange_layout = (LinearLayout)findViewById(R.id.ll_grade_exchange);
		LinearLayout.LayoutParams grade_exchange_params = (LinearLayout.LayoutParams)grade_exchange_layout.getLayoutParams();
		grade_exchange_params.height = screenWidth * item_height / standScreen;


		//积分账单
		LinearLayout grade_bill_layout = (LinearLayout)findViewById(R.id.ll_grade_bill);
		LinearLayout.LayoutParams grade_bill_params = (LinearLayout.LayoutParams)grade_bill_layout.getLayoutParams();
		grade_bill_params.height = screenWidth * item_height / standScreen;

	}

	/**
	 * Used only by onCreate, onResume and onPause.
	 */
	private AudioServiceViewAgency mAgency;
}
