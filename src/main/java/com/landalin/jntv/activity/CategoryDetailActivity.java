/*
 * Lists the albums of one category, given by the RowKey and Name extras, in a pull-to-refresh list
 * that loads pages of 20 rows from JNTV.getByCategory, and opens AlbumActivity for a tapped album.
 * onCreate shows the page-0 cache from the SD card and then starts a reload; pulling down reloads
 * and pulling up appends. Here load advances mStartRow before the request, and ByCategoryAlbumTask
 * moves it back when a later page comes back empty or fails, so load and the task callbacks share
 * that one field. Page 0 replaces the adapter data and rewrites the cache, while later pages are
 * appended.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.AlbumBeanListAdapter;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能简述: 根据分类获取相关专辑
 */
public class CategoryDetailActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private final String TAG = CategoryDetailActivity.class.getSimpleName();

    private static final int ITEMS_PER_PAGE = 20;

    private PullToRefreshListView mListView;
    private AlbumBeanListAdapter mAdapter;
    private String rowkey;
    /**
     * Start row of the latest requested page, already advanced by load; a later page that brings
     * nothing or fails steps it back by one page.
     */
    private int mStartRow = 0;
    private String mLoginUserid = "";

    private void load(boolean isAppend) {
        if (!isAppend) {
            mStartRow = 0;
        } else {
            // Example: from 20, an append sets 40 and asks for rows 40 to 60; if that page is
            // empty, handleParsedResult returns it to 20, so the next pull-up asks for 40 again.
            mStartRow += ITEMS_PER_PAGE;
        }
        // The arguments are positional and must match the order in which doRequest reads them:
        // object name, category key, start row, stop row, user id.
        new ByCategoryAlbumTask(this).execute("D_Album", rowkey, mStartRow, mStartRow
                + ITEMS_PER_PAGE, mLoginUserid);

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        load(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        load(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginUser user = ((JNTVApplication)getApplication()).getLoginUser();
        if (user != null) {
            mLoginUserid = user.getUserId();
        }

        mAdapter = new AlbumBeanListAdapter(this, mLoginUserid);
        rowkey = getIntent().getStringExtra("RowKey");
        String name = getIntent().getStringExtra("Name");

        // requestWindowFeature has to come before setContentView, because Android throws if a
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_anchor_list);

        findViewById(R.id.iv_back).setOnClickListener(this);

        AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);

        mListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        mListView.setOnRefreshListener(this);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        if (name != null) {
            ((TextView)findViewById(R.id.tv_num1_title)).setText(name);
        }

        ((TextView)findViewById(R.id.empty_message)).setText("该分类下暂无专辑~");

        // show the cached first page until the request returns
        @SuppressWarnings("unchecked")
        List<AlbumBean> readList = (List<AlbumBean>)FileUtil
                .readDataFromSD(CategoryDetailActivity.class.getSimpleName() + "_" + rowkey);
        mAdapter.setData(readList);

        mListView.setRefreshing();
        // Requests page 0, which on arrival replaces the cached rows shown above and rewrites the
        // cache.
        load(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the parent's adapter at the position as given, with no header
        // offset subtracted, unlike CategoryAudioActivity, which subtracts one.
        AlbumBean album = (AlbumBean)parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("rowkey", album.getId());
        intent.putExtra("title", album.getName());
        intent.putExtra("creator", album.getUserName());
        startActivity(intent);
    }

    private class ByCategoryAlbumTask extends AsyncT {
        /**
         * Start row of this task's request, set in doRequest; comparing it with mStartRow tells
         * handleParsedResult and failed whether this task still answers the newest request.
         */
        protected int startRow = 0;

        public ByCategoryAlbumTask(Context ctx) {
            super(ctx);
        }

        @Override
        public JSONObject doRequest(Object... objects) {
            String objName = (String)objects[0];
            String categoryArray = (String)objects[1];
            startRow = (Integer)objects[2];
            int stopRow = (Integer)objects[3];
            String userid = (String)objects[4];
            return JNTV.getByCategory(objName, categoryArray, startRow, stopRow, userid);
        }

        @Override
        public Object parseResultJSON(JSONObject json) {
            JSONArray array = null;
            if (json != null) {
                JSONObject resObj = json.optJSONObject("ResponseObject");
                if (resObj != null) {
                    // Rows are read from ResponseObject.D_Album; if either level is missing the
                    // result is null, which leaves the adapter unchanged.
                    array = resObj.optJSONArray("D_Album");
                }
            }

            return array;
        }

        @Override
        public void handleParsedResult(Object object) {
            // Stopped first, so the indicator clears on empty or unusable answers too.
            mListView.onRefreshComplete();
            List<AlbumBean> albums = new ArrayList<AlbumBean>();
            if (object != null && object instanceof JSONArray) {
                JSONArray array = (JSONArray)object;
                if (array != null && array.length() > 0) {
                    Gson g = new Gson();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        // Each row is turned back into JSON text and mapped onto AlbumBean by
                        // Gson.
                        AlbumBean bean = g.fromJson(json.toString(), AlbumBean.class);
                        albums.add(bean);
                    }
                }

                if (albums.size() > 0) {
                    // This checks the task's own startRow. Only page 0 is cached, and
                    // only page 0 replaces the list.
                    if (startRow == 0) {
                        FileUtil.writeData2SD(albums,
                                CategoryDetailActivity.class.getSimpleName() + "_" + rowkey);
                        mAdapter.setData(albums);
                    } else {
                        mAdapter.appendData(albums);
                    }
                } else if (startRow > 0) {
                    Toast.makeText(CategoryDetailActivity.this, "已是最后一页",
                            Toast.LENGTH_SHORT).show();
                }
            }

            // A later page that brought nothing gives its rows back, so the next pull asks again.
            if (albums.isEmpty() && startRow > 0 && startRow == mStartRow) {
                // The equality check skips the step back when a newer load has already moved
                // mStartRow; e.g. if a reload reset it to 0 while this page-40 task was running,
                // stepping back would leave it at -20.
                mStartRow -= ITEMS_PER_PAGE;
            }

            // Hides the list when the adapter has no rows after this answer, cached ones included,
            // and shows it otherwise.
            AppUtils.setViewVisibility(mListView, mAdapter.getCount() <= 0 ? View.GONE
                    : View.VISIBLE);
        }

        @Override
        public void failed(String msg) {
            // A later page that failed gives its rows back too.
            if (startRow > 0 && startRow == mStartRow) {
                // Uses the same guard as handleParsedResult, and a failed page 0 leaves mStartRow
                // at 0.
                mStartRow -= ITEMS_PER_PAGE;
            }
        }

        @Override
        public String getErrorMessage() {
            return "获取分类信息失败";
        }

        @Override
        public void afterAll() {

        }
    }
}
