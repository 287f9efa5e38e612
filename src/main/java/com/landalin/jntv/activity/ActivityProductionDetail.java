package com.landalin.jntv.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.LoginUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * One campaign entry (a D_ActivityUser row in the "jsonObject" extra) of the campaign in the
 * "activityObject" extra. While the campaign is voting (Status "3") a logged-in user can vote
 * once per visit, which adds one to the entry's VoteCount.
 */
public class ActivityProductionDetail extends NoTitleActivity implements View.OnClickListener {

	private JSONObject mProduction;
	private JSONObject mActivityObject;
	private TextView mVotesView;
	private Button mVoteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_production_detail);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.production_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_broadcast).setVisibility(View.GONE);
		try {
			mProduction = new JSONObject(getIntent().getStringExtra("jsonObject"));
			mActivityObject = new JSONObject(getIntent().getStringExtra("activityObject"));
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
			return;
		}
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(mProduction.optString("ActivityUserIcon")),
				(ImageView) findViewById(R.id.iv_production_icon), DisplayOptions.photoOpts());
		((TextView) findViewById(R.id.tv_production_name)).setText(mProduction.optString("ActivityUserName"));
		((TextView) findViewById(R.id.tv_production_info)).setText(getString(R.string.production_info,
				mActivityObject.optString("Name"), mProduction.optString("AudioName"),
				mProduction.optString("ActivityUserBrief")));
		mVotesView = (TextView) findViewById(R.id.tv_production_votes);
		showVotes();
		mVoteButton = (Button) findViewById(R.id.btn_vote);
		mVoteButton.setEnabled("3".equals(mActivityObject.optString("Status")));
		mVoteButton.setOnClickListener(this);
	}

	private void showVotes() {
		mVotesView.setText(getString(R.string.production_votes, mProduction.optInt("VoteCount", 0)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_vote:
			if (LoginUtils.loginToDo(getApplicationContext())) {
				mVoteButton.setEnabled(false);
				new VoteT(this).execute(mProduction.optString("RowKey"));
			}
			break;
		}
	}

	private class VoteT extends AsyncT {

		public VoteT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.increaseByOne("D_ActivityUser", (String) params[0], "VoteCount");
		}

		@Override
		public Object parseResultJSON(JSONObject resJson) {
			return null;
		}

		@Override
		public void handleParsedResult(Object result) {
			try {
				mProduction.put("VoteCount", mProduction.optInt("VoteCount", 0) + 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showVotes();
			Toast.makeText(ActivityProductionDetail.this, R.string.production_voted, Toast.LENGTH_SHORT).show();
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			// Only a failed vote may be tried again.
			if (!isResultOK()) {
				mVoteButton.setEnabled(true);
			}
		}
	}
}
