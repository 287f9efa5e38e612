/*
 * Shows a pull-to-refresh list of live radio entries of one media type, loaded in pages of 20 from
 * the D_Media table and cached to storage per type. onCreateView shows the cached list, then
 * load(false) starts a GetMediaT task. That task either replaces the adapter's data and rewrites
 * the cache (first page) or appends its rows (later pages). Row buttons and item clicks hand
 * streams to the shared AudioServiceController. While resumed, the fragment is registered as that
 * controller's audio player and as a minute-tick receiver, and both callbacks only redraw the rows
 * so the play/pause icons follow the controller.
 */
package com.landalin.jntv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.bean.MediaBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

/**
 * Implements the list callbacks itself: item clicks, both pull directions, and IAudioPlayer
 * updates coming from the controller.
 */
final public class RadioFragment extends Fragment implements
		AdapterView.OnItemClickListener, IAudioPlayer,PullToRefreshBase.OnRefreshListener2<ListView> {
	private final String TAG = RadioFragment.class.getSimpleName();
	private RadioAdapter mAdapter;
	private ImageLoader mImageLoader;
	private PullToRefreshListView mListView;
	private final String key_radio = GetMediaT.class.getName();
	private static final int ITEMS_PER_PAGE = 20;
	/**
	 * Shared controller singleton; rows ask this same instance for the current media location and
	 * play state each time they are drawn.
	 */
	private AudioServiceController mController = AudioServiceController.getInstance();
	/**
	 * First row of the most recently loaded page. It goes back to 0 on pull down and moves
	 * forward by ITEMS_PER_PAGE when a pull-up page arrives with rows.
	 */
	private int mStartRow = 0;
	/**
	 * Value of the "mediaId" argument; it is sent as the MediaType filter value and forms part of
	 * the cache file name, so it must be set before the first load.
	 */
	private String mMediaType;

	/**
	 * Holds the rows shown in the list; the list reference may be null until data arrives, and
	 * getCount treats that as empty.
	 */
	private class RadioAdapter extends BaseAdapter {
		private List<MediaBean> mMediaList;
		private LayoutInflater mInflater;

		private RadioAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mMediaList != null ? mMediaList.size() : 0;
		}

		public List<MediaBean> getData() {
			return mMediaList;
		}

		public void setData(List<MediaBean> list) {
			mMediaList = list;
			notifyDataSetChanged();
		}

		/**
		 * Creates the list on first use so appending still works after a null cache read.
		 */
		public void appendData(List<MediaBean> list) {
			if (mMediaList == null) {
				mMediaList = new ArrayList<MediaBean>();
			}
			mMediaList.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public MediaBean getItem(int position) {
			return mMediaList.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, so the lookups and the size
			// setup run only once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_live, parent, false);
				holder.playPause = (ImageButton) convertView.findViewById(R.id.btn_play_pause);
				RelativeLayout iconContainLayout = (RelativeLayout) convertView.findViewById(R.id.rl_image);
				LinearLayout.LayoutParams iconContainerLayoutParams = (LinearLayout.LayoutParams) iconContainLayout.getLayoutParams();
				iconContainerLayoutParams.height = getRealNum(168);
				iconContainerLayoutParams.width = getRealNum(168);
				holder.classImageView = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.classImageView.setPadding(getRealNum(25),getRealNum(25),getRealNum(25),getRealNum(25));
				holder.typeTextView = (TextView) convertView.findViewById(R.id.tv_type_title);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.countTextView = (TextView) convertView.findViewById(R.id.txt_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MediaBean item = getItem(position);
			// The icon is chosen on every bind from the controller's state, so redraws triggered
			// by update() or the tick receiver keep it current.
			holder.playPause.setImageResource(isMediaPlaying(item.getMediaUrl())?R.drawable.ic_suspend:R.drawable.ic_play);
			// The listener is replaced on every bind because a recycled row may now show a
			// different position.
			holder.playPause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playPauseLiveMediaList(mController, mMediaList, position);
				}
			});
			holder.timeTextView.setText(item.getProgramTimePeriod());
			String iconUrl = Dynamic.getPhotoUrl(item.getIcon());
			holder.classImageView.setTag(iconUrl);
			mImageLoader
					.loadImage(
							iconUrl,
							DisplayOptions.musicOpts(),
							new ImageLoadingListener(
									holder.classImageView,
									FileUtil.drawableToBitmap(getResources()
											.getDrawable(R.drawable.default_icon))));
			holder.typeTextView.setText(item.getName());
			String listenNumStr = item.getNumberOfListener();
			// Counts are shown in units of 10,000 with one decimal: "25000" gives 2.5, and "12345"
			// gives 1.2345, shown as 1.2. An empty count, or one of 1000 or less, falls back to
			// 0.1.
			double listerNum = 0.1;
			if (!TextUtils.isEmpty(listenNumStr)
					&& Integer.parseInt(listenNumStr) > 1000) {
				listerNum = (Integer.parseInt(listenNumStr)) / 10000.0;
			}
			holder.countTextView.setText(new StringBuilder(new DecimalFormat(
					"#0.0").format(listerNum)).append(" 万").toString());
			holder.titleTextView.setText(item.getCurrentProgram());
			return convertView;
		}

        /**
         * If the entry's URL is the controller's current location, this toggles pause and play;
         * any other entry replaces the playlist with just that one media, starting at index 0.
         */
        public void playPauseLiveMediaList(AudioServiceController controller, List<MediaBean> list, int postion) {
            String currentMedia = controller.getCurrentMediaLocation();
            MediaBean bean = list.get(postion);
            if (currentMedia != null && currentMedia.equals(bean.getMediaUrl())) {
                if (controller.isPlaying()) controller.pause();
                else
                    controller.play();
            } else {
                List<Media> listMedia = new ArrayList<>();
                if (postion < list.size()) {
                    Media m = Media.fromMediaBean(bean);
                    listMedia.add(m);
                }
                controller.loadMedia(listMedia, 0, false);
            }
        }

        private class ViewHolder {
			private ImageButton playPause;
			private ImageView classImageView;
			private TextView typeTextView, titleTextView, timeTextView;
			private TextView countTextView;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(false);
	}

	@Override
	public void onStop() {
		mController.removeAudioPlayer(this);
		super.onStop();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(true);
	}

	/**
	 * Pull up requests the window after the last loaded page. The first pull up after a reload asks
	 * for rows 20 to 40.
	 */
	private void load(boolean append) {
		// A reload resets mStartRow at once, but a pull up only advances it when its page arrives
		// with rows; after an empty page it stays put, so the next pull up asks for the same
		// window again.
		int startRow = 0;
		if (append) {
			startRow = mStartRow + ITEMS_PER_PAGE;
		} else {
			mStartRow = 0;
		}
		// doRequest reads these parameters by position: media type, start row, end row.
		new GetMediaT(JNTVApplication.getAppContext()).execute(mMediaType,
				startRow, startRow + ITEMS_PER_PAGE);
	}

	private class GetMediaT extends AsyncT {
		/**
		 * Start row of this request, kept so handleParsedResult can tell a reload (0) from an
		 * appended page.
		 */
		private int startRow = 0;

		public GetMediaT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			this.startRow = (Integer) params[1];
			int endRow = (Integer) params[2];
			// Both conditions sit under "and": MediaType with the fragment's type and Show with
			// value "0", each with operation "1".
			JSONObject filter = new JSONObject();
			try {
				JSONArray andParams = new JSONArray();
				JSONObject favorUser = new JSONObject();
				favorUser.put("column", "MediaType");
				favorUser.put("value", (String) params[0]);
				favorUser.put("operation", "1");
				andParams.put(favorUser);
				JSONObject activityObject = new JSONObject();
				activityObject.put("column", "Show");
				activityObject.put("value", "0");
				activityObject.put("operation", "1");
				andParams.put(activityObject);
				filter.put("and", andParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Queries D_Media with this filter for the rows from startRow to endRow.
			return JNTV.queryCommonComplex("D_Media", filter.toString(), "",
					"", startRow, endRow);
		}

		@Override
		public void handleParsedResult(Object r) {
			if (r != null && r instanceof JSONArray) {
				Gson gson = new Gson();
				// An empty or non-array result changes nothing, so the rows already shown,
				// possibly from the cache, stay.
				if (((JSONArray) r).length() > 0) {
					List<MediaBean> list = new ArrayList<MediaBean>();
					JSONArray jsonArray;
					// Lists of type "0" are reordered by FileUtil.order2PropreOrder before
					// parsing; other types keep the server's order.
					if (mMediaType.equals("0")) {
						jsonArray = FileUtil
								.order2PropreOrder((JSONArray) r);
					} else {
						jsonArray = (JSONArray) r;
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						MediaBean bean = gson.fromJson(jsonArray.optJSONObject(
								i).toString(), MediaBean.class);
						list.add(bean);
					}
					// The first page replaces the rows and rewrites the cache under the name
					// onCreateView reads; a later page is appended, and its start row becomes the
					// new mStartRow.
					if (startRow == 0) {
						mAdapter.setData(list);
						FileUtil.writeData2SD(list, RadioFragment.class
								.getSimpleName()+ "_" +mMediaType);
					} else {
						mAdapter.appendData(list);
						mStartRow = startRow;
					}
				}
			}
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// Ends the refresh indicator before extracting data, so it stops even when the
			// response has no D_Media array.
			mListView.onRefreshComplete();
			JSONObject resObj = r.optJSONObject("ResponseObject");
			return resObj != null ? resObj.optJSONArray("D_Media") : null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			// Hides the list when nothing is loaded, for example with no cache and an empty first
			// page.
			mListView.setVisibility(mAdapter.getCount() > 0 ? View.VISIBLE
					: View.GONE);
		}
	}

	// 初始化基本信息
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_ptr_list, container,
				false);
		mImageLoader = ImageLoader.getInstance();
		mAdapter = new RadioAdapter(getActivity());
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		((TextView) view.findViewById(R.id.empty_message))
				.setText("还没有电台哦，敬请期待!");
		// getArguments() must carry "mediaId"; a fragment created without arguments throws here.
		mMediaType = getArguments().getString("mediaId");
		// Rows cached by an earlier run are shown at once; a null read leaves the adapter empty
		// until the network page arrives.
		List<MediaBean> localList = (List<MediaBean>) FileUtil
				.readDataFromSD(RadioFragment.class.getSimpleName() + "_" + mMediaType);

		mListView.setAdapter(mAdapter);
		mAdapter.setData(localList);
		// Shows the refresh indicator, then starts the first page request at row 0.
		mListView.setRefreshing();
		load(false);
		return view;
	}
	
	// 注册时钟广播，定时刷新列表
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter fi = new IntentFilter();
		fi.addAction(Intent.ACTION_TIME_TICK);
		// Registered here and unregistered in onPause, so the receiver only runs while resumed;
		// ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered in
		// code.
		getActivity().registerReceiver(mReceiver, fi);
        mController.addAudioPlayer(this);
    }

	/**
	 * Each tick rebinds every row from the adapter's current beans.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mAdapter.notifyDataSetChanged();
		}
	};

	public void updateMediaStatus() {
		// mAdapter stays null until onCreateView runs, hence the check.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
        mController.removeAudioPlayer(this);
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Builds a playlist from every loaded row and opens the player at the clicked one.
		ArrayList<Media> listMedia = new ArrayList<Media>();
		for (int i = 0; i < mAdapter.getData().size(); i++) {
			Media media = Media.fromMediaBean(mAdapter.getData().get(i));
			listMedia.add(media);
		}
		// PullToRefreshListView puts its header before the data rows, so list position 1 is
		// adapter item 0.
		RedirectActivity.re2Playing(getActivity(), listMedia, position - 1);
	}

	private boolean isMediaPlaying(String mediaUrl) {
		String currentMedia = mController.getCurrentMediaLocation();
		// True only when this URL is the controller's current media and it is playing; current
		// media that is paused shows the play icon.
		return currentMedia != null && currentMedia.equals(mediaUrl) && mController.isPlaying();
	}

	@Override
	public void update() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void updateProgress() {

	}

	/**
	 * Scales a layout size for the current screen via FileUtil.getRealSize; getView uses it for
	 * the 168 icon box and the 25 padding, so it needs an attached activity.
	 */
	public int getRealNum(int relativeSize) {
		return FileUtil.getRealSize(relativeSize, getActivity());
	}
}
