/*
 * Binds a JSON array of activity participants to a list, one row per object, showing icon, name
 * and vote count. setData replaces the array and redraws; appendData merges a new page onto the
 * end through FileUtil.jsonArrayJoin. getCount and getItem tolerate a missing array, and getView
 * leaves a row unbound when getItem yields null.
 */
package com.landalin.jntv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

@SuppressLint("HandlerLeak")
public class ActivityUserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private JSONArray activityUserArray;

	public ActivityUserAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * With no data yet, the incoming array is taken as is; otherwise the current array and the new
	 * one are passed to the join in that order. Unlike setData, no redraw is requested here.
	 */
	public void appendData(JSONArray array) {
		if (activityUserArray != null) {
			List<JSONArray> jsonAll = new ArrayList<JSONArray>();
			jsonAll.add(activityUserArray);
			jsonAll.add(array);
			activityUserArray = FileUtil.jsonArrayJoin(jsonAll);
		}
		else {
			activityUserArray = array;
		}
	}

	public void setData(JSONArray pics) {
		activityUserArray = pics;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return activityUserArray == null ? 0 : activityUserArray.length();
	}

	@Override
	public JSONObject getItem(int index) {
		// Stays null when there is no array or when getJSONObject throws, for example for an index
		// past the end or an element that is not an object.
		JSONObject videoObj = null;
		if (activityUserArray != null) {
			try {
				videoObj = activityUserArray.getJSONObject(index);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return videoObj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated and looked up only for a fresh row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_activity_voting,parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_num_name);
			holder.votNum = (TextView) convertView.findViewById(R.id.tv_zan_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final JSONObject profile = getItem(position);
		if (profile != null) {
			ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(profile.optString("ActivityUserIcon")), holder.image, DisplayOptions.photoOpts());
			holder.name.setText(profile.optString("ActivityUserName"));
			String votes = profile.optString("VoteCount");
			// optString gives an empty string for a missing key, so a row without VoteCount shows
			// 0, while {"VoteCount":12} shows 12.
			if(TextUtils.isEmpty(votes)) votes = "0";
			holder.votNum.setText(votes);
		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView votNum;
	}

}
