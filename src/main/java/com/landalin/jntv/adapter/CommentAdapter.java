/*
 * Renders a JSON array of comments as rows of plain text, each a single TextView built in code,
 * with user names turned into links by Dynamic.getUserlink.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.db.Dynamic;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mComments;

	public CommentAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Only swaps the array; rows change on the next notifyDataSetChanged or layout pass.
	 */
	public void applyData(JSONArray comments) {
		this.mComments = comments;
	}

	@Override
	public int getCount() {
		return mComments == null ? 0 : mComments.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject yields null for an index out of range or a non-object entry, and getView
		// then leaves the row's previous text in place.
		return mComments.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			TextView tv = new TextView(mContext);
			tv.setTextSize(14);
			tv.setSingleLine(false);
			tv.setPadding(6, 6, 6, 6);
			tv.setTextColor(mContext.getResources().getColor(R.color.text_color));
			convertView = tv;
		}
		TextView tv = (TextView) convertView;
		JSONObject item = getItem(position);
		if (item != null) {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			String commentType = item.optString("CommentType");
			String commentUser = item.optString("F_CRUser");
			String commentUserName = item.optString("F_CRUserName");
			String comment = item.optString("Content");
			// Type "2" renders "name：content"; type "3" renders "name回复target：content", linking
			// both users; any other type sets empty text, clearing a recycled row.
			if ("2".equals(commentType)) {
				// 二级评论
				ssb.append(Dynamic.getUserlink(commentUserName, commentUser));
				ssb.append("：");
				ssb.append(comment);
			} else if ("3".equals(commentType)) {
				// 三级评论
				String toUserId = item.optString("ToUserID");
				String toUserName = item.optString("ToUserName");
				ssb.append(Dynamic.getUserlink(commentUserName, commentUser));
				ssb.append("回复");
				ssb.append(Dynamic.getUserlink(toUserName, toUserId));
				ssb.append("：");
				ssb.append(comment);
			}
			tv.setText(ssb);
		}
		return convertView;
	}

}
