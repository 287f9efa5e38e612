package com.landalin.jntv.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.task.AsyncT;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The campaigns one user joined (that user's D_ActivityUser rows, newest first). A tap loads the
 * campaign and opens its sign-up, voting or finished page by status.
 */
public class JoinedActivityFragment extends Fragment implements AdapterView.OnItemClickListener {

	private String mTargetUserId;
	private JSONArray mJoinedArray = new JSONArray();
	private ArrayAdapter<String> mAdapter;

	public void setTargetUserId(String userId) {
		mTargetUserId = userId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_joined_activity, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_joined);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(mAdapter);
		listView.setEmptyView(view.findViewById(R.id.tv_joined_empty));
		listView.setOnItemClickListener(this);
		new QueryJoinedT(getActivity()).execute();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		new QueryActivityT(getActivity()).execute(mJoinedArray.optJSONObject(position).optString("ActivityID"));
	}

	private class QueryJoinedT extends AsyncT {

		public QueryJoinedT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.queryCommon("D_ActivityUser", "ActivityUserID", mTargetUserId, "F_CRDATE", "1", 0,
					Integer.MAX_VALUE);
		}

		@Override
		public Object parseResultJSON(JSONObject resJson) {
			JSONObject responseObject = resJson.optJSONObject("ResponseObject");
			return responseObject != null ? responseObject.optJSONArray("D_ActivityUser") : null;
		}

		@Override
		public void handleParsedResult(Object result) {
			if (result instanceof JSONArray) {
				// mJoinedArray and the adapter rows stay in the same order for onItemClick.
				mJoinedArray = (JSONArray) result;
				mAdapter.clear();
				for (int i = 0; i < mJoinedArray.length(); i++) {
					mAdapter.add(mJoinedArray.optJSONObject(i).optString("ActivityName"));
				}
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

	private class QueryActivityT extends AsyncT {

		public QueryActivityT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.queryByPrimarykey("D_Activity", (String) params[0]);
		}

		@Override
		public Object parseResultJSON(JSONObject resJson) {
			JSONObject responseObject = resJson.optJSONObject("ResponseObject");
			return responseObject != null ? responseObject.optJSONObject("D_Activity") : null;
		}

		@Override
		public void handleParsedResult(Object result) {
			if (result instanceof JSONObject && getActivity() != null) {
				RedirectActivity.redirect2Activity(getActivity(), (JSONObject) result);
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
