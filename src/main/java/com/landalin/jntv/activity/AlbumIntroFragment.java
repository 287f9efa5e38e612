/*
 * Fragment that builds its view in code, a scroll view holding one text view. On each view
 * creation it looks up the album named by the "albumId" argument by primary key in D_Album. It
 * then fills the text with labelled lines for name, share count, brief, label, creator and
 * creation time.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import org.json.JSONObject;

public final class AlbumIntroFragment extends Fragment {
	
	private String mAlbumId;
	private TextView mAlbumIntro;
	private ScrollView mAlbumScroll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment needs arguments that include "albumId".
		mAlbumId = getArguments().getString("albumId");
		mAlbumIntro = new TextView(inflater.getContext());
		mAlbumIntro.setPadding(30, 12, 30, 12);
		mAlbumIntro.setLineSpacing(0f, 1.2f);
		mAlbumIntro.setTextSize(16f);
		mAlbumIntro.setTextColor(getResources().getColor(R.color.text_color));
		mAlbumScroll = new ScrollView(inflater.getContext());
		mAlbumScroll.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
		mAlbumScroll.addView(mAlbumIntro);
		// The query runs each time the view is created, so a recreated view fetches the album
		// again.
		new QueryAlbumInfoT(getActivity()).execute(mAlbumId);
		return mAlbumScroll;
	}

	private class QueryAlbumInfoT extends AsyncT{

		public QueryAlbumInfoT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String albumRowkey = (String) params[0];
			return JNTV.queryByPrimarykey("D_Album", albumRowkey);
		}

		@Override
		public void handleParsedResult(Object result) {
			if(result != null && result instanceof JSONObject){
				JSONObject data = (JSONObject)result;
				StringBuilder sb = new StringBuilder();
				sb.append("专辑名称：").append(data.optString("Name"));
				sb.append("\n").append("分享数：").append(data.optString("ShareTimes"));
				sb.append("\n").append("简介：").append(data.optString("Brief"));
				sb.append("\n").append("标签：").append(data.optString("Label"));
				sb.append("\n").append("创建人：").append(data.optString("F_CRUserName"));
				sb.append("\n").append("创建时间：").append(data.optString("F_CRDATE"));
				mAlbumIntro.setText(sb.toString());
			}
		}

		@Override
		public Object parseResultJSON(JSONObject jsonObject) {
			JSONObject resObj = jsonObject.optJSONObject("ResponseObject");
			// Gives the D_Album object or null; with null, handleParsedResult writes nothing and
			// the text stays empty.
			return resObj != null?resObj.optJSONObject("D_Album"):null;
		}

		@Override
		public String getErrorMessage() {
			// Text returned as the error message for a failed album query.
			return "查询专辑信息失败";
		}

		@Override
		public void afterAll() {
			
		}
		
	}

}
