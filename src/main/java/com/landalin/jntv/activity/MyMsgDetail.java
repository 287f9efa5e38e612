/*
 * Shows one message passed in through the TAG_TITLE and TAG_DETAIL extras; the title fills both
 * the header bar and the content heading. The playback-status icon is bound to mAgency in onResume
 * and unbound in onPause.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.view.AudioServiceViewAgency;

public class MyMsgDetail extends FragmentActivity implements OnClickListener {
	public static final String TAG_TITLE = "title";
	public static final String TAG_DETAIL = "detail";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_my_msg_detail);

		TextView title = (TextView)findViewById(R.id.tv_num1_title);
		TextView contentTitle = (TextView)findViewById(R.id.tv_title);
		TextView contentDetail = (TextView)findViewById(R.id.tv_detail);
		
		// A missing extra gives null here, and the matching text view is then set to show nothing.
		String titleString = getIntent().getStringExtra(TAG_TITLE);
		String detailString = getIntent().getStringExtra(TAG_DETAIL);
		title.setText(titleString);
		contentTitle.setText(titleString);
		contentDetail.setText(detailString);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mPlayStatus = (ImageView)findViewById(R.id.tv_broadcast);
		mAgency = new AudioServiceViewAgency();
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
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;

		}
	}
	ImageView mPlayStatus;
	private AudioServiceViewAgency mAgency;
}
