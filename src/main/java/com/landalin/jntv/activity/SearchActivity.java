/*
 * Provides a keyword search screen over anchors, albums and audio entries, backed by a paged
 * remote fuzzy query. Every search path (editor action, search button, tab change, pull down, pull
 * up) goes through doFirstSearch. That method builds or reuses a Search holding the type, keyword
 * and row window, records the keyword in a comma-separated history in SharedPreferences, and runs
 * FussSearchTask. The task flattens the response into one array whose objects carry an integer tag
 * under the searchType key. SearchAdapter uses that tag to pick a row layout, and onItemClick uses
 * it to pick the screen to open.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.adapter.AutoCompleteAdapter;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.view.KeyboardLayout;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.Util;

import uk.co.senab.photoview.DisplayOptions;

public class SearchActivity extends NoTitleActivity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	/**
	 * Tab codes held in mSearchType; the last three also serve as the tag values written into
	 * result objects and as adapter view types, so they must stay below the 4 returned by
	 * getViewTypeCount.
	 */
	private static final int TYPE_ALL = 0;
	private static final int TYPE_ANCHOR = 1;
	private static final int TYPE_ALBUM = 2;
	private static final int TYPE_AUDIO = 3;

	private PullToRefreshListView mListView;
	private RadioGroup mRadioGroup;
	private SearchAdapter mAdapter;
	private int mSearchType;
	private LinearLayout mEmptyLayout;

	private AutoCompleteTextView mSearchCondition;
	private AutoCompleteAdapter adapter_history;
	/**
	 * History entries loaded once in init from the stored comma-separated string and handed to the
	 * autocomplete adapter.
	 */
	private List<String> listTemp;
	/**
	 * JSON key under which handleParsedResult stores each result's tab code, read back by
	 * getItemViewType and onItemClick.
	 */
	private final String TYPE_SEARCH = "searchType";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_search:
			Intent intent = new Intent(this, SearchTempActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_cancle:
			// The label is switched by the keyboard state listener in init, so the same button
			// either leaves the screen or hides the keyboard and runs a fresh first-page search;
			// any other label does nothing.
			String showText = mCancelAndSearchBtn.getText().toString().trim();
			switch (showText) {
			case "取消":
				onBackPressed();
				break;
			case "搜索":
				FileUtil.hideKeyboard(this, mSearchCondition);
				doFirstSearch(null, false);
				break;
			default:
				break;
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FileUtil.keyboardShow(this, mSearchCondition);
	}

	/**
	 * Last search sent, reused by pull-to-refresh so paging continues on the same object; cleared
	 * whenever the tab changes.
	 */
	private Search mLastSearch;
	private Button mCancelAndSearchBtn;

	private void init() {
		KeyboardLayout mLayout = (KeyboardLayout) findViewById(R.id.keyboardLayout1);
		mLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				// Only states -3 and -2 change the label; -3 sets the label that onClick treats as
				// search, -2 the one it treats as back, and other states leave the label as it is.
				case -3:
					mCancelAndSearchBtn.setText("搜索");
					break;
				case -2:
					mCancelAndSearchBtn.setText("取消");
					break;
				}

			}
		});
		mSearchCondition = (AutoCompleteTextView) findViewById(R.id.et_search);
		mSearchCondition.setOnClickListener(this);

		mSearchCondition.setThreshold(1);// 输入一个字符就开始弹出提示
		SharedPreferences sp = getSharedPreferences("history_strs", MODE_PRIVATE);
		String save_Str = sp.getString("history", "");
		// The stored history is one comma-joined string, newest first as written by
		// saveSearchHistory; split turns it back into the suggestion list.
		String[] hisArrays = save_Str.split(",");
		listTemp = new ArrayList<String>();
		for (int i = 0; i < hisArrays.length; i++) {
			listTemp.add(hisArrays[i]);
		}
		adapter_history = new AutoCompleteAdapter(this, listTemp, 10);
		mSearchCondition.setAdapter(adapter_history);
		// Any editor action, whatever its actionId, hides the keyboard and starts a fresh search;
		// returning true consumes the event.
		mSearchCondition.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				FileUtil.hideKeyboard(SearchActivity.this, v);
				doFirstSearch(null, false);
				return true;
			}
		});

		mRadioGroup = (RadioGroup) findViewById(R.id.rg_search);
		mRadioGroup.setOnCheckedChangeListener(this);

		findViewById(R.id.btn_cancle).setOnClickListener(this);
		mCancelAndSearchBtn = (Button) findViewById(R.id.btn_cancle);

		mAdapter = new SearchAdapter(this);

		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView.setAdapter(mAdapter);
		// BOTH enables pull down, which reloads from row 0, and pull up, which fetches the next
		// page and appends it.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);

		((TextView) findViewById(R.id.empty_message)).setText("暂时没有相关信息，敬请期待~");
		mEmptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
	}

	/**
	 * Restarts from row 0 using the last search's object, but the keyword is re-read from the
	 * field, so edited text is what gets sent.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Do work to refresh the list here.
		doFirstSearch(mLastSearch, false);
	}

	/**
	 * Advances the last search by one page and appends; with no previous search a new Search
	 * starts at 0 and advances, asking for rows 8 to 16.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Do work to refresh the list here.
		doFirstSearch(mLastSearch, true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching tabs discards the paging state so the new type always starts from row 0, and
		// hides the empty message until the result arrives.
		mEmptyLayout.setVisibility(View.INVISIBLE);
		mLastSearch = null;

		switch (checkedId) {
		case R.id.rb_all:
			mSearchType = TYPE_ALL;
			break;
		case R.id.rb_zhubo:
			mSearchType = TYPE_ANCHOR;
			break;
		case R.id.rb_album:
			mSearchType = TYPE_ALBUM;
			break;
		case R.id.rb_voice:
			mSearchType = TYPE_AUDIO;
			break;
		}

		FileUtil.hideKeyboard(this, mSearchCondition);
		doFirstSearch(null, false);
	}

	/**
	 * Builds the request from either null (a fresh object at row 0) or mLastSearch. The tab type
	 * is re-applied and the keyword re-read on every call. Example: a first search asks for rows 0
	 * to 8, one pull up gives 8 to 16, and a pull down resets to 0 to 8.
	 */
	private void doFirstSearch(Search search, boolean nextPage) {
		if (search == null) {
			search = new Search();
		}

		switch (mSearchType) {
		case TYPE_ANCHOR:
			search.setSearchType("UserTable");
			break;
		case TYPE_ALBUM:
			search.setSearchType("D_Album");
			break;
		case TYPE_AUDIO:
			search.setSearchType("D_Audio");
			break;
		case TYPE_ALL:
		default:
			search.setSearchType("All");
			break;
		}

		// The raw, untrimmed text is what the query sends; only the history copies below are
		// trimmed.
		String keyword = mSearchCondition.getText().toString();
		search.setKeyword(keyword);

		if (nextPage)
			search.nextPage();
		else
			search.setStartRow(0);

		// 添加已经搜索的字符串到输入提示中。
		if (!TextUtils.isEmpty(keyword)) {
			// Only non-empty text is recorded, and both the suggestion list and the saved history
			// get the trimmed copy.
			adapter_history.setData(mSearchCondition.getText().toString().trim());
			saveSearchHistory(mSearchCondition.getText().toString().trim());
		}
		mLastSearch = search;

		mSearchCondition.clearFocus();

		// Arguments are positional and autoboxed; doRequest casts them back in exactly this order,
		// so both sides must change together.
		new FussSearchTask(this).execute(search.getSearchType(), search.getKeyword(),
				search.getStartRow(), search.getEndRow(), nextPage);
	}

	/**
	 * Moves currentRecord to the front and drops its later duplicates, keeping the other entries
	 * in order. Example: stored b,a,c with current a gives a,b,a,c after prepending, then a,b,c.
	 * With nothing stored, "a," splits to just a, since split drops trailing empty strings.
	 */
	private void saveSearchHistory(String currentRecord) {
		SharedPreferences sp = getSharedPreferences("history_strs", MODE_PRIVATE);
		// 取出缓存的字符串
		String save_Str = sp.getString("history", "");
		// 保存现在的历史搜索字符串。
		String currentAllRecord;

		String[] hisArrays = (currentRecord + "," + save_Str).split(",");
		// The first element is always currentRecord itself, so it is kept without comparison.
		currentAllRecord = hisArrays[0];
		for (int i = 1; i < hisArrays.length; i++) {

			if (!hisArrays[i].equals(currentRecord)) {
				currentAllRecord += ("," + hisArrays[i]);
			}
		}
		// The rebuilt string replaces the whole previous history, and commit writes it
		// synchronously.
		sp.edit().putString("history", currentAllRecord).commit();
	}

	/**
	 * Row window of one request: getEndRow is always startRow plus ITEMS_PER_PAGE, so each request
	 * spans 8 rows, and nextPage shifts both bounds by 8.
	 */
	private class Search {
		private static final int ITEMS_PER_PAGE = 8;// 每页条数

		private String keyword;
		private String searchType;
		private int startRow;

		public String getSearchType() {
			return searchType;
		}

		public void setSearchType(String searchType) {
			this.searchType = searchType;
		}

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		public int getStartRow() {
			return startRow;
		}

		public void setStartRow(int startRow) {
			this.startRow = startRow;
		}

		public void nextPage() {
			startRow += ITEMS_PER_PAGE;
		}

		public int getEndRow() {
			return startRow + ITEMS_PER_PAGE;
		}

	}

	/**
	 * doRequest fetches with the positional arguments, parseResultJSON reduces the response to a
	 * map of typed arrays, handleParsedResult fills the adapter from such a map, and afterAll
	 * settles the refresh and empty views.
	 */
	private class FussSearchTask extends AsyncT {
		/**
		 * Set from the fifth request argument; chooses between appending and replacing when
		 * results are handled.
		 */
		private boolean _append = false;

		public FussSearchTask(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String objName = (String) params[0];
			String searchString = (String) params[1];
			int startRow = (Integer) params[2];
			int endRow = (Integer) params[3];
			_append = (Boolean) params[4];
			return JNTV.fuzzyQuery(objName, searchString, startRow, endRow);
		}

		@Override
		public Object parseResultJSON(JSONObject result) {
			HashMap<String, JSONArray> map = new HashMap<String, JSONArray>();

			// { "ResponseObject":
			// {
			// "UserTable": [],
			// "D_Album": [],
			// "D_Audio": []
			// }
			// }

			JSONObject resObj = result.optJSONObject("ResponseObject");

			if (resObj != null) {
				// Only these three keys are read, and absent or empty arrays are left out, so the
				// returned map may be empty.
				String type_arr[] = new String[] { "UserTable", "D_Album", "D_Audio" };
				for (String type : type_arr) {
					JSONArray typeArr = resObj.optJSONArray(type);
					if (typeArr != null && typeArr.length() > 0)
						map.put(type, typeArr);
				}
			}

			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleParsedResult(Object result) {
			// Results are concatenated in a fixed order (anchors, then albums, then audio), each
			// object tagged with its tab code.
			JSONArray arrAll = new JSONArray();

			JSONArray arrUser, arrAlbum, arrAudio;

			// A null or non-map result leaves arrAll empty, so a replace clears the list and an
			// append adds nothing.
			if (result != null && result instanceof HashMap) {
				HashMap<String, JSONArray> map = (HashMap<String, JSONArray>) result;

				arrUser = map.get("UserTable");
				if (arrUser != null) {
					for (int i = 0; i < arrUser.length(); ++i) {
						JSONObject objUser = arrUser.optJSONObject(i);
						try {
							objUser.put(TYPE_SEARCH, TYPE_ANCHOR);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						arrAll.put(objUser);
					}
				}

				arrAlbum = map.get("D_Album");
				if (arrAlbum != null) {
					for (int i = 0; i < arrAlbum.length(); ++i) {
						JSONObject objAlbum = arrAlbum.optJSONObject(i);
						try {
							objAlbum.put(TYPE_SEARCH, TYPE_ALBUM);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						arrAll.put(objAlbum);
					}
				}

				arrAudio = map.get("D_Audio");
				if (arrAudio != null) {
					for (int i = 0; i < arrAudio.length(); ++i) {
						JSONObject objAudio = arrAudio.optJSONObject(i);
						try {
							objAudio.put(TYPE_SEARCH, TYPE_AUDIO);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						arrAll.put(objAudio);
					}
				}
			}

			if (_append)
				mAdapter.appendData(arrAll);
			else
				mAdapter.setData(arrAll);
		}

		@Override
		public String getErrorMessage() {
			return "查询出错啦";
		}

		@Override
		public void afterAll() {
			if (mListView != null)
				mListView.onRefreshComplete();

			// The list and the empty message are mutually exclusive: the list is hidden and the
			// message shown whenever the adapter holds no rows.
			if (mAdapter != null && mAdapter.getCount() > 0) {
				mListView.setVisibility(View.VISIBLE);
				mEmptyLayout.setVisibility(View.INVISIBLE);
			} else {
				mListView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter index is position - 1, so the click position counted here is one ahead of
		// the adapter's. The tag written by handleParsedResult picks the target; items without a
		// tag read as 0 and open nothing.
		JSONObject item = mAdapter.getItem(position - 1);
		int searchType = item.optInt(TYPE_SEARCH, 0);

		switch (searchType) {
		case TYPE_ANCHOR:
			Intent anchorIntent = new Intent(this, AnchorActivity.class);
			try {
				// getString throws when UserId is missing, and then no screen is opened.
				anchorIntent.putExtra("userId", item.getString("UserId"));
				startActivity(anchorIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_ALBUM:
			Intent intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("rowkey", item.optString("RowKey"));
			intent.putExtra("title", item.optString("Name"));
			intent.putExtra("creator", item.optString("F_CRUser"));
			startActivity(intent);
			break;
		case TYPE_AUDIO:
			// The player receives a one-item list with index 0, so only the clicked entry is
			// queued.
			ArrayList<Media> list = new ArrayList<Media>();
			Media media = Media.fromJSON(item);
			list.add(media);
			Intent audioIntent = new Intent(this, PlayingNoLiveActivity.class);
			audioIntent.putExtra("media", list);
			audioIntent.putExtra("index", 0);
			startActivity(audioIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the merged result array; each row uses one of three layouts, chosen by the object's
	 * tab code.
	 */
	private class SearchAdapter extends BaseAdapter {
		private JSONArray mArray;
		private LayoutInflater mInflater;
		private ImageLoader mImageLoader;

		public SearchAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mImageLoader = ImageLoader.getInstance();
		}

		private void setData(JSONArray arr) {
			mArray = arr;
			notifyDataSetChanged();
		}

		private void appendData(JSONArray arr) {
			// Appending before any setData starts from an empty array; null or empty input only
			// triggers a redraw.
			if (mArray == null)
				mArray = new JSONArray();

			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); ++i)
					mArray.put(arr.optJSONObject(i));
			}
			notifyDataSetChanged();
		}

		/**
		 * The tab tag doubles as the view type, so the list only recycles a row into a slot of the
		 * same layout.
		 */
		@Override
		public int getItemViewType(int position) {

			JSONObject item = null;
			try {
				item = (JSONObject) mArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return item.optInt(TYPE_SEARCH);
		}

		@Override
		public int getViewTypeCount() {
			// Covers view types 0 to 3, the tag values TYPE_ALL through TYPE_AUDIO.
			return 4;
		}

		@Override
		public int getCount() {
			return mArray == null ? 0 : mArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return mArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);

			ViewHolder viewHolder;
			JSONObject item = SearchActivity.this.mAdapter.getItem(position);

			// Inflation happens only for a new row; the holder keeps the looked-up child views for
			// reuse, and type-matched recycling keeps holder and layout in step.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				switch (type) {
				case SearchActivity.TYPE_ALBUM:
					convertView = mInflater.inflate(R.layout.listitem_album, parent, false);
					viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_album_cover);
					viewHolder.title = (TextView) convertView.findViewById(R.id.tv_album_name);
					viewHolder.byMsg = (TextView) convertView.findViewById(R.id.tv_album_artist);

					viewHolder.simpleMsg = (TextView) convertView.findViewById(R.id.tv_album_info);
					viewHolder.dateMsg = (TextView) convertView.findViewById(R.id.tv_album_release_time);
					viewHolder.operatorIcon = (RadioButton) convertView.findViewById(R.id.btn_download_audio);
					break;
				case SearchActivity.TYPE_ANCHOR:
					convertView = mInflater.inflate(R.layout.listitem_anchor, parent, false);
					viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_anchor_photo);
					viewHolder.title = (TextView) convertView.findViewById(R.id.tv_anchor_name);
					viewHolder.simpleMsg = (TextView) convertView.findViewById(R.id.tv_anchor_info);
					// Anchor rows have no byMsg or dateMsg, and their operatorIcon is an
					// ImageButton, which the bind step casts back to.
					viewHolder.operatorIcon = (ImageButton) convertView.findViewById(R.id.btn_focus_anchor);
					break;
				case SearchActivity.TYPE_AUDIO:
					convertView = mInflater.inflate(R.layout.listitem_audio, parent, false);
					viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_audio_icon);
					viewHolder.playStatus = (ImageButton) convertView.findViewById(R.id.btn_play_pause);
					viewHolder.title = (TextView) convertView.findViewById(R.id.tv_audio_name);
					viewHolder.byMsg = (TextView) convertView.findViewById(R.id.tv_audio_artist);
					viewHolder.simpleMsg = (TextView) convertView.findViewById(R.id.tv_audio_extras);
					viewHolder.dateMsg = (TextView) convertView.findViewById(R.id.tv_audio_release_time);
					viewHolder.operatorIcon = (RadioButton) convertView.findViewById(R.id.btn_download_audio);
					break;
				default:
					break;
				}

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (item != null) {
				switch (type) {
				case SearchActivity.TYPE_ALBUM:
					mImageLoader.displayImage(Dynamic.getPhotoUrl(item.optString("Icon")), viewHolder.icon,
							DisplayOptions.imageOpts());

					// 专辑
					viewHolder.title.setText(getItem(position).optString("Name"));

					// byMsg and dateMsg are null-checked because only some layouts supply them.
					if (viewHolder.byMsg != null) {
						// 创建人
						viewHolder.byMsg.setText(String.format("创建人:%s", item.optString("F_CRUserName")));
						// 声音数与标签
						viewHolder.simpleMsg.setText(String.format("声音数:%s  标签:%s", FileUtil.clearNull2Zero(item.optString("AudioCount")),
								item.optString("Label")));
					}
					if (viewHolder.dateMsg != null) {
						viewHolder.dateMsg.setText(Dynamic.formatReleaseTime(new Date(), item
								.optString("F_CRDATE")));
					}

					viewHolder.operatorIcon.setBackgroundResource(R.drawable.ic_btn_subscribe);
					break;
				case SearchActivity.TYPE_ANCHOR:
					// 主播头像
					mImageLoader.displayImage(Dynamic.getPhotoUrl(item.optString("Profile")), viewHolder.icon,
							DisplayOptions.imageOpts());
					// 主播昵称
					viewHolder.title.setText(item.optString("UserName"));
					// 简略信息
					viewHolder.simpleMsg.setText(String.format("声音数:%s　粉丝数:%s",
							FileUtil.clearNull2Zero(item.optString("AudioCount")), FileUtil.clearNull2Zero(item
									.optString("FansCount"))));

					// 关注
					((ImageButton) viewHolder.operatorIcon).setImageResource(R.drawable.ic_btn_focus);
					break;
				case SearchActivity.TYPE_AUDIO:
					// 声音名称
					String audioName = item.optString("Name");
					String iconUrl = Dynamic.getPhotoUrl(item.optString("Icon"));

					mImageLoader.displayImage(iconUrl, viewHolder.icon, DisplayOptions.imageOpts());
					// 名称
					viewHolder.title.setText(audioName);
					if(viewHolder.byMsg==null){
						System.err.println("viewHolder.byMsg.TYPE_AUDIO is null");
					}
					if (viewHolder.byMsg != null) {
						// 创建人
						viewHolder.byMsg.setText("by " + item.optString("F_CRUserName"));
					}
					// Length is read as seconds and scaled to milliseconds; a missing or
					// non-numeric value leaves 0. Example: 125 becomes 125000.
					long duration = 0;
					try {
						duration = Long.parseLong(item.optString("Length")) * 1000;
					} catch (Exception e) {
					}
					// 简单信息
					viewHolder.simpleMsg.setText("播放:" + FileUtil.clearNull2Zero(item.optString("PlayTimes")) + "　赞:"
							+ FileUtil.clearNull2Zero(item.optString("PraiseTimes")) + "　评论:"
							+ FileUtil.clearNull2Zero(item.optString("CommentTimes")) + "　时间:"
							+ Util.millisToString(duration));
					// 发布时间
					if (viewHolder.dateMsg != null)
						viewHolder.dateMsg.setText(Dynamic.formatReleaseTime(new Date(), item.optString("F_CRDATE")));
					// 保存节目
					viewHolder.operatorIcon.setBackgroundResource(R.drawable.ic_btn_save);
					break;
				default:
					break;
				}
			}

			return convertView;
		}
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView title;
		private TextView byMsg;
		private TextView simpleMsg;
		private TextView dateMsg;
		private View operatorIcon;
		private View playStatus;
	}

	/**
	 * Looks up the search field again and clears its text; the view argument is not used.
	 */
	public void deleteSearchText(View view) {
		mSearchCondition = (AutoCompleteTextView) findViewById(R.id.et_search);
		mSearchCondition.setText("");
	}

}
