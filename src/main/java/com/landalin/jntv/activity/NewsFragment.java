/*
 * Displays the logged-in user's profile header above a paged, pull-to-refresh list of that user's
 * posts, and keeps the list's audio rows in step with playback. onResume fills the header and
 * triggers onRefresh. onRefresh and loadMore move a row window and pass it to load, whose
 * LoadDynamicsT task replaces or extends the adapter's JSONArray. Its afterAll then chooses the
 * footer: a loading row that lets scrolling fetch the next page, an empty-state block, or none.
 * The avatar bitmap is blurred on a worker thread and handed back through BluredHandler to become
 * the header background. Broadcasts for deleted or released posts also reload the first page.
 */
package com.landalin.jntv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadGetImageListener;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.landalin.jntv.view.CircleImageView;
import com.landalin.jntv.view.News;

import droid.juning.li.tools.AppUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

public class NewsFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, IAudioPlayer {
    private static final String TAG = "NewsFragment";
    public static final String ACTION_DELETE_DYNAMIC = "com.landalin.jntv.activity.DELETE_DYNAMIC";
    public static final String ACTION_RELEASE_DYNAMIC = "com.landalin.jntv.activity.RELEASE_DYNAMIC";
    /**
     * At most one of these two footers is attached at a time, because removeFooter detaches both
     * before footerRefresh or footerEmpty adds one.
     */
    private View mEmptyFooter;
    private View mRefreshFooter;
    private Context mContext;
    private ListView mListView;
    private SampleListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshContainer;
    private String mUserId;
    private CircleImageView mPhoto;
    private TextView mName;
    private TextView mSignature;
    private ImageView mIsVerify;
    private ImageView mPlayingState;
    private RelativeLayout mBlurLayout;
    /**
     * Both bitmaps are written by BlurThread off the main thread. The blurred one is read by
     * BluredHandler, and the source one by the avatar preview dialog, which falls back to a
     * default image while it is still null.
     */
    private Bitmap mBluredBitmap;
    private Bitmap mSrcIconBitmap;
    private BluredHandler mBluredHandler;
    private Dialog mIconPreviewDialog;

    private static final int ITEMS_PER_PAGE = 10;

