/*
 * Shows the logged-in user's published audio items in a pull-to-refresh list that pages MAX_ITEM
 * rows at a time, and lets the user play, edit or delete them. On creation it fills the adapter
 * from a per-user cache file and then refreshes. Pulling down, a publish broadcast or a successful
 * login replaces the list from the server, while pulling up appends the next page. QueryMyAudioT
 * and DeleteMyAudioT run the network calls and write their results straight into the shared
 * adapter. onPause saves the list back to the cache file under the same rules that loadMore uses
 * before an append.
 */
package com.landalin.jntv.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.landalin.jntv.activity.LoginActivity;
import com.landalin.jntv.activity.ModifyVoiceActivity;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.activity.ReleaseActivity;
import com.landalin.jntv.adapter.MyAudioListAdapter;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;
import com.landalin.jntv.tool.LoginUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

public class MyVoiceFragment extends Fragment implements IAudioPlayer, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {


    private MyAudioListAdapter mAdapter;
    private PullToRefreshListView mListView;
    private Activity mActivity;
    /**
     * Each task reference is kept so that a new query or delete starts only when no earlier one of
     * the same kind is still running.
     */
    private QueryMyAudioT mQueryMyAudioTask;
    private DeleteMyAudioT mDeleteMyAudioTask;
    /**
     * Sets both the page size asked of the server and the largest list that will be written to the
     * cache file.
     */
    private static final int MAX_ITEM = 20;
    
    /**
     * Request code for LoginActivity; onActivityResult routes by it, while 216 is used for
     * ModifyVoiceActivity.
     */
    private static final int TAG_2_Login = 51;
    
