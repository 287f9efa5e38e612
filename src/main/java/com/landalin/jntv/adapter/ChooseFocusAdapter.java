/*
 * Lists people from a JSONArray with a photo and a name per row. getView inflates or reuses a row
 * and hands it to bindViews. There, mMode picks which JSON keys are read, so the same layout
 * serves both list kinds.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.db.Dynamic;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class ChooseFocusAdapter extends BaseAdapter {
	private JSONArray mArray;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * Chooses the JSON key set used in bindViews; only the value 1 is special-cased.
	 */
	private int mMode;

	public ChooseFocusAdapter(Context context, int mMode) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
		this.mMode = mMode;
	}

	Context getContext() {
		return mContext;
	}

	public void setData(JSONArray arr) {
		mArray = arr;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns null for a missing index or non-object entry; bindViews then skips the row,
		// leaving a recycled row's old content in place.
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH holder = null;
		// A newly inflated row gets a holder caching its views; recycled rows fetch the holder
		// from the tag.
		if (convertView == null) {
			holder = new VH();
			convertView = mLayoutInflater.inflate(
					R.layout.listitem_choose_focus_fan, null);
			holder.anchorPhoto = (ImageView) convertView
					.findViewById(R.id.iv_anchor_photo);
			holder.anchorName = (TextView) convertView
					.findViewById(R.id.tv_anchor_name);
			holder.focusAnchorBtn = (RadioButton) convertView
					.findViewById(R.id.btn_focus_anchor);
			convertView.setTag(holder);
		} else {
			holder = (VH) convertView.getTag();
		}
		JSONObject item = getItem(position);

		bindViews(holder, item);

		return convertView;
	}

	public void bindViews(VH holder, JSONObject item) {
		if (item != null) {
			// mode 1 lists fans, otherwise users
			String strIcon = "UserIcon";
			if (mMode == 1) {
				strIcon = "FanIcon";
			}
			String strName = "UserName";
			if (mMode == 1) {
				strName = "FanName";
			}

			// The photo loads asynchronously through the shared Universal Image Loader instance
			// with the common display options.
			mImageLoader.displayImage(
					Dynamic.getPhotoUrl(item.optString(strIcon)),
					holder.anchorPhoto, DisplayOptions.imageOpts());

			holder.anchorName.setText(item.optString(strName));

		}
	}

	/**
	 * Public so callers outside the adapter can build a holder and pass it to bindViews.
	 */
	public class VH {
		public ImageView anchorPhoto;
		public TextView anchorName, anchorInfo;
		public RadioButton focusAnchorBtn;
	}

}
