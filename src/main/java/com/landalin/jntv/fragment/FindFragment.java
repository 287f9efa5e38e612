/*
 * Shows a discovery screen: a pull-to-refresh list whose header holds a carousel and a category
 * part, with rows drawn from static lists shared by every instance. When the view is created it
 * passes its handler to FindUtil.readLastFindData and, if a network connection is reported,
 * requests fresh data. The success listener parses the response into the static lists, hands them
 * to FindUtil.writeFindData and posts a message; the handler then pushes the lists into the
 * carousel and the adapter. Pull-down refresh and the label or login broadcasts send the same
 * request. Between onResume and onStop the fragment binds the play-status icon, registers as an
 * audio player and runs the carousel.
 */
package com.landalin.jntv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.SearchActivity;
import com.landalin.jntv.activity.ShakeShakeActivity;
import com.landalin.jntv.adapter.FindAdapter;
import com.landalin.jntv.bean.ActivityBean;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.AnchorBean;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.FindRowAudio;
import com.landalin.jntv.bean.ResponseBean;
import com.landalin.jntv.bean.ScrollBean;
import com.landalin.jntv.bean.SubjectBean;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.FindUtil;
import com.landalin.jntv.tool.HttpUtil;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.landalin.jntv.view.FindClassPart;
import com.landalin.jntv.view.FindFootViewPart;
import com.landalin.jntv.view.FindScrollViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