    // 发布新内容后刷新列表
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        // Always reloads the first page, so any appended pages are dropped after a publish.
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMore(false);
        }
    };
    
    /**
     * The receiver is registered here and unregistered in onDetach, which keeps the two calls
     * paired for each attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.landalin.jntv.activity.RELEASE_DYNAMIC");
        mActivity.registerReceiver(mBroadcastReceiver, filter);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity.unregisterReceiver(mBroadcastReceiver);
        mActivity = null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_voice, container, false);
        mAdapter = new MyAudioListAdapter(inflater.getContext());
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // BOTH turns on pull-down (fresh load) and pull-up (append), handled by
        // onPullDownToRefresh and onPullUpToRefresh.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        
        mListView.setAdapter(mAdapter);

        view.findViewById(R.id.btn_release_voice).setOnClickListener(this);
        
        mListView.setOnItemLongClickListener(this);
        ((TextView ) view.findViewById(R.id.empty_message)).setText("快去发布自己的声音吧~");
        
        // 读取本地缓存
        if (LoginUtils.isSomeoneLogin(getActivity())) {
            // The cache file is named after this class plus the user ID, so each user has a
            // separate cache, the same name that onPause and loadMore write to.
            String loginUser = ((JNTVApplication) getActivity().getApplication()).getLoginUser().getUserId();
            @SuppressWarnings("unchecked")
            List<AudioBean> audioList = (List<AudioBean>) FileUtil.readDataFromSD(MyVoiceFragment.class.getSimpleName() + "_" + loginUser);
            if (audioList != null && audioList.size() > 0) {
                mAdapter.setData(audioList);
            }
            // The cached rows appear at once, and setRefreshing puts the list into its refreshing
            // state; nothing is loaded when no one is logged in.
            mListView.setRefreshing();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers as an audio player while visible, so the controller can call update to redraw
        // rows; onPause removes it.
        AudioServiceController.getInstance().addAudioPlayer(this);
        mAdapter.notifyDataSetChanged();
        
        // With no login, LoginActivity opens; its result comes back under TAG_2_Login, which
        // either loads the list or finishes the host activity.
        if (!LoginUtils.isSomeoneLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, TAG_2_Login);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioServiceController.getInstance().removeAudioPlayer(this);
        
        LoginUser loginUser = ((JNTVApplication) getActivity().getApplication()).getLoginUser();
        // The cache is written only for a logged-in user holding 1 to MAX_ITEM rows while online,
        // so an empty list, a list past the first page or an offline session never replaces the
        // saved file.
        if (loginUser != null && !TextUtils.isEmpty(loginUser.getUserId()) && mAdapter.getCount() > 0 && mAdapter.getCount() <= MAX_ITEM && HttpUtil.isNetworkConnected(getActivity())) {
            List<AudioBean> audioList = mAdapter.getData();
            String fileName = MyVoiceFragment.class.getSimpleName() + "_" + loginUser.getUserId();
            FileUtil.writeData2SD(audioList, fileName);
        }
    }

    /**
     * 根据是否追加，来刷新不同数据
     * @param isAppended 是否在现有列表后追加
     */
    private void loadMore(boolean isAppended) {
        String userId = ((JNTVApplication) getActivity().getApplication()).getLoginUser().getUserId();
        if (isAppended && mAdapter.getCount() > 0 && mAdapter.getCount() <= MAX_ITEM && HttpUtil.isNetworkConnected(getActivity())) // 追加前先把当前列表保存在本地
        {
            List<AudioBean> audioList = mAdapter.getData();
            String fileName = MyVoiceFragment.class.getSimpleName() + "_" + userId;
            FileUtil.writeData2SD(audioList, fileName);
        }
        
        // If a query is still running, the call is ignored and the running task's afterAll ends
        // the refresh indicator.
        if (mQueryMyAudioTask == null || mQueryMyAudioTask.isTaskOver()) {
            mQueryMyAudioTask = new QueryMyAudioT(getActivity());
            // The user ID is passed twice because doRequest reads params 0 and 1 as separate
            // arguments of the server call; param 2 chooses append or replace.
            mQueryMyAudioTask.execute(userId, userId, isAppended);
        }
    }
    
    @Override
    public void onClick(View v) {
        // The "from" extra is set to "new_voice" when ReleaseActivity is opened.
        Intent intent = new Intent(getActivity(), ReleaseActivity.class);
        intent.putExtra("from", "new_voice");
        startActivity(intent);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The whole list is converted to Media items, so the player gets every row and can
            // move between them from the tapped index.
            ArrayList<Media> list = new ArrayList<Media>();
            List<AudioBean> array = mAdapter.getData();
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    AudioBean item = array.get(i);
                    Media media = Media.fromAudioBean(item);
                    list.add(media);
                }
                Intent intent = new Intent();
                intent.putExtra("media", list);
                // The list's position is treated as one past the adapter index; for example,
                // tapping list position 3 starts playback at adapter item 2.
                intent.putExtra("index", position - 1);
                intent.setClass(getActivity(), PlayingNoLiveActivity.class);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The same one-row shift is applied as in onItemClick before the adapter index reaches the
        // edit or delete actions.
        popContextDialog(position - 1);
        return true;
    }

    /**
     * Shows a two-choice menu; which is 0 for edit and 1 for delete, following the order of
     * MORE_ITEMS.
     */
    private void popContextDialog(final int position) {
        final String[] MORE_ITEMS = { "编辑", "删除" };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(MORE_ITEMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            modifyVoice(position);
                        } else if (which == 1) {
                            deleteVoice(position);
                        }
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true).show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    
        if (requestCode == 216 && resultCode == Activity.RESULT_OK)// 正常返回，只返回新修改的AudioBean类
        {
            // The result carries the edited item as a JSON string under "json", the same key
            // modifyVoice uses to send it.
            AudioBean audio = new Gson().fromJson(data.getStringExtra("json"), AudioBean.class);
            // The edited item replaces the row with its ID, since the list may have changed since
            // the edit started. onResume runs after this callback and calls notifyDataSetChanged,
            // which redraws the row.
            List<AudioBean> list = mAdapter.getData();
            for (int i = 0; list != null && i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).getId(), audio.getId())) {
                    list.set(i, audio);
                    break;
                }
            }
        } else if (requestCode == TAG_2_Login)  // 从登录界面返回
        {
            // Any other result from the login screen closes the host activity, since the list
            // cannot be shown without a user.
            if (resultCode == Activity.RESULT_OK) {
                loadMore(false);
            } else  {
                getActivity().finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void modifyVoice(int position) {
        
        // 已经通过审核的状态不允许编辑
        if(!"2".equals(mAdapter.getItem(position).getApproveStatus())) {
            // The item goes to the editor as JSON and comes back through onActivityResult under
            // request code 216.
            Intent intent = new Intent(getActivity(), ModifyVoiceActivity.class);
            intent.putExtra("json", new Gson().toJson(mAdapter.getItem(position)));
            startActivityForResult(intent, 216);
        } else {
            // The duration value 1 equals Toast.LENGTH_LONG; DeleteMyAudioT's 0 equals
            // LENGTH_SHORT.
            Toast.makeText(getActivity(), "对不起，已经通过审核的声音无法修改~", 1).show();
        }
    }
    
    private void deleteVoice(int position) {
        // The item is captured before the confirmation dialog opens, so the delete uses its ID
        // even if rows shift while the dialog is open.
        final AudioBean item = mAdapter.getItem(position);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确实要删除《" + item.getName() + "》吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap while an earlier delete is still running does nothing, with no
                        // message.
                        if (mDeleteMyAudioTask == null || mDeleteMyAudioTask.isTaskOver()) {
                            if (!HttpUtil.isNetworkConnected(getActivity())) {
                                Toast.makeText(getActivity(), "网络连接出错，请修改网络设置，稍后再试~", 1).show();
                            } else {
                                mDeleteMyAudioTask = new DeleteMyAudioT(getActivity());
                                // The row with this ID is removed once the server answers.
                                mDeleteMyAudioTask.execute(item.getId());
                            }
                        }
                    }
                });
        builder.setNegativeButton("取消", null);
        builder.setCancelable(true);
        builder.show();
    }
    
    /**
     * Shows a progress dialog from onPreExecute until afterAll, and removes the deleted row
     * locally instead of reloading the list.
     */
    private class DeleteMyAudioT extends AsyncT {
        private ProgressDialog mProgress;
        private boolean isTaskOver = false;
        private String mRowkey;
        
        public DeleteMyAudioT(Context context) {
            super(context);
            mProgress = new ProgressDialog(context);
            mProgress.setMessage("删除中，请稍候");
            mProgress.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
            isTaskOver = false;
        }
        
        @Override
        public JSONObject doRequest(Object... params) {
            String rowkey = (String) params[0];
            // The row key is stored so parseResultJSON can find the matching adapter row after the
            // server answers.
            mRowkey = rowkey;
            return JNTV.delete("D_Audio", rowkey, false);
        }

        /**
         * Empty because parseResultJSON already removes the row and returns null.
         */
        @Override
        public void handleParsedResult(Object result) {
        }

        @Override
        public Object parseResultJSON(JSONObject result) {

            // Any response that reaches this method is treated as success; the row whose ID equals
            // the stored key is removed and the list redrawn.
            Toast.makeText(MyVoiceFragment.this.getActivity(), "删除声音成功", 0).show();
            List<AudioBean> data = mAdapter.getData();
            if (data != null && mRowkey != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (mRowkey.equals(data.get(i).getId())) {
                        data.remove(i);
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
                showEmpty();
            }
            return null;
        }

        @Override
        public String getErrorMessage() {
            return "删除声音失败";
        }

        /**
         * Marks the task finished first, so the next confirmed delete may start, then updates the
         * empty state and closes the progress dialog.
         */
        @Override
        public void afterAll() {
            isTaskOver = true;
            showEmpty();
            mProgress.dismiss();
        }
        
        public boolean isTaskOver() {
            return isTaskOver;
        }
    }
  
    /**
     * Called through IAudioPlayer; it only redraws the rows, so any playback state they show is
     * refreshed.
     */
    @Override
    public void update() {
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void updateProgress() {
        
    }
    
    // 根据listview数据数量显示空界面
    private void showEmpty() {
        // Hides the list when the adapter is missing or empty; it becomes visible again only when
        // this runs with at least one row.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Loads one page of the user's published audio and either replaces the adapter data or appends
     * to it, depending on param 2.
     */
    private class QueryMyAudioT extends AsyncT {
        private boolean isAppend = false;
        
        private boolean isTaskOver = false;
        public QueryMyAudioT(Context context) {
            super(context);
        }
    
        @Override
        protected void onPreExecute() {
            isTaskOver = false;
        }

        /**
         * 
         * @param params 0、1:用户ID 2:是否追加
         */
        @Override
        public JSONObject doRequest(Object... params) {
            // The append flag is kept in a field because handleParsedResult needs it after the
            // request finishes.
            isAppend = (Boolean) params[2];
            // Rows are requested in pages of MAX_ITEM (20). With 20 items loaded,
            // appending asks for rows 20 to 40. A fresh load always asks for rows 0 to 20.
            int startRow = 0;
            int endRow = MAX_ITEM;
            if (isAppend) {
                startRow = mAdapter.getCount();
                endRow = mAdapter.getCount() + MAX_ITEM;
            }
            
            return JNTV.getFavorOrPublish("D_Audio", (String) params[0], "Publish", (String) params[1],
                    startRow, endRow);
        }
        
        @Override
        protected void onPostExecute(JSONObject result) {
            // A null result is reported as a network error; the empty view is applied only when
            // nothing, not even cached rows, is shown.
            if (result == null) {
                Toast.makeText(MyVoiceFragment.this.getActivity(), "网络连接出错，请检查网络设置~", 1).show();
                if (mAdapter.getCount() == 0) {
                    showEmpty();
                }
            }
            // The superclass call still runs for a null result, so the shared result handling and
            // afterAll stay in the usual order.
            super.onPostExecute(result);
        }

        @Override
        public void handleParsedResult(Object result) {
            if (result != null && result instanceof JSONArray) {
                // The JSONArray is turned back into text so Gson can map it to AudioBean objects
                // through the generic list type.
                List<AudioBean> audioList = new Gson().fromJson("" + result, new TypeToken<List<AudioBean>>() {
                }.getType());
                // A fresh load replaces all rows, cached ones included; an append keeps the
                // current rows and adds the new page after them.
                if (!isAppend) {
                    mAdapter.setData(audioList);
                    if(audioList == null || audioList.size() == 0) {
                        showEmpty();
                    }
                } else {
                    mAdapter.appendData(audioList);
                    if (mAdapter.getCount() == 0) {
                        showEmpty();
                    }
                }
            }
        }

        @Override
        public Object parseResultJSON(JSONObject result) {
            // Returns the D_Audio array inside ResponseObject, or null when ResponseObject is
            // absent, which handleParsedResult then skips.
            return result.optJSONObject("ResponseObject") != null ? result.optJSONObject("ResponseObject").optJSONArray("D_Audio") : null;
        }

        @Override
        public String getErrorMessage() {
            return "查询我的声音列表失败";
        }
        
        @Override
        public void afterAll() {
            isTaskOver = true;
            showEmpty();
            // The refresh indicator is closed only while the list is on screen, so after showEmpty
            // hides an empty list this call is skipped.
            if (mListView != null && mListView.isShown()) {
                mListView.onRefreshComplete();
            }
        }
        
        public boolean isTaskOver() {
            return isTaskOver;
        }
    }
    
    /**
     * A pull-down always reloads from row 0.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore(false);
    }
    
    /**
     * A pull-up asks for the page after the rows already in the adapter and first saves the
     * current list to the cache.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore(true);
    }
}
