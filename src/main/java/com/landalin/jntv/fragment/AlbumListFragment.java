/*
 * Lists one user's albums, published or favorited, in a pull-to-refresh list paged twenty at a
 * time. The user id, the type and the empty text come from the fragment arguments, with defaults
 * when missing. A cached first page is read from storage at view creation and written back on
 * pause or before the next append. Each pull starts a QueryAlbumT task. Its doRequest computes the
 * range from the adapter's current count, handleParsedResult replaces or appends rows, and
 * afterAll stops the spinner and hides the list when it is empty.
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
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.adapter.AlbumListAdapter;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电台专辑的fragment
 * */
public class AlbumListFragment extends Fragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	public static final String TAG_ALBUM_CHOSE= "album_chose";
	public static final String TAG_ALBUM_NO  = "album_no";
	public static final int TAG_2_AlbumActivity = 0x111;
	private String mAnchorId;
	private String mType = "Publish";//Publish Favor
	/**
	 * Adapter index of the album last opened, -1 when none; onActivityResult removes that row when
	 * the album comes back unsubscribed.
	 */
	private int mChosedIndex=-1;
	private PullToRefreshListView mListView;
	private AlbumListAdapter mAdapter;
	private static final int MAX_ITEM=20;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAnchorId = getArguments().getString("userId");
		// With no user id in the arguments, the logged-in user's id is used; if there is none the
		// host activity is finished.
		if (TextUtils.isEmpty(mAnchorId)){
			JNTVApplication app = (JNTVApplication)JNTVApplication.getAppContext();
			LoginUser user = app.getLoginUser();
			if (user !=null && !TextUtils.isEmpty(user.getUserId())){
				mAnchorId = user.getUserId();
			} else {
				Toast.makeText(JNTVApplication.getAppContext(), "数据获取有误，请稍后再试~", Toast.LENGTH_LONG).show();
				this.getActivity().finish();
			}
		}
		mType = getArguments().getString("type");
		// A missing type falls back to Favor, replacing the Publish initial value.
		if (TextUtils.isEmpty(mType)){
			mType="Favor";
		}
		mEmptyInfo = getArguments().getString("emptyInfo");
		if (TextUtils.isEmpty(mEmptyInfo)){
			mEmptyInfo = "还没有收藏专辑哦\n快去发现自己喜爱的专辑吧~";
		}
		View rootView = inflater.inflate(R.layout.activity_ptr_list, container, false);
		mAdapter = new AlbumListAdapter(inflater.getContext());
		mAdapter.setAnchorId(mAnchorId);
		mListView = (PullToRefreshListView)rootView.findViewById(R.id.pull_refresh_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		TextView empty = (TextView)rootView.findViewById(R.id.empty_message);
		empty.setText(mEmptyInfo);
		mListView.setRefreshing();
		// The cache key joins class name, user id and type, so each user's published and favorite
		// lists are cached apart.
		List<AlbumBean> sdAlbumList = (List<AlbumBean>) FileUtil.readDataFromSD(AlbumListFragment.class.getSimpleName()+"_"+mAnchorId+"_"+mType);
		if (sdAlbumList!=null&&sdAlbumList.size()>0){
			mAdapter.setData(sdAlbumList);
		}
		return rootView;
	}
	public void loadMore(boolean isAppend) {
		// Before an append, a list of one to MAX_ITEM rows (the first page only) is saved to the
		// cache while online; a refresh or a longer list skips the write.
		if ( isAppend && mAdapter.getCount()>0 && mAdapter.getCount() <=MAX_ITEM) {
			if (HttpUtil.isNetworkConnected(JNTVApplication.getAppContext())){
				List<AlbumBean> albumList = mAdapter.getData();
				FileUtil.writeData2SD(albumList, AlbumListFragment.class.getSimpleName()+"_"+mAnchorId+"_"+mType);
			}
			
		}
		// A new task starts only when none exists or the last one has finished, so overlapping
		// pulls are dropped.
		if (mQueryAlbumTask == null || mQueryAlbumTask.isTaskOver()){
			mQueryAlbumTask = new QueryAlbumT(getActivity());
			mQueryAlbumTask.execute(mAnchorId,isAppend);
		}
		
	}
	private String mEmptyInfo="";
	private QueryAlbumT mQueryAlbumTask;
	private class QueryAlbumT extends AsyncT {

		/**
		 * Set in afterAll; loadMore reads it to decide whether a new task may start.
		 */
		boolean isTaskOver = false;
		boolean isAppend = false;

		public QueryAlbumT(Context context) {
			super(context);
			isTaskOver = false;
			isAppend = false;
		}

		public boolean isTaskOver() {
			return isTaskOver;
		}

		@Override
		public void afterAll() {
			isTaskOver = true;
			mListView.onRefreshComplete();
			showEmpty();
		}

		@Override
		public JSONObject doRequest(Object... param) {
			// param[0] is the user id and param[1] the append flag passed by loadMore.
			isAppend = (Boolean) param[1];
			int start=0;
			int end = MAX_ITEM;
			// A refresh asks for rows 0 to MAX_ITEM; an append starts at the current count, e.g.
			// 20 loaded rows give 20 to 40.
			if (isAppend){
				start = mAdapter.getCount();
				end=mAdapter.getCount()+MAX_ITEM;
			}
			return JNTV.getFavorOrPublish("D_Album",(String) param[0],mType,start,end);
		}

		@Override
		public String getErrorMessage() {
			return "查询订阅的专辑失败";
		}
		
		@Override
        public void handleParsedResult(Object result) {
			// Anything but a JSONArray leaves the adapter unchanged; the array is turned back into
			// text and parsed by Gson into beans.
			if (result != null && result instanceof JSONArray) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<AlbumBean>>(){}.getType();
				List<AlbumBean> list = gson.fromJson(result +"", type);
				if (!isAppend){
					mAdapter.setData(list);
				} else {
					mAdapter.appendData(list);
				}
			}
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			// A null reply gets a network-error toast and the empty check before the base class
			// handles it.
			if (result == null) {
				Toast.makeText(JNTVApplication.getAppContext(), "网络连接出错，请检查网络设置~", Toast.LENGTH_LONG).show();
				showEmpty();
			}
			super.onPostExecute(result);
		}

		@Override
		public Object parseResultJSON(JSONObject result) {
			// Returns the D_Album array inside ResponseObject, or null when either level is
			// missing.
			JSONObject jsObj = result.optJSONObject("ResponseObject");
			return jsObj !=null ? jsObj.optJSONArray("D_Album") : null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (HttpUtil.isNetworkConnected(JNTVApplication.getAppContext())){
			// The position is one ahead of the adapter index, so position 1 opens item 0; offline
			// clicks only show a toast and leave mChosedIndex as it was.
			AlbumBean album = mAdapter.getItem(position-1);
			Intent intent = new Intent(getActivity(), AlbumActivity.class);
			intent.putExtra("rowkey",album.getId());
			intent.putExtra("creator", album.getUserId());
			intent.putExtra("title", album.getName());
			mChosedIndex = position-1;
			startActivityForResult(intent, TAG_2_AlbumActivity);
		} else {
			Toast.makeText(JNTVApplication.getAppContext(), "请修改网络，稍后再试~", Toast.LENGTH_LONG).show();
		}
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On the subscribed list, an album that came back unsubscribed is removed. The bounds check
		// covers a list that was reloaded or shrunk in the meantime.
		if (resultCode == getActivity().RESULT_OK
				&&(requestCode ==TAG_2_AlbumActivity) 
				&& "Favor".equals(mType) && !data.getBooleanExtra(TAG_ALBUM_CHOSE, true)
				&& mChosedIndex >= 0
				&& mChosedIndex < mAdapter.getData().size()){
	    	mAdapter.getData().remove(mChosedIndex);
	    	mChosedIndex=-1;
	    	mAdapter.notifyDataSetChanged();
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Same cache rule as loadMore: only a list of one to MAX_ITEM rows is saved, and only
		// while online.
		if (mAdapter.getCount()>0 && mAdapter.getCount() <=MAX_ITEM) {
			if (HttpUtil.isNetworkConnected(JNTVApplication.getAppContext())){
				List<AlbumBean> albumList = mAdapter.getData();
				FileUtil.writeData2SD(albumList, AlbumListFragment.class.getSimpleName()+"_"+mAnchorId+"_"+mType);
			}
		}
	}
	/**
	 * Hides the list view when the adapter is missing or has no rows, and shows it otherwise.
	 */
	private void showEmpty(){
		if (mAdapter ==null || mAdapter.getCount() == 0){
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Pull down reloads from row 0; pull up appends the next page.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(false);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(true);
	}
	
}
