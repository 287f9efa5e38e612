/*
 * Binds anchors from a JSONArray into a grid of square photos with names, loading each "Profile"
 * image through the shared ImageLoader. The photo size is computed once in the constructor from
 * the screen width and the column count. setData swaps the backing array.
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
import com.landalin.jntv.tool.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class AnchorAdapter extends BaseAdapter {
	private JSONArray mArray;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	
	private Context mContext;
	private int mImageSize;
	private final int mNumOfCols;

	public AnchorAdapter(Context context, int numOfCols) {
		mContext = context;
		mNumOfCols = numOfCols;
		
		mLayoutInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
		
		// Division happens before the subtraction. For example, 1080 px across 3 columns gives
		// 360, and if dip2px(30) returns 90, each photo is 270 px. A column count of 0 throws
		// ArithmeticException.
		mImageSize = mContext.getResources().getDisplayMetrics().widthPixels / mNumOfCols
				- FileUtil.dip2px(mContext, 30);
	}
	
	public void setData(JSONArray arr) {
		mArray = arr;
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// This is null for positions past the end or for entries that are not objects.
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are always 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.griditem_anchor, null);
			vh.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mImageSize, mImageSize);
			vh.photo.setLayoutParams(lp);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		JSONObject anchor = getItem(position);
		// A null entry leaves a recycled view showing whatever it last displayed.
		if (anchor != null) {
			vh.name.setText(anchor.optString("UserName"));
			vh.photo.setTag(Dynamic.getPhotoUrl( anchor.optString("Profile")));
			mImageLoader.displayImage(Dynamic.getPhotoUrl(anchor.optString("Profile")), vh.photo, DisplayOptions.imageOpts());
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView photo;
		private TextView name;
	}
}
