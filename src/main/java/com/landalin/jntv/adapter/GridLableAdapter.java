/*
 * Feeds a grid of single-line text labels taken from the Name field of each object in a JSON
 * array. Rows are CategoryItem views built in code rather than inflated. They implement Checkable,
 * so a list view in a choice mode can mark them checked and switch them between checked and normal
 * backgrounds.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridLableAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private JSONArray mJsonArray;

	public GridLableAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(JSONArray object) {
		mJsonArray = object;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mJsonArray==null?0:mJsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject=mJsonArray.optJSONObject(position);
		jsonObject.optString("Name");
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the array changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The label view is the row itself, and a recycled CategoryItem only gets new text.
			convertView = new CategoryItem(mLayoutInflater.getContext());
		}
		CategoryItem cItem = (CategoryItem) convertView;

		cItem.setText(getItem(position).optString("Name"));

		return convertView;
	}

	public class CategoryItem extends TextView implements Checkable {
		private boolean mIsCheck = false;

		public CategoryItem(Context context) {
			super(context);
			init();
		}

		private void init() {
			this.setGravity(Gravity.CENTER);
			this.setSingleLine();
			
			this.setTextSize(14f);
			this.setTextColor(getResources().getColor(R.color.text_color_new));
			// Kept to one line at most four ems wide, so longer names don't widen the label.
			this.setMaxEms(4);
			// Converts 40 dp to pixels: density 2.0 gives 80.
			int minH = (int) (getResources().getDisplayMetrics().density * 40f);
			this.setMinHeight(minH);

			// Applies the unchecked look, whose text color replaces the one set above.
			refreshCheckStatus();
		}

		@Override
		public void setChecked(boolean checked) {
			// A change of state at once redraws the background and text color.
			mIsCheck = checked;
			refreshCheckStatus();
		}

		private void refreshCheckStatus() {
			if (isChecked()) {
				this.setBackgroundResource(R.drawable.bg_label_checked);
				this.setTextColor(0xffffffff);
			} else {
				this.setBackgroundResource(R.drawable.bg_label_normal);
				this.setTextColor(getResources().getColor(R.color.text_color));
			}
		}

		@Override
		public boolean isChecked() {
			return mIsCheck;
		}

		@Override
		public void toggle() {
			setChecked(!isChecked());
		}

	}
}
