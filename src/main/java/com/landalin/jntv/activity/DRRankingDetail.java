/*
 * Lists the top scorers for one ranking type chosen in DRRankingActivity. The title and type come
 * from the launching intent, and the first load is started straight from onCreate. The callback
 * stores the D_ScoreTop array in mData for the adapter, and tapping a row opens the anchor page
 * for that entry's UserId.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.landalin.jntv.adapter.DRRankingDetailAdapter;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.ModelQueryScoreTop;
import com.landalin.jntv.model.RedirectActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DRRankingDetail extends TempleteTitleListActivityOld{

	public static final String TAG_TITLE = "title";
	public static final String TAG_TYPE = "Type";
	public String mTitle;
	public String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras are read before super.onCreate so they are already set when the superclass
		// setup runs.
		mTitle = getIntent().getStringExtra(TAG_TITLE);
		mType = getIntent().getStringExtra(TAG_TYPE);
		super.onCreate(savedInstanceState);
		loadMore(false);
	}

	@Override
	public String setTitle() {
		return mTitle;
	}

	@Override
	public BaseAdapter setAdapter() {
		return new DRRankingDetailAdapter(this, mUserId);
	}

	ModelCallback callback = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object result) {
			JSONObject resultJson;
			try {
				resultJson = new JSONObject("" + result);
				// optJSONArray gives null when D_ScoreTop is missing, and that null is what the
				// adapter receives.
				mData = resultJson.optJSONArray("D_ScoreTop");
				((DRRankingDetailAdapter) mAdapter).setData(mData);
				onRefreshOnComplete();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String failMsg) {
			onRefreshOnComplete();
		}
	};

	@Override
	public void loadMore(boolean refresh) {
		ModelQueryScoreTop task = new ModelQueryScoreTop(callback,mUserId,mType);
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position) {
		// As in the list above, position 1 maps to the first element of mData.
		RedirectActivity.redirect2AnchorActivity(DRRankingDetail.this, mData.optJSONObject(position - 1).optString("UserId"));
	}
}
