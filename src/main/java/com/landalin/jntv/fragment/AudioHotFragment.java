/*
 * Lists hot audio items for one style, loads them twenty rows at a time, and opens the player on a
 * tapped item. loadMore builds a QueryHotMsgModel whose callback replaces the adapter data when
 * the start row is 0 and appends it otherwise, so the request and the callback both read
 * mStartRow. The first page is cached on storage under the class name plus style. It is read back
 * in onCreateView and written in onPause or just before the first append.
 */
package com.landalin.jntv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.adapter.AudioHotAdapter;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.model.ModelJsonCallback;
import com.landalin.jntv.model.QueryHotMsgModel;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.Media;

/**
 * 声音热门 碎片
 */
public class AudioHotFragment extends TemplateListFragment {

    private QueryHotMsgModel mQueryMsgTask;
    public static final int TAG_REQUEST_CODE = 18;
    private String mStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle carrying "style"; that value selects the server query and
        // forms the cache key.
        mStyle = getArguments().getString("style");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Shows the cached first page, if there is one, before any network result arrives; the key
        // matches the one written in loadMore and onPause.
        List<AudioBean> audioBeanList = (List<AudioBean>) FileUtil.readDataFromSD(AudioHotFragment.class.getSimpleName() + "_" + mStyle);
        if (audioBeanList != null && audioBeanList.size() > 0) {
            ((AudioHotAdapter) mAdapter).setData(audioBeanList);
        }
        return view;
    }

    @Override
    public BaseAdapter getAdapter() {
        return new AudioHotAdapter(getActivity());
    }

    @Override
    public void loadMore(boolean isAppend) {
        // Skips the call while a previous query is still running, so mStartRow is not advanced
        // twice for one page.
        if (mQueryMsgTask != null && !mQueryMsgTask.isTaskOver())
            return;
        if (!isAppend) {
            // A refresh restarts at row 0. An append moves one page forward, e.g. from 0 to 20,
            // and the request then covers rows 20 to 40.
            mStartRow = 0;
        } else {
            mStartRow += 20;
        }
        List<AudioBean> audioBeanList = ((AudioHotAdapter) mAdapter).getData();
        // cache the first page before the list grows past it
        if (mStartRow == 20 && audioBeanList != null && audioBeanList.size() > 0 && HttpUtil.isNetworkConnected(getActivity()))
            FileUtil.writeData2SD(audioBeanList, AudioHotFragment.class.getSimpleName() + "_" + mStyle);
        LoginUser loginUser = ((JNTVApplication)getActivity().getApplication()).getLoginUser();
        if (mQueryMsgTask == null || mQueryMsgTask.isTaskOver()){
            // The module name "D_Audio" is also the key the callback reads the result array from.
            mQueryMsgTask = new QueryHotMsgModel(mQueryResultCallback, "D_Audio", mStyle, mStartRow, mStartRow + 20, loginUser.getUserId());
            mQueryMsgTask.execute();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position) {
        ArrayList<Media> list = new ArrayList<Media>();
        for (int i = 0; i < ((AudioHotAdapter) mAdapter).getCount(); i++) {
            Media media = Media.fromAudioBean(((AudioHotAdapter) mAdapter).getItem(i));
            list.add(media);
        }
        Intent i = new Intent(getActivity(), PlayingNoLiveActivity.class);
        i.putParcelableArrayListExtra("media", list);
        // The tapped position is shifted down by one to index the media list, so position 1 plays
        // the first item.
        i.putExtra("index", position - 1);
        getActivity().startActivity(i);

    }

    @Override
    public void onPause() {
        super.onPause();
        List<AudioBean> audioBeanList = ((AudioHotAdapter) mAdapter).getData();
        // Caches only while the first page alone is loaded, so the stored list never holds
        // appended pages.
        if (mStartRow == 0 && audioBeanList != null && audioBeanList.size() > 0 && HttpUtil.isNetworkConnected(getActivity()))
            FileUtil.writeData2SD(audioBeanList, AudioHotFragment.class.getSimpleName() + "_" + mStyle);
    }

    ModelJsonCallback mQueryResultCallback = new ModelJsonCallback() {

        @Override
        public void onGetCorrectResult(JsonObject obj) {
            stopRefrsh();
            List<AudioBean> data = null;
            if (obj != null && obj.get("D_Audio") != null) {
                Gson gson = new Gson();
                try {
                    // A malformed array is reported through loadFail and leaves the adapter
                    // unchanged.
                    data = gson.fromJson(obj.get("D_Audio"), new TypeToken<List<AudioBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail(e.toString());
                    return;
                }
                if (data == null)
                    data = new ArrayList<AudioBean>();
                // Start row 0 means a refresh, so the data replaces the list; an empty first page
                // shows the empty-state message instead.
                if (mStartRow == 0) {
                    ((AudioHotAdapter) mAdapter).setData(data);
                    if (data.size() > 0)
                        mLoadStateView.loadFinished();
                    else
                        mLoadStateView.showError("热门声音排行榜暂时还没有收录~");
                } else
                    ((AudioHotAdapter) mAdapter).appendData(data);
            } else {
                // A response without the D_Audio array is treated as the end of the list.
                Toast.makeText(JNTVApplication.getAppContext(), "没有更多数据了~", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onFail(String errorStr) {
            stopRefrsh();
            // Rolls back the page step taken in loadMore. A failed request at row 40 leaves
            // mStartRow at 20, so the next append asks for row 40 again.
            if (mStartRow >= 20)
                mStartRow -= 20;
            loadFail(errorStr);
        }

    };

}
