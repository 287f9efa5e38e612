/*
 * Builds square grid cells from a JSON array, one per element, each with an icon from
 * Dynamic.getPhotoUrl and a name. Unlike sibling adapters that use the width argument, this one
 * takes the cell size from the screen width. setData and setSuggestWidth do not refresh the grid,
 * so the caller has to call notifyDataSetChanged. mContext must be an Activity for the size
 * calculation.
 */
package com.landalin.jntv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class ExpandableGridTypeAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;

	private JSONArray mJsonArray;

	private boolean mExpanded = false;

	private int mPhotoSize;
	private int mSuggestWidth;

	public ExpandableGridTypeAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
	}

	public void setData(JSONArray object) {
		mJsonArray = object;
	}

	public void setExpanded(boolean expaned) {
		mExpanded = expaned;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void setSuggestWidth(int width) {
		mSuggestWidth = width;
		if (mSuggestWidth > 0) {
			// The argument only decides whether the size is recomputed; the value itself is a
			// quarter of the screen width less 24 dp in pixels. If 24 dp comes to 72 px on a
			// 1080-pixel screen, the result is 270 - 72 = 198. The cast throws ClassCastException
			// if mContext is not an Activity.
			mPhotoSize = FileUtil.getScreenWidth((Activity) mContext) / 4 - FileUtil.dip2px(mContext, 24.0f);
		}
	}

	@Override
	public int getCount() {
		// A null array yields zero cells; otherwise there is one cell per element.
		return mJsonArray == null ? 0 : mJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.griditem_image, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			// A size of zero or less leaves the inflated layout's own dimensions in place, and the
			// size is set only at inflation.
			if (mPhotoSize > 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						mPhotoSize, mPhotoSize);
				holder.photo.setLayoutParams(lp);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Elements must be JSONObjects; a missing Icon or Name defaults to an empty string.
			JSONObject jsonObject = (JSONObject) mJsonArray.get(position);
			mImageLoader.displayImage(Dynamic.getPhotoUrl(jsonObject.optString("Icon", "")),
					holder.photo, DisplayOptions.imageOpts());
			holder.name.setText(jsonObject.optString("Name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView photo;
		private TextView name;
	}
}
