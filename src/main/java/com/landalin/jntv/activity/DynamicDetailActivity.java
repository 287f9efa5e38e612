/*
 * Shows one dynamic post with its comments, found by the row key passed in the intent extra
 * TAG_DYNAMIC_ROWKEY. onCreate starts two queries together, one for the post and one for its
 * comments. Each callback stores its result, and whichever completes second merges the comments
 * into the post under "D_Comment" and hands it to the News view. While resumed, the activity binds
 * the play status icon and is registered with AudioServiceController, and update refreshes the
 * News play button.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.model.Model12;
import com.landalin.jntv.model.Model14;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.landalin.jntv.view.News;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

public class DynamicDetailActivity extends FragmentActivity implements
		View.OnClickListener,IAudioPlayer {
	ImageView mPlayStatus;
	private AudioServiceViewAgency mAgency;
	private AudioServiceController mAudioController;
	private News mNews;
	private Model14 mQueryCommentsTask;
	private Model12 mQueryDynamicTask;
	private JSONObject mDynamicObject;
	private JSONArray mRelativeComments;
	public static final String TAG_DYNAMIC_ROWKEY = "dynamic_rowkey";
	
	/**
	 * Stores the comments; if the post has already arrived they are combined now, otherwise
	 * queryDynamicCallback does it.
	 */
	ModelCallback queryCommentsTask = new ModelCallback() {
		@Override
		public void onGetCorrectResult(Object object) {
			
			try {
				// Text that is not a JSON array throws JSONException and leaves mRelativeComments
				// null, so the post is never combined or shown.
				mRelativeComments = new JSONArray(""+object);
				
				if (mRelativeComments != null && mDynamicObject != null) {
					assembleAndSetData();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
		
		// A failed query leaves its field null, so assembleAndSetData never runs and News gets no
		// data.
		@Override
		public void onFail(String failMsg) {
			
		}
	};
	
	ModelCallback queryDynamicCallback = new ModelCallback() {
		@Override
		public void onGetCorrectResult(Object object) {
			
			try {
				mDynamicObject = new JSONObject(""+object);
				
				if (mRelativeComments != null && mDynamicObject != null) {
					assembleAndSetData();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
		
		@Override
		public void onFail(String failMsg) {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_dynamic_detail);
		
		TextView text = (TextView) findViewById(R.id.tv_num1_title);
		String rowkey = getIntent().getStringExtra(TAG_DYNAMIC_ROWKEY);
		
		text.setText("动态详情");
		findViewById(R.id.iv_back).setOnClickListener(this);
		mPlayStatus = (ImageView) findViewById(R.id.tv_broadcast);
		mAgency = new AudioServiceViewAgency();
		mAudioController = AudioServiceController.getInstance();
		mNews = (News) findViewById(R.id.view_news);
		mNews.setPlayControl(mAudioController);
		
		if (!TextUtils.isEmpty(rowkey)) {
			// Comments are selected by SubjectID equal to the post row key; with an empty key
			// neither query runs and the view gets no data.
			mQueryCommentsTask = new Model14(queryCommentsTask, "D_Comment", "SubjectID", rowkey, "F_CRDATE", "0", 0, Integer.MAX_VALUE);
			mQueryCommentsTask.execute();
			mQueryDynamicTask = new Model12(queryDynamicCallback, "D_Dynamics", rowkey);
			mQueryDynamicTask.execute();
		}
	}
	
	public void assembleAndSetData() {
		try {
			// Adds the comment array to mDynamicObject itself, so News receives one object holding
			// both.
			mDynamicObject.put("D_Comment", mRelativeComments);
			mNews.setData(mDynamicObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so this activity is registered with the controller only while
		// resumed.
		mAgency.bind(mPlayStatus);
		mAudioController.addAudioPlayer(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAgency.unbind();
		mAudioController.removeAudioPlayer(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: {
			onBackPressed();
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void update() {
		if (mNews != null) {
			mNews.refreshPlayBtnStatus();
		}
	}

	@Override
	public void updateProgress() {
	}
}
