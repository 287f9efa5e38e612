/*
 * Adapts a JSONArray of user rows to lv_anchor list rows and leaves the binding of each row to a
 * subclass through bindViews and the VH holder. setData replaces the rows and, when someone is
 * logged in, starts QueryFocusedT to reload the ids that user follows. When that reply arrives,
 * the id set is rebuilt and the list is redrawn, so hasFocused answers from the last completed
 * query. appendData adds rows without reloading that set.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.LoginUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JSON-array form of the anchor list (rows are JSON objects such as D_UserFans rows), which
 * the subclass binds. hasFocused tells whether the logged-in user follows a user; that list of
 * followed users is read again on every setData.
 */
public abstract class AnchorJsonListAdapter extends BaseAdapter {
	/**
	 * Package-visible so that subclasses can read rows directly; null until the first setData or
	 * appendData.
	 */
	JSONArray mArray;

	private LayoutInflater mLayoutInflater;

	private Context mContext;

	/**
	 * Replaced by each successful follow query and empty until the first one finishes, so
	 * hasFocused returns false for everyone before then.
	 */
	private Set<String> mFocusedIds = new HashSet<String>();

	public AnchorJsonListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	Context getContext() {
		return mContext;
	}

	public void setData(JSONArray arr) {
		mArray = arr;
		// The list is redrawn at once with the old follow state, and a second redraw follows when
		// the query completes.
		notifyDataSetChanged();
		// When nobody is logged in, the previous follow ids are kept rather than cleared.
		if (LoginUtils.isSomeoneLogin(mContext)) {
			new QueryFocusedT(mContext).execute(((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser()
					.getUserId());
		}
	}

	public void appendData(JSONArray arr) {
		// Also works on an adapter that has no rows yet by creating the array; the appended array
		// is read element by element, so it must not be null.
		if (mArray == null)
			mArray = new JSONArray();
		for (int i = 0; i < arr.length(); i++) {
			mArray.put(arr.opt(i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH holder;
		// Views are looked up once per inflated row and kept in the tag for reuse.
		if (convertView == null) {
			holder = new VH();
			convertView = mLayoutInflater.inflate(R.layout.lv_anchor, parent, false);
			holder.anchorPhoto = (ImageView) convertView.findViewById(R.id.iv_anchor_photo);
			holder.anchorName = (TextView) convertView.findViewById(R.id.tv_anchor_name);
			holder.focusAnchorBtn = (ImageButton) convertView.findViewById(R.id.btn_focus_anchor);
			convertView.setTag(holder);
		} else {
			holder = (VH) convertView.getTag();
		}
		bindViews(holder, getItem(position), position);
		return convertView;
	}

	public class VH {
		public ImageView anchorPhoto;
		public TextView anchorName;
		public ImageButton focusAnchorBtn;
	}

	public abstract void bindViews(VH holder, JSONObject item, int position);

	/**
	 * Whether the logged-in user follows the user with this id.
	 */
	public boolean hasFocused(String userId) {
		return mFocusedIds.contains(userId);
	}

	/**
	 * Reads the UserIDs of the D_UserFans rows whose FanID is the given user.
	 */
	private class QueryFocusedT extends AsyncT {

		public QueryFocusedT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.queryCommon("D_UserFans", "FanID", (String) params[0], "F_CRDATE", "1", 0, Integer.MAX_VALUE);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject resObj = r.optJSONObject("ResponseObject");
			// A reply that lacks ResponseObject or its D_UserFans array gives null, which leaves
			// the previous id set untouched.
			return resObj != null ? resObj.optJSONArray("D_UserFans") : null;
		}

		@Override
		public void handleParsedResult(Object result) {
			if (result instanceof JSONArray) {
				// Cleared only once a valid array arrives, so a failed query keeps the old ids.
				mFocusedIds.clear();
				for (int i = 0; i < ((JSONArray) result).length(); i++) {
					// Each row's UserID is a followed user, and duplicates collapse in the set.
					mFocusedIds.add(((JSONArray) result).optJSONObject(i).optString("UserID"));
				}
				notifyDataSetChanged();
			}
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
