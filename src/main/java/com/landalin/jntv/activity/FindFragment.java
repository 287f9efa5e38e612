/*
 * Builds the discovery screen: a search entry, a shake entry, four navigation buttons and an
 * auto-scrolling banner whose height is half the screen width. Each onResume starts a ScrollTask.
 * The task loads banner entries from the offline cache when they exist there, otherwise from the
 * D_Recommand table. It feeds them to the adapter while parsing and then links the dot indicator
 * to the pager. The play-status icon is bound to the audio agency while the fragment is resumed,
 * and auto scroll is stopped when the view is torn down.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.DataUtil.OfflineListner;
import com.landalin.jntv.adapter.CircledImageAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.landalin.jntv.view.FindAutoScrollViewPager;
import com.landalin.jntv.view.FindCycleIndicator;

import droid.juning.li.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends Fragment implements View.OnClickListener {

    private FindAutoScrollViewPager mViewPager;     //顶部图片轮播器
    private CircledImageAdapter mAdapter;       //顶部图片轮播的适配器
    /**
     * Used as the end row of the recommendation query, so no upper limit is put on how many banner
     * entries come back.
     */
    private static final int MAX_RECORMAND_NUM = Integer.MAX_VALUE;   //最大推荐数
    /**
     * The task class's name serves as the cache key, both for the offline callback and for the
     * offline reads in doRequest.
     */
    private final String key_scroll = ScrollTask.class.getName();   //滚动图片的缓存文件名

    /**
     * Bound to mPlayStatus in onResume and unbound in onPause, so it drives the icon only while
     * the fragment is resumed.
     */
    private AudioServiceViewAgency mAgency;
    private ImageView mPlayStatus;          //播放状态
    private FindCycleIndicator mCycleIndicator;     //轮播点指示器

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mAgency = new AudioServiceViewAgency();
        View v = inflater.inflate(R.layout.fragment_find, null);
        v.findViewById(R.id.btn_search).setOnClickListener(this);
        v.findViewById(R.id.rl_search).setOnClickListener(this);
        v.findViewById(R.id.et_search).setOnClickListener(this);
        v.findViewById(R.id.btn_shake_shake).setOnClickListener(this);
        mPlayStatus = (ImageView) v.findViewById(R.id.iv_play_status);
        //下面四句是设置轮播图片的宽高
        LinearLayout scrollViewBorder = (LinearLayout) v.findViewById(R.id.ll_scroll_border);
        // Full width by half width: a screen 1080 pixels wide gives a 1080 by 540 banner.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FileUtil.getScreenWidth(getActivity()), FileUtil.getScreenWidth(getActivity()) / 2);
        scrollViewBorder.setLayoutParams(params);
        mViewPager = (FindAutoScrollViewPager) v.findViewById(R.id.vp_scroll);
        //初始化适配器，并设置适配器
        mAdapter = new CircledImageAdapter(getActivity(), null);
        mViewPager.setAdapter(mAdapter);
        mCycleIndicator = (FindCycleIndicator) v.findViewById(R.id.cycle_indicator);
        //开启轮播任务
        mViewPager.startAutoScroll();

        //下面四句设置四个按钮的点击事件
        v.findViewById(R.id.button1).setOnClickListener(this);
        v.findViewById(R.id.button2).setOnClickListener(this);
        v.findViewById(R.id.button3).setOnClickListener(this);
        v.findViewById(R.id.button4).setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAgency.bind(mPlayStatus);
        // A new task runs on every resume, so the banner data is read again each time the fragment
        // comes back.
        new ScrollTask(getActivity()).execute();        //滚动图片任务的创建
    }

    @Override
    public void onPause() {
        super.onPause();
        mAgency.unbind();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops scrolling only if it is running; it was started in onCreateView, and this view is
        // now being released.
        if (mViewPager != null && mViewPager.isAutoScrolling()) {
            mViewPager.stopAutoScroll();
        }
    }

    @Override
    public void onClick(View v) {
        // The search button, the search bar and its text field all open the same search screen.
        switch (v.getId()) {
            case R.id.btn_search:
            case R.id.rl_search:
            case R.id.et_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.btn_shake_shake:
                AppUtils.startActivity(getActivity(), ShakeShakeActivity.class);
                break;
            case R.id.button1:
                AppUtils.startActivity(getActivity(), Find_CategoriesActivity.class);
                break;
            case R.id.button2:
                AppUtils.startActivity(getActivity(), Find_RankingActivity.class);
                break;
            case R.id.button3:
                AppUtils.startActivity(getActivity(), Find_TopicActivity.class);
                break;
            case R.id.button4:
                AppUtils.startActivity(getActivity(), Find_CampaignListActivity.class);
                break;
            default:
                break;
        }
    }

    private class ScrollTask extends AsyncT {

        //该异步任务的构造器
        public ScrollTask(Context context) {
            super(context);
            //下面两行代码用于实现离线缓存
            OfflineListner offListener = new OfflineListner();
            // The callback is keyed by key_scroll, the same key that doRequest checks with
            // readOffData.
            setCallback(offListener.new OfflineCallback(key_scroll));        //回调方法返回json数据对象
        }

        @Override
        public JSONObject doRequest(Object... objects) {
            JSONObject jo;
            // Cached data under key_scroll is used in place of a network call. Otherwise every
            // type-0 recommendation is requested, ordered by OrderNum.
            if(OfflineListner.readOffData(key_scroll)){
                jo = OfflineListner.returnOffData(key_scroll);
            }else{
                jo = JNTV.queryCommon("D_Recommand","RecommandType","0","OrderNum","1",0,MAX_RECORMAND_NUM);
            }
            return jo;
        }

        @Override
        public void handleParsedResult(Object o) {
            // Parsing has already filled the adapter by this point, so the indicator is linked to
            // a pager that has its pages.
            mCycleIndicator.setViewPager(mViewPager);       //给圆圈轮播器设置ViewPager
        }

        @Override
        public Object parseResultJSON(JSONObject json) {
            // Works by side effect: the adapter is filled here and null is returned. A response
            // without ResponseObject or D_Recommand throws JSONException, which is only printed,
            // and the earlier banner data stays in place.
            try {
                //获取json数据对象
                JSONArray jo = json.getJSONObject("ResponseObject").getJSONArray("D_Recommand");
                mAdapter.setJsonArray(jo);      //将图片的数据设置给它的适配器
                mAdapter.notifyDataSetChanged();    //通知UI改变
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public void afterAll() {

        }
    }
}
