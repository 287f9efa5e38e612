/*
 * Loads audio entries from the MediaStore external content URI into a list sorted by display name,
 * shows them in a ListView, filters them as the user types, and returns the tapped entry to the
 * caller. queryMusic fills mMusicList once during onCreate and hands it to the adapter.
 * filterMusic either passes that same list back or builds a new subset, so the adapter always
 * shows the list it was last given while mMusicList keeps the full set. Tapping a row puts the
 * MusicBean under the "music" extra with RESULT_OK and finishes.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.MusicBean;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.videolan.vlc.Util;

public class MusicPickActivity extends NoTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

	private TextView mTitle;
	private ImageView mScanBtn;
	private EditText mSearch;
	private ListView mListView;
	private MusicAdapter mAdapter;
	/**
	 * Full unfiltered list; the adapter holds this same instance whenever the search is empty, so
	 * clearing it also clears what is on screen until setData runs again.
	 */
	private List<MusicBean> mMusicList = new ArrayList<MusicBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_pick);

		mTitle = (TextView) findViewById(R.id.tv_num1_title);
		mTitle.setText(R.string.add_music);

		mScanBtn = (ImageView) findViewById(R.id.tv_broadcast);

		mSearch = (EditText) findViewById(R.id.et_search);
		mSearch.setHint(R.string.input_music_name);
		mSearch.addTextChangedListener(this);

		mListView = (ListView) findViewById(R.id.lv_music);
		mAdapter = new MusicAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		findViewById(R.id.iv_back).setOnClickListener(this);
		mScanBtn.setOnClickListener(this);

		// The scan button gets a click listener above but is hidden here, and onClick has no case
		// for its id.
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);

		// The content query runs on the UI thread as part of onCreate.
		queryMusic();
	}

	private void queryMusic() {
		mMusicList.clear();
		// Column order matters because the reads below go by index: 1 is DISPLAY_NAME, 3 ARTIST, 4
		// DURATION, 5 DATA; _ID (0) and TITLE (2) are fetched but not read. No selection or sort
		// order is given, so rows arrive in provider order and are sorted afterwards.
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.DATA }, null, null, null);
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				do {
					MusicBean music = new MusicBean();
					music.setDisplayName(c.getString(1));
					music.setArtist(c.getString(3));
					music.setDuration(c.getLong(4));
					music.setPath(c.getString(5));

					mMusicList.add(music);
				} while (c.moveToNext());
			}
			if (mMusicList != null && mMusicList.size() > 1) {
				Collections.sort(mMusicList, new MusicComparator());
			}
		}
		if (c != null) {
			c.close();
		}

		// Reached even when the cursor is null or empty, in which case the adapter gets an empty
		// list and shows no rows.
		mAdapter.setData(mMusicList);
	}

	/**
	 * Case-sensitive substring match on the display name: key "lo" matches "Hello.mp3" but not
	 * "LOVE.mp3", and entries with a null name never match. An empty key restores the full list.
	 * With a non-empty key and no music, list stays null and the adapter keeps whatever it showed
	 * before.
	 */
	private void filterMusic(String key) {
		List<MusicBean> list = null;
		if (TextUtils.isEmpty(key)) {
			list = mMusicList;
		} else if (mMusicList != null && mMusicList.size() > 0) {
			list = new ArrayList<MusicBean>();
			for (MusicBean music : mMusicList) {
				if (music.getDisplayName() != null && music.getDisplayName().contains(key)) {
					list.add(music);
				}
			}
		}
		if (list != null) {
			mAdapter.setData(list);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Fires on every edit and refilters the whole list from scratch rather than narrowing the
		// previous result.
		filterMusic(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter's current list, which may be the filtered subset, so the
		// returned item is the one in the visible row.
		MusicBean music = mAdapter.getItem(position);
		Intent data = new Intent();
		data.putExtra("music", music);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Uses String.compareTo, so order is by UTF-16 code unit: uppercase sorts before lowercase
	 * ("Zoo" before "apple"), and null or empty names become "" and come first.
	 */
	private class MusicComparator implements Comparator<MusicBean> {

		@Override
		public int compare(MusicBean lhs, MusicBean rhs) {
			String lname = TextUtils.isEmpty(lhs.getDisplayName()) ? "" : lhs.getDisplayName();
			String rname = TextUtils.isEmpty(rhs.getDisplayName()) ? "" : rhs.getDisplayName();
			return lname.compareTo(rname);
		}

	}

	private class MusicAdapter extends BaseAdapter {

		/**
		 * Shadows the activity's field and holds whichever list setData last received, not a copy
		 * of it.
		 */
		private List<MusicBean> mMusicList;
		private LayoutInflater mInflater;

		private MusicAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		private void setData(List<MusicBean> music) {
			mMusicList = music;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Before the first setData the list is null, which yields zero rows.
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
			// Holder pattern: a freshly inflated row caches its two TextViews in the view tag, and
			// recycled rows reuse them instead of searching again.
			H h = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_pick_music, null);
				h = new H();
				h.name = (TextView) convertView.findViewById(R.id.tv_name);
				h.duration = (TextView) convertView.findViewById(R.id.tv_duration);
				convertView.setTag(h);
			} else {
				h = (H) convertView.getTag();
			}

			h.name.setText(getItem(position).getDisplayName());
			// Duration is the MediaStore DURATION value in milliseconds, formatted by
			// Util.millisToString.
			h.duration.setText(Util.millisToString(getItem(position).getDuration()));

			return convertView;
		}

		private class H {
			private TextView name;
			private TextView duration;
		}

	}

}
