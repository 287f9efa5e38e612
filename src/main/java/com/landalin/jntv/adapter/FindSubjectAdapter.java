/*
 * Shows one network image per SubjectBean, with the image width and height worked out once from
 * the screen width. setData replaces the list and redraws. Rows are recycled through a tagged
 * holder, and only the image URL is rebound.
 */
package com.landalin.jntv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.SubjectBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.FileUtil;

import java.util.List;

import libcore.io.VolleySingleton;

/**
 * 发现页面专题列表的数据载体(数据源)
 * 
 * @ClassName: FindSubjectAdapter
 * 
 */
public class FindSubjectAdapter extends BaseAdapter {
	private Context mContext;
	// 布局相关
	private LayoutInflater mLayoutInflater;
	private int mImageWidth = 0;
	private int mHeight = 0;
	private int mMarginWidth = 0;
	/**
	 * 同样，数据源需要用一个成员变量保持着，以便动态改变，当然也可以不用
	 */
	private List<SubjectBean> mArray;

	public FindSubjectAdapter(Context context) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		mMarginWidth = (int) (FileUtil.getScreenWidth((Activity) context) * 0.03125F);
		// On a 640 px screen the margin is 20, so (640 − 20) / 2 − 20 = 290 px wide.
		mImageWidth = (FileUtil.getScreenWidth((Activity) mContext)- mMarginWidth)/2 - mMarginWidth;
		// Height is width × 180 / 640, which is 180 on a 640 px screen.
		mHeight = FileUtil.getScreenWidth((Activity) mContext) * 180/640;
	}

	public void setData(List<SubjectBean> data) {
		this.mArray = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as zero cells.
		return mArray == null ? 0 : mArray.size();
	}

	@Override
	public SubjectBean getItem(int position) {
		// Not null-checked; only called for positions below getCount.
		return mArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		private NetworkImageView icon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (null == convertView) {

			viewHolder = new ViewHolder();

			convertView = mLayoutInflater.inflate(
					R.layout.find_gv_subject,
					parent, false);

			viewHolder.icon = (NetworkImageView) convertView
					.findViewById(R.id.iv_photo);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.icon
					.getLayoutParams();
			params.width = mImageWidth;
			params.height = mHeight;
			// Bottom padding takes a margin out of the fixed height, which leaves a gap under the
			// image.
			viewHolder.icon.setPadding(0, 0, 0, mMarginWidth);
			// Stored so the recycled branch can read the holder back.
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SubjectBean subject = getItem(position);
		// Icon path is turned into a full URL before loading, and the default cover shows until it
		// loads or if it fails.
		String icon = Dynamic.formURL(subject.getIcon());
		viewHolder.icon.setImageUrl(icon,
				VolleySingleton.getInstance(mContext).getImageLoader());
		viewHolder.icon.setDefaultImageResId(R.drawable.default_activity_cover);
		return convertView;
	}
}
