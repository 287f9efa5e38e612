/*
 * Looks up the replay URL for a programme segment on a given date through JNTV.queryReviewUrl and
 * passes the URL string to the callback. mIsTaskOver is true before the first run, false from
 * onPreExecute, and true again in onPostExecute, so isTaskOver reports whether a lookup is in
 * progress.
 */
package com.landalin.jntv.task;

import android.content.Context;
import android.text.TextUtils;

import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.ModelCallback;

import org.json.JSONObject;

public class PlayQueryListenAudio extends AsyncT {
	private JSONObject mProgramObject;
	private String mDateInString;
	private ModelCallback mCallback;
	private boolean mIsTaskOver = true;
	
	public PlayQueryListenAudio(Context context, JSONObject programObject,
			String date, ModelCallback callback) {
		super(context);
		mProgramObject = programObject;
		mDateInString = date;
		mCallback = callback;
	}

	/**
	 * Returns true only when the programme object exists and has a non-empty SegmentID. That is
	 * the precondition for doRequest, which dereferences mProgramObject without checking it.
	 */
	public boolean canGetListenData() {
		if (mProgramObject != null
				&& !TextUtils.isEmpty(mProgramObject.optString("SegmentID"))) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onPreExecute() {
		mIsTaskOver = false;
	}
	
	@Override
	public JSONObject doRequest(Object... params) {

			JSONObject response = JNTV.queryReviewUrl(
					mProgramObject.optString("SegmentID"), mDateInString);
			return response;

	}
	
	@Override
	protected void onPostExecute(JSONObject r) {
		mIsTaskOver = true;
		super.onPostExecute(r);
	}


	@Override
	public void handleParsedResult(Object r) {
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj = r.optJSONObject("ResponseObject");
		if (resObj != null) {
			// optString gives an empty string when URL is absent, so the callback may receive an
			// empty URL.
			String reviewUrl =  resObj.optString("URL");
			if (mCallback != null) {
				mCallback.onGetCorrectResult(reviewUrl);
			}
		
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

	public boolean isTaskOver() {
		return mIsTaskOver;
	}
}
