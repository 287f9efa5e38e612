/*
 * Shows picked photos as fixed-size square thumbnails, loading each one from its local path with
 * Universal Image Loader.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;

import java.util.List;

/**
 * Square thumbnails of the pictures picked for a post.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<PhotoModel> mData;

	public ImageAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<PhotoModel> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public PhotoModel getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// 80dp converted to pixels; for example, density 2.0 gives 160 px per side.
			int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage("file://" + getItem(position).getOriginalPath(), imageView);
		return imageView;
	}
}
