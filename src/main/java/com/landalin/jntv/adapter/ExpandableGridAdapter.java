/*
 * Fills a grid with placeholder user cells whose last cell is an expand or collapse button.
 * setExpanded chooses between 8 and 20 cells, and getView draws the final cell's icon from the
 * same flag. setSuggestWidth sets the square photo size used when cells are created.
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

public class ExpandableGridAdapter extends BaseAdapter {

	public ExpandableGridAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	private boolean mExpanded = false;  
	
	private int mSuggestWidth;
	
	private int mPhotoSize;
	
	private LayoutInflater mLayoutInflater;
		
	private Context mContext;
	
	/**
	 * Only stores the flag; no redraw is triggered here, so the cell count changes when the grid
	 * next asks for it.
	 */
	public void setExpanded(boolean expaned) {
		mExpanded = expaned;
	}
	
	public boolean isExpanded() {
		return mExpanded;
	}
	
	/**
	 * Sizes each photo for four columns with 12 subtracted: width 400 gives 400/4 - 12 = 88.
	 * Widths of 0 or less keep the old size.
	 */
	public void setSuggestWidth(int width) {
		mSuggestWidth = width;
		if (mSuggestWidth > 0) {
			mPhotoSize = (mSuggestWidth)/4 - 12;
		}
	}
	
	@Override
	public int getCount() {
		// 收起显示8个，展开显示20个，包括操作按钮
		return mExpanded ? 20 : 8;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    private class ViewHolder {
        private ImageView photo; // 头像
        private TextView name; // 用户名
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.griditem_image, null);
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			// Only newly inflated cells get this size; recycled cells keep the size they were made
			// with.
			if (mPhotoSize > 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mPhotoSize, mPhotoSize);
				viewHolder.photo.setLayoutParams(lp);
			}
            convertView.setTag(viewHolder);
		} else {
		    viewHolder = (ViewHolder) convertView.getTag();
		}
		// The final position is the toggle: the collapse icon when expanded, the expand icon
		// otherwise, and no name.
		if (position >= getCount()-1) {
			if (mExpanded) {
				viewHolder.photo.setImageResource(R.drawable.ic_grid_collapse);
			} else {
				viewHolder.photo.setImageResource(R.drawable.ic_grid_expand);
			}
			viewHolder.name.setText("");
		} else {
		    viewHolder.photo.setImageResource(com.photoselector.R.drawable.ic_launcher);
		    // Placeholder cells show the launcher icon and a name built from the position; for
		    // example, position 3 shows "用户3".
		    viewHolder.name.setText("用户" + position);
		}
		return convertView;
	}

}
