/*
 * Lists MP3 files from the device's external media store and lets the user pick one from a
 * single-choice list narrowed by a search box. queryMusic loads and sorts the full list once. Each
 * text change runs filterMusic, which hands the adapter either that full list or a filtered copy,
 * so checked positions refer to whichever list the adapter received last. The "isFromActivity"
 * extra picks the outcome: either the chosen MusicBean is returned to the caller as the "music"
 * extra, or its path and trimmed name are passed on to ReleaseVoiceActivity.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.MusicBean;
import com.landalin.jntv.tool.DialogUtil;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.videolan.vlc.Util;

/**
 * 本地音乐列表界面
 */
public class VoicePickActivity extends NoTitleActivity implements OnClickListener, TextWatcher {
	
	private ListView mListView;
	
	private Button mNextBtn;
	
	private EditText mSearch;
	private TextView mTitle;
	
	private MusicAdapter mAdapter;
	
	/**
	 * Full, unfiltered result of queryMusic; filtering builds separate lists and never modifies
	 * this one.
	 */
	private List<MusicBean> mMusicList = new ArrayList<MusicBean>();
	
	private Boolean isFromActivity = false;
	
	public static final String fromActivity = "isFromActivity";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_pick);
		
		mTitle = (TextView) findViewById(R.id.tv_num1_title);
		mTitle.setText("选择声音");
		mNextBtn = (Button) findViewById(R.id.btn_button);
		mNextBtn.setText("发布");
		
		isFromActivity = getIntent().getBooleanExtra(fromActivity, false);
		if (isFromActivity) {
			mNextBtn.setText("确定");
		}

		
		mSearch = (EditText) findViewById(R.id.et_search);
		mSearch.setHint(R.string.input_music_name);
		mSearch.addTextChangedListener(this);
		
		mListView = (ListView) findViewById(R.id.lv_music);
		mAdapter = new MusicAdapter(this);
		// Single-choice mode lets getCheckedItemPosition report the picked row and makes the
		// ListView call setChecked on each VoiceItem.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(mAdapter);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		//限制格式提示
		Dialog dialog = DialogUtil.infoAudioStatusDialog(VoicePickActivity.this, "注意", "亲，现在仅仅支持上传MP3格式文件哦~");
		dialog.show();
		
		queryMusic();
	}
	
	private void queryMusic() {
		mMusicList.clear();
		
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(Media.EXTERNAL_CONTENT_URI, 
				new String[] {
			Media._ID,
			Media.DISPLAY_NAME,
			Media.TITLE, 
			Media.ARTIST,
			Media.DURATION,
			Media.DATA
		}, null, null, null);

		// The cursor may be null. Only rows whose display name ends exactly in ".mp3" are kept, so
		// a name ending in ".MP3" is skipped. Column indices follow the projection order: 1
		// display name, 3 artist, 4 duration, 5 data path; _ID and TITLE are fetched but not read.
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			do {
				MusicBean music = new MusicBean();
				String displayName = c.getString(1);
				if(!TextUtils.isEmpty(displayName) && displayName.endsWith(".mp3")){
					music.setDisplayName(displayName);
					music.setArtist(c.getString(3));
					music.setDuration(c.getLong(4));
					music.setPath(c.getString(5));
					
					mMusicList.add(music);
				}
				
			} while (c.moveToNext());
			
			if(mMusicList != null && mMusicList.size() > 1){
				Collections.sort(mMusicList, new MusicComparator());
			}
		}
		if (c != null) {
			c.close();
		}
		
		mAdapter.setData(mMusicList);
	}

	private void filterMusic(String name){
		List<MusicBean> musicBeans = null;
		// An empty query restores the full list. Otherwise the match is a case-sensitive substring
		// test, so "song" matches "mysong.mp3" but not "Song.mp3". When the full list is empty,
		// musicBeans stays null and the adapter keeps its current data.
		if(TextUtils.isEmpty(name)){
			musicBeans = mMusicList;
		}else{
			if(mMusicList != null && mMusicList.size() > 0){
				musicBeans = new ArrayList<MusicBean>();
				for(MusicBean music : mMusicList){
					if(music.getDisplayName() != null && music.getDisplayName().contains(name)){
						musicBeans.add(music);
					}
				}
			}
		}
		
		if(musicBeans != null){
			// Choices are cleared because row positions change with the new list, and an old
			// position would point at a different song.
			mListView.clearChoices();
			mAdapter.setData(musicBeans);
		}
	}


	@Override
	public void afterTextChanged(Editable s) {
		filterMusic(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// When launched for a result, leaving with Back still returns the checked song, if
			// there is one.
			int current = mListView.getCheckedItemPosition();
			if (isFromActivity && current >= 0) {
				MusicBean currentBean = mAdapter.getItem(current);
				Intent data = new Intent();
				data.putExtra("music", currentBean);
				setResult(Activity.RESULT_OK, data);
			}
			
			onBackPressed();
			break;
		case R.id.btn_button:
			if (isFromActivity) {
				int currentP = mListView.getCheckedItemPosition();
				if (isFromActivity && currentP >= 0) {
					MusicBean currentBean = mAdapter.getItem(currentP);
					Intent data = new Intent();
					data.putExtra("music", currentBean);
					setResult(Activity.RESULT_OK, data);
				}
				onBackPressed();
				break;
			}
			// Outside the isFromActivity mode, nothing happens until a row is checked.
			int position = mListView.getCheckedItemPosition();
			
			if(position >= 0){
				MusicBean bean = mAdapter.getItem(position);
				
				Intent intent = new Intent(this, ReleaseVoiceActivity.class);
				intent.putExtra("path", bean.getPath());
				// Every listed name ends in ".mp3", so lastIndexOf always finds a dot;
				// "track.01.mp3" becomes "track.01".
				intent.putExtra("name", bean.getDisplayName().substring(0, bean.getDisplayName().lastIndexOf(".")));
				
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	
	private class MusicAdapter extends BaseAdapter {
		private Context mContext;
		
		/**
		 * Inside the adapter this field shadows the activity's list. It holds only the reference
		 * last passed to setData, either the full list or a filtered copy.
		 */
		private List<MusicBean> mMusicList;
		
		private MusicAdapter(Context context){
			mContext = context;
		}
		
		private void setData(List<MusicBean> list){
			mMusicList = list;
			
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mMusicList == null ? 0 : mMusicList.size();
		}

		@Override
		public MusicBean getItem(int position) {
			return mMusicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a VoiceItem is created only when the ListView has none to reuse,
			// then refilled for the current position. The duration in milliseconds is formatted by
			// Util.millisToString.
			if(convertView == null){
				convertView = new VoiceItem(mContext);
			}
			
			MusicBean bean = getItem(position);
			
			VoiceItem item = (VoiceItem) convertView;
			item.setName(bean.getDisplayName());
			item.setDuration(Util.millisToString(bean.getDuration()));
			
			return convertView;
		}
	}
	
	private class MusicComparator implements Comparator<MusicBean>{

		@Override
		public int compare(MusicBean lhs, MusicBean rhs) {
			// Null or empty names compare as the empty string, so they sort first.
			// String.compareTo is case-sensitive, placing "B.mp3" before "a.mp3".
			final String leftName = TextUtils.isEmpty(lhs.getDisplayName()) ? "" : lhs.getDisplayName();
			final String rightName = TextUtils.isEmpty(rhs.getDisplayName()) ? "" : rhs.getDisplayName();
			
			return leftName.compareTo(rightName);
		}
		
	}
	
	/**
	 * Row view that implements Checkable so the single-choice ListView can mark it. setChecked and
	 * toggle both end in refreshCheckState, which shows the check icon only while the row is
	 * checked.
	 */
	private class VoiceItem extends FrameLayout implements Checkable{
		private TextView mName;
		private TextView mDuration;
		
		private ImageView mSelect;
		
		private LayoutInflater mInflater;
		
		private boolean mIsChecked = false;
		
		public VoiceItem(Context context) {
			super(context);
			
			mInflater = LayoutInflater.from(context);
			
			init();
		}
		
		private void setName(CharSequence name){
			mName.setText(name);
		}
		
		private void setDuration(CharSequence duration){
			mDuration.setText(duration);
		}
		
		private void init(){
			// Inflated without a parent and then added as the only child of this FrameLayout.
			View view = mInflater.inflate(R.layout.listitem_pick_music, null);
			
			mName = (TextView) view.findViewById(R.id.tv_name);
			mDuration = (TextView) view.findViewById(R.id.tv_duration);
			mSelect = (ImageView) view.findViewById(R.id.iv_check);
			
			addView(view);
		}
		
		private void refreshCheckState(){
			int state = this.isChecked() ? View.VISIBLE : View.INVISIBLE;
			
			AppUtils.setViewVisibility(mSelect, state);
		}
		
		@Override
		public boolean isChecked() {
			return mIsChecked;
		}

		@Override
		public void setChecked(boolean checked) {
			mIsChecked = checked;
			
			refreshCheckState();
		}

		@Override
		public void toggle() {
			setChecked(!isChecked());
		}
		
	}
}
