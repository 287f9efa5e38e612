/*
 * Shows the current user's followed users or fans in a list and returns one chosen row to the
 * caller. onCreate reads the mode from the intent, builds the adapter and starts QueryFansT, whose
 * request and parsing fill mFocusArray and the adapter. Tapping a row checks only that row's
 * button. The back button hands the first row the ListView reports as checked back as JSON text
 * under CHOOSED_JSON with RESULT_OK, then finishes.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.ChooseFocusAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.view.AudioServiceViewAgency;

import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFocusFanActivity extends NoTitleActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static final int MODE_FOCUSED_BY_ME = 0;
	public static final int MODE_MY_FANS = 1;
	/**
	 * Extra key under which the chosen row's JSON string is returned to the caller.
	 */
	public static final String CHOOSED_JSON = "chosedJson";
	private int mMode = MODE_MY_FANS;
	private ListView mListView;
	private ImageView mPlayingState;
	private ChooseFocusAdapter mAdapter;
	private ChooseFocusAdapter.VH mLastChoiceVH;
	private AudioServiceViewAgency mAgency;
	/**
	 * Holds the rows from the last query. It stays null until a result arrives, so onClick has to
	 * tolerate null.
	 */
	private JSONArray mFocusArray;

	@Override
	protected void onResume() {
		super.onResume();
		mAgency.bind(mPlayingState);
	}

	@Override
	protected void onStop() {
		mAgency.unbind();
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_focus_fan);
		mAgency = new AudioServiceViewAgency();
		mPlayingState = (ImageView) findViewById(R.id.tv_broadcast);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// This replaces the field's initial value, and an intent without a "mode" extra gets
		// MODE_FOCUSED_BY_ME.
		mMode = getIntent().getIntExtra("mode", MODE_FOCUSED_BY_ME);
		((TextView) findViewById(R.id.tv_num1_title)).setText(mMode == MODE_FOCUSED_BY_ME ? "我的关注" : "我的粉丝");
		mListView = (ListView) findViewById(R.id.lv_focused);
		mAdapter = new ChooseFocusAdapter(this, mMode);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		new QueryFansT(this).execute();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChooseFocusAdapter.VH vHollder = (ChooseFocusAdapter.VH) view.getTag();
		// Unchecks the previously tapped row so that at most one button is checked at a time. The
		// holder is the one the adapter stored as the row view's tag.
		if (mLastChoiceVH != null) {
			mLastChoiceVH.focusAnchorBtn.setChecked(false);
		}
		mLastChoiceVH = vHollder;
		mLastChoiceVH.focusAnchorBtn.setChecked(true);
	}

	private class QueryFansT extends AsyncT {

		public QueryFansT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			LoginUser loginUser = ((JNTVApplication) getApplication()).getLoginUser();
			String userId = loginUser.getUserId();
			String queryColumn;

			// In fan mode, rows whose UserID is the current user are fetched and their FanName is
			// shown. Otherwise, rows whose FanID is the current user are fetched and UserName is
			// shown.
			if (mMode == MODE_MY_FANS) {
				queryColumn = "UserID";
			} else {
				queryColumn = "FanID";
			}

			return JNTV.queryCommon("D_UserFans", queryColumn, userId, mMode == MODE_MY_FANS ? "FanName"
					: "UserName", "1", 0, Integer.MAX_VALUE);
		}

		@Override
		public void handleParsedResult(Object result) {
			// Anything other than an array, including the null from parseResultJSON, leaves the
			// list as it was.
			if (result != null && result instanceof JSONArray) {
				mFocusArray = ((JSONArray) result);
				mAdapter.setData(mFocusArray);
			}
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			// Expects the rows at ResponseObject.D_UserFans, and a missing ResponseObject yields
			// null.
			JSONObject resObj = response.optJSONObject("ResponseObject");
			if (resObj != null) {
				return resObj.optJSONArray("D_UserFans");
			}
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			JSONObject	targetObject= null;
			// Uses the first position the ListView reports as checked. With no checked row or no
			// data, no result is set and the activity finishes with the default cancelled result.
			SparseBooleanArray choicedArray = mListView.getCheckedItemPositions();
			// the list may not be loaded yet when leaving
			for(int i = 0; mFocusArray != null && i< mFocusArray.length();i++){
				if(choicedArray.get(i)){
					try {
						targetObject = mFocusArray.getJSONObject(i);
						break;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if(targetObject != null){
				Intent intent = new Intent();
				intent.putExtra(CHOOSED_JSON, targetObject.toString());
				setResult(RESULT_OK, intent );
			}
			finish();
			break;
		}
	}

}
