/*
 * Shows a private message conversation between the logged-in user and one other user, who is named
 * by the "id", "name" and "icon" intent extras. Older messages are paged in by pulling down the
 * list, and new messages are sent from the input box. onCreate first shows the page cached on SD
 * storage, then starts a refresh that runs load(). The query callback reverses each returned page,
 * and either replaces and caches it (offset 0) or puts it before the current rows. InsertAtMessage
 * posts a message and appends the record the server returns, and every change to the adapter
 * scrolls the list to its last row.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.bean.PrivateMsgBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.QueryUserPrivateMsgModel;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class PrivateMsgActivity extends FragmentActivity implements OnClickListener, OnRefreshListener2<ListView> {
    public static final String TAG = "PrivateMsgActivity";
    private PullToRefreshListView mListView;
    /**
     * Row offset of the next page to request; it is reset to 0 by the refresh broadcast and grows
     * by ITEM_NUM after each parsed response.
     */
    private int mStartRow = 0;
    /**
     * Page size, so each query asks for rows mStartRow to mStartRow + 20.
     */
    private final int ITEM_NUM = 20;
    /**
     * At most one query runs at a time; load() ignores calls while this task is still running.
     */
    private QueryUserPrivateMsgModel mQueryMsgTask;
    private String mAnchorId;
    private PrivateMessageAdapter mAdapter;
    private RefreshBroadCastReciver mReciver;
    private Dialog mDialog;
    private LoginUser mLoginUser;
    private EditText mInput;
    private InsertAtMessage mInsertPrivateMsgTask;
    private String mAnchorName;
    private String mAnchorIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The other user's id is used in the cache file name, in queries and as ToUserID when
        // sending; the name is also shown as the title.
        mAnchorId = getIntent().getStringExtra("id");
        mAnchorName = getIntent().getStringExtra("name");
        mAnchorIcon = getIntent().getStringExtra("icon");
        mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
        setContentView(R.layout.activity_private_msg);
        mDialog = new DialogUtil().createDialog(this, "发送中");
        findViewById(R.id.iv_back).setOnClickListener(this);
        AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
        TextView title = (TextView) findViewById(R.id.tv_num1_title);
        title.setText(mAnchorName);
        mInput = (EditText) findViewById(R.id.et_input);
        mAdapter = new PrivateMessageAdapter(this);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_private_message);
        mListView.setMode(Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(this);
        mListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.getRefreshableView().setAdapter(mAdapter);
        mListView.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.getRefreshableView().setDividerHeight(0);
        findViewById(R.id.btn_send).setOnClickListener(this);
        // The cache key joins the other user's id and the login user's id, so each account keeps a
        // separate cache per conversation.
        List<PrivateMsgBean> list = (List<PrivateMsgBean>) FileUtil.readDataFromSD("PrivateMsgActivity_" + mAnchorId
                + "_" + mLoginUser.getUserId());
        mAdapter.setData(list);
        // Puts the list into its refreshing state, which through the pull-to-refresh library
        // reaches onPullDownToRefresh and so loads the first page over the cached one.
        mListView.setRefreshing();
        // Created here so that onResume has a receiver to register.
        mReciver = new RefreshBroadCastReciver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered in onResume and unregistered in onPause, so
        // "refresh_private_msg" is handled only while the screen is in front.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_private_msg");
        registerReceiver(mReciver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReciver != null) {
            unregisterReceiver(mReciver);
        }
    }

    private class RefreshBroadCastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The offset is reset only when no query is running, so a running query's callback
            // still advances from the offset it was started with.
            if (mQueryMsgTask == null || mQueryMsgTask.isTaskOver()) {
                mStartRow = 0;
            }
            load();
        }
    }

    /**
     * Starts a query for the page at mStartRow unless one is still running. For example, after two
     * pages mStartRow is 40, so the request covers rows 40 to 60.
     */
    private void load() {
        LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
        if (mQueryMsgTask == null || mQueryMsgTask.isTaskOver()) {
            mQueryMsgTask = new QueryUserPrivateMsgModel(mQueryResultCallbackk, user.getUserId(), mAnchorId, "1",
                    user.getPassword(), mStartRow, mStartRow + ITEM_NUM);
            mQueryMsgTask.execute();
        }
    }

    /**
     * Called after every adapter change, so even after older rows are prepended the list jumps to
     * its newest row.
     */
    private void moveToLast() {
        mListView.getRefreshableView().setSelection(mAdapter.getCount() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        case R.id.btn_send:
            // The keyboard is hidden before the content is checked, so it closes even when the
            // input is empty.
            FileUtil.hideKeyboard(this, mInput);
            String content = mInput.getText().toString().trim();
            // The text is trimmed first, so whitespace-only input only shows the toast and sends
            // nothing.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "请输入私信内容!", Toast.LENGTH_SHORT).show();
            } else {
                // A new task object is made only when none exists or the previous send has
                // finished.
                if (mInsertPrivateMsgTask == null || mInsertPrivateMsgTask.isTaskOver()) {
                    mInsertPrivateMsgTask = new InsertAtMessage(this);
                }
                mInsertPrivateMsgTask.execute(content);
            }
            break;
        }
    }

    /**
     * Handles query results. It first ends the refresh animation, then parses the "D_PrivateMsg"
     * array into beans.
     */
    ModelCallback mQueryResultCallbackk = new ModelCallback() {

        @Override
        public void onGetCorrectResult(Object obj) {
            if (mListView != null && mListView.isRefreshing()) {
                mListView.onRefreshComplete();
            }

            JSONArray array = ((JSONObject) obj).optJSONArray("D_PrivateMsg");
            // When the array is missing, the method returns after ending the refresh, and
            // mStartRow stays unchanged.
            if (array == null || array.length() < 0) {
                return;
            }

            Gson gson = new Gson();
            List<PrivateMsgBean> list = new ArrayList<PrivateMsgBean>();
            // Walks the array from its end, so server entries [a, b, c] become [c, b, a] in the
            // list.
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject temp = array.optJSONObject(i);
                PrivateMsgBean bean = gson.fromJson(temp.toString(), PrivateMsgBean.class);
                list.add(bean);
            }
            if (list.size() > 0) {
                // A first page replaces the adapter data and overwrites the SD cache, so only the
                // latest first page is cached. Later pages are put before the current rows.
                if (mStartRow == 0) {
                    FileUtil.writeData2SD(list, "PrivateMsgActivity_" + mAnchorId + "_"
                            + mLoginUser.getUserId());
                    mAdapter.setData(list);
                } else {
                    mAdapter.appendData(list);
                }
            } else {
                // An empty later page only shows a toast. An empty first page leaves the cached
                // rows on screen.
                if (mStartRow > 0) {
                    Toast.makeText(PrivateMsgActivity.this, "已是最后一页", Toast.LENGTH_SHORT).show();
                }
            }
            // Hides the list when there is nothing to show.
            AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);

            // Also advances when the page was empty; for example, 40 becomes 60.
            mStartRow += ITEM_NUM;
        }

        @Override
        public void onFail(String failMsg) {
            if (mListView != null && mListView.isRefreshing()) {
                mListView.onRefreshComplete();
            }
            AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Each pull loads the page at the current offset, which after the first page holds older
     * messages.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        load();
    }

    /**
     * Left empty because the mode is PULL_FROM_START only.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Backs the list with a List of beans. A null list counts as zero rows.
     */
    private class PrivateMessageAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private List<PrivateMsgBean> mList;

        PrivateMessageAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given reference, which may be null; it does not copy the list.
         */
        public void setData(List<PrivateMsgBean> list) {
            mList = list;
            notifyDataSetChanged();
        }

        /**
         * Adds a single message after the last row; used for a message that has just been sent.
         */
        public void appendData(PrivateMsgBean bean) {
            if (mList == null) {
                mList = new ArrayList<PrivateMsgBean>();
            }
            mList.add(bean);
            notifyDataSetChanged();
        }

        /**
         * Puts a page before the current rows. For example, current [m3, m4] and page [m1, m2]
         * give [m1, m2, m3, m4]. When mList is null, the page reference itself is kept.
         */
        public void appendData(List<PrivateMsgBean> list) {
            if (mList == null) {
                mList = list;
            } else {
                List<PrivateMsgBean> temp = new ArrayList<PrivateMsgBean>();
                temp.addAll(list);
                temp.addAll(mList);
                mList = temp;
            }
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            moveToLast();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public PrivateMsgBean getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // New row views get a ViewHolder stored as their tag. Recycled views reuse it, which
            // avoids repeated findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_private_talk, null);
                vh = new ViewHolder();
                vh.other = (ImageView) convertView.findViewById(R.id.iv_photo_other);
                vh.me = (ImageView) convertView.findViewById(R.id.iv_photo_me);
                vh.time = (TextView) convertView.findViewById(R.id.tv_time);
                vh.message = (TextView) convertView.findViewById(R.id.tv_message);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final PrivateMsgBean item = getItem(position);
            // The current user's id is compared with the message creator to choose the side. Own
            // messages use the right bubble and the right avatar, and all others use the left
            // ones.
            if (mLoginUser.getUserId().equals(item.getCrUser())) {
                AppUtils.setViewVisibility(vh.other, View.INVISIBLE);
                AppUtils.setViewVisibility(vh.me, View.VISIBLE);
                vh.message.setBackgroundResource(R.drawable.bg_point_right);

                ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(item.getCrUserIcon(), "0.15"), vh.me,
                        DisplayOptions.photoOpts());
            } else {
                AppUtils.setViewVisibility(vh.me, View.INVISIBLE);
                AppUtils.setViewVisibility(vh.other, View.VISIBLE);
                vh.message.setBackgroundResource(R.drawable.bg_point_left);

                ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(item.getCrUserIcon(), "0.15"), vh.other,
                        DisplayOptions.photoOpts());
                // Tapping the other user's avatar opens AnchorActivity with the creator's id. A
                // recycled row of the user's own message hides this view, so a listener left on it
                // cannot be tapped.
                vh.other.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(PrivateMsgActivity.this, AnchorActivity.class);
                        intent.putExtra("userId", item.getCrUser());
                        startActivity(intent);
                    }
                });
            }
            vh.time.setText(item.getCrDate());
            vh.message.setText(item.getContent());
            return convertView;
        }

    }

    /**
     * Holds a row's avatar, time and message views so that getView can reuse them.
     */
    private class ViewHolder {

        private ImageView me;
        private ImageView other;
        private TextView time;
        private TextView message;
    }

    /**
     * Sends one message. isTaskOver becomes false in onPreExecute and true in afterAll, and
     * onClick checks it before creating a new task.
     */
    private class InsertAtMessage extends AsyncT {

        private JSONObject _obj;
        private boolean isTaskOver = false;

        public InsertAtMessage(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            isTaskOver = false;
            // The "发送中" progress dialog is shown while the request runs.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }

        @Override
        public JSONObject doRequest(Object... params) {
            String content = (String) params[0];
            JSONObject obj = new JSONObject();
            _obj = new JSONObject();
            try {
                _obj.put("ToUserID", mAnchorId);
                _obj.put("ToUserName", mAnchorName);
                _obj.put("ToUserIcon", mAnchorIcon);
                _obj.put("IsAtMe", "1");
                _obj.put("Content", content);
                _obj.put("F_CRUser", mLoginUser.getUserId());
                _obj.put("F_CRUserName", mLoginUser.getUserName());
                _obj.put("F_CRUserIcon", mLoginUser.getUserPhoto());

                obj.put("D_PrivateMsg", _obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return JNTV.insertOrUpdate(obj);
        }

        @Override
        public Object parseResultJSON(JSONObject resultJSON) {
            return resultJSON;
        }

        @Override
        public void handleParsedResult(Object result) {
            Log.v(TAG, result.toString());
            JSONObject obj = ((JSONObject) result).optJSONObject("ResponseObject");
            if (obj == null) {
                Toast.makeText(PrivateMsgActivity.this, "发送私信失败", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject temp = obj.optJSONObject("D_PrivateMsg");
                if (temp == null) {
                    Toast.makeText(PrivateMsgActivity.this, "发送私信失败", Toast.LENGTH_SHORT).show();
                } else {
                    Gson gson = new Gson();
                    PrivateMsgBean data = gson.fromJson(temp.toString(), PrivateMsgBean.class);
                    mAdapter.appendData(data);
                    mInput.setText("");
                }
            }
        }

        @Override
        public String getErrorMessage() {
            return "发送私信失败";
        }

        @Override
        public void afterAll() {
            isTaskOver = true;
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        public boolean isTaskOver() {
            return isTaskOver;
        }
    }
}
