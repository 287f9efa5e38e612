/*
 * Shows a paged list of score records for the user id and query type passed as arguments, loading
 * up to 20 rows per GradeQueryTask. Pulling down reloads from row 0, and pulling up appends the
 * next page. Each request gets a number, and results from any request but the latest are dropped,
 * so a late reply cannot overwrite newer data. The D_Score array of a result replaces the list
 * when the task started at row 0 and is appended otherwise.
 */
package com.landalin.jntv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.GradeAdapter;
import com.landalin.jntv.model.GradeQueryTask;
import com.landalin.jntv.model.ModelCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeListFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Page size, and also the step by which the start row moves.
     */
    private static final int MAX_ITEM = 20;
    private String mUserId;
    private String mQueryType;

    private PullToRefreshListView mListView;
    private GradeAdapter mAdapter;
    private GradeQueryTask mQueryTask;
    /**
     * Start row of the next page to request.
     */
    private int mStartRow = 0;
    /**
     * Identifies the most recently started request; results of older ones are ignored.
     */
    private int mRequestId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mUserId = getArguments().getString("userId");
        mQueryType = getArguments().getString("query_type");

        View view = inflater
                .inflate(R.layout.activity_ptr_list, container, false);
        mAdapter = new GradeAdapter(inflater.getContext());
        mListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_list);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.setAdapter(mAdapter);

        // Query type "2" gets its own empty-list message; other types keep the layout's text.
        if (mQueryType.equals("2")) {
            TextView textView = (TextView) view
                    .findViewById(R.id.empty_message);
            textView.setText("你还没有消费哦，赶快挥霍一下~");
        }

        // The first page is requested as soon as the view is built.
        loadMore(false);

        return view;
    }

    /**
     * Requests rows from mStartRow to mStartRow + MAX_ITEM, and a fresh load restarts at 0. For
     * example, the first load asks for 0 to 20 and each pull-up after it asks for 20 to 40, then
     * 40 to 60. The index advances when the task starts and goes back if the task fails.
     */
    private void loadMore(boolean isAppended) {
        if (!isAppended) {
            mStartRow = 0;
        }
        // The id is incremented before the callback captures it, so this task becomes the latest
        // one and any still-running earlier task is stale.
        mQueryTask = new GradeQueryTask(callbackFor(++mRequestId),
            mUserId, mQueryType,mStartRow, mStartRow + MAX_ITEM);
        mQueryTask.execute();
        mStartRow += MAX_ITEM;
    }

    /**
     * Wraps mCallback for one request. The id captured here is compared with mRequestId when the
     * result arrives, so only the most recent request gets through.
     */
    private ModelCallback callbackFor(final int requestId) {
        return new ModelCallback() {

            @Override
            public void onGetCorrectResult(Object object) {
                if (requestId == mRequestId) {
                    mCallback.onGetCorrectResult(object);
                }
            }

            @Override
            public void onFail(String failMsg) {
                if (requestId == mRequestId) {
                    mCallback.onFail(failMsg);
                }
            }
        };
    }

    /**
     * Only the latest request reaches this callback, which makes mQueryTask the task that produced
     * the result.
     */
    ModelCallback mCallback = new ModelCallback() {

        @Override
        public void onGetCorrectResult(Object object) {
            JSONObject jsonObject = null;
            try {
                // The result is turned into text and parsed; text that is not valid JSON is
                // handled as a failure.
                jsonObject = new JSONObject(object + "");
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(e.getMessage());
                return;
            }
            // optJSONArray yields null when D_Score is missing or is not an array, and that value
            // goes to the adapter unchanged.
            JSONArray arr = jsonObject.optJSONArray("D_Score");
            // The task's start row decides the mode: 0 replaces the list's rows, and anything else
            // appends.
            int startRow = mQueryTask.getStartIndex();
            if (startRow == 0) {
                mAdapter.setData(arr);
            } else {
                mAdapter.appendData(arr);
            }
            stopRefrsh();
        }

        @Override
        public void onFail(String failMsg) {
            // Rewinds the next start row to the failed task's start, so the same page is asked for
            // again. Example: the request for rows 20 to 40 fails after mStartRow reached 40, and
            // it goes back to 20.
            mStartRow = mQueryTask.getStartIndex();
            stopRefrsh();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore(true);
    }

    /**
     * Ends the refresh indicator and hides the list whenever the adapter holds no rows.
     */
    private void stopRefrsh() {
        if (mListView != null && mListView.isShown()) {
            mListView.onRefreshComplete();
        }
        if (mAdapter != null && mAdapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
        }
    }
}
