/*
 * Shows a grid of sound covers and titles from a JSON array, plus one final cell used as the
 * expand or collapse button. getCount is the array length plus that cell. getView draws the button
 * at the last position from mExpanded and binds every other position to the array entry at the
 * same index. setData and setExpanded only store values, and setSuggestWidth sizes the covers of
 * newly created cells.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class ExpandableGridAudioAdapter extends BaseAdapter {
	public ExpandableGridAudioAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
	}
	
	private boolean mExpanded = false;  
	private int mSuggestWidth;
	private int mPhotoSize;
	
	private JSONArray mJsonArray;
	
	private LayoutInflater mLayoutInflater;
	private Context mContext;
    private ImageLoader mImageLoader;
	
	/**
	 * Only the reference is kept; the grid shows the new data after its next redraw.
	 */
	public void setData(JSONArray object) {
	    mJsonArray = object;
	}
	
	public void setExpanded(boolean expaned) {
		mExpanded = expaned;
	}
	
	public boolean isExpanded() {
		return mExpanded;
	}
	
	/**
	 * Width 400 gives covers 400/4 - 12 = 88 pixels per side; widths of 0 or less leave the old
	 * size.
	 */
	public void setSuggestWidth(int width) {
		mSuggestWidth = width;
		if (mSuggestWidth > 0) {
			mPhotoSize = (mSuggestWidth)/4 - 12;
		}
	}
	
	@Override
	public int getCount() {
		// 显示声音数，包括展开按钮
		return (mJsonArray == null) ? 0 : (mJsonArray.length() + 1);  
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    private class ViewHolder {
        private ImageView photo; // 声音封面
        private TextView name; // 声音标题
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.griditem_image, null);
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			// Recycled cells keep the size they were created with.
			if (mPhotoSize > 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mPhotoSize, mPhotoSize);
				viewHolder.photo.setLayoutParams(lp);
			}
            convertView.setTag(viewHolder);
		} else {
		    viewHolder = (ViewHolder) convertView.getTag();
		}
		// Example: 3 sounds give 4 cells, and position 3 is the button.
		if (position >= getCount()-1) {
			if (mExpanded) {
				viewHolder.photo.setImageResource(R.drawable.ic_grid_collapse);
			} else {
				viewHolder.photo.setImageResource(R.drawable.ic_grid_expand);
			}
			viewHolder.name.setText("");
		} else {
		    // A missing "Icon" or "Name" key gives an empty cover or title, so the reused view
		    // shows nothing left over from another sound.
		    try {
		    	// The index matches the array because the button is the only extra cell and it
		    	// comes last.
		    	JSONObject jsonObject = (JSONObject)mJsonArray.get(position);
		    	mImageLoader.displayImage(jsonObject.optString("Icon"), viewHolder.photo, DisplayOptions.imageOpts());
	            // Unlike getString, optString doesn't throw on a missing key, so the title is
	            // still set when there is no cover.
	            viewHolder.name.setText(jsonObject.optString("Name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}
		return convertView;
	}
}