public class FindFragment extends Fragment implements View.OnClickListener, IAudioPlayer,
        PullToRefreshBase.OnRefreshListener<ListView> {

    public static final String Tag = FindFragment.class.getName();

    public static final int STANDARD_SCREEN_WIDTH = 640;
    public static final int STANDARD_ROW_WIDTH = 106;

    public static final int REQ_CODE_2_DRAG = 0x11;

    public static final String TAG_OFFLINE_FIND_DATA = "find.obj";
    public static final String TAG_OFFLINE_FIND_CATEGORY = "category.obj";

    public static final int DEFAULT_NUM_COLUMN = 3;
    public static final float DEFAULT_MARGIN_WIDTH = 0.03125f;
    public static final String Tag_Label_Change = "user custom new label";
    public static final String Tag_POI = "poi_user";

    /**
     * These lists are static, so they outlive any one fragment and are shared by every instance.
     * The success listener replaces them, and the handler and saveFindData read them.
     */
    public static List<ScrollBean> mScrollList;
    /**
     * This list is created once and then cleared and refilled in place by the success listener
     * rather than reassigned.
     */
    public static List<FindRowAudio> mFindRowAudio = new ArrayList<FindRowAudio>();;
    public static List<AudioBean> mHotAudioList;
    public static List<AlbumBean> mHotAlbumList;
    public static List<AnchorBean> mHotAnchorList;
    public static List<SubjectBean> mTopicList;
    public static List<ActivityBean> mActivityList;
    /**
     * Starts at 6 and becomes the number of object rows once a response brings at least one.
     */
    public static int DEFAULT_TAG_NUM = 6;

    private FindScrollViewPager mViewPager;
    private PullToRefreshListView mListView;
    private FindAdapter mAdapter;

    private ImageView mPlayStatus;
    private AudioServiceController mController;
    private AudioServiceViewAgency mAgency;
    CustomLabelBroadcastReciver mCustomLabelReciver;

    /**
     * Holds the fragment only through a weak reference, so a queued message does not keep a
     * destroyed fragment alive. Every message, whatever its what value, copies the current static
     * lists into the carousel and the adapter.
     */
    public static class RefreshUIHandler extends Handler {
        private WeakReference<FindFragment> mReferences;

        public RefreshUIHandler (FindFragment findFragment) {
            mReferences = new WeakReference<FindFragment>(findFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FindFragment mFindFrament = mReferences.get();
            // If the fragment has already been collected, the message is dropped.
            if (mFindFrament != null) {
                mFindFrament.mViewPager.setData(mScrollList);
                mFindFrament.mAdapter.setData(mFindRowAudio, mHotAudioList, mHotAlbumList,
                        mHotAnchorList, mTopicList, mActivityList);
            }
        }
    }
    private RefreshUIHandler mHandler;

    /**************************** Volley Request Area Start ******************************/
    Response.Listener<ResponseBean> mFindListener = new Response.Listener<ResponseBean>() {

        @Override
        public void onResponse(ResponseBean response) {
            // Walks every top-level entry of the response object. Arrays under the six known keys
            // replace the matching list, and arrays under any other key are ignored. Each object
            // entry becomes one row whose key is kept as RowKey. A list whose key is absent keeps
            // its earlier value. Example: {"Carousel":[…],"A":{…},"B":{…}} replaces mScrollList,
            // produces two rows and sets DEFAULT_TAG_NUM to 2.
            Gson gson = new Gson();
            // Cleared first so rows from an earlier response do not pile up; the array-backed
            // lists are replaced instead.
            mFindRowAudio.clear();

            Set<Map.Entry<String, JsonElement>> entrySet = response.getResponseObject().entrySet();
            for (Iterator<Map.Entry<String, JsonElement>> iter = entrySet.iterator(); iter.hasNext();) {
                Map.Entry<String, JsonElement> entry = iter.next();
                String key = entry.getKey();
                // The value is held as an Object so the instanceof checks can tell arrays from
                // objects. Primitives and JSON nulls match neither branch and are skipped.
                Object value = entry.getValue();

                if (value instanceof JsonArray) {
                    switch (key) {
                        case "Carousel":
                            // Concatenating with an empty string turns the array into JSON text,
                            // and the TypeToken supplies the generic element type Gson needs.
                            mScrollList = gson.fromJson("" + (JsonArray) value,
                                    new TypeToken<List<ScrollBean>>() {}.getType());
                            break;
                        case "UserTable":
                            mHotAnchorList = gson.fromJson("" + (JsonArray) value,
                                    new TypeToken<List<AnchorBean>>() {}.getType());
                            break;
                        case "D_Album":
                            mHotAlbumList = gson.fromJson("" + (JsonArray) value,
                                    new TypeToken<List<AlbumBean>>() {}.getType());
                            break;
                        case "D_Audio":
                            mHotAudioList = gson.fromJson("" + (JsonArray) value,
                                    new TypeToken<List<AudioBean>>() {}.getType());
                            break;
                        case "D_Topic":
                            mTopicList = gson.fromJson("" + (JsonArray) value,
                                    new TypeToken<List<SubjectBean>>() {}.getType());
                            break;
                        case "D_Activity":
                            mActivityList = gson.fromJson("" + (JsonArray) value,
                                    new TypeToken<List<ActivityBean>>() {}.getType());
                            break;
                    }
                } else if (value instanceof JsonObject) {
                    ((JsonObject) value).addProperty("RowKey", key);
                    FindRowAudio findRowAudio = gson.fromJson((JsonObject) value, FindRowAudio.class);
                    mFindRowAudio.add(findRowAudio);
                }
            }

            // An empty row set leaves the previous count in place.
            if (mFindRowAudio != null && mFindRowAudio.size() > 0) {
                DEFAULT_TAG_NUM = mFindRowAudio.size();
            }
            // Uses ScrollBean's natural ordering. The list is still null when neither this nor an
            // earlier response nor the cache had a carousel.
            if (mScrollList != null)
                Collections.sort(mScrollList);
            // The data is handed over for writing before the UI update is posted.
            FindUtil.writeFindData(mScrollList, mFindRowAudio, mHotAudioList, mHotAlbumList,
                    mHotAnchorList, mTopicList, mActivityList);
            // The handler ignores the message code and simply reloads the views from the static
            // lists.
            mHandler.sendEmptyMessage(0);
            // The initial load and broadcast-triggered loads also arrive here, so the indicator is
            // stopped only when a pull refresh is actually running.
            if (mListView != null && mListView.isRefreshing()) {
                mListView.onRefreshComplete();
            }
        }
    };

    Response.ErrorListener mFindErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // On failure the static lists and the views keep their previous data; only the message
            // and the refresh indicator change.
            Toast.makeText(JNTVApplication.getAppContext(), "无法连接到服务器，请稍后再试~", Toast.LENGTH_LONG).show();
            if (mListView != null && mListView.isRefreshing()) {
                mListView.onRefreshComplete();
            }
        }
    };
    /********************************** Volley End ************************************/

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The handler must exist before readLastFindData, because it is passed in.
        mHandler = new RefreshUIHandler(this);
        FindUtil.readLastFindData(mHandler);

        mAgency = new AudioServiceViewAgency();
        mController = AudioServiceController.getInstance();

        final View view = inflater.inflate(R.layout.fragment_find, container, false);
        //搜索框
        view.findViewById(R.id.btn_search).setOnClickListener(this);
        // All three search views open the same SearchActivity.
        view.findViewById(R.id.rl_search).setOnClickListener(this);
        view.findViewById(R.id.et_search).setOnClickListener(this);
        //摇一摇
        view.findViewById(R.id.btn_shake_shake).setOnClickListener(this);
        //播放状态
        mPlayStatus = (ImageView) view.findViewById(R.id.iv_play_status);
        //列表
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        mListView.setOnRefreshListener(this);

        //列表头部：轮播图和分类
        LinearLayout headView = new LinearLayout(getActivity());
        // The list lays out its header views with AbsListView.LayoutParams: full width, with a
        // height that wraps the carousel and the category part.
        headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headView.setOrientation(LinearLayout.VERTICAL);
        mViewPager = new FindScrollViewPager(getActivity());
        headView.addView(mViewPager);
        headView.addView(new FindClassPart(getActivity()));

        // Header and footer are added before setAdapter, since ListView on older platform versions
        // rejects headers added after an adapter is set.
        mListView.getRefreshableView().addHeaderView(headView);
        mListView.getRefreshableView().addFooterView(new FindFootViewPart(getActivity()));
        mAdapter = new FindAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // The receiver is only created here; it is registered in onResume.
        mCustomLabelReciver = new CustomLabelBroadcastReciver();

        // A connection type of -1 is treated as offline. No request is made then, but a pull-down
        // still sends one.
        if (HttpUtil.getConnectedType(getActivity()) == -1) {
            Toast.makeText(JNTVApplication.getAppContext(), "当前网络不稳定，\n请检查网络设置~", Toast.LENGTH_LONG)
                    .show();
        } else {
            FindUtil.getNewFindData(mFindListener, mFindErrorListener);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers the receiver for both the label-change and the login actions, and
        // either action triggers a reload.
        mAgency.bind(mPlayStatus);
        mController.addAudioPlayer(this);
        mViewPager.startScroll();
        IntentFilter labelChangeFilter = new IntentFilter(Tag_Label_Change);
        IntentFilter loginChangeFilter = new IntentFilter("com.landalin.jntv.ACTION_LOGIN_SUCCESS");
        getActivity().registerReceiver(mCustomLabelReciver, labelChangeFilter);
        getActivity().registerReceiver(mCustomLabelReciver, loginChangeFilter);
        // Redraws rows that already exist, for example so a play state that changed while the
        // fragment was hidden is shown.
        if (mAdapter != null && mAdapter.getCount() > 0)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        // Undoes the binding, player registration and scrolling started in onResume.
        mAgency.unbind();
        mController.removeAudioPlayer(this);
        mViewPager.stopScroll();
        super.onStop();
    }

    /**
     * Nothing to do.
     */
    @Override
    public void updateProgress() {}

    @Override
    public void update() {
        // Player callback; redrawing the rows lets them reflect the current playback.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
            case R.id.btn_search:
            case R.id.rl_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.btn_shake_shake:
                startActivity(new Intent(getActivity(), ShakeShakeActivity.class));
                break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onResume is only unregistered here.
        getActivity().unregisterReceiver(mCustomLabelReciver);
        super.onDestroy();
    }

    /**
     * Any broadcast it receives, whatever its action, re-requests the whole discovery data.
     */
    class CustomLabelBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FindUtil.getNewFindData(mFindListener, mFindErrorListener);
        }
    }

    /**
     * On a new thread, deletes any previous find.obj in the disk cache directory and serializes
     * the seven static lists into it one after another. Failures are only logged, and the stream
     * is closed in the finally block.
     */
    public void saveFindData() {
        new Thread() {
            @Override
            public void run() {
                ObjectOutputStream writeFindStream = null;
                try {
                    File findDataFile = FileUtil.getDiskCacheDir(FindFragment.this.getActivity(),
                            TAG_OFFLINE_FIND_DATA);
                    if (findDataFile.exists()) {
                        findDataFile.delete();
                    }
                    writeFindStream = new ObjectOutputStream(new FileOutputStream(findDataFile));

                    // The write order is the file format: a reader has to read the objects back in
                    // exactly this order.
                    writeFindStream.writeObject(mScrollList);
                    writeFindStream.writeObject(mFindRowAudio);
                    writeFindStream.writeObject(mHotAudioList);
                    writeFindStream.writeObject(mHotAlbumList);
                    writeFindStream.writeObject(mHotAnchorList);
                    writeFindStream.writeObject(mTopicList);
                    writeFindStream.writeObject(mActivityList);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (writeFindStream != null) {
                        try {
                            writeFindStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The same request as the initial load; the listeners end the refresh indicator on success
        // or failure.
        FindUtil.getNewFindData(mFindListener, mFindErrorListener);
    }
}
