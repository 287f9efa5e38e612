/*
 * Fetches the replay URL of a programme segment and starts playback with it. doRequest stores the
 * programme, context and Media from its arguments. parseResultJSON then sets the URL and the
 * programme's RowKey on that Media and opens the player with a one-item list starting at index 0.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.RedirectActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

public class QueryListenAudio extends AsyncT {
	private AudioServiceController mController = AudioServiceController
			.getInstance();
	private JSONObject mProgramObject;
	private Context activity;
	private Media mMedia;

	public QueryListenAudio(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... params) {
		// Arguments in order: the programme JSONObject with SegmentID and RowKey, the date string,
		// the Context used to open the player, and the Media to reuse.
		activity = (Context) params[2];
		mProgramObject = (JSONObject) params[0];
		mMedia = (Media) params[3];
		JSONObject response = JNTV.queryReviewUrl(
				mProgramObject.optString("SegmentID"), (String) params[1]);

		return response;
	}

	@Override
	public void handleParsedResult(Object r) {
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj = r.optJSONObject("ResponseObject");
		if (resObj != null) {
			String reviewUrl =  resObj.optString("URL");
			Media m = mMedia.setLocationAndProgramId(reviewUrl,mProgramObject.optString("RowKey"));
			ArrayList<Media> listMedia = new ArrayList<Media>();
			listMedia.add(m);
			RedirectActivity.re2Playing(activity,listMedia, 0,true);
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
