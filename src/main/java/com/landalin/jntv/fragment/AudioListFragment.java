/*
 * Shows one user's audio list of a given type ("Favor" unless the arguments say otherwise) in a
 * pull-to-refresh list, and opens the player on a tapped row. Pulling down calls loadMore(false)
 * to reload the first twenty rows, and pulling up calls loadMore(true) to fetch the next twenty;
 * each call runs a QueryAudioTask unless one is still running. The task derives its row range from
 * the adapter's current count, then replaces or appends the parsed AudioBeans, ends the refresh
 * and sets list visibility. A first page of at most twenty rows is cached per user and type, read
 * in onCreateView and written in loadMore and onPause.
 */
package com.landalin.jntv.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.adapter.AudioListAdapter;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.AudioCollectAndCancelTask;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

/**
 * Acts as its own refresh, click and audio-player listener; the audio-player hooks are registered
 * only between onResume and onPause.
 */
public class AudioListFragment extends Fragment implements IAudioPlayer, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private AudioListAdapter mAdapter;
    private PullToRefreshListView mListView;
    private QueryAudioTask mQueryAudioTask;
    private String mEmptyInfo;
    private String mAnchorId;
    /**
     * Default list type; onCreateView and doRequest fall back to "Favor" whenever the argument is
     * empty.
     */
    private String mAudioType = "Favor";
	/**
	 * Page size: the number of rows requested per load and the largest list that is still cached.
	 */
	private static final int MAX_ITEM = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mEmptyInfo = getArguments().getString("emptyInfo");
        View v = inflater.inflate(R.layout.activity_ptr_list, container, false);
        mAdapter = new AudioListAdapter(inflater.getContext());
        mListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        TextView emptyTx = (TextView) v.findViewById(R.id.empty_message);
        emptyTx.setText(mEmptyInfo);
        // The "userId" argument names whose list is shown; when it is empty, the logged-in user's
        // own list is used.
        mAnchorId = getArguments().getString("userId");
        mAudioType = getArguments().getString("type");
        if (TextUtils.isEmpty(mAudioType)) {
            mAudioType = "Favor";
        }
        if (TextUtils.isEmpty(mAnchorId)) {
            JNTVApplication application = (JNTVApplication) JNTVApplication.getAppContext();
            LoginUser loginuser = application.getLoginUser();
            if (loginuser != null && !TextUtils.isEmpty(loginuser.getUserId())) {
                mAnchorId = loginuser.getUserId();
                mListView.setRefreshing();
                // The cache key is class name, user id and type, e.g. AudioListFragment_42_Favor,
                // matching the key written in loadMore and onPause.
                List<AudioBean> audioBeanList = (List<AudioBean>) FileUtil.readDataFromSD(AudioListFragment.class.getSimpleName() + "_" + mAnchorId + "_" + mAudioType);
                if (audioBeanList != null && audioBeanList.size() > 0) {
                    mAdapter.setData(audioBeanList);
                }
            } else {
                // Neither the arguments nor a logged-in user supply an id, so the fragment reports
                // an error and closes its activity if it is still attached.
                Toast.makeText(JNTVApplication.getAppContext(), "获取数据出错，请稍后再试~", Toast.LENGTH_LONG).show();
                Context context = getActivity();
                if (context != null) {
                    getActivity().finish();
                }
            }
        } else {
            mListView.setRefreshing();
            List<AudioBean> audioBeanList = (List<AudioBean>) FileUtil.readDataFromSD(AudioListFragment.class.getSimpleName() + "_" + mAnchorId + "_" + mAudioType);
            if (audioBeanList != null && audioBeanList.size() > 0) {
                mAdapter.setData(audioBeanList);
            }
        }
        // The adapter receives the resolved id, which by now is either the argument or the
        // logged-in user's id.
        mAdapter.setAnchor(mAnchorId);
        return v;
    }

    public void loadMore(boolean isAppend){
        // Caches the list only when appending, online, and holding one to twenty rows, i.e. the
        // first page before it grows past MAX_ITEM.
        if (isAppend && mAdapter.getCount() > 0 && mAdapter.getCount() <= MAX_ITEM && HttpUtil.isNetworkConnected(JNTVApplication.getAppContext())){
            List<AudioBean> audioBeanList = mAdapter.getData();
            String tag = AudioListFragment.class.getSimpleName() + "_" + mAnchorId + "_" + mAudioType;
            FileUtil.writeData2SD(audioBeanList, tag);
        }
        // A new task starts only when none exists or the last one has reached afterAll; otherwise
        // the pull is ignored.
        if (mQueryAudioTask == null || mQueryAudioTask.isTaskOver()){
            mQueryAudioTask = new QueryAudioTask(JNTVApplication.getAppContext());
            mQueryAudioTask.execute(Boolean.valueOf(isAppend));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with removal in onPause, which limits audio-service update
        // callbacks to the resumed state.
        AudioServiceController.getInstance().addAudioPlayer(this);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPause() {
        super.onPause();
        AudioServiceController.getInstance().removeAudioPlayer(this);
        // Applies the same first-page rule as loadMore, without the append condition, so leaving
        // the screen stores up to twenty rows.
        if (mAdapter.getCount() > 0 && mAdapter.getCount() <= MAX_ITEM && HttpUtil.isNetworkConnected(JNTVApplication.getAppContext())){
            List<AudioBean> audioBeanList = mAdapter.getData();
            String tag = AudioListFragment.class.getSimpleName() + "_" + mAnchorId + "_" + mAudioType;
            FileUtil.writeData2SD(audioBeanList, tag);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            ArrayList<Media> list = new ArrayList<Media>();
            List<AudioBean> array = mAdapter.getData();
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++ ){
                    AudioBean item = array.get(i);
                    Media media = Media.fromAudioBean(item);
                    list.add(media);
                }
                Intent i = new Intent();
                i.putExtra("media", list);
                // Position is shifted down by one to index the media list, so position 1 starts
                // playback at the first item; with no data nothing is launched.
                i.putExtra("index", position - 1);
                i.setClass(getActivity(), PlayingNoLiveActivity.class);
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateProgress() {

    }

    /**
     * Flips an item's isOperated flag after a collect or cancel operation succeeds: type "1" sets
     * it to "0", and any other type sets it to "1".
     */
    ModelCallback mCallback = new ModelCallback() {
        @Override
        public void onGetCorrectResult(Object obj) {
            if (mOperateTask != null) {
                int index = mOperateTask.getOperateIndex();
                String type = mOperateTask.getOperateType();
                mAdapter.getItem(index).setIsOperated("1".equals(type) ? "0" : "1");
            }

        }

        @Override
        public void onFail(String error) {
            Toast.makeText(JNTVApplication.getAppContext(),error,Toast.LENGTH_LONG).show();
        }
    };

    private AudioCollectAndCancelTask mOperateTask;

    private class QueryAudioTask extends AsyncT{

        /**
         * Set from the first execute argument in doRequest and read again in handleParsedResult to
         * choose between append and replace.
         */
        boolean isAppend = false;
        /**
         * Cleared in onPreExecute and set in afterAll; loadMore reads it through isTaskOver to
         * avoid overlapping loads.
         */
        boolean taskOver = false;
        public QueryAudioTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            taskOver = false;
        }

        @Override
        public JSONObject doRequest(Object... params) {
            isAppend = (Boolean) params[0];
            JNTVApplication application = (JNTVApplication) JNTVApplication.getAppContext();
            LoginUser loginuser = application.getLoginUser();
            // The viewer id is the logged-in user's id or an empty string. It is sent alongside
            // mAnchorId, the user whose list is requested.
            String userId = "";
            if (loginuser != null && !TextUtils.isEmpty(loginuser.getUserId())){
                userId = loginuser.getUserId();
            }
            int startRow = 0;
            int endRow = MAX_ITEM;
            // Appending continues from the current row count: with 35 rows shown, the request
            // covers rows 35 to 55.
            if (isAppend){
                startRow = mAdapter.getCount();
                endRow = mAdapter.getCount() + MAX_ITEM;
            }
            if (TextUtils.isEmpty(mAudioType)) {
                mAudioType = "Favor";
            }
            return JNTV.getFavorOrPublish("D_Audio", mAnchorId, mAudioType, userId, startRow, endRow);
        }

        @Override
        protected void onPostExecute(JSONObject r) {
            if (r == null){
                // A null response gives a network error toast and updates visibility before the
                // superclass handling runs.
                Toast.makeText(JNTVApplication.getAppContext(),  "网络连接出错，请检查网络设置~", Toast.LENGTH_LONG).show();
                showEmpty();
            }
            super.onPostExecute(r);
        }

        @Override
        public Object parseResultJSON(JSONObject r) {
        	// Returns the D_Audio array nested under ResponseObject, or null when either level is
        	// missing.
        	JSONObject resObj = r.optJSONObject("ResponseObject");
            return resObj != null ? resObj.optJSONArray("D_Audio") : null;
        }

        @Override
        public void handleParsedResult(Object r) {
            if(r != null && r instanceof JSONArray) {

                Gson gson = new Gson();
                // Gson parses the array's string form into AudioBeans; a result that is not a
                // JSONArray leaves the adapter untouched.
                List<AudioBean> audios = gson.fromJson(r+"", new TypeToken<List<AudioBean>>(){}.getType());
                if (isAppend)
                    mAdapter.appendData(audios);
                else
                    mAdapter.setData(audios);
            }

        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public void afterAll() {
            // Marks the task finished before ending the refresh indicator, so any later pull can
            // start a new task.
            taskOver = true;
            mListView.onRefreshComplete();
            showEmpty();
        }

        public boolean isTaskOver() {
            return taskOver;
        }
    }

    private void showEmpty(){
        // Hides the list when the adapter is absent or has no rows, and shows it otherwise.
        if (mAdapter == null || mAdapter.getCount() == 0)
            mListView.setVisibility(View.GONE);
        else
            mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore(true);
    }

}
