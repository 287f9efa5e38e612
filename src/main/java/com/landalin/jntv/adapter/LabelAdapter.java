/*
 * Turns an array of strings into centered, single-line white text rows for a list view. Each row
 * is a private TextView subclass that is styled once when created and only given new text when it
 * is recycled.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<String> list = new ArrayList<String>();
	
	public LabelAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Appends each element after any entries already held, so calling it twice keeps both sets. It
	 * does not call notifyDataSetChanged, so the caller must refresh a view that already shows
	 * this adapter.
	 */
	public void setData(String[] datas) {
		for (int i = 0 ; i < datas.length ; i++) {
			list.add(datas[i]);
		}
	}
	
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryItem cItem;
		if(convertView == null) {
			convertView = new CategoryItem(mContext);
			cItem = (CategoryItem) convertView;
		} else {
			cItem = (CategoryItem) convertView;
		}
		
		String txt = list.get(position);
		cItem.setText(txt);
		return convertView;
	}
	
	private class CategoryItem extends TextView {
		
		public CategoryItem(Context context) {
			super(context);
			init();
		}
		
		private void init() {
			setGravity(Gravity.CENTER);
			setSingleLine();
			setTextSize(14f);
			// Converts 40 dp to pixels; for example, a density of 2.0 gives 80 px.
			int minH = (int) (getResources().getDisplayMetrics().density * 40);
			setMinHeight(minH);
			setBackgroundResource(R.drawable.bg_label_checked);
			setTextColor(getResources().getColor(android.R.color.white));
		}
		
	}

}
