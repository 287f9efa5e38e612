/*
 * Lists the audio items of one category, given by the RowKey and Name extras, in a pull-to-refresh
 * list that loads pages of 20 rows from JNTV.getByCategory. onCreate first fills the adapter from
 * the page-0 cache on the SD card and then starts a reload; pulling down reloads and pulling up
 * appends. Each request runs in ByCategoryAudioTask, whose handleParsedResult moves mStartRow,
 * writes the cache for page 0, and replaces or extends the adapter's data. The activity is
 * registered with the shared AudioServiceController from onResume until onDestroy. A row tap
 * passes every loaded item, as Media, to RedirectActivity along with the tapped index.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Context;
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
import com.landalin.jntv.adapter.VoiceBeanListAdapter;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

public class CategoryAudioActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, IAudioPlayer {
    private final String TAG = CategoryAudioActivity.class.getSimpleName();

    /**
     * Page size: each request asks for rows start to start + 20, and start moves in steps of this
     * size.
     */
    private static final int ITEMS_PER_PAGE = 20;

    private String mLoginUserid = "";
    /**
     * First row of the last page that arrived with rows; load(true) reads it and only
     * handleParsedResult advances it, so a pull-up that returns nothing asks for the same rows
     * again next time.
     */
    private int mStartRow = 0;

    private PullToRefreshListView mListView;
    private VoiceBeanListAdapter mAdapter;

    /**
     * Category key from the RowKey extra; it is sent as the category of each request and is part
     * of the cache file key.
     */
    private String rowkey;

    private View mEmptyView;

    private AudioServiceController mAudioService;

    /**
     * A reload resets the start row to 0, and an append asks for the page after it; the start
     * row moves on only when that page arrives with rows. For example, a start of 20 asks for
     * rows 40 to 60.
     */
    private void load(boolean isAppend) {
        int start = 0;
        if (!isAppend) {
            // This reset matters only when page 0 comes back empty, since a page with rows sets
            // mStartRow itself; e.g. at 40, a reload whose page 0 is empty leaves it at 0, so the
            // next pull-up asks for rows 20 to 40.
            mStartRow = 0;
        } else {
            start = mStartRow + ITEMS_PER_PAGE;
        }
        // The arguments are positional and must match the order in which doRequest reads them:
        // object name, category key, start row, stop row, user id.
        new ByCategoryAudioTask(this).execute("D_Audio", rowkey, start, start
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
        // Without a logged-in user the id stays the empty string, which is still sent with each
        // request and handed to the adapter.
        LoginUser user = ((JNTVApplication)getApplication()).getLoginUser();
        if (user != null) {
            mLoginUserid = user.getUserId();
        }
        mAudioService = AudioServiceController.getInstance();
        mAdapter = new VoiceBeanListAdapter(this, mLoginUserid);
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
        // BOTH enables pull-down, which reloads, and pull-up, which appends.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        if (name != null) {
            ((TextView)findViewById(R.id.tv_num1_title)).setText(name);
        }

        mEmptyView = findViewById(R.id.ll_empty);
        ((TextView)findViewById(R.id.empty_message)).setText("该分类下暂无声音~");

        // show the cached first page until the request returns
        @SuppressWarnings("unchecked")
        List<AudioBean> readList = (List<AudioBean>)FileUtil
                .readDataFromSD(CategoryAudioActivity.class.getSimpleName() + "_" + rowkey);
        mAdapter.setData(readList);

        // Shows the refresh indicator for the first request; handleParsedResult clears it with
        // onRefreshComplete.
        mListView.setRefreshing();
        load(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Together with the removal in onDestroy, this keeps the activity registered from its
        // first resume until it is destroyed, including while it is paused.
        mAudioService.addAudioPlayer(this);
    }

    @Override
    protected void onDestroy() {
        mAudioService.removeAudioPlayer(this);
        super.onDestroy();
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
        List<AudioBean> audios = mAdapter.getData();
        // With nothing loaded there is nothing to play, so the tap is ignored.
        if (audios == null || audios.size() <= 0) {
            return;
        }

        // Every loaded item is converted in adapter order, so the player gets the full list and
        // the index selects where to start.
        ArrayList<Media> mediaList = new ArrayList<Media>();
        for (int i = 0; i < audios.size(); i++) {
            AudioBean a = mAdapter.getItem(i);
            Media media = Media.fromAudioBean(a);
            mediaList.add(media);
        }

        // position includes the pull-to-refresh header
        RedirectActivity.redirect2PlayingNoLiveActivity2(this, mediaList, position - 1);
    }


    @Override
    public void update() {
        // IAudioPlayer callback; it only asks the list to redraw its rows from the adapter's
        // current data.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateProgress() {
        
    }

    private class ByCategoryAudioTask extends AsyncT {
        /**
         * Start row of this task's request, stored in doRequest so that handleParsedResult knows
         * which page the answer belongs to, even if load has run again in the meantime.
         */
        protected int startRow = 0;

        public ByCategoryAudioTask(Context ctx) {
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
                // Rows are read from ResponseObject.D_Audio; if either level is missing the result
                // is null, and handleParsedResult then leaves the adapter unchanged.
                JSONObject resObj = json.optJSONObject("ResponseObject");
                if (resObj != null) {
                    array = resObj.optJSONArray("D_Audio");
                }
            }

            return array;
        }

        @Override
        public void handleParsedResult(Object object) {
            // The indicator is stopped before any parsing, so it clears even when the answer is
            // empty or unusable.
            mListView.onRefreshComplete();
            List<AudioBean> audios = new ArrayList<AudioBean>();
            if (object != null && object instanceof JSONArray) {
                JSONArray array = (JSONArray)object;
                if (array != null && array.length() > 0) {
                    Gson g = new Gson();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        // Each row is turned back into JSON text and mapped onto AudioBean by
                        // Gson.
                        AudioBean bean = g.fromJson(json.toString(), AudioBean.class);
                        audios.add(bean);
                    }
                }

                if (audios.size() > 0) {
                    // mStartRow moves only here, to this task's start; e.g. a task for rows 40 to
                    // 60 that brings 5 rows sets it to 40, so the next pull-up asks for rows 60 to
                    // 80.
                    mStartRow = startRow;
                    // Only page 0 is cached, and only page 0 replaces the list.
                    if (mStartRow == 0) {
                        FileUtil.writeData2SD(audios,
                                CategoryAudioActivity.class.getSimpleName() + "_" + rowkey);
                        mAdapter.setData(audios);
                    } else {
                        mAdapter.appendData(audios);
                    }
                } else if (startRow > 0) {
                    Toast.makeText(CategoryAudioActivity.this, "已是最后一页",
                            Toast.LENGTH_SHORT).show();
                }
            }

            // Hides the list when the adapter has no rows after this answer, cached ones included,
            // and shows it otherwise.
            AppUtils.setViewVisibility(mListView, mAdapter.getCount() <= 0 ? View.GONE
                    : View.VISIBLE);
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
