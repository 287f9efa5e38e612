/*
 * An expandable list adapter with three fixed group headers from GROUPS and, under each, category
 * JSON objects that a CategoryT background task fetches once. The constructor first creates an
 * empty child list for every group and then starts the task, so the list can be shown at once with
 * each group empty. When the response is parsed, handleParsedResult appends each category to the
 * list chosen by its SuperCategory and calls notifyDataSetChanged so the open list redraws. Group
 * and child rows are both plain text views built by the shared text helper from platform layouts.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Categories in three groups, by SuperCategory: 1 type, 2 style, 3 scene. The groups stand from the start; their
 * categories are fetched once, in OrderNum order, and fill in when they arrive.
 */
public class MultiCategoryListAdapter extends BaseExpandableListAdapter {
	private static final String[] GROUPS = { "类型", "风格", "场景" };

	private Context mContext;
	/**
	 * Indexed by group position and filled in the constructor with one list per GROUPS entry, so
	 * get(groupPosition) is valid for every group before any data arrives.
	 */
	private List<List<JSONObject>> mChildren = new ArrayList<List<JSONObject>>();

	public MultiCategoryListAdapter(Context context) {
		mContext = context;
		for (int i = 0; i < GROUPS.length; i++) {
			mChildren.add(new ArrayList<JSONObject>());
		}
		// Started only after the child lists exist, because handleParsedResult adds into them.
		new CategoryT(context).execute();
	}

	@Override
	public int getGroupCount() {
		return GROUPS.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildren.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return GROUPS[groupPosition];
	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		return mChildren.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return text(convertView, parent, android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return text(convertView, parent, android.R.layout.simple_list_item_1,
				getChild(groupPosition, childPosition).optString("Name"));
	}

	/**
	 * Reuses convertView when the list passes one in. Otherwise it inflates with attachToRoot
	 * false, because the list attaches the returned view itself. Both layouts used here provide
	 * android.R.id.text1.
	 */
	private View text(View convertView, ViewGroup parent, int layout, String text) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class CategoryT extends AsyncT {

		public CategoryT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.queryWithKeyword("", "D_Category", "OrderNum", "0", 0, Integer.MAX_VALUE);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject resObj = r.optJSONObject("ResponseObject");
			// A missing ResponseObject yields null, and handleParsedResult then adds nothing but
			// still refreshes.
			return resObj == null ? null : resObj.optJSONArray("D_Category");
		}

		@Override
		public void handleParsedResult(Object result) {
			JSONArray array = (JSONArray) result;
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject category = array.optJSONObject(i);
				// A null item or a missing SuperCategory gives 0 and is dropped by the range
				// check. For example, SuperCategory 2 goes into index 1, the second header, while
				// 0 or 4 is skipped.
				int group = category == null ? 0 : category.optInt("SuperCategory");
				if (group >= 1 && group <= GROUPS.length) {
					mChildren.get(group - 1).add(category);
				}
			}
			// Called even when nothing was added, so a failed or empty fetch simply leaves the
			// groups empty.
			notifyDataSetChanged();
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
		}
	}
}
