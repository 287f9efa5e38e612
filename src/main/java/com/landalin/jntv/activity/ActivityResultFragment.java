package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.ActivityUserAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results of a finished campaign: its entries ranked by votes, most first. A tap opens the entry.
 */
public class ActivityResultFragment extends Fragment implements AdapterView.OnItemClickListener {

	private JSONObject mActivityObject;
	private ActivityUserAdapter mAdapter;

	public ActivityResultFragment() {
	}

	public ActivityResultFragment(JSONObject activityObject) {
		Bundle args = new Bundle();
		args.putString("activityObject", activityObject.toString());
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			mActivityObject = new JSONObject(getArguments().getString("activityObject"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		View view = inflater.inflate(R.layout.fragment_activity_result, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.gv_result);
		mAdapter = new ActivityUserAdapter(getActivity());
		gridView.setAdapter(mAdapter);
		gridView.setEmptyView(view.findViewById(R.id.tv_result_empty));
		gridView.setOnItemClickListener(this);
		new QueryResultT(getActivity()).execute(mActivityObject.optString("RowKey"));
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ActivityProductionDetail.class);
		intent.putExtra("jsonObject", mAdapter.getItem(position).toString());
		intent.putExtra("activityObject", mActivityObject.toString());
		startActivity(intent);
	}

	private class QueryResultT extends AsyncT {

		public QueryResultT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.queryCommon("D_ActivityUser", "ActivityID", (String) params[0], "VoteCount", "1", 0,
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
				mAdapter.setData((JSONArray) result);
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
