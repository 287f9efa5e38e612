/*
 * Shows six ranking categories for the current user and opens a detail list for the one tapped.
 * loadMore starts ModelQueryPersonalScore for mUserId; the callback takes the D_ScoreOrder object,
 * copies one string per TP_KEY entry into mData in that order and passes them to DRRankingAdapter
 * before ending the refresh. A row tap opens DRRankingDetail with the type code from TP_FIELD and
 * the title from the title_drb string array.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.DRRankingAdapter;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.ModelQueryPersonalScore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DRRankingActivity extends TempleteTitleListActivityOld{

	/**
	 * TP_FIELD, TP_KEY and TITLE_FIELD are read by the same index, so their orders must match.
	 */
	private final String[] TP_FIELD = {"103","104","105","106","107","108"};
	private final String[] TP_KEY = {"ShareOrder", "CommentOrder", "RelayOrder", "UploadOrder", "FansOrder","ExchangeOrder"};
	private String[] TITLE_FIELD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TITLE_FIELD = getResources().getStringArray(R.array.title_drb);
	}

	@Override
	public String setTitle() {
		return "达人榜";
	}
	
	@Override
	public BaseAdapter setAdapter() {
		return new DRRankingAdapter(this);
	}
	
	ModelCallback callback = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object result) {
			JSONObject resultJson;
			try {
				resultJson = new JSONObject("" + result).optJSONObject("D_ScoreOrder");
				// A reply with no D_ScoreOrder object just ends the refresh and keeps the previous
				// data.
				if (resultJson == null) {
					onRefreshOnComplete();
					return;
				}
				System.err.println("----iteraor"+resultJson);
				mData = new JSONArray();
				for (int i = 0; i < TP_KEY.length; i++) {
					// optString gives an empty string for an absent key, so mData always gets one
					// entry per key.
					String item = resultJson.optString(TP_KEY[i]);
					mData.put(item);
				}
				((DRRankingAdapter)mAdapter).setData(mData);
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
		ModelQueryPersonalScore task = new ModelQueryPersonalScore(callback, mUserId);
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position) {
		Intent intent = new Intent(this,DRRankingDetail.class);
		// List positions are one ahead of the array index: position 1 picks TP_FIELD[0] "103" and
		// the first title.
		intent.putExtra(DRRankingDetail.TAG_TYPE, TP_FIELD[position-1]);
		intent.putExtra(DRRankingDetail.TAG_TITLE, TITLE_FIELD[position-1]);
		startActivity(intent);
	}
}
