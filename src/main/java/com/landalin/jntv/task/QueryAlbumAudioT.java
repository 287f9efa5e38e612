/*
 * Fetches the audio rows of one album, ordered by TimeStamp with direction "1", for the row range
 * given at construction. It filters them through FileUtil.jsonArrayFilterAny on F_SYZT and "2",
 * then pushes the result to AlbumActivity.updateAlbumAudio. The context must be an AlbumActivity,
 * or afterAll throws on the cast.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tool.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取专辑音频列表
 * @see AsyncT
 *
 */
public class QueryAlbumAudioT extends AsyncT {
	private String mAlbumId = null;
	private int mStart = 0;
	private int mEnd = 0;
	private Context mContext = null;
	private JSONArray mArray = null;
	/**
	 * True from onPreExecute until afterAll or cancleTask. Clearing it early stops afterAll from
	 * updating the activity.
	 */
	private boolean mFlag = false;
	
	public QueryAlbumAudioT(Context context, String albumid,int start, int end) {
		super(context);
		mContext = context;
		mAlbumId = albumid;
		mStart = start;
		mEnd = end;
	}

	

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mFlag = true;
	}




	@Override
	public JSONObject doRequest(Object... params) {
		JSONObject response = JNTV.queryCommon(
				"D_Audio",
				"AlbumID", mAlbumId,
				"TimeStamp", "1",
				mStart, mEnd);
		return response;
	}


	@Override
	public void handleParsedResult(Object r) {
		if (r != null && r instanceof JSONArray) {
			// mArray stays null when the parsed result is not a JSONArray, and afterAll then
			// passes null to the activity.
			mArray = FileUtil.jsonArrayFilterAny((JSONArray)r, "F_SYZT", "2");
		}
	}
	
	@Override
	public Object parseResultJSON(JSONObject r) {
		return (r.optJSONObject("ResponseObject") != null) ? r
				.optJSONObject("ResponseObject").optJSONArray("D_Audio")
				: null;
	}


	@Override
	public String getErrorMessage() {
		return "获取专辑歌曲列表失败";
	}

	@Override
	public void afterAll() {
		if (mFlag) {
			((AlbumActivity)mContext).updateAlbumAudio(mArray);
		}
		mFlag = false;
	}



	public void cancleTask() {
		mFlag = false;
	}




	public boolean isRunning() {
		return mFlag;
	}

}
