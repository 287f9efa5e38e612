/*
 * Shows recommended albums in the title-list screen of TempleteTitleListActivity, filling its
 * mAdapter with an AlbumListAdapter. The list is cached per "method" intent extra: onCreate shows
 * the cached copy, and loadMore and onPause write the first page back. loadMore starts an
 * AsyncGetAlbumT, which writes the row window and the login user's id into the activity's intent
 * and calls JNTV.callMethod with it. It then sets or appends the parsed D_Album rows, and a new
 * task starts only after the previous one has finished.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.landalin.jntv.adapter.AlbumListAdapter;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendAlbumActivity extends TempleteTitleListActivity {

    private AsyncGetAlbumT mQueryAlbumTask;
    /**
     * Cache name "RecommendAlbumActivity_<method>", built in onCreate before any read or write.
     */
    private String fileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String methodName = getIntent().getStringExtra("method");
        fileName = RecommendAlbumActivity.class.getSimpleName() + "_" + methodName;
        List<AlbumBean> albumList = (List<AlbumBean>) FileUtil.readDataFromSD(fileName);
        // Cached albums appear before the first network result; a missing or empty cache leaves
        // the adapter untouched.
        if (albumList != null && albumList.size() > 0) {
            ((AlbumListAdapter) mAdapter).setData(albumList);
        }
    }

    @Override
    public String setTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    public BaseAdapter setAdapter() {
        return new AlbumListAdapter(this);
    }

    @Override
    public void loadMore(boolean append) {
        List<AlbumBean> albumList = ((AlbumListAdapter) mAdapter).getData();
        // Before an appended page arrives, a list of 1 to 20 albums, which is the first page, is
        // written to the cache while online; once the list is longer than one page it is no longer
        // saved here.
        if (append && albumList != null && albumList.size() > 0 && albumList.size() <= 20 && HttpUtil.isNetworkConnected(getApplicationContext()))
            FileUtil.writeData2SD(albumList, fileName);
        // While a request is still running, no new task is started, so repeated pulls do not
        // overlap.
        if (mQueryAlbumTask == null || mQueryAlbumTask.isTaskOver()) {
            mQueryAlbumTask = new AsyncGetAlbumT(this);
            mQueryAlbumTask.execute(getIntent(), append);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position) {

        // The adapter index is position - 1, so position 1 opens the first album.
        AlbumBean item = ((AlbumListAdapter) mAdapter).getItem(position - 1);
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("rowkey", item.getId());
        intent.putExtra("title", item.getName());
        intent.putExtra("creator", item.getUserId());
        startActivity(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
        List<AlbumBean> albumList = ((AlbumListAdapter) mAdapter).getData();
        // Same rule as loadMore: on leaving the screen, only a list of at most 20 albums is saved,
        // and only while connected; 20 albums are cached, 35 are not.
        if (albumList != null && albumList.size() > 0 && albumList.size() <= 20 && HttpUtil.isNetworkConnected(getApplicationContext()))
            FileUtil.writeData2SD(albumList, fileName);
    }

    private class AsyncGetAlbumT extends AsyncT {
        /**
         * False from onPreExecute until afterAll; loadMore starts a new task only once it is true.
         */
        private boolean taskOver = false;
        private boolean mAppend = false;

        public AsyncGetAlbumT(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            taskOver = false;
        }

        @Override
        public JSONObject doRequest(Object... params) {
            mAppend = (Boolean) params[1];
            int startRow = 0;
            // A reload asks for rows 0 to 20; an append starts at the current count, so with 20
            // albums shown it asks for 20 to 40.
            int endRow = 20;
            if (mAppend) {
                startRow = mAdapter.getCount();
                endRow = mAdapter.getCount() + 20;
            }
            Intent intent = (Intent) params[0];
            // The extras go into the activity's own intent, so each call overwrites the window and
            // user id left by the previous call.
            intent.putExtra("03", startRow);
            intent.putExtra("04", endRow);
            LoginUser loginUser = ((JNTVApplication)getApplication()).getLoginUser();
            String userId = loginUser.getUserId();
            intent.putExtra("05", userId);// 用户ID
            return JNTV.callMethod(intent);
        }

        @Override
        public Object parseResultJSON(JSONObject r) {
            // Stops the refresh indicator before looking at the data, so it ends even without a
            // D_Album array.
            onRefreshOnComplete();
            JSONObject resObj = r.optJSONObject("ResponseObject");
            return resObj != null ? resObj.optJSONArray("D_Album") : null;
        }

        @Override
        public void handleParsedResult(Object r) {
            if (r != null && r instanceof JSONArray) {
                JSONArray array = (JSONArray) r;
                // An empty array shows the empty message and keeps the existing rows.
                if (array.length() <= 0) {
                    loadEmpty("暂时没有更多推荐专辑，敬请期待!");
                } else {

                    final java.lang.reflect.Type albumListType = new TypeToken<List<AlbumBean>>() {
                    }.getType();
                    Gson gson = new GsonBuilder().create();
                    // Gson parses the whole array at once into AlbumBean objects through the
                    // TypeToken list type.
                    List<AlbumBean> albumList = gson.fromJson("" + array, albumListType);
                    // mAppend, captured in doRequest, decides between appending and replacing.
                    if (mAppend)
                        ((AlbumListAdapter) mAdapter).appendData(albumList);
                    else
                        ((AlbumListAdapter) mAdapter).setData(albumList);
                }
            }
        }

        @Override
        public void failed(String errorMsg) {
            // The failure text is passed on to loadFail.
            loadFail(errorMsg);
        }

        @Override
        public String getErrorMessage() {
            return "获取专辑失败";
        }

        @Override
        public void afterAll() {
            // Marks the task finished so loadMore can start the next request.
            taskOver = true;
        }

        public boolean isTaskOver() {
            return taskOver;
        }
    }
}
