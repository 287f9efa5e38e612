/*
 * Shows a list of CategoryBean objects as square grid cells, each with an icon whose URL comes
 * from Dynamic.getPhotoUrl and a name. The list is supplied by setData and the cell size by
 * setSuggestWidth. Neither refreshes the grid, so the caller must call notifyDataSetChanged. Beans
 * are read through getters, so no JSON parsing or exception handling is involved.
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
import com.landalin.jntv.bean.CategoryBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.FileUtil;

import java.util.List;

import uk.co.senab.photoview.DisplayOptions;

public class ExpandableGridTypeBeanAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	
	/**
	 * Held by reference, so changes the caller makes to this list show up after the next refresh.
	 */
	private List<CategoryBean> mCategoryList;
	
	private boolean mExpanded = false;
	
	private int mPhotoSize;
	private int mSuggestWidth;
	
	public ExpandableGridTypeBeanAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
	}
	
	public void setData(List<CategoryBean> list) {
		mCategoryList = list;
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
			// Only a positive argument triggers the calculation, and the argument's value is not
			// used. The size is a quarter of the screen width minus 24 dp in pixels, so a
			// 720-pixel screen with 24 dp at 48 px gives 180 - 48 = 132. The context must be an
			// Activity.
			mPhotoSize = FileUtil.getScreenWidth((Activity) mContext) / 4 - FileUtil.dip2px(mContext, 24.0f);
		}
	}
	
	@Override
	public int getCount() {
		return mCategoryList == null ? 0 : mCategoryList.size();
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
			// Applied only when the cell is first inflated, so setSuggestWidth has to come first.
			if (mPhotoSize > 0) { 
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mPhotoSize, mPhotoSize);
				holder.photo.setLayoutParams(lp);
			}
			convertView.setTag(holder);
		} else { 
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is always below the list size because getCount reports that size, and it is
		// zero when the list is null.
		CategoryBean categoryBean = mCategoryList.get(position);
		mImageLoader.displayImage(Dynamic.getPhotoUrl(categoryBean.getIcon()), holder.photo, DisplayOptions.imageOpts());
		holder.name.setText(categoryBean.getName());
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView photo;
		private TextView name;
	}
}