    /**
     * Half-open row window sent to the server. It starts at 0..10, moves by one page per loadMore
     * (10..20, 20..30), returns to 0..10 on refresh, and steps back one page when an append fails.
     */
    private int mStartRow = 0, mEndRow = ITEMS_PER_PAGE;
    /**
     * Height is the screen height minus the header height, so the empty-state footer fills the
     * space left under the header.
     */
    AbsListView.LayoutParams mFooterLayoutParams;
    private AbsListView.LayoutParams mRefreshFooterLayoutParams;
    /**
     * Any delete or release broadcast reloads from the first page so the list matches the server.
     */
    private BroadcastReceiver mRefreshListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };
    private AudioServiceController mController;
    private AudioServiceViewAgency mAgency;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mController = AudioServiceController.getInstance();
        IntentFilter fi = new IntentFilter();
        fi.addAction(ACTION_DELETE_DYNAMIC);
        fi.addAction(ACTION_RELEASE_DYNAMIC);
        mContext.registerReceiver(mRefreshListener, fi);
    }

    @Override
    public void update() {
        refresh();
    }

    private void refresh() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateProgress() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext.unregisterReceiver(mRefreshListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mAgency = new AudioServiceViewAgency();
        View rootView = inflater.inflate(R.layout.fragment_news, container,
                false);
        mRefreshContainer = (SwipeRefreshLayout) rootView
                .findViewById(R.id.refresh_layout);
        mRefreshContainer.setOnRefreshListener(this);
        mRefreshContainer.setColorSchemeColors(getResources().getColor(
                com.viewpagerindicator.R.color.main));

        mListView = (ListView) rootView.findViewById(R.id.refresh_list);
        mListView.setOnScrollListener(this);
        mListView.setSelector(android.R.color.transparent);

        View header = inflater.inflate(R.layout.layout_user_info, container,
                false);
        header.findViewById(R.id.tv_release).setOnClickListener(this);
        mPlayingState = (ImageView) header.findViewById(R.id.iv_setting);
        mBlurLayout = (RelativeLayout) header.findViewById(R.id.rl_header);
        mPhoto = (CircleImageView) header.findViewById(R.id.civ_user_icon);

        mPhoto.setOnClickListener(this);
        mName = (TextView) header.findViewById(R.id.tv_nickname);
        mIsVerify = (ImageView) header.findViewById(R.id.iv_verify);
        mSignature = (TextView) header.findViewById(R.id.tv_signature);
        initHeadPartView(header);
        // The header is added before setAdapter, which older platform versions require for header
        // views.
        mListView.addHeaderView(header);

        mRefreshFooter = inflater.inflate(R.layout.layout_loading, container,
                false);
        AbsListView.LayoutParams mRefreshFooterLayoutParams = new AbsListView.LayoutParams(
                40, 40);

        mRefreshFooter.setLayoutParams(mRefreshFooterLayoutParams);
        mEmptyFooter = (LinearLayout) inflater.inflate(R.layout.layout_empty,
                container, false);
        mEmptyFooter.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) mEmptyFooter.findViewById(R.id.empty_message))
                .setText("好友们都静悄悄的~");

        mAdapter = new SampleListAdapter();
        mListView.setAdapter(mAdapter);

        // Uses the same getRealSize(350) that initHeadPartView gives the header, so header plus
        // footer span the screen.
        int footerHeight = FileUtil.getScreenHeight(getActivity())
                - getRealSize(350);
        int footerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        mFooterLayoutParams = new AbsListView.LayoutParams(footerWidth,
                footerHeight);
        // Created on the main thread, so messages from BlurThread are handled there, where views
        // may be touched.
        mBluredHandler = new BluredHandler(this);
        return rootView;
    }

    /**
     * 将相对优先单位转换为绝对像素
     * 
     * @param relativeSize
     * @return int
     */
    private int getRealSize(int relativeSize) {
        return FileUtil.getRealSize(relativeSize, getActivity());
    }

    /**
     * 足迹头部部分组件初始化
     * 
     * @param view
     */
    public void initHeadPartView(View view) {
        RelativeLayout headPart = (RelativeLayout) view
                .findViewById(R.id.rl_header);
        AbsListView.LayoutParams layoutPrams = new AbsListView.LayoutParams(
                FileUtil.getScreenWidth(getActivity()), getRealSize(350));
        headPart.setLayoutParams(layoutPrams);
        headPart.setPadding(0, FileUtil.getRealSize(24, getActivity()), 0, 0);
        TextView editView = (TextView) view.findViewById(R.id.tv_release);
        editView.setPadding(getRealSize(28), 0, getRealSize(30),
                getRealSize(30));
        ImageView setView = (ImageView) view.findViewById(R.id.iv_setting);
        setView.setPadding(getRealSize(30), 0, getRealSize(28),
                getRealSize(30));

        // 签名位置的布局
        TextView textSignature = (TextView) view
                .findViewById(R.id.tv_signature);

        RelativeLayout.LayoutParams tvSignatureParams = (RelativeLayout.LayoutParams) textSignature
                .getLayoutParams();
        tvSignatureParams.setMargins(0, FileUtil.getRealSize(11, getActivity()),
                FileUtil.getRealSize(0, getActivity()),
                FileUtil.getRealSize(36, getActivity()));

        // 姓名位置的布局
        LinearLayout nickName = (LinearLayout) view
                .findViewById(R.id.ll_nickname);
        RelativeLayout.LayoutParams tvUserNameParams = (RelativeLayout.LayoutParams) nickName
                .getLayoutParams();
        tvUserNameParams.setMargins(0, FileUtil.dip2px(getActivity(), -5.0F), 0, 0);

        // 认证位置的布局
        ImageView vSign = (ImageView) view.findViewById(R.id.iv_verify);
        vSign.setPadding(getRealSize(10), 0, 0, 0);

        // 用户头像部分
        CircleImageView userIcon = (CircleImageView) view
                .findViewById(R.id.civ_user_icon);

        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) userIcon
                .getLayoutParams();
        iconLayoutParams.setMargins(0, 0, 0,
                FileUtil.getRealSize(25, getActivity()));
        iconLayoutParams.width = FileUtil.getRealSize(164, getActivity());
        iconLayoutParams.height = FileUtil.getRealSize(164, getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
        mAgency.bind(mPlayingState);
        LoginUser loginUser = ((JNTVApplication) getActivity().getApplication())
                .getLoginUser();
        mUserId = loginUser.getUserId();
        if (!TextUtils.isEmpty(mUserId)) {
            String iconUrl = Dynamic.getPhotoUrl(loginUser.getUserPhoto());
            // The URL is stored as the view's tag alongside the ImageLoader request for the same
            // URL.
            mPhoto.setTag(iconUrl);
            ImageLoader.getInstance().loadImage(iconUrl,
                    DisplayOptions.photoOpts(),
                    new ImageLoadGetImageListener(getActivity(), mPhoto,
                            R.drawable.default_anchor, mIconLoaded));
            mName.setText(loginUser.getUserName());
            JSONObject userObject = null;
            String userObjectInString = loginUser.getUserJSON();
            // Unparsable user JSON is replaced by an empty object, so optString yields "" and the
            // user shows with a blank signature and no verify mark.
            if (!TextUtils.isEmpty(userObjectInString)) {
                try {
                    userObject = new JSONObject(loginUser.getUserJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                    userObject = new JSONObject();
                }
                mSignature.setText(userObject.optString("UserLabel"));
                // Only the exact string "1" in Style counts as verified; a missing key gives ""
                // and hides the mark.
                boolean isVerify = userObject.optString("Style").equals("1");// 是否是认证用户
                mIsVerify.setVisibility(isVerify ? View.VISIBLE : View.GONE);
            } else {
                mSignature.setVisibility(View.INVISIBLE);// 立即登录设置为不可见
                mIsVerify.setVisibility(View.GONE);
            }
            onRefresh();
            mController.addAudioPlayer(this);
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mAgency.unbind();
        mController.removeAudioPlayer(this);
    }

    /**
     * A loaded avatar is blurred on a new thread to avoid blocking the UI. A failed load does
     * nothing, so the header keeps its current background.
     */
    ImageLoadGetImageListener.OnLoaderFinished mIconLoaded = new ImageLoadGetImageListener.OnLoaderFinished() {

        @Override
        public void onLoaderFinished(Bitmap bitmap) {
            new BlurThread(bitmap).start();
        }

        @Override
        public void onLoaderFailed() {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_release:
                AppUtils.startActivity(getActivity(), ReleaseNewsActivity.class);
                break;
            case R.id.civ_user_icon: // 放大
                mIconPreviewDialog = new Dialog(getActivity(),
                        R.style.Translucent_Big);
                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.icon_big, null);
                ImageView iconView = (ImageView) view.findViewById(R.id.iv);
                LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) iconView
                        .getLayoutParams();
                iconLayoutParams.width = FileUtil
                        .getScreenWidth(getActivity());
                iconLayoutParams.height = FileUtil
                        .getScreenWidth(getActivity());
                if (mSrcIconBitmap != null) {
                    iconView.setImageBitmap(mSrcIconBitmap);
                } else {
                    iconView.setImageResource(R.drawable.big_user_icon);
                }
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mIconPreviewDialog.dismiss();
                    }
                });
                mIconPreviewDialog.setContentView(view);
                mIconPreviewDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Backs the list with one JSONArray of post objects, each drawn by a News view.
     */
    private class SampleListAdapter extends BaseAdapter {
        private JSONArray mData;

        /**
         * Replaces the whole list, as a refresh does; the caller must call notifyDataSetChanged
         * afterwards.
         */
        private void setData(JSONArray arr) {
            mData = arr;
        }

        /**
         * Adds rows after existing ones. With no data yet the incoming array is adopted as is;
         * otherwise each element is copied over, and elements that are not objects are added as
         * null.
         */
        private void appendData(JSONArray arr) {
            if (mData == null) {
                mData = arr;
            } else {
                for (int i = 0; i < arr.length(); i++) {
                    mData.put(arr.optJSONObject(i));
                }
            }
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // optJSONObject gives null rather than throwing for an index outside the array or a
            // non-object element.
            return mData.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled News row when given one, so only setData changes per position.
            if (view == null) {
                view = new News(getActivity(), mController);
            }
            ((News) view).setData(getItem(position));
            return view;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !mRefreshContainer.isRefreshing()) {
            // view.getCount counts header and footers too, so this means the list is scrolled to
            // its very end.
            if (view.getLastVisiblePosition() == view.getCount() - 1
                    && view.getChildAt(view.getChildCount() - 1) == mRefreshFooter) {
                loadMore();
            }
        }
    }

    @Override
    public void onRefresh() {
        mStartRow = 0;
        mEndRow = ITEMS_PER_PAGE;
        load(mStartRow, mEndRow, false);
    }

    /**
     * Advances the window before loading, for example from 0..10 to 10..20; afterAll undoes the
     * step if the request fails.
     */
    private void loadMore() {
        mStartRow += ITEMS_PER_PAGE;
        mEndRow += ITEMS_PER_PAGE;
        load(mStartRow, mEndRow, true);
    }

    /**
     * The argument order (start, end, append) must match how LoadDynamicsT.doRequest reads params.
     */
    private void load(int start, int end, boolean append) {
        if (!TextUtils.isEmpty(mUserId)) {
            new LoadDynamicsT(getActivity()).execute(start, end, append);
        } else {
            // With no logged-in user nothing is fetched, but the spinner from a pull gesture still
            // has to be stopped.
            mRefreshContainer.setRefreshing(false);
        }
    }

    private void removeFooter() {
        mListView.removeFooterView(mRefreshFooter);
        mListView.removeFooterView(mEmptyFooter);
    }

    private void footerRefresh() {
        removeFooter();
        mListView.addFooterView(mRefreshFooter);
    }

    /**
     * Applies the size computed in onCreateView each time, replacing the MATCH_PARENT parameters
     * set at inflation.
     */
    private void footerEmpty() {
        removeFooter();
        mEmptyFooter.setLayoutParams(mFooterLayoutParams);
        mListView.addFooterView(mEmptyFooter);
    }

    /**
     * Fetches one page of posts for mUserId and, depending on the append flag, replaces or extends
     * the adapter, then chooses the footer and clears the refreshing state.
     */
    private class LoadDynamicsT extends AsyncT {

        private boolean _append = false;
        private int _appendCount = 0;

        public LoadDynamicsT(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            mRefreshContainer.setRefreshing(true);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            // The append flag is kept in a field so handleParsedResult and afterAll can tell a
            // refresh from a page append.
            _append = (Boolean) params[2];
            return JNTV.queryDynamics(mUserId, "2", (Integer) params[0],
                    (Integer) params[1]);
        }

        @Override
        public void handleParsedResult(Object r) {
            // Only a JSONArray result changes the list; a null or missing D_Dynamics leaves the
            // current rows as they are.
            if ((r != null) && (r instanceof JSONArray)) {
                if (_append) {
                    JSONArray arr = (JSONArray) r;
                    // The appended count decides in afterAll whether paging continues.
                    _appendCount = arr.length();
                    mAdapter.appendData(arr);
                } else {
                    mAdapter.setData((JSONArray) r);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public Object parseResultJSON(JSONObject r) {
            // Takes the array under ResponseObject.D_Dynamics, or null if the response has no
            // ResponseObject.
            JSONObject obj = r.optJSONObject("ResponseObject");
            if (obj != null) {
                return obj.optJSONArray("D_Dynamics");
            } else {
                return null;
            }
        }

        @Override
        public String getErrorMessage() {
            return "获取动态失败";
        }

        @Override
        public void afterAll() {
            if (_append && !isResultOK()) {
                // 加载更多失败时回退分页位置
                mStartRow -= ITEMS_PER_PAGE;
                mEndRow -= ITEMS_PER_PAGE;
            }
            if (!_append) {
                // The refresh check uses the full adapter count, which after setData is the size
                // of the first page.
                if (mAdapter.getCount() > 0) {
                    if (mAdapter.getCount() >= ITEMS_PER_PAGE) {
                        footerRefresh();
                    } else {
                        removeFooter();
                    }
                } else {
                    footerEmpty();
                }
            } else {
                if (_appendCount > 0) {
                    footerRefresh();
                } else {
                    removeFooter();
                }
            }
            // Always clears the spinner, including after failures.
            mRefreshContainer.setRefreshing(false);
        }
    }

    /**
     * 高斯模糊的背景处理线程
     */
    class BlurThread extends Thread {
        Bitmap mSrcBitmap;

        private BlurThread(Bitmap srcBitmap) {
            this.mSrcBitmap = srcBitmap;
        }

        @Override
        public void run() {
            mSrcIconBitmap = mSrcBitmap;
            mBluredBitmap = FileUtil.blur_me(mSrcBitmap);
            // The bitmap fields are set before the message is sent, so the handler sees the
            // finished blur.
            mBluredHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 处理模糊背景的Handler
     */
    static class BluredHandler extends Handler {
        WeakReference<NewsFragment> mReference;

        public BluredHandler(NewsFragment newsFragment) {
            mReference = new WeakReference<NewsFragment>(newsFragment);
        }

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            NewsFragment newsFragment = mReference.get();
            if (newsFragment != null) {
                if (newsFragment.mBluredBitmap != null) {
                    // Chooses between setBackground and the older setBackgroundDrawable by
                    // platform version; both install the blurred bitmap as the header background.
                    if (Build.VERSION.SDK_INT > 16) {
                        newsFragment.mBlurLayout
                                .setBackground(new BitmapDrawable(newsFragment
                                        .mBlurLayout.getResources(),
                                        newsFragment.mBluredBitmap));
                    } else {
                        newsFragment.mBlurLayout
                                .setBackgroundDrawable(new BitmapDrawable(
                                        newsFragment.mBlurLayout
                                                .getResources(),
                                        newsFragment.mBluredBitmap));
                    }

                }
            }

        }
    }
}
