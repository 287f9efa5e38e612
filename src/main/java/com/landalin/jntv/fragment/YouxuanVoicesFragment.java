/*
 * Shows a grid of audio records for the logged-in user's categories and registers with the shared
 * AudioServiceController so the grid redraws when playback state changes. The controller is taken
 * in onCreate. It is registered in onResume and removed in onPause, so update callbacks only come
 * while the fragment is resumed. Each onResume also starts a GetYouxuanAudiosT fetch whose parsed
 * result replaces the adapter's audios. Tapping a cell hands the whole audio list and the tapped
 * position to the playback screen, and the button opens the full audio list screen.
 */
package com.landalin.jntv.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.DataUtil.OfflineListner;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.activity.RecommendAudioActivity;
import com.landalin.jntv.adapter.VoiceAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.GetYouxuanT;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

public class YouxuanVoicesFragment extends Fragment implements OnClickListener,
				OnItemClickListener,IAudioPlayer{

	private VoiceAdapter mAdapter;

	private TextView mTitle;

	private Button mMoreButton;

	private GridView mGridView;
	
	/**
	 * Taken once in onCreate, before onResume and onPause use it to add and remove this fragment
	 * as a listener.
	 */
	private AudioServiceController mController;
	
	private String userId;
	
	/**
	 * Read from the logged-in user in onCreateView and reused by every fetch, so a changed
	 * category list is only picked up when the view is rebuilt.
	 */
	private String categoryList;
	
	/**
	 * 用于保存从网络获取的数据
	 */
	private final String key_youxuan = GetYouxuanAudiosT.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController = AudioServiceController.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_youxuan_voices, null);
		mTitle = (TextView)rootView.findViewById(R.id.tv_title);
		mTitle.setText("优选声音");
		mMoreButton = (Button)rootView.findViewById(R.id.btn_more);
		mMoreButton.setOnClickListener(this);
		
		mAdapter = new VoiceAdapter(getActivity(), 3);
		mGridView = (GridView) rootView.findViewById(R.id.gv_noscroll);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mAdapter);
		categoryList = ((JNTVApplication)getActivity().getApplication()).getLoginUser().getCategoryList();
		return rootView;
	}
	
	/**
	 * Guards against calls that come before onCreateView has created the adapter; it only redraws
	 * and fetches nothing.
	 */
	private void refresh(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registering before the fetch lets playback changes redraw the grid right away; the
		// redraw covers changes made while the fragment was paused.
		mController.addAudioPlayer(this);
		refresh();
		LoginUser loginUser = ((JNTVApplication)getActivity().getApplication()).getLoginUser();
		userId = loginUser.getUserId();
		GetYouxuanAudiosT youxuanAudio = new GetYouxuanAudiosT(getActivity());
		// Same table name, category list and start value 0 as the more button's extras, with 9 in
		// place of Integer.MAX_VALUE.
		youxuanAudio.execute("D_Audio",categoryList,0,9,userId);
	}
	
	public void onPause() {
		super.onPause();
		// Pairs with addAudioPlayer in onResume so the controller does not call update on a paused
		// fragment.
		mController.removeAudioPlayer(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_more:
				// Reread here instead of using categoryList, so the list screen gets the user's
				// current value.
				String category = ((JNTVApplication)getActivity().getApplication()).getLoginUser().getCategoryList();
				Intent intent = new Intent(getActivity(),RecommendAudioActivity.class);
				intent.putExtra("title", "优选声音");
				intent.putExtra("method", "getByCategory");
				intent.putExtra("01", "D_Audio");
				intent.putExtra("02", category);
				intent.putExtra("03", 0);
				intent.putExtra("04", Integer.MAX_VALUE);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every audio in the adapter becomes a Media entry, not just the tapped one. With 9 audios
		// and the third tapped, the playback screen gets a list of 9 and index 2.
		try {
			ArrayList<Media> list = new ArrayList<Media>();
			JSONArray array = mAdapter.getAudios();
			// A null or empty array starts nothing, and an exception while building the list also
			// skips starting the screen.
			if (null != array && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Media m = Media.fromJSON(item);
					list.add(m);
				}

				Intent intent = new Intent();
				intent.putExtra("media", list);
				intent.putExtra("index", position);
				intent.setClass(getActivity(), PlayingNoLiveActivity.class);
				startActivity(intent);
			}

		} catch (Exception e) {

		}	
	}
	
	@Override
	public void update() {
		refresh();
	}

	@Override
	public void updateProgress() {
		
	}
	
	private class GetYouxuanAudiosT extends GetYouxuanT{

		public GetYouxuanAudiosT(Context context) {
			super(context);
			OfflineListner offListener = new OfflineListner();
			setCallback(offListener.new OfflineCallback(key_youxuan));
			setKeyTag(key_youxuan);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleParsedResult(Object result) {
			// Anything other than a non-null HashMap is ignored, which keeps the previous audios.
			// The D_Audio key matches the table name passed to execute.
			if (result != null) {
				if (result instanceof HashMap) {
					HashMap<String, JSONArray> map = (HashMap<String, JSONArray>) result;
					JSONArray audioArr = map.get("D_Audio");
					// setAudios and not setData, the same array that onItemClick later reads back
					// through getAudios.
					mAdapter.setAudios(audioArr);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		
		@Override
		public String getErrorMessage() {
			// Keeps the base task's message; unlike the other two fragments, this one sets no text
			// of its own.
			return super.getErrorMessage();
		}
		
	}
	
	/**
	 * Sends a single Media without an index, unlike onItemClick, which sends the full list and a
	 * position.
	 */
	private void schedulePlayLiveMedia(Media media){
		Intent intent = new Intent();
		intent.putExtra("media", media);
		intent.setClass(getActivity(), PlayingNoLiveActivity.class);
		startActivity(intent);
	}
}
