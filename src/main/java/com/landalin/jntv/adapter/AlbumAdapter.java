/*
 * Feeds a grid of albums from a JSONArray, showing each entry's "Name" and an icon loaded through
 * the shared ImageLoader. Square image cells are sized once in the constructor from the screen
 * width and the column count. Data is replaced wholesale through setData.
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
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class AlbumAdapter extends BaseAdapter {
	private JSONArray mArray;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	private int mImageSize;

	public AlbumAdapter(Context context, int numOfCols) {
		// The context must be an Activity for the cast. For example, a width of 1080 with
		// FileUtil.dip2px(context, 45) returning 135 and 3 columns gives (1080 - 135) / 3 = 315 px
		// per side.
		mImageSize = ( FileUtil.getScreenWidth((Activity) context) - FileUtil.dip2px(context, 45))
				/ numOfCols;

		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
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
		// optJSONObject returns null for an out-of-range position or a non-object entry, and
		// getView checks for that.
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.griditem_album, null);
			vh.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			// The photo is forced square at the size computed in the constructor.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mImageSize, mImageSize);
			vh.photo.setLayoutParams(lp);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		JSONObject album = getItem(position);
		if (album != null) {
			vh.name.setText(getItem(position).optString("Name"));
			// The tag holds the same URL that is passed to displayImage.
			vh.photo.setTag(Dynamic.getPhotoUrl(getItem(position).optString("Icon")));
			mImageLoader.displayImage(Dynamic.getPhotoUrl(getItem(position).optString("Icon")), vh.photo,
					DisplayOptions.musicOpts(), null);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView photo;
		private TextView name;
	}
}
