/*
 * Supplies exactly two image cells, each showing the launcher icon and sized from the width given
 * to setSuggestWidth.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.photoselector.R;

public class ExpandableColumnAdapter extends BaseAdapter {

	public ExpandableColumnAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	private boolean mExpanded = false;  
	
	private int mSuggestWidth;
	
	private int mImageSize;
	
	private LayoutInflater mLayoutInflater;
		
	private Context mContext;
	
	public void setExpanded(boolean expaned) {
		mExpanded = expaned;
	}
	
	public boolean isExpanded() {
		return mExpanded;
	}
	
	/**
	 * Each cell gets half the width minus 20; for example, 600 gives 280. A width of 0 or less
	 * keeps the previous size.
	 */
	public void setSuggestWidth(int width) {
		mSuggestWidth = width;
		if (mSuggestWidth > 0) {
			mImageSize = (mSuggestWidth)/2 - 20;
		}
	}
	
	@Override
	public int getCount() {
		return 2;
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
		if (convertView == null) {
			convertView = new ImageView(mContext);
			// The size applies only to newly created views, and only once setSuggestWidth has set
			// a positive value; recycled views keep the size they were made with.
			if (mImageSize > 0) {
				// The height is three quarters of the size, with the integer division done first:
				// 280 / 4 * 3 = 210.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mImageSize, mImageSize/4*3);
				convertView.setLayoutParams(lp);
			}
		}
		ImageView iv = (ImageView) convertView;
		iv.setImageResource(R.drawable.ic_launcher);
		return convertView;
	}

}
