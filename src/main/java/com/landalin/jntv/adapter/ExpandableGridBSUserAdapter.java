/*
 * Shows user entries from a JSON array as square photo cells with labels, plus one extra trailing
 * cell that acts as an expand or collapse toggle. The caller supplies data with setData, sizes
 * cells with setSuggestWidth and sets the toggle state with setExpanded. None of these setters
 * refresh the grid, so the caller must follow them with notifyDataSetChanged.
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

public class ExpandableGridBSUserAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;

	private JSONArray mJsonArray;

	/**
	 * Picks the toggle cell's icon: the collapse image when true, the expand image when false.
	 */
	private boolean mExpanded = false;
	
	private int mPhotoSize;
	private int mSuggestWidth;

	public ExpandableGridBSUserAdapter(Context context) {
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
			// A quarter of the width less 12, so 720 gives 168; a width of zero or less keeps the
			// previous size.
			mPhotoSize = mSuggestWidth / 4 - 12;
		}
	}

	@Override
	public int getCount() {
		// One extra slot for the toggle cell; a null array gives zero cells, so no toggle is shown
		// either.
		return mJsonArray == null ? 0 : mJsonArray.length() + 1;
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
			// The size is applied only when a cell is first inflated, so setSuggestWidth must run
			// before the grid asks for views.
			if (mPhotoSize > 0) { 
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mPhotoSize, mPhotoSize);
				holder.photo.setLayoutParams(lp);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The last position is the toggle, not an array element; its label is blanked so a
		// recycled user cell shows no stale name.
		if (position >= getCount() - 1) {
			if (mExpanded) { 
				holder.photo.setImageResource(R.drawable.ic_grid_collapse);
			} else { 
				holder.photo.setImageResource(R.drawable.ic_grid_expand);
			}
			holder.name.setText("");
		} else { 
			try {
				JSONObject jsonObject = (JSONObject) mJsonArray.get(position);
				// Profile supplies the image URL and UserLabel the caption; optString yields an
				// empty string for a missing key.
				mImageLoader.displayImage(jsonObject.optString("Profile"), holder.photo, DisplayOptions.imageOpts());
				holder.name.setText(jsonObject.optString("UserLabel"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView photo;
		private TextView name;
	}
}
