/*
 * Shows a JSON array of messages as rows with a title and a date, with a divider under every row
 * but the last. Rows are recycled through a holder stored in the view's tag, and each row reads
 * "Title" and "Date" from its JSON object. setData and appendData ignore null or empty input and
 * keep whatever is already shown.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.tool.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMsgAdapter extends BaseAdapter {
	
	private JSONArray mArray;
	
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	
	public MyMsgAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	public void setData(JSONArray arr) {
		if(arr == null || arr.length() <= 0) {
			return;
		}
		mArray = arr;
		notifyDataSetChanged();
	}
	
	/**
	 * Puts the new array first and the held array second in the list given to
	 * FileUtil.jsonArrayJoin, then stores the result.
	 */
	public void appendData(JSONArray arr) {
		if(arr == null || arr.length() <= 0) {
			return;
		}
		if(mArray == null) {
			mArray = arr;
		} else {
			List<JSONArray> jsonArrayList = new ArrayList<>();
			jsonArrayList.add(arr);
			jsonArrayList.add(mArray);
			mArray = FileUtil.jsonArrayJoin(jsonArrayList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mArray == null ? 0 : mArray.length());
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject yields null for an index out of range or for an element that is not an
		// object; getView then skips filling the text for that row.
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.lv_my_msg, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
			holder.divide = convertView.findViewById(R.id.view_divide);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject itemObject = getItem(position);
		if(itemObject != null) {
			holder.title.setText(itemObject.optString("Title"));
			String timeFormat = itemObject.optString("Date");
			String format = "时间 %s.%s.%s";
			// Date must have at least 8 characters as yyyyMMdd, e.g. "20150312" becomes "时间
			// 2015.03.12"; a shorter or missing value is shown as it is.
			if(timeFormat.length() >= 8) {
				timeFormat = String.format(format, timeFormat.substring(0, 4), timeFormat.substring(4, 6), timeFormat.substring(6, 8));
			}
			holder.detail.setText(timeFormat);
		}
		// INVISIBLE rather than GONE keeps the last row the same height as the others. The else
		// branch is needed because a recycled row may earlier have been the last one.
		if(position == getCount() - 1) {
			holder.divide.setVisibility(View.INVISIBLE);
		} else {
			holder.divide.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	private class ViewHolder {
		
		private TextView title;
		private TextView detail;
		private View divide;
		
	}

}
