/*
 * Lays out a list of ActivityBean entries as full-width banner rows, each with a cover image
 * fetched through Volley's NetworkImageView and a title. The constructor derives a side margin and
 * a banner height from the screen width, which requires the context to be an Activity. getView
 * applies these sizes once, when a row is inflated. setData replaces the list and redraws
 * immediately.
 */
package com.landalin.jntv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.ActivityBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.FileUtil;

import java.util.List;

import libcore.io.VolleySingleton;

public class FindActivityAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private List<ActivityBean> mArray;

	/**
	 * Banner height in pixels, kept at a 280:640 ratio to the screen width.
	 */
	private int mActivityHeight = 0;
	
	private int mMarginWidth = 0;

	public FindActivityAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		
		// One thirty-second of the screen width, truncated: 1080 gives 33 (from 33.75).
		mMarginWidth = (int) (FileUtil.getScreenWidth((Activity) context) * 0.03125f);
		// Integer arithmetic: 1080 * 280 / 640 = 472 (from 472.5).
		mActivityHeight = FileUtil.getScreenWidth((Activity) mContext) * 280 / 640;
	}

	public void setData(List<ActivityBean> arr) {
		mArray = arr;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.size();
	}

	@Override
	public ActivityBean getItem(int position) {
		// Reached only for positions below getCount, which is zero while the list is null.
		return mArray.get(position);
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
			// Passing parent with false resolves the XML layout params without attaching the row;
			// the list view attaches it.
			convertView = mLayoutInflater.inflate(R.layout.find_gv_activity, parent, false);
			LinearLayout totalLayout = (LinearLayout)convertView.findViewById(R.id.ll_total);
			totalLayout.setPadding(mMarginWidth, 0, mMarginWidth, 0);
			holder.icon = (NetworkImageView) convertView.findViewById(R.id.iv_photo);
			LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
			// Image width is the screen width less both paddings, so 1080 - 2 * 33 = 1014. The
			// cast requires iv_photo's parent in the layout to be a LinearLayout.
			iconLayoutParams.width = FileUtil.getScreenWidth((Activity) mContext) - mMarginWidth * 2;
			iconLayoutParams.height = mActivityHeight;
			holder.title = (TextView) convertView.findViewById(R.id.tv_name);
			LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams)holder.title.getLayoutParams();
			// Title height is 60 scaled by FileUtil.getRealSize for this context.
			titleParams.height = FileUtil.getRealSize(60, mContext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ActivityBean item = getItem(position);
		// A null entry skips binding, so the row keeps its recycled content.
		if (item != null) {
			String iconUrl = Dynamic.getFindPhotoUrl(item.getIcon());
			holder.icon.setImageUrl(iconUrl, VolleySingleton.getInstance(mContext).getImageLoader());
			holder.icon.setDefaultImageResId(R.drawable.default_activity_cover);
			holder.title.setText(item.getName());
		}
		return convertView;
	}

	private class ViewHolder {
		private NetworkImageView icon;
		private TextView title;
	}
}
