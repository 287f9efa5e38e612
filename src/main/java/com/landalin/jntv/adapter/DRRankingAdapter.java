/*
 * Shows up to six ranking rows, each pairing a fixed icon and title with the user's rank read from
 * a JSON array by position.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

import org.json.JSONArray;

public class DRRankingAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private String[] mTitles;
	private Context mContext;

	/**
	 * One icon per row, in the same order as the R.array.title_drb titles used in getView.
	 */
	private int[] ICONS = { R.drawable.dr_share, R.drawable.dr_comment, R.drawable.dr_tran,
			R.drawable.dr_upload, R.drawable.dr_fans, R.drawable.dr_exchange};

	public void setData(JSONArray arr) {
		this.mArray = arr;
		this.notifyDataSetChanged();
	}

	private JSONArray mArray;

	public DRRankingAdapter(Context context) {
		mTitles = context.getResources().getStringArray(R.array.title_drb);
		mLayoutInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	/**
	 * Caps the rows at six, e.g. an eight-entry array shows six, which keeps ICONS[position] in
	 * range.
	 */
	@Override
	public int getCount() {
		// 最多显示6项
		return (mArray == null) ? 0 : (mArray.length() > 6) ? 6 : mArray
				.length();
	}

	@Override
	public String getItem(int position) {
		// optString gives "" for an index past the array end.
		return mArray.optString(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H h;
		if (convertView == null) {
			h = new H();
			convertView = mLayoutInflater.inflate(R.layout.lv_drranking,
					parent, false);
			h.icon = (ImageView) convertView.findViewById(R.id.iv_photo);
			h.title = (TextView) convertView.findViewById(R.id.tv_title);
			h.detail = (TextView) convertView.findViewById(R.id.tv_detail);
			h.divide = convertView.findViewById(R.id.view_divide);
			convertView.setTag(h);
		} else {
			h = (H) convertView.getTag();
		}
		String item = getItem(position);
		if (item != null) {
			h.icon.setImageResource(ICONS[position]);
			h.title.setText(mTitles[position]);
			String rankMsg;
			// A rank of "0" means no ranking is recorded; any other value is appended to the
			// your_ranking text.
			if(!"0".equals(item)){
				rankMsg = new StringBuilder(mContext.getResources().getString(R.string.your_ranking)).append(getItem(position)).toString();
			}else{
				rankMsg = "您的排名未收录";
			}
			h.detail.setText(rankMsg);
		}
		// The divider is hidden only under the last row, e.g. position 5 of 6; the else branch
		// restores it because rows are recycled.
		if(position == getCount() - 1) {
			h.divide.setVisibility(View.INVISIBLE);
		} else {
			h.divide.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class H {
		private ImageView icon;
		private TextView title;
		private TextView detail;
		private View divide;
	}

}
