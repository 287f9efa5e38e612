/*
 * Supplies grid cells for a JSON array of topics, each showing an image loaded from the item's
 * Icon field. Cell sizes are computed once from the screen width in the constructor and applied
 * when a cell is first inflated. Recycled cells keep that sizing and only get a new image. setData
 * swaps the backing array and refreshes the grid.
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
import com.landalin.jntv.tool.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class FindTopicAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mArray;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	private int mImageWidth=0;
	private int mActivityHeight=0;
	private int mTopicHeight=0;
	private int mMarginWidth=0;

	public FindTopicAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
		// The margin is 1/32 of the screen width, so a 640-pixel screen gives (int)(640*0.03125) =
		// 20. The context must be an Activity, or this cast throws ClassCastException.
		mMarginWidth=(int) (FileUtil.getScreenWidth((Activity) context)*0.03125f);
		// Fits two images per row around the margins: for 640 pixels, (640-20)/2-20 = 290.
		mImageWidth=(FileUtil.getScreenWidth((Activity) mContext) - mMarginWidth)/2-mMarginWidth;
		// Keeps a 640:180 ratio to the screen width, so 640 pixels gives 180. Multiplying before
		// dividing keeps integer precision.
		mActivityHeight=FileUtil.getScreenWidth((Activity)mContext)*180/640;
	}

	public void setData(JSONArray topics) {
		mArray = topics;
		notifyDataSetChanged();
	}
	/**
	 * Returns the array given to setData itself, so edits to it appear after the next refresh.
	 */
	public JSONArray getAudios(){
		return mArray;
	}
	@Override
	public int getCount() {
		// A null array counts as empty, so no cells are shown until setData supplies one.
		return mArray == null ? 0 : mArray.length();
	}
	@Override
	public JSONObject getItem(int position) {
		return mArray.optJSONObject(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			 convertView = mLayoutInflater.inflate(R.layout.find_gv_topic, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_photo);
			android.widget.LinearLayout.LayoutParams iconLayoutParams = (android.widget.LinearLayout.LayoutParams) holder.icon.getLayoutParams();
			// Layout is chosen once, at inflation. Both branches size the icon to mImageWidth by
			// mActivityHeight with a bottom padding of one margin. Type 0 also pads the title, and
			// type 1 hides it.
			switch (this.getItemViewType(position)) {
			case 0:
				iconLayoutParams.width=mImageWidth;
				iconLayoutParams.height=mActivityHeight;
				holder.icon.setPadding(0,0,0,mMarginWidth);
				holder.title = (TextView) convertView.findViewById(R.id.tv_name);
				holder.title.setPadding(0,0,0,mMarginWidth);
				break;
			case 1:
				iconLayoutParams.width=mImageWidth;
				iconLayoutParams.height=mActivityHeight;
				holder.icon.setPadding(0,0,0,mMarginWidth);
				holder.title = (TextView) convertView.findViewById(R.id.tv_name);
				holder.title.setVisibility(View.GONE);


			default:
				break;
			}
			 convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String iconUrl = Dynamic.getFindPhotoUrl(getItem(position).optString("Icon"));
		// The URL is stored as the icon's tag before the load starts, so the tag names the image
		// this recycled view currently wants.
		holder.icon.setTag(iconUrl);
		// On each bind, default_icon is converted to a bitmap and handed to the listener along
		// with the target view.
		mImageLoader.loadImage(iconUrl, DisplayOptions.musicOpts(), new ImageLoadingListener(holder.icon,
				FileUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.default_icon))));
		
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView icon;
		private TextView title;
		
	}
}
