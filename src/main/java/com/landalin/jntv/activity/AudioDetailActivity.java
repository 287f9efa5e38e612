package com.landalin.jntv.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.nostra13.universalimageloader.core.ImageLoader;

import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * Details of one audio (D_Audio row of the "audio_id" extra): cover, name, anchor, album, length,
 * plays, date and introduction.
 */
public class AudioDetailActivity extends NoTitleActivity implements View.OnClickListener {

	private ImageView mPlayStatus;
	private AudioServiceViewAgency mAgency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_detail);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.audio_detail_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mPlayStatus = (ImageView) findViewById(R.id.tv_broadcast);
		mAgency = new AudioServiceViewAgency();
		new QueryAudioT(this).execute(getIntent().getStringExtra("audio_id"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAgency.bind(mPlayStatus);
	}

	@Override
	protected void onPause() {
		mAgency.unbind();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	private void setData(JSONObject audio) {
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(audio.optString("Icon")),
				(ImageView) findViewById(R.id.iv_audio_icon), DisplayOptions.photoOpts());
		((TextView) findViewById(R.id.tv_audio_name)).setText(audio.optString("Name"));
		((TextView) findViewById(R.id.tv_audio_info)).setText(getString(R.string.audio_detail_info,
				audio.optString("F_CRUserName"), audio.optString("AlbumName"), audio.optString("Length", "0"),
				audio.optString("PlayTimes", "0"), audio.optString("F_CRDATE")));
		((TextView) findViewById(R.id.tv_audio_brief)).setText(audio.optString("Brief"));
	}

	private class QueryAudioT extends AsyncT {

		public QueryAudioT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.queryByPrimarykey("D_Audio", (String) params[0]);
		}

		@Override
		public Object parseResultJSON(JSONObject resJson) {
			JSONObject responseObject = resJson.optJSONObject("ResponseObject");
			return responseObject != null ? responseObject.optJSONObject("D_Audio") : null;
		}

		@Override
		public void handleParsedResult(Object result) {
			if (result instanceof JSONObject) {
				setData((JSONObject) result);
			}
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
		}
	}
}
