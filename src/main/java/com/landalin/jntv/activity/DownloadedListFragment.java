/*
 * Shows the audio downloads that have finished and whose files are still on disk, lets the user
 * play them or delete them, and keeps play/pause icons in step with the shared audio controller.
 * One list, mList, feeds the adapter, the click handlers and the download-finished receiver, and
 * null there means empty. The list is loaded in onCreateView and the receiver is registered in
 * onCreate. While resumed, the fragment is registered as an audio player, so controller callbacks
 * redraw the rows. Each delete goes through a confirmation dialog that updates both the database
 * and mList.
 */
package com.landalin.jntv.activity;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.db.DBDownload;
import com.landalin.jntv.db.DownloadBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.VLCTool;

import droid.juning.li.tools.AppUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

public final class DownloadedListFragment extends Fragment implements IAudioPlayer,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
	
	private AudioServiceController mController;
	private ListView mListView;
	private MyAdapter mAdapter;
	private DownloadFishedBroadcastReceiver myReciver;
	/**
	 * Set only by setUserVisibleHint; both delete-all paths open their dialog only while this is
	 * true.
	 */
	private boolean isVisible;
	static final   String ACTION_ADD_TASK = "com.landalin.jntv.activity.DownloadedListFragment";
	static final String AUDIO_FROM_NATIVE = "native";
	/**
	 * Null is read as empty: getCount returns 0 for it, and the receiver creates a new list when
	 * it finds null.
	 */
	private List<DownloadBean> mList;

	
	@Override
	public void onResume() {
		super.onResume();
		mController.addAudioPlayer(this);
		refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_broadcast:
			// The dialog opens only when at least one finished file still exists and the page is
			// visible to the user. Confirming removes every finished download from the database
			// and nulls mList, so the count drops to 0 and the list view is hidden.
			List<DownloadBean> list = getFinishedFileList();
			if (list != null && list.size() > 0) {
				if (isVisible) {
					DialogUtil.oneOperationDialog(
							getActivity(),
							new DialogInterface.OnClickListener() {
								@Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
									DBDownload dbDown = DBDownload
											.getInstance(getActivity());
									dbDown.removeAllDownloadFile();
									mList = null;
									mAdapter.notifyDataSetChanged();
									AppUtils.setViewVisibility(mListView, mAdapter.getCount()>0?View.VISIBLE:View.GONE);
								}
							}, "确定要删除所有下载完成的文件吗？", "确定");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs the same confirm-and-clear steps as the tv_broadcast click, for callers outside this
	 * fragment.
	 */
	public void deleteAll(){
		List<DownloadBean> list = getFinishedFileList();
		if (list != null && list.size() > 0) {
			if (isVisible) {
				DialogUtil.oneOperationDialog(
						getActivity(),
						new DialogInterface.OnClickListener() {
							@Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
								DBDownload dbDown = DBDownload
										.getInstance(getActivity());
								dbDown.removeAllDownloadFile();
								mList = null;
								mAdapter.notifyDataSetChanged();
								AppUtils.setViewVisibility(mListView, mAdapter.getCount()>0?View.VISIBLE:View.GONE);
							}
						}, "确定要删除所有下载完成的文件吗？", "确定");
			}
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible=isVisibleToUser;
	}

	@Override
	public void onPause() {
		super.onPause();
		mController.removeAudioPlayer(this);
	}

	@Override
	public void update() {
		refresh();
	}

	@Override
	public void updateProgress() {
	}
	
	private void refresh(){
		if (mAdapter!=null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Builds a Media entry for every row, in adapter order, so the clicked position is also
		// the start index in PlayingNoLiveActivity. A bean whose JSON fails to parse still gets an
		// entry, built from a null object.
		ArrayList<Media> list = new ArrayList();
		for (int i = 0; i < mList.size(); i++) {
			DownloadBean bean =  mList.get(i);
			JSONObject audioOjbect=null;
			try {
				audioOjbect = new JSONObject(bean.getAudioJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String  localPath = "file:///"+bean.getFilePath();
			Media m = Media.fromJSONLocal(audioOjbect,localPath);
			list.add(m);
		}
		Intent intent = new Intent(getActivity(), PlayingNoLiveActivity.class);
		intent.putExtra("media", list);
		intent.putExtra("index", position);
		startActivity(intent);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		DialogUtil.oneOperationDialog(getActivity(),
				new DialogInterface.OnClickListener() {
					@Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
						DBDownload dbDown = DBDownload
								.getInstance(getActivity());
						dbDown.removeSomeDownloadFile(mList
								.get(position).getCode());
						mList.remove(position);
						mAdapter.notifyDataSetChanged();
						AppUtils.setViewVisibility(mListView, mAdapter.getCount()>0?View.VISIBLE:View.GONE);
					}
				}, "确定要删除《"+mList.get(position).getName()+"》吗？", "确定");
		return true;
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on the host activity for the whole life of the fragment and unregistered in
		// onDestroy, so new finished downloads are appended even while the fragment is paused.
		myReciver=new DownloadFishedBroadcastReceiver();
		IntentFilter itfilter=new IntentFilter("com.landalin.jntv.activity.DOWNLOADSERVICE.FISHED_TASK");
		getActivity().registerReceiver(myReciver, itfilter);
	}
	

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(myReciver);
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mController = AudioServiceController.getInstance();
		mAdapter = new MyAdapter(getActivity());
		// Both listeners are attached before the data loads. The list view is hidden when the
		// adapter reports no rows.
		View view = inflater.inflate(R.layout.layout_not_paging_list_with_empty,null);
		mListView = (ListView) view.findViewById(R.id.lv_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		 TextView emptyView = (TextView) view.findViewById(R.id.empty_message);
		 emptyView.setText("赶快下载几首歌听听吧!~");
		mListView.setAdapter(mAdapter);
		mList = getFinishedFileList();
		AppUtils.setViewVisibility(mListView, mAdapter.getCount()>0?View.VISIBLE:View.GONE);
		return view;
	}
	
	// Finished downloads whose file still exists on disk
	public List<DownloadBean> getFinishedFileList(){
		List<DownloadBean> list = new ArrayList();
		ArrayList<DownloadBean> tobeDeleteBean = new ArrayList<DownloadBean>();
		DBDownload dbDown = DBDownload.getInstance(getActivity());
		list = dbDown.queryAllDownloadFished();
		for (DownloadBean bean : list) {
			File file = new File(bean.getFilePath());
			if (!file.exists()) {
				tobeDeleteBean.add(bean);
			}
		}
		// Missing entries are collected first and removed after the loop, because removing during
		// the for-each would throw ConcurrentModificationException.
		list.removeAll(tobeDeleteBean);
		return list;
	}
	
	class DownloadFishedBroadcastReceiver  extends BroadcastReceiver{
		@Override
        public void onReceive(Context context, Intent intent) {
			// Expects the finished bean as a Serializable extra under downloadObject and appends
			// it to the end of the shown list.
			DownloadBean downloadObject=(DownloadBean) intent.getExtras().getSerializable("downloadObject");
			if (mList==null) mList=new ArrayList<DownloadBean>();
			mList.add(downloadObject);	
			AppUtils.setViewVisibility(mListView, mAdapter.getCount()>0?View.VISIBLE:View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}
	private  class MyAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private AudioServiceController mController;
		private Context mContext;
		private JSONArray mArray;
		private ImageLoader mImageLoader;
		
		public MyAdapter(Context context) {
			mContext = context;
			mController = AudioServiceController.getInstance();
			mLayoutInflater = LayoutInflater.from(context);
			mImageLoader = ImageLoader.getInstance();
		}
		
		@Override
		public int getCount() {
			// Rows are read straight from the fragment's mList by position; getItem and getItemId
			// are not used by this class.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ChildHolder childHolder;
			// Inflates and looks up views only for new rows; recycled rows reuse the ChildHolder
			// kept in the view's tag.
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_downloaded, null);
				childHolder.icon=(ImageView) convertView.findViewById(R.id.iv_icon);
				childHolder.playPauseBtn=(ImageView) convertView.findViewById(R.id.btn_play_pause);
				childHolder.title=(TextView) convertView.findViewById(R.id.tv_title);
				childHolder.author=(TextView) convertView.findViewById(R.id.tv_brief);
				childHolder.size=(TextView) convertView.findViewById(R.id.tv_size);
				childHolder.downloadDate=(TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(childHolder);
			}else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			JSONObject audioObject = null;
			try {
				audioObject=new JSONObject(mList.get(position).getAudioJson()); 
			} catch (JSONException e1) {
				e1.printStackTrace();
				// On a parse failure, an empty object makes every optString below return an empty
				// string, so the row shows blanks instead of failing.
				audioObject = new JSONObject();
			}
			mImageLoader.displayImage(Dynamic.getPhotoUrl(audioObject.optString("Icon")) +"&Scale=0.15", childHolder.icon, DisplayOptions.imageOpts());
			childHolder.title.setText(audioObject.optString("Name"));
			childHolder.author.setText("By " +audioObject.optString("F_CRUserName"));
			String sumLength = mList.get(position).getSumLength();
			double sizeInM = 0;
			if (!TextUtils.isEmpty(sumLength)) {
				// sumLength is a byte count. For example, 5242880 / 1024 / 1024 gives 5.0, shown
				// as 05.00 M by the #00.00 pattern. An empty value shows 00.00 M.
				sizeInM=Double.parseDouble(sumLength)/1024/1024;
			}
			
			childHolder.size.setText(new DecimalFormat("#00.00").format(sizeInM)+" M");
			// The download date is formatted relative to the current time.
			String dateString = Dynamic.formatReleaseTime(new Date(
					System.currentTimeMillis()), mList.get(position).getDownloadDate());
			childHolder.downloadDate.setText(dateString);
			// Shows the pause drawable when the controller reports this file URI as the media now
			// playing, and the play drawable otherwise.
			childHolder.playPauseBtn.setImageResource(VLCTool.isMediaPlaying(mController, "file:///"+mList.get(position).getFilePath())?R.drawable.ic_suspend:R.drawable.ic_play);
			childHolder.playPauseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rebuilds the full Media list at click time, not when the row was bound, so
					// the list reflects mList as it is when the button is pressed. The position
					// chooses which entry to play or pause.
					ArrayList<Media> list = new ArrayList();
					for (int i = 0; i < mList.size(); i++) {
						DownloadBean bean =  mList.get(i);
						JSONObject audioOjbect=null;
						try {
							audioOjbect = new JSONObject(bean.getAudioJson());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String  localPath = "file:///"+bean.getFilePath();
						Media m = Media.fromJSONLocal(audioOjbect,localPath);
						list.add(m);
					}
					VLCTool.playPauseLiveMedia(mController, list, position);
				}
			});
			return convertView;
		}

		/**
		 * Holds the looked-up child views of one row so recycled rows skip findViewById.
		 */
		private  class ChildHolder {
			ImageView icon;
			ImageView playPauseBtn;
			TextView title;
			TextView author;
			TextView size;
			TextView downloadDate;
			
			
		}

	}

}
