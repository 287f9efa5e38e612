/*
 * Builds the signed-in user's "Me" page: a zooming header with avatar, nickname, signature and
 * four counters, above a nine-row menu list. User data arrives from two sources. updateShowMsg
 * draws the JSON cached on the application's login user, and onResume fetches fresh JSON with
 * QueryUserTask, which saves it and redraws. A loaded avatar is blurred on a BlurThread, and
 * BlurHandler then sets the result as the header background on the main thread. A picked image is
 * sent through FileUploadTask, and the upload's listener starts UpdateUserMessage, which writes
 * the new GUID into the user record.
 */
package com.landalin.jntv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.cytezo.pulltozoomlistsimple.PullToZoomListViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadGetImageListener;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.ViewUtil;
import com.landalin.jntv.view.CircleImageView;

import droid.juning.li.tools.AppUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * Acts as its own click listener for the header widgets and its own item listener for the menu
 * list, so both onClick and onItemClick pass through the login check before doing anything.
 */
public class MeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Replaced from the application in reloadUserInfo and updateShowMsg; a null user or an empty
     * user id is treated as signed out.
     */
    private LoginUser mLoginUser;
    private ImageView mUserIcon, mIsVerify;
    private TextView mUserNickname, mUserTextSignature;
    private TextView mAlbumNum, mAudioNum, mFocusNum, mFansNum;
    /**
     * Score text shown in brackets on the grade row. It is reset to "0" when signed out, read from
     * "Score" otherwise, and replaced by "0" in getView if empty.
     */
    private String mSumGrade;
    private ImageLoader mImageLoader;
    private MenuAdapter mAdapter;
    /**
     * Latest user record as JSON; updateShowMsg rebuilds it from the stored string and
     * QueryUserTask replaces it with the server copy.
     */
    private JSONObject mUserObject;
    private PullToZoomListViewEx mListView;
    private FileInfo mFileInfo;
    private BlurHandler mBlurHandler;
    /**
     * Written by BlurThread on a background thread and read by BlurHandler on the main thread
     * after the empty message arrives.
     */
    private Bitmap mBluredBitmap;
    private RelativeLayout mUpPart;
    /**
     * Receives the result of the avatar upload started in updateIcon2Pan. Progress callbacks are
     * ignored.
     */
    private FileUploadTask.OnCompleteListener mTaskCompleteListener = new FileUploadTask.OnCompleteListener() {

        @Override
        public void onSuccess(FileInfo FileInfo) {
            try {
                // Builds {"UserTable":{"RowKey":userId,"Profile":guid}}, so the server record for
                // this user points at the file just uploaded under that GUID.
                JSONObject userJsonObject = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("RowKey", mLoginUser.getUserId());
                jsonObject.put("Profile", FileInfo.getGuid());
                userJsonObject.put("UserTable", jsonObject);

                new UpdateUserMessage().execute(userJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressUpdate(long finished, long total) {

        }

        @Override
        public void onFailure(FileInfo FileInfo, String message) {
            // The upload can finish after the fragment is detached; getActivity() is then null and
            // no toast is shown.
            Context context = getActivity();
            if (context != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Called by ImageLoadGetImageListener once the avatar bitmap is ready; the same bitmap feeds
     * the blurred header background.
     */
    ImageLoadGetImageListener.OnLoaderFinished iconLoadFinished = new ImageLoadGetImageListener.OnLoaderFinished() {
        @Override
        public void onLoaderFinished(Bitmap bitmap) {
            if (bitmap != null){
                // Blurring runs on its own thread so the main thread is not blocked; a null bitmap
                // starts no thread.
                new BlurThread(bitmap).start();
            }
        }

        @Override
        public void onLoaderFailed() {
            System.err.println();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pull_to_zoom_scroll_view, container, false);
        // Created in onCreateView on the main thread, so the handler's messages, and the
        // background change they trigger, run on the UI thread.
        mBlurHandler = new BlurHandler(this);
        mUpPart = (RelativeLayout) view.findViewById(R.id.rl_header);
        mUpPart.setOnClickListener(this);
        mListView = (PullToZoomListViewEx) view.findViewById(R.id.listview);
        // ListView的OnItemClick监听
        mListView.setOnItemClickListener(this);
        // 设置放大区域的高度
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(FileUtil.getScreenWidth(getActivity()),
                getRealSize(438));
        // Header size is the full screen width by getRealSize(438), both scaled for the current
        // screen.
        mListView.setHeaderLayoutParams(headerParams);
        // 设置监听点击
        view.findViewById(R.id.iv_edit).setOnClickListener(this);
        view.findViewById(R.id.iv_setting).setOnClickListener(this);
        mUserIcon = (ImageView) view.findViewById(R.id.civ_user_icon);
        mUserIcon.setOnClickListener(this);
        mUserNickname = (TextView) view.findViewById(R.id.tv_nickname);
        mUserTextSignature = (TextView) view.findViewById(R.id.tv_signature);
        view.findViewById(R.id.iv_sound_signature).setOnClickListener(this);
        view.findViewById(R.id.ll_voice).setOnClickListener(this);
        mAudioNum = (TextView) view.findViewById(R.id.tv_voice);
        view.findViewById(R.id.ll_album).setOnClickListener(this);
        mAlbumNum = (TextView) view.findViewById(R.id.tv_album);
        view.findViewById(R.id.ll_focus).setOnClickListener(this);
        mFocusNum = (TextView) view.findViewById(R.id.tv_focus);
        view.findViewById(R.id.ll_fans).setOnClickListener(this);
        mFansNum = (TextView) view.findViewById(R.id.tv_fans);
        // The shared loader instance is used by updateShowMsg to fetch the avatar.
        mImageLoader = ImageLoader.getInstance();
        mAdapter = new MenuAdapter();
        // The adapter gets its fixed nine rows here; onItemClick later reads them back by position
        // minus one.
        mAdapter.setMenu(prepareMenus());
        mListView.setAdapter(mAdapter);
        mIsVerify = (ImageView) view.findViewById(R.id.iv_verify);
        initHeadPartView(view);
        // 用本地保存的用户JSON信息更新显示，其中有头像的ID
        updateShowMsg();
        return view;
    }

    /**
     * 对HeadPart下的各个view进行布局
     */
    public void initHeadPartView(View view) {
        RelativeLayout headPart = (RelativeLayout) view.findViewById(R.id.rl_header);
        // These LayoutParams are changed in place without calling setLayoutParams. This works
        // because the view has not been laid out yet when onCreateView calls this method.
        headPart.setPadding(0, FileUtil.getRealSize(24, getActivity()), 0, 0);

        ImageView editView = (ImageView) view.findViewById(R.id.iv_edit);
        editView.setPadding(getRealSize(28), 0, getRealSize(30), getRealSize(30));

        ImageView setView = (ImageView) view.findViewById(R.id.iv_setting);
        setView.setPadding(getRealSize(30), 0, getRealSize(28), getRealSize(30));

        LinearLayout tabsLayout = (LinearLayout) view.findViewById(R.id.ll_simple);
        RelativeLayout.LayoutParams tabsParams = (RelativeLayout.LayoutParams) tabsLayout.getLayoutParams();
        tabsParams.height = FileUtil.getRealSize(88, getActivity());

        TextView textSignature = (TextView) view.findViewById(R.id.tv_signature);
        RelativeLayout.LayoutParams tvSignatureParams = (RelativeLayout.LayoutParams) textSignature.getLayoutParams();
        tvSignatureParams.setMargins(0, FileUtil.getRealSize(11, getActivity()),
                FileUtil.getRealSize(0, getActivity()), FileUtil.getRealSize(36, getActivity()));

        LinearLayout nickName = (LinearLayout) view.findViewById(R.id.ll_nickname);
        RelativeLayout.LayoutParams tvUserNameParams = (RelativeLayout.LayoutParams) nickName.getLayoutParams();
        // A negative top margin of -5 dp pulls the nickname row up toward the avatar.
        tvUserNameParams.setMargins(0, FileUtil.dip2px(getActivity(), -5.0F), 0, 0);

        ImageView vSign = (ImageView) view.findViewById(R.id.iv_verify);
        vSign.setPadding(getRealSize(10), 0, 0, 0);

        ImageView userIcon = (CircleImageView) view.findViewById(R.id.civ_user_icon);
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) userIcon.getLayoutParams();
        iconLayoutParams.setMargins(0, 0, 0, FileUtil.getRealSize(25, getActivity()));
        iconLayoutParams.width = FileUtil.getRealSize(164, getActivity());
        iconLayoutParams.height = FileUtil.getRealSize(164, getActivity());

        ImageView voiceImageView = (ImageView) view.findViewById(R.id.iv_sound_signature);
        RelativeLayout.LayoutParams voiceLayoutParams = (RelativeLayout.LayoutParams) voiceImageView.getLayoutParams();
        voiceLayoutParams.width = getRealSize(90);
        voiceLayoutParams.height = getRealSize(90);
        voiceLayoutParams.setMargins(0, 0, getRealSize(30), 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the page, so a sign-in, sign-out or profile edit done elsewhere
        // shows up without recreating the view.
        reloadUserInfo();
    }

    private void reloadUserInfo() {
        mLoginUser = ((JNTVApplication) getActivity().getApplication()).getLoginUser();
        // Signed-out state: every counter is reset to "0", the verify badge and blurred header are
        // replaced by defaults, and the grade row is redrawn with score "0".
        if (mLoginUser == null || TextUtils.isEmpty(mLoginUser.getUserId())) {
            mUserNickname.setText(R.string.not_login);
            mUserTextSignature.setText(R.string.to_login_register);
            mAudioNum.setText("0");
            mAlbumNum.setText("0");
            mFocusNum.setText("0");
            mFansNum.setText("0");
            mIsVerify.setVisibility(View.GONE);
            mUserIcon.setImageResource(R.drawable.default_anchor);
            // setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                mUpPart.setBackground(getActivity().getResources().getDrawable(R.drawable.me_top_default));
            } else {
                mUpPart.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.me_top_default));
            }
            mSumGrade = "0";
            mAdapter.notifyDataSetChanged();
        } else {
            // Signed in: the UserTable row keyed by user id is fetched, and
            // QueryUserTask.parseResultJSON redraws the page when it arrives.
            new QueryUserTask(getActivity()).execute("UserTable", mLoginUser.getUserId());
        }
    }

    private void updateShowMsg() {
        // Reads the JSON string kept on the application's login user. An empty string leaves every
        // view as it was.
        String s = ((JNTVApplication) getActivity().getApplication()).getLoginUser().getUserJSON();
        if (!TextUtils.isEmpty(s)) {
            try {
                mUserObject = new JSONObject(s);
                mLoginUser = ((JNTVApplication) getActivity().getApplication()).getLoginUser();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            /**
             * 设置头像
             */
            String iconUrl = Dynamic.getPhotoUrl(mUserObject.optString("Profile", ""));
            System.err.println("----iconUrl" + iconUrl);
            if (!TextUtils.isEmpty(iconUrl)) {
                // The URL is stored as the view's tag alongside the load request.
                mUserIcon.setTag(iconUrl);
                // loadImage only fetches the bitmap. The listener puts it into mUserIcon, with
                // default_anchor as the fallback, and then calls iconLoadFinished, which starts
                // the blur.
                mImageLoader.loadImage(iconUrl, DisplayOptions.photoOpts(),
                        new ImageLoadGetImageListener(mUserIcon, FileUtil.drawableToBitmap(getResources()
                                .getDrawable(R.drawable.default_anchor)), iconLoadFinished));
            }
            mUserNickname.setText(mLoginUser.getUserName());
            mUserTextSignature.setText(mUserObject.optString("UserLabel"));
            // optInt falls back to 0 when a count is missing or not numeric, so each counter
            // always shows a number.
            mFocusNum.setText("" + mUserObject.optInt("FollowingCount", 0));
            mFansNum.setText("" + mUserObject.optInt("FansCount", 0));
            mAlbumNum.setText("" + mUserObject.optInt("AlbumCount", 0));
            mAudioNum.setText("" + mUserObject.optInt("AudioCount", 0));
            // The adapter is notified next so the grade row picks up the new score.
            mSumGrade = mUserObject.optString("Score");
            mAdapter.notifyDataSetChanged();
            // The verify badge appears only when "Style" is exactly the string "1"; a missing
            // Style gives "" and hides it.
            boolean isVerify = mUserObject.optString("Style").equals("1");
            mIsVerify.setVisibility(isVerify ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // When loginToDo returns false, the click is dropped.
        if (!LoginUtils.loginToDo(getActivity())) {
            return;
        }
        // The header container (rl_header) matches no case, so clicking it only runs the login
        // check above.
        switch (view.getId()) {
            case R.id.civ_user_icon:
                Dialog dialog = ViewUtil.choseImageDialog(getActivity(), this);
                dialog.show();
                break;
            case R.id.iv_edit:
                startActivity(new Intent(getActivity(), EditPersonMsgActivity.class));
                break;
            case R.id.iv_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.ll_voice:
                RedirectActivity.rd2MyAudioActivity(getActivity());
                break;
            case R.id.ll_album:
                RedirectActivity.rd2MyAlbumActivity(getActivity());
                break;
            case R.id.ll_focus:
                // The following list and the fans list open the same screen for the same user;
                // only the title and the final flag differ ("0" here, "1" for fans).
                RedirectActivity.rd2AnchorListActivity(getActivity(), "我的关注", mLoginUser.getUserId(), "0");
                break;
            case R.id.ll_fans:
                RedirectActivity.rd2AnchorListActivity(getActivity(), "我的粉丝", mLoginUser.getUserId(), "1");
                break;
            case R.id.iv_sound_signature:
                startActivity(new Intent(getActivity(), VoiceRecordActivity.class));
                break;
        }
    }

    /**
     * Runs a primary-key lookup through AsyncT. Only parseResultJSON does work; the other hooks
     * are empty.
     */
    private class QueryUserTask extends AsyncT {

        public QueryUserTask(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            String tableName = (String) params[0];
            String primaryKey = (String) params[1];
            // params are (table name, primary key), as passed by reloadUserInfo.
            return JNTV.queryByPrimarykey(tableName, primaryKey);
        }

        @Override
        public Object parseResultJSON(JSONObject result) {
            try {
                // Expects {"ResponseObject":{"UserTable":{...}}}; any other shape throws
                // JSONException, which is only printed, so the page keeps its current data.
                JSONObject userObject = result.getJSONObject("ResponseObject").getJSONObject("UserTable");
                mUserObject = userObject;
                // The JSON string is stored on the user and saved to the "login" preferences
                // before updateShowMsg redraws from the stored user JSON.
                mLoginUser.setUserJSON("" + userObject);
                Context context = getActivity();
                if (context != null) {
                    // Skipped when the fragment is detached, since both saving and redrawing need
                    // the activity.
                    LoginUser.saveToLocal(getActivity().getSharedPreferences("login", Context.MODE_PRIVATE), mLoginUser);
                    updateShowMsg();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns null because parseResultJSON already applied the result; handleParsedResult
            // has nothing left to do.
            return null;
        }

        @Override
        public void handleParsedResult(Object t) {
            // nothing to do
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public void afterAll() {
            // nothing to do
        }
    }

    /**
     * ListView的adapter，有两个实现type：<br/>
     * 1）“积分”项，显示总积分。<br/>
     * 2）普通项
     */
    private class MenuAdapter extends BaseAdapter {

        private List<Item> mMenus;

        public void setMenu(List<Item> menu) {
            mMenus = menu;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null menu list counts as empty rather than failing.
            return mMenus == null ? 0 : mMenus.size();
        }

        @Override
        public Item getItem(int position) {
            return mMenus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick does not rely on the id.
            return 0;
        }

        /**
         * viewType的数量为2
         *
         * @return
         */
        @Override
        public int getViewTypeCount() {
            // Two view types mean the list only recycles a row into a row of the same layout, so
            // the ViewHolder always matches its convertView.
            return 2;
        }

        /**
         * viewType的取值为0和1
         *
         * @param position
         * @return
         */
        @Override
        public int getItemViewType(int position) {
            // The row whose title equals the sum_grade string uses type 1 (the grade layout);
            // every other row uses type 0.
            return getItem(position).title.equals(getString(R.string.sum_grade)) ? 1 : 0;
        }

        /**
         * 各项是否显示分割线：0 2 3 5 6 7
         */
        boolean[] showItemDivde = new boolean[]{true,false,true,true,false,true,true,true,false};
        /**
         * showItemDivde is read by list position, so it needs one entry per menu row; prepareMenus
         * makes nine rows and the array has nine entries. Both view types size their parts the
         * same way and differ only in layout and in the bound number.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and sized once; recycled rows reuse the holder from their tag
            // and skip all sizing.
            if (convertView == null) {
                switch (getItemViewType(position)) {
                    case 0:
                        holder = new ViewHolder();
                        convertView = LinearLayout.inflate(getActivity(), R.layout.listitem_me, null);
                        holder.indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
                        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                        LinearLayout totalLayout = (LinearLayout) convertView.findViewById(R.id.ll_total);
                        LinearLayout.LayoutParams totalLayoutParams = (LinearLayout.LayoutParams) totalLayout.getLayoutParams();
                        totalLayoutParams.height = getRealSize(88);
                        // marginLeft is 1 dp in pixels, for example 2 px at density 2.0.
                        int marginLeft = (int) (1 * getResources().getDisplayMetrics().density);
                        // The left padding is reduced by marginLeft while the indicator is widened
                        // by the same amount. With density 2.0 this gives padding
                        // getRealSize(30)-2 and width getRealSize(50)+2, so the title starts where
                        // it would with no adjustment.
                        totalLayout.setPadding(getRealSize(30) - marginLeft, 0, getRealSize(30), 0);
                        View view = convertView.findViewById(R.id.v_divider);
                        LinearLayout.LayoutParams divideParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                        divideParams.height = getRealSize(20);
                        LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) holder.indicator.getLayoutParams();
                        indicatorParams.width = getRealSize(50) + marginLeft;
                        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
                        titleParams.setMargins(0, 0, 0, 0);
                        holder.number = (TextView) convertView.findViewById(R.id.tv_msg_num);
                        holder.divider = convertView.findViewById(R.id.v_divider);
                        holder.itemDivide = convertView.findViewById(R.id.item_divide);
                        LinearLayout.LayoutParams itemDivideParams = (LinearLayout.LayoutParams) holder.itemDivide.getLayoutParams();
                        itemDivideParams.setMargins(getRealSize(80), 0, 0, 0);
                        break;
                    // The grade layout gets exactly the same sizing as the plain row.
                    case 1:
                        holder = new ViewHolder();
                        convertView = LinearLayout.inflate(getActivity(), R.layout.listitem_me_grade, null);
                        holder.indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
                        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                        LinearLayout totalLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_total);
                        LinearLayout.LayoutParams totalLayoutParams2 = (LinearLayout.LayoutParams) totalLayout2.getLayoutParams();
                        totalLayoutParams2.height = getRealSize(88);
                        int marginLeft2 = (int) (1 * getResources().getDisplayMetrics().density);
                        totalLayout2.setPadding(getRealSize(30) - marginLeft2, 0, getRealSize(30), 0);
                        View view2 = convertView.findViewById(R.id.v_divider);
                        LinearLayout.LayoutParams divideParams2 = (LinearLayout.LayoutParams) view2.getLayoutParams();
                        divideParams2.height = getRealSize(20);
                        LinearLayout.LayoutParams indicatorParams2 = (LinearLayout.LayoutParams) holder.indicator.getLayoutParams();
                        indicatorParams2.width = getRealSize(50) + marginLeft2;
                        LinearLayout.LayoutParams titleParams2 = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
                        titleParams2.setMargins(0, 0, 0, 0);
                        holder.number = (TextView) convertView.findViewById(R.id.tv_msg_num);
                        holder.divider = convertView.findViewById(R.id.v_divider);
                        holder.itemDivide = convertView.findViewById(R.id.item_divide);
                        LinearLayout.LayoutParams itemDivideParams2 = (LinearLayout.LayoutParams) holder.itemDivide.getLayoutParams();
                        itemDivideParams2.setMargins(getRealSize(80), 0, 0, 0);
                        break;

                }
                // The holder is kept as the tag so later calls for a recycled view can bind
                // without further findViewById calls.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Item item = getItem(position);
            switch (getItemViewType(position)) {
                case 0:
                    holder.indicator.setImageResource(item.icon);
                    holder.title.setText(item.title);
                    AppUtils.setViewVisibility(holder.divider, item.hasDivider ? View.VISIBLE : View.GONE);
                    // INVISIBLE rather than GONE, so plain rows keep the space of the hidden
                    // number.
                    AppUtils.setViewVisibility(holder.number, View.INVISIBLE);
                    break;
                case 1:
                    holder.indicator.setImageResource(item.icon);
                    holder.title.setText(item.title);
                    // An empty score shows as "(0)"; a score of 120 shows as "(120)".
                    if (TextUtils.isEmpty(mSumGrade)) {
                        mSumGrade = "0";
                    }
                    holder.number.setText("(" + mSumGrade + ")");
                    AppUtils.setViewVisibility(holder.divider, item.hasDivider ? View.VISIBLE : View.GONE);
                    break;
            }
            // Rows 0, 2, 3, 5, 6 and 7 show the separator line; rows 1, 4 and 8 hide it.
            if (showItemDivde[position]) {
                holder.itemDivide.setVisibility(View.VISIBLE);
            } else {
                holder.itemDivide.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView indicator;
            private TextView title, number;
            private View divider;
            private View itemDivide;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list header takes position 0, so menu item i sits at position i + 1. A tap on the
        // header itself is ignored.
        if (position < 1) {
            return;
        }
        // The item is fetched before the login check but used only if the check passes.
        Item item = mAdapter.getItem(position - 1);
        if (!LoginUtils.loginToDo(getActivity())) {
            return;
        }
        // Position 1 is the first menu row; its screen receives a fixed title and the user id as
        // extras.
        if (position == 1) {
            Intent intent = new Intent(getActivity(), item.activity);
            intent.putExtra("title", "活动");
            intent.putExtra("userId", mLoginUser.getUserId());
            startActivity(intent);
        } else if (item.title.equals(getString(R.string.sum_grade))) {
            Intent intent = new Intent(getActivity(), item.activity);
            intent.putExtra("grade", mSumGrade);
            startActivity(intent);
        } else if (item.activity != null) {
            AppUtils.startActivity(getActivity(), item.activity);
        }
    }

    /**
     * Three parallel arrays are joined by index, so title i, icon i and screen i form one row. The
     * loop indexes icons and activities by titles.length, so all three arrays must stay the same
     * length.
     */
    private List<Item> prepareMenus() {
        int[] titles = {
                R.string.activity,
                R.string.topic,
                R.string.private_msg,
                R.string.comment,
                R.string.good,
                R.string.play_record,
                R.string.sum_grade,
                R.string.download,
                R.string.bind_accounts,};
        int[] icons = {
                R.drawable.me_activity,
                R.drawable.me_topic,
                R.drawable.me_private_msg,
                R.drawable.me_comment,
                R.drawable.me_good,
                R.drawable.me_playing_record,
                R.drawable.me_grade,
                R.drawable.me_download,
                R.drawable.me_bind_account,};
        Class<?>[] activities = {
                FragmentContainer.class,
                Find_TopicActivity.class,
                MePrivateMsgActivity.class,
                MeCommentActivity.class,
                GoodActivity.class,
                PlayRecordActivity.class,
                MyGradeActivity.class,
                DownloadActivity.class,
                BindAccountsActivity.class,};
        List<Item> items = new ArrayList<Item>();
        for (int i = 0; i < titles.length; i++) {
            Item item = new Item();
            item.icon = icons[i];
            item.title = getString(titles[i]);
            Class<?> acticity = activities[i];
            item.activity = acticity;
            // Only the private-message and play-record rows (positions 2 and 5) show the thicker
            // divider view.
            if (acticity == MePrivateMsgActivity.class || acticity == PlayRecordActivity.class) {
                item.hasDivider = true;
            } else {
                item.hasDivider = false;
            }
            items.add(item);
        }
        return items;
    }

    private class Item {
        private int icon;
        private String title;
        private Class<?> activity;
        private boolean hasDivider;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        ViewUtil.dealChoseImageResult(getActivity(), this, requestCode, resultCode, data);
        // ViewUtil handles the image-picker result first. Only requestCode 2 with RESULT_OK then
        // uploads the fixed file dingdongicon.png from the external cache directory.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            updateIcon2Pan(getActivity().getExternalCacheDir() + File.separator + "dingdongicon.png");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传头像文件到服务器中，并更新本地头像
     */
    public void updateIcon2Pan(String uri) {
        // Splits at the last "/". For example, "/cache/dingdongicon.png" gives fileName
        // "dingdongicon.png" and filePath "/cache/", with the slash kept on the path.
        String fileName = uri.substring(uri.lastIndexOf("/") + 1);
        String filePath = uri.substring(0, uri.lastIndexOf("/") + 1);
        mFileInfo = new FileInfo();
        // A fresh GUID names the stored file ("<guid>.png") and is later written into the user
        // record as Profile by mTaskCompleteListener.
        String guidString = GUID.randomGUID().toString();
        mFileInfo.setGuid(guidString);
        mFileInfo.setLocalName(fileName);
        mFileInfo.setDisplayName(guidString + ".png");
        mFileInfo.setDescribe("用户头像文件");
        mFileInfo.setPath(filePath);
        // The upload goes under the user's root directory GUID and sends the user id and password
        // as credentials.
        mFileInfo.setParentGuid(mLoginUser.getRootDirGUID());
        FileUploadTask upLoadTask = new FileUploadTask(getActivity());
        upLoadTask.setOnCompleteListener(mTaskCompleteListener);
        upLoadTask.execute(mFileInfo, mLoginUser.getUserId(), mLoginUser.getPassword());
    }

    private class UpdateUserMessage extends AsyncTask<Object, Object, JSONObject> {

        @Override
        protected JSONObject doInBackground(Object... params) {
            // Sends the partial UserTable object built by mTaskCompleteListener.onSuccess.
            return JNTV.insertOrUpdate((JSONObject) params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // A missing ResponseObject or UserTable is treated as failure and shows the
                // failure toast instead of throwing.
                JSONObject response = result.optJSONObject("ResponseObject");
                JSONObject object = response == null ? null : response.optJSONObject("UserTable");
                if (object != null) {
                    // The returned Profile is copied to the login user and to mUserObject, then
                    // the user is saved to the "login" preferences.
                    mLoginUser.setUserPhoto(object.getString("Profile"));
                    mUserObject.put("Profile", object.getString("Profile"));
                    Context context = getActivity();
                    if (context != null) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("login",
                                Context.MODE_PRIVATE);
                        LoginUser.saveToLocal(sharedPreferences, mLoginUser);
                        Toast.makeText(context, "头像修改成功！！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Context context = getActivity();
                    if (context != null) {
                        Toast.makeText(context, "头像修改失败！！", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // While attached, the header is redrawn from the stored user JSON whether or not the
            // update succeeded.
            if (getActivity() != null) {
                updateShowMsg();
            }
        }
    }

    /**
     * 模糊处理“我”页面顶部的背景图
     */
    class BlurThread extends Thread {

        Bitmap srcBitmap;

        public BlurThread(Bitmap srcBitmap) {
            this.srcBitmap = srcBitmap;
        }

        @Override
        public void run() {
            // A null bitmap sends no message, so the header keeps its current background.
            if (srcBitmap != null) {
                mBluredBitmap = FileUtil.blur_me(srcBitmap);
                mBlurHandler.sendEmptyMessage(0);
            }
        }

    }

    private static class BlurHandler extends Handler {

        /**
         * A weak reference keeps queued messages from holding a destroyed fragment in memory.
         */
        private WeakReference<MeFragment> weakReference;

        public BlurHandler(MeFragment meFragment) {
            weakReference = new WeakReference<>(meFragment);
        }

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the fragment was collected is ignored.
            MeFragment fragment = weakReference.get();
            if (fragment != null) {
                if (fragment.mBluredBitmap != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.mUpPart.setBackground(new BitmapDrawable(fragment.getResources(), fragment.mBluredBitmap));
                    } else {
                        fragment.mUpPart.setBackgroundDrawable(new BitmapDrawable(fragment.getResources(), fragment.mBluredBitmap));
                    }
                }
            }
        }
    }

    /**
     * 按屏幕尺寸换算实际大小
     */
    public int getRealSize(int size) {
        // Every size set in this class goes through this method or through FileUtil.getRealSize
        // directly, so all of them scale the same way.
        return FileUtil.getRealSize(size, getActivity());
    }
}
