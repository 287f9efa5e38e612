/*
 * Lists growth-value records from a JSON array, one row per record with its Remark text, a
 * formatted Date and a signed Value. setData replaces the array and appendData adds a page to it,
 * and both refresh the list.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成长值adapter
 * 
 */
public class GradeAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mArray;
	private LayoutInflater mLayoutInflater;

	public GradeAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(JSONArray arr) {
		mArray = arr;
		notifyDataSetChanged();
	}
	public JSONArray getData() {
		return mArray;
	}
	/**
	 * Null or empty input is ignored without a refresh. Otherwise entries are appended in order,
	 * and the array is created if none was set.
	 */
	public void appendData(JSONArray arr) {
		if (arr != null && arr.length() > 0) {
			if (mArray == null) {
				mArray = new JSONArray();
			}
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				mArray.put(obj);
			}
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		// No array means no rows, so getItem is not reached before data arrives.
		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			h = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.listitem_grade, parent, false);
			h.title = (TextView) convertView.findViewById(R.id.tv_title);
			h.date = (TextView) convertView.findViewById(R.id.tv_date);
			h.grade = (TextView) convertView.findViewById(R.id.tv_score);

			convertView.setTag(h);

		} else {
			h = (ViewHolder) convertView.getTag();
		}

		JSONObject item = getItem(position);
		if (item != null) {
			String itemTitle = item.optString("Remark");
			h.title.setText(itemTitle);
			String dateInString = item.optString("Date");
			if(!TextUtils.isEmpty(dateInString)){
				//如果时间格式不对
				if(dateInString.length()<14){
					h.date.setText(dateInString);
				}else{
					// Expects yyyyMMddHHmmss digits: "12345678901234" gives "1234-56-78" and then
					// "90:12:34", joined by two tabs.
					String formatedDate=new StringBuilder(dateInString.substring(0, 4)).append("-").append(dateInString.substring(4,6)).append("-").append(dateInString.substring(6,8)).toString();
					String formatedSecond=new StringBuilder(dateInString.substring(8, 10)).append(":").append(dateInString.substring(10,12)).append(":").append(dateInString.substring(12,14)).toString();
					h.date.setText(formatedDate);
					h.date.append("\t\t");
					h.date.append(formatedSecond);
				}
			}
			String gradeValue = item.optString("Value");
			// Only type "801" shows as a reduction, with a minus sign and the grade_reduce icon.
			// Every other type shows plus, including a missing one, for which optString gives "".
			// The Value is displayed as its raw string.
			if (!item.optString("Type").equals("801")) {// 增加的成长值
				h.grade.setCompoundDrawablesWithIntrinsicBounds(R.drawable.grade_add, 0, 0, 0);
				h.grade.setText("+" + gradeValue);
			} else {
				h.grade.setCompoundDrawablesWithIntrinsicBounds(R.drawable.grade_reduce, 0, 0, 0);
				h.grade.setText("-" + gradeValue);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView date;
		private TextView title;
		private TextView grade;
	}
}
