/*
 * Displays each element of a JSON array as a grid cell with an icon, resolved through
 * Dynamic.getPhotoUrl, and a name beneath it. The array comes from setData and the square image
 * size from setSuggestWidth. Neither call redraws anything, so the caller must notify the grid
 * afterward. Inflated cells are reused through a ViewHolder stored as the view tag.
 */
package com.landalin.jntv.adapter;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class ExpandableGridStyleAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	
	private JSONArray mJsonArray;
	
	private boolean mExpanded = false;
	
	private int mPhotoSize;
	private int mSuggestWidth;
	
	public ExpandableGridStyleAdapter(Context context) {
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
			// Width divided by four, minus 12; for example, 640 gives 148. Widths of zero or below
			// keep the earlier size.
			mPhotoSize = mSuggestWidth / 4 - 12;
		}
	}
	
	@Override
	public int getCount() {
		// Exactly one cell per array element, with no extra toggle cell; a null array means no
		// cells.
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
			// Set only at inflation, so recycled cells keep whatever size was in force when they
			// were created.
			if (mPhotoSize > 0) { 
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mPhotoSize, mPhotoSize);
				holder.photo.setLayoutParams(lp);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Elements must be JSON objects; any other type throws ClassCastException, which the
			// catch below does not handle.
			JSONObject jsonObject = (JSONObject) mJsonArray.get(position);
			// Icon and Name are optional (empty string when absent).
			mImageLoader.displayImage(Dynamic.getPhotoUrl(jsonObject.optString("Icon", "")), holder.photo, DisplayOptions.imageOpts());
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
