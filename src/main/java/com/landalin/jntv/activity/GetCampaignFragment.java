/*
 * Shows a pageable pull-to-refresh list of campaign entries and opens a detail screen for a tapped
 * row. Pulling down reloads from row 0, and pulling up fetches the next page of ITEMS_PER_PAGE
 * rows. Both go through load, which runs QueryActivityTask with a start row, an end row and an
 * append flag. The task picks the "Lastest" or "Top" query from mFragmentIndex. It then either
 * replaces or extends both the adapter's data and mJSONArray, which onItemClick reads by position.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.CampaignListAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCampaignFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener{
    private  PullToRefreshListView mListView;
    private CampaignListAdapter mAdapter;
    /**
     * Mirrors the rows held by the adapter so that a click position can be mapped back to its JSON
     * object.
     */
    private JSONArray mJSONArray;
    private static final int ITEMS_PER_PAGE = 5;
    /**
     * Start row of the page most recently requested; load moves it forward or resets it, and
     * afterAll can move it back.
     */
    private int mStartRow = 0;
    private int mFragmentIndex = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is offset by one for the pull-to-refresh header
            JSONObject jsonObject = mJSONArray.optJSONObject(position-1);
            // Entries without a Status are treated as "2". "3" opens the voting screen, "4" the
            // finished screen, and any other value falls back to the sign-up detail screen.
            String status = jsonObject.optString("Status","2");
            Intent intent ;

            switch (status) {
                case "2":
                    intent = new Intent(getActivity(), ActivitySignUpDetail.class);
                    break;
                case "3":
                    intent = new Intent(getActivity(), ActivityVoting.class);
                    break;
                case "4":
                    intent = new Intent(getActivity(), ActivityOver.class);
                    break;
                default:
                    intent = new Intent(getActivity(), ActivitySignUpDetail.class);
            }
            // The whole entry is passed as a JSON string under the "jsonObject" extra.
            intent.putExtra("jsonObject", jsonObject.toString());
            startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the same adapter and its rows are attached
        // again when the view is rebuilt.
        mAdapter = new CampaignListAdapter(getActivity());
    }

    /**
     * Chooses the query in doRequest: 0 gives the latest list, 1 the top list and anything else
     * the latest list. It must be set before the view is created for the first load to use it.
     */
    public void setPosition(int position){
        mFragmentIndex = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_ptr_list,null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);

        mListView.setOnRefreshListener(this);
        // BOTH enables both pull-down refresh and pull-up loading of more rows.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getRefreshableView().setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        load(false);
        return view;

    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        load(false);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        load(true);

    }

    private class QueryActivityTask extends AsyncT {

        private boolean _append = false;

        public QueryActivityTask(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            // The values arrive in the order load passes them to execute: start row, end row, then
            // the append flag.
            int startRow = Integer.parseInt(String.valueOf(params[0]));
            int endRow = Integer.parseInt(String.valueOf(params[1]));
            _append = (Boolean) params[2];

            JSONObject jsonObject = null;
            // When the fragment is no longer attached, no request is made and null is returned.
            if(getActivity() != null) {
                LoginUser loginUser = ((JNTVApplication) GetCampaignFragment.this.getActivity().getApplication()).getLoginUser();
                switch (mFragmentIndex){
                    case 0:
                        jsonObject = JNTV.getLatestTop("D_Activity", "Lastest", startRow, endRow, loginUser.getUserId());
                        break;
                    case 1:
                        jsonObject = JNTV.getLatestTop("D_Activity", "Top", startRow, endRow,loginUser.getUserId());
                        break;
                    default:
                        jsonObject = JNTV.getLatestTop("D_Activity", "Lastest", startRow, endRow,loginUser.getUserId());
                }
            }
            return jsonObject;
        }

        @Override
        public Object parseResultJSON(JSONObject resultJSON) {
            JSONObject responseObject = resultJSON.optJSONObject("ResponseObject");
            JSONArray resultJsonArray = null;
            if (responseObject != null) {
                resultJsonArray = responseObject.optJSONArray("D_Activity");
                // An empty page is turned into null, so handleParsedResult keeps the current rows
                // instead of clearing them.
                if (resultJsonArray != null && resultJsonArray.length() == 0) {
                    resultJsonArray = null;
                }
            }
            return resultJsonArray;
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public void handleParsedResult(Object resultObject) {
            if (resultObject != null && resultObject instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) resultObject;
                if (_append) {
                    mAdapter.appendData(jsonArray);
                    // Old rows and the new page are concatenated so that click positions keep
                    // matching the adapter after appending.
                    List<JSONArray> jsonArrays =new ArrayList<JSONArray>();
                    jsonArrays.add(mJSONArray);
                    jsonArrays.add(jsonArray);
                    mJSONArray = FileUtil.jsonArrayJoin(jsonArrays);
                }else{
                    mAdapter.setData(jsonArray);
                    mJSONArray = jsonArray;
                }
            }
        }

        @Override
        public void afterAll() {
            // roll back the page offset when loading more failed
            if (_append && !isResultOK()) {
                mStartRow -= ITEMS_PER_PAGE;
            }
            // Ends the refresh animation whether or not the load succeeded.
            mListView.onRefreshComplete();
        }

    }

    /**
     * For example, a pull-down requests rows 0 to 5, and each later pull-up adds 5, asking for 5
     * to 10 and then 10 to 15. If an append fails, afterAll rolls the start row back to the
     * previous page.
     */
    private void load(boolean append) {
        if (!append) {
            mStartRow = 0;
        } else {
            mStartRow += ITEMS_PER_PAGE;
        }

        new QueryActivityTask(this.getActivity()).execute(mStartRow, mStartRow
                + ITEMS_PER_PAGE, append);
    }
}
