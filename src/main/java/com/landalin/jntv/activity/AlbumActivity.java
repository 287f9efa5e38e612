/*
 * Shows one album: a list header with the creator's icon over a blurred copy of it,
 * like/subscribe/share/download controls, and two tabs that switch the same ListView between a
 * paged audio list and a one-row summary. onCreate starts QueryAlbumAudioT and GetAlbumCreatorT,
 * whose results arrive through updateAlbumAudio and updateAlbumInfo. updateAlbumAudio appends each
 * page to mAudioArray and rebuilds the audio adapter from it, so list rows, mAudioArray indices
 * and adapter indices stay aligned; clearing mQueryAlbumAudioT there is what lets scrolling ask
 * for the next page. Subscription is only toggled locally on click; onResume reads the server
 * state and onStop writes the difference. The download service is bound through the application
 * context in onCreate and unbound in onDestroy.
 */
package com.landalin.jntv.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.adapter.AudioListAdapter;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.DownloadBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.Model11ProgressDialog;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.task.DeleteByPrimaryKey;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.GetAlbumCreatorT;
import com.landalin.jntv.task.QueryAlbumAudioT;
import com.landalin.jntv.task.QuerySubscribeT;
import com.landalin.jntv.task.CommonCallBack;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;
import com.landalin.jntv.tool.ImageLoadGetImageListener;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.ShareConstant;
import com.landalin.jntv.tool.VLCTool;
import com.landalin.jntv.tool.ViewUtil;
import com.landalin.jntv.view.AudioServiceViewAgency;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

public class AlbumActivity extends NoTitleFragmentActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, IAudioPlayer,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Whether a subscription record is known to exist for this user and album. The subscribe query
	 * in onResume and the insert in onStop set it true, and the delete in onStop sets it false;
	 * onStop compares it with the checkbox to choose insert or delete.
	 */
	private boolean INIT_FOCUS_STSTUS = false;
	private LayoutInflater mInflater;
	private TextView mName;
	private ImageView mPhoto;
	private ListView mListView;
	private CheckBox mSubscribeCheckBox;
	private CheckBox mGoodCheckBox;
	private RadioButton mSummary;
	private RadioButton mNews;
	private TextView mTitle;// 专辑名字
	private String mAlbumName;
	/**
	 * Null until the first non-empty page arrives, then grows by one filtered page per request. It
	 * feeds playback, bulk download and the edit/delete row indices.
	 */
	private JSONArray mAudioArray;// 用来存储加载好的数据集
	/**
	 * Null until creator info loads, and set back to null if that load returns nothing; sharing
	 * and the summary tab check it.
	 */
	private JSONObject mAlbumObject;
	private String mAlbumId;
	private String mAlbumCreator;
	private SampleListAdapter mSampleInfoAdapter;
	private AudioListAdapter mVoiceListAdapter;
	private ImageView mPlayStatus;
	private AudioServiceViewAgency mAgency;
	private AudioServiceController mController;
	private LinearLayout mFloatView;
	private RadioButton mFloatSummary;
	private RadioButton mFloatNews;
	/**
	 * Non-null while a page request is pending; updateAlbumAudio sets it back to null, and
	 * onScrollStateChanged only starts a new request when it is null.
	 */
	private QueryAlbumAudioT mQueryAlbumAudioT = null;
	private GetAlbumCreatorT mGetAlbumCreatorT = null;
	private Dialog mIconPreviewDialog;
	private View mRefreshFooter;
	/**
	 * Page window size: each further page moves mStart and mEnd by 10, so the first request uses 0
	 * and 10, the second 10 and 20.
	 */
	private final int PAGECOUNT = 10;
	private int mStart = 0;
	private int mEnd = PAGECOUNT;
	private LoginUser mLoginUser;
	private MyServiceConnection mServiceConnection;
	/**
	 * Null until onServiceConnected delivers the binder.
	 */
	private DownloadService.DownloadBinder mDownloadBinder;
	private Bitmap mSrcIconBitmap;
	private RelativeLayout mBluredLayout;
	private BlurHandler mBluredHandler;
	private Bitmap mBluredBitmap;
	private JSONObject mSubscribeObject;
	/**
	 * Zero-based index into mAudioArray of the row picked in the long-press menu; -1 means no edit
	 * or delete is pending.
	 */
	private int mLastOperationPos = -1;
	public static final int REQUEST_CODE_MODIFY_AUDIO = 216;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread in onCreate, so blur results posted by BlurThread are applied
		// on the main thread.
		mBluredHandler = new BlurHandler(this);
		setTheme(R.style.StyledIndicators);
		mAgency = new AudioServiceViewAgency();
		// The creator extra is later replaced by the loaded creator name in updateAlbumInfo, and
		// the owner check on long press uses whichever value is current.
		mAlbumId = getIntent().getStringExtra("rowkey");
		mAlbumName = getIntent().getStringExtra("title");
		mAlbumCreator = getIntent().getStringExtra("creator");
		setContentView(R.layout.activity_album);
		mController = AudioServiceController.getInstance();
		mFloatView = (LinearLayout) findViewById(R.id.float_view);
		mFloatSummary = (RadioButton) findViewById(R.id.float_summary);
		mFloatSummary.setOnClickListener(this);
		mFloatNews = (RadioButton) findViewById(R.id.float_news);
		mFloatNews.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.refresh_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setSelector(android.R.color.transparent);
		mInflater = LayoutInflater.from(this);
		// The header becomes list position 0, so data rows start at position 1; the item handlers
		// subtract 1 for this.
		View header = mInflater.inflate(R.layout.activity_album_headview, null);

		mBluredLayout = (RelativeLayout) header.findViewById(R.id.rl_header);
		mListView.addHeaderView(header);
		header.findViewById(R.id.iv_back).setOnClickListener(this);
		mTitle = (TextView) header.findViewById(R.id.tv_album_name);
		mTitle.setText(mAlbumName);
		mPhoto = (ImageView) header.findViewById(R.id.civ_user_icon);
		mPhoto.setOnClickListener(this);
		mName = (TextView) header.findViewById(R.id.tv_nickname);
		header.findViewById(R.id.tv_nickname).setOnClickListener(this);
		header.findViewById(R.id.ckbox_good).setOnClickListener(this);
		header.findViewById(R.id.ckbox_subscribe).setOnClickListener(this);
		header.findViewById(R.id.tv_share).setOnClickListener(this);
		header.findViewById(R.id.tv_download).setOnClickListener(this);
		mGoodCheckBox = (CheckBox) header.findViewById(R.id.ckbox_good);

		// The header root's layout params are cast to LinearLayout.LayoutParams there, so
		// rl_header must sit inside a LinearLayout in the header layout.
		initHeadPartView(header);

		mSubscribeCheckBox = (CheckBox) header
				.findViewById(R.id.ckbox_subscribe);
		mPlayStatus = (ImageView) header.findViewById(R.id.tv_broadcast);
		mSummary = (RadioButton) header.findViewById(R.id.summary);
		mSummary.setOnClickListener(this);
		mNews = (RadioButton) header.findViewById(R.id.news);
		mNews.setOnClickListener(this);
		// The audio tab starts checked to match the audio adapter set just below.
		mNews.setChecked(true);

		mSampleInfoAdapter = new SampleListAdapter();
		mVoiceListAdapter = new AudioListAdapter(this);
		mListView.setAdapter(mVoiceListAdapter);
		// First page request, using 0 and PAGECOUNT.
		mQueryAlbumAudioT = new QueryAlbumAudioT(this, mAlbumId, mStart, mEnd);
		mQueryAlbumAudioT.execute();
		mGetAlbumCreatorT = new GetAlbumCreatorT(this, mAlbumId);
		mGetAlbumCreatorT.execute();

		Intent service = new Intent(this, DownloadService.class);
		mServiceConnection = new MyServiceConnection();
		// Bound through the application context, and unbound with the same context in onDestroy.
		JNTVApplication.getAppContext().bindService(service, mServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Scales a design-size value to this device through FileUtil, using this activity as context.
	 */
	public int getRealSize(int sourceWidth) {
		return FileUtil.getRealSize(sourceWidth, this);
	}

	/**
	 * Sizes header parts from fixed design values via getRealSize; it changes the existing
	 * LayoutParams objects in place, and each cast depends on the view's parent type in the
	 * layout.
	 */
	public void initHeadPartView(View headPartView) {
		RelativeLayout headPart = (RelativeLayout) headPartView.findViewById(R.id.rl_header);
		LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) headPart
				.getLayoutParams();
		params0.height = getRealSize(438);

		ImageView ivBack = (ImageView) headPartView.findViewById(R.id.iv_back);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) ivBack
				.getLayoutParams();
		params1.setMargins(getRealSize(28), 0, getRealSize(28), 0);

		ImageView tvBroadcast = (ImageView) headPartView.findViewById(R.id.tv_broadcast);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) tvBroadcast
				.getLayoutParams();
		params2.setMargins(getRealSize(28), 0, getRealSize(28), 0);

		LinearLayout llSimple = (LinearLayout) headPartView.findViewById(R.id.ll_simple);
		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) llSimple
				.getLayoutParams();
		params3.height = FileUtil.getRealSize(88, this);

		TextView tvUserName = (TextView) headPartView.findViewById(R.id.tv_nickname);
		RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) tvUserName
				.getLayoutParams();
		// A small negative top margin of 5 dip pulls the nickname up toward the icon.
		params4.setMargins(0, FileUtil.dip2px(this, -5), 0, 0);

		ImageView civUserIcon = (ImageView) headPartView.findViewById(R.id.civ_user_icon);
		RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) civUserIcon
				.getLayoutParams();
		params5.setMargins(0, 0, 0, FileUtil.getRealSize(25, this));
		params5.width = FileUtil.getRealSize(164, this);
		params5.height = FileUtil.getRealSize(164, this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling stops with the last row visible, the audio tab
		// is checked and no request is pending. For example, after the first page a bottom scroll
		// moves the window to 10 and 20.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (mNews.isChecked() || mFloatNews.isChecked()) {
					if (mQueryAlbumAudioT == null) {
						mStart += PAGECOUNT;
						mEnd += PAGECOUNT;
						mQueryAlbumAudioT = new QueryAlbumAudioT(this, mAlbumId, mStart, mEnd);
						mQueryAlbumAudioT.execute();
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Position 0 is the header, so the floating tab bar hides while the header is the first
		// visible item and appears once row 1 reaches the top. There it copies the header tabs'
		// checked state; positions above 1 leave it unchanged.
		if (firstVisibleItem == 0) {
			mFloatView.setVisibility(View.INVISIBLE);
		} else if (firstVisibleItem == 1) {
			mFloatView.setVisibility(View.VISIBLE);
			if (mSummary.isChecked()) {
				mFloatSummary.setChecked(true);
				mFloatNews.setChecked(false);
			} else if (mNews.isChecked()) {
				mFloatNews.setChecked(true);
				mFloatSummary.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.float_summary:
		// Both tab bars are set together, so the header and floating tabs always show the same
		// tab.
		case R.id.summary:
			// 摘要
			mSummary.setChecked(true);
			mFloatSummary.setChecked(true);
			mNews.setChecked(false);
			mFloatNews.setChecked(false);
			mListView.setBackgroundColor(getResources().getColor(R.color.grey));
			// With no album info yet, the summary adapter is only set once the creator task has
			// stopped running, which shows its empty row. Otherwise updateAlbumInfo sets the
			// adapter when the info arrives while this tab is checked.
			if (null == mAlbumObject) {
				if (!mGetAlbumCreatorT.isRunning()) {
					mListView.setAdapter(mSampleInfoAdapter);
				}
			} else {
				mListView.setAdapter(mSampleInfoAdapter);
			}
			break;
		case R.id.float_news:
		case R.id.news:
			// 声音
			mNews.setChecked(true);
			mFloatNews.setChecked(true);
			mFloatSummary.setChecked(false);
			mSummary.setChecked(false);
			// Switching adapters rebuilds the list from the audio adapter's current data.
			mListView.setAdapter(mVoiceListAdapter);
			break;
		case R.id.civ_user_icon:
			// 点击图标放大
			mIconPreviewDialog = new Dialog(this,
					R.style.Translucent_Big);
			View layout = LayoutInflater.from(this).inflate(R.layout.icon_big,
					null);
			ImageView imageView = (ImageView) layout.findViewById(R.id.iv);
			LinearLayout.LayoutParams params_icon = (LinearLayout.LayoutParams) imageView
					.getLayoutParams();
			params_icon.width = FileUtil.getScreenWidth(this);
			params_icon.height = FileUtil.getScreenWidth(this);
			if (null != mSrcIconBitmap) {
				imageView.setImageBitmap(mSrcIconBitmap);
			} else {
				imageView.setImageResource(R.drawable.big_user_icon);
			}
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIconPreviewDialog.dismiss();
				}
			});
			mIconPreviewDialog.setContentView(layout);
			mIconPreviewDialog.show();
			break;
		case R.id.ckbox_subscribe:
			// Without a login, the check is undone and the login screen opens. With a login, only
			// a toast is shown here; the server record changes in onStop.
			if (!LoginUtils.isSomeoneLogin(this)) {
				mSubscribeCheckBox.setChecked(false);
				AppUtils.startActivity(this, LoginActivity.class);
				break;
			}
			if (mSubscribeCheckBox.isChecked()) {
				// 订阅专辑
				Toast.makeText(this, "专辑订阅成功!", Toast.LENGTH_SHORT).show();
			} else {
				// 取消订阅专辑
				Toast.makeText(this, "专辑取消订阅成功!", Toast.LENGTH_SHORT).show();
			}
			break;
		// 分享
		case R.id.tv_share:
			// Sharing does nothing until the icon bitmap has loaded, and it also waits for album
			// info. The icon is cached for the share, and the share link is
			// JNTV.ALBUMSHARE_BASEURL followed by the album id.
			if (null != mSrcIconBitmap) {

				String contentString = new StringBuilder(String.valueOf(mAlbumName)).append(
						"专辑很好听，快来听听吧！").append("(分享自叮咚FM)").toString();

				if (mPhoto.getDrawable() == null || mAlbumObject == null) {
					Toast.makeText(this, "等数据加载完毕再试!", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				mPhoto.setDrawingCacheEnabled(true);
				FileUtil.saveIcon2Cache4Share(this, mSrcIconBitmap);
				String audioLogoUrl = Dynamic.formURL(mAlbumObject
						.optString("Icon"));
				ShareConstant.share2ThirdPlatformNoPlay(this, null, audioLogoUrl,
						mAlbumName, contentString, new StringBuilder(
								String.valueOf(JNTV.ALBUMSHARE_BASEURL)).append(mAlbumId)
								.toString());
			}
			break;
		// 专辑页面下载全部声音
		case R.id.tv_download:
			// Bulk download needs loaded audio, mounted external storage and a network connection,
			// and shows a toast and stops at the first check that fails.
			if (null == mAudioArray || mAudioArray.length() == 0) {
				Toast.makeText(JNTVApplication.getAppContext(),
						"该主播暂时没有发布过声音！！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(JNTVApplication.getAppContext(),
						"请插入sd卡，稍后再试！！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!HttpUtil.isNetworkConnected(JNTVApplication.getAppContext())) {
				Toast.makeText(JNTVApplication.getAppContext(),
						"请检查您的网络设置，稍后再试!", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(JNTVApplication.getAppContext(),
					"已经加入下载列表中!", Toast.LENGTH_SHORT).show();
			// Builds one DownloadBean per loaded row: the URL comes from FileGuid through
			// Dynamic.getPanURL, the code from RowKey, the title from Name, and the whole row JSON
			// is passed as text.
			List<DownloadBean> beanList = new ArrayList<DownloadBean>();
			for (int i = 0; i < mAudioArray.length(); i++) {
				JSONObject jsonObject = null;
				try {
					jsonObject = mAudioArray.getJSONObject(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String downloadUrl = jsonObject.optString("FileGuid");
				downloadUrl = Dynamic.getPanURL(downloadUrl);

				String code = jsonObject.optString("RowKey");
				DownloadBean bean = ViewUtil.formDownloadBean(downloadUrl, code,
						jsonObject.optString("Name"), "" + jsonObject);
				beanList.add(bean);
			}
			mDownloadBinder.downloadFileNoInfo(beanList);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Returns the album id and the subscribe checkbox state to the caller with RESULT_OK
		// before finishing.
		Intent intent = new Intent();
		intent.putExtra("album_no", mAlbumId);
		intent.putExtra("album_chose", mSubscribeCheckBox.isChecked());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only acts in the audio tab. It passes every loaded row as Media plus the tapped index,
		// so playback starts at that track within the album; tapping list position 1 starts at
		// index 0.
		if (mNews.isChecked()) {
			AudioBean item = mVoiceListAdapter.getItem(position - 1);
			if (null != item) {
				ArrayList<Media> list = new ArrayList<Media>();
				for (int i = 0; i < mAudioArray.length(); i++) {
					Media m = Media.fromJSON(mAudioArray.optJSONObject(i));
					list.add(m);
				}
				//进vlc的播放模块
				VLCTool.redirect2PlayingNoLive(this, list, position - 1);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final String[] MORE_ITEMS = { "编辑", "删除" };
		// The menu is offered only for data rows in the audio tab, and only when the logged-in
		// user name equals mAlbumCreator. mLoginUser is set in onResume. The method always returns
		// true, so the long press is consumed even when no menu appears.
		if (position > 0 && mNews.isChecked() && mLoginUser.getUserName().equals(mAlbumCreator)) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setItems(MORE_ITEMS, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Stores the row before either action so mDeleteCallback or onActivityResult
					// knows which row to change.
					mLastOperationPos = position - 1;
					if (which == 0) {
						// Rows whose F_SYZT is "2" cannot be edited. Other rows open the modify
						// screen, whose result comes back under REQUEST_CODE_MODIFY_AUDIO.
						if ("2".equals(mAudioArray.optJSONObject(position - 1).optString("F_SYZT"))) {
							Toast.makeText(AlbumActivity.this, "对不起，已经通过审核的声音无法修改~", Toast.LENGTH_LONG).show();
						} else {
							RedirectActivity.rd2ModifyAudioActivity(AlbumActivity.this, mAudioArray.optJSONObject(position - 1),
									REQUEST_CODE_MODIFY_AUDIO);
						}
					} else if (which == 1) {
						// Delete asks for confirmation first; on confirm it runs a delete on table
						// "D_Audio" by the item id, reporting to mDeleteCallback.
						final AudioBean item = mVoiceListAdapter.getItem(position - 1);
						android.content.DialogInterface.OnClickListener sureListener = new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Model11ProgressDialog deleteTask = new Model11ProgressDialog(
										AlbumActivity.this, mDeleteCallback,
										"D_Audio", item.getId());
								deleteTask.execute();
							}
						};
						DialogUtil.oneOperationDialog(AlbumActivity.this, sureListener, "确实要删除《"+ item.getName()+ "》吗？", "确定");
					}
					dialog.dismiss();
				}
			});
			b.setCancelable(true).show();
		}
		return true;
	}
	
	/**
	 * On a successful delete, the saved row is removed from the adapter's list and mAudioArray, and
	 * the list is redrawn.
	 */
	ModelCallback mDeleteCallback = new ModelCallback() {
		@Override
		public void onGetCorrectResult(Object resultObject) {
			// The -1 check stops a late or repeated callback from removing a row. Resetting to -1
			// ensures one delete removes exactly one row. onFail changes nothing and leaves the
			// index set.
			if (mLastOperationPos >= 0) {
				mVoiceListAdapter.getData().remove(mLastOperationPos);
				FileUtil.jsonRemove(mLastOperationPos, mAudioArray);
				mLastOperationPos = -1;
				update();
			}
		}
		@Override
		public void onFail(String failedStatusText) {}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Parses the edited row from the "json" extra and writes it at the same index into both
		// mAudioArray and the adapter's list, so the two stay aligned. Gson maps the JSON onto
		// AudioBean fields.
		if (requestCode == REQUEST_CODE_MODIFY_AUDIO && resultCode == RESULT_OK) {
			try {
				JSONObject obj = new JSONObject(data.getStringExtra("json"));
				if (mLastOperationPos >= 0) {
					AudioBean audioBean = new GsonBuilder().create()
							.fromJson("" + obj, AudioBean.class);
					mAudioArray.put(mLastOperationPos, obj);
					mVoiceListAdapter.getData().set(mLastOperationPos,
							audioBean);
					mLastOperationPos = -1;
					update();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void update() {
		if (null!=mVoiceListAdapter) {
			mVoiceListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateProgress() {}

	@Override
	protected void onStop() {
		// Sends only the change since the last known server state. Checked but not yet subscribed
		// inserts a record with album id and user id. Unchecked but subscribed deletes the record
		// by its RowKey, which needs mSubscribeObject from the onResume query.
		if (LoginUtils.isSomeoneLogin(this)) {
			if (!INIT_FOCUS_STSTUS && mSubscribeCheckBox.isChecked()) {
				if (!TextUtils.isEmpty(mAlbumId)) {
					new ASubscribeT(JNTVApplication.getAppContext()).execute(
							mAlbumId, mLoginUser.getUserId());
					INIT_FOCUS_STSTUS = true;
				}
			} else if (INIT_FOCUS_STSTUS && !mSubscribeCheckBox.isChecked()) {
				if (null != mSubscribeObject) {
					new DeleteByPrimaryKey(getApplicationContext()).execute("D_AlbumSubscribe", mSubscribeObject
							.optString("RowKey"));
					INIT_FOCUS_STSTUS = false;
				}
			}
		}
		super.onStop();
		// Pairs with mAgency.bind in onResume.
		mAgency.unbind();
	}

	/**
	 * Inserts a subscription: params are album id then user id, sent as {"D_AlbumSubscribe":
	 * {"AlbumID", "F_CRUser"}} through JNTV.insertOrUpdate. The result is never used, because the
	 * parse and handle hooks do nothing.
	 */
	private class ASubscribeT extends AsyncT {

		public ASubscribeT(Context context) {
			super(context);
		}

		@Override
		public void afterAll() {
		}

		@Override
		public JSONObject doRequest(Object... params1) {
			JSONObject connect = null;
			try {
				JSONObject asObj = new JSONObject();
				JSONObject rowsObj = new JSONObject();
				rowsObj.put("AlbumID", (String) params1[0]);
				rowsObj.put("F_CRUser", (String) params1[1]);
				asObj.put("D_AlbumSubscribe", rowsObj);
				connect = JNTV.insertOrUpdate(asObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return connect;
		}

		@Override
		public void handleParsedResult(Object result) {
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public Object parseResultJSON(JSONObject result) {
			return null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The activity is registered as an audio player only between onResume and onPause, so
		// player callbacks reach it only while it is in the foreground.
		mController.removeAudioPlayer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mController.addAudioPlayer(this);
		if (null!=mVoiceListAdapter) {
			mVoiceListAdapter.notifyDataSetChanged();
		}
		mAgency.bind(mPlayStatus);
		// Reread on every resume, so returning from the login screen picks up the new user. The
		// subscription query runs only when a user id is present.
		mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
		if (!TextUtils.isEmpty(mLoginUser.getUserId())) {
			// 查询是否有订阅
			QuerySubscribeT subscribe1 = new QuerySubscribeT(
					getApplicationContext());
			subscribe1.setCallBack(new CommonCallBack() {
				@Override
				public void onGetCorrectResult(JSONObject subscribeObject) {
					// Runs only on a correct result; it records the subscription record whose
					// RowKey onStop uses for deletion.
					mSubscribeCheckBox.setChecked(true);
					INIT_FOCUS_STSTUS = true;
					mSubscribeObject = subscribeObject;
				}
			});
			subscribe1.execute(mLoginUser.getUserId(), mAlbumId);
		}
	}

	public class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to DownloadService.DownloadBinder; the bulk download click calls
			// it.
			mDownloadBinder = (DownloadService.DownloadBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

	@Override
	public void onDestroy() {
		JNTVApplication.getAppContext().unbindService(mServiceConnection);
		super.onDestroy();
	}

	/**
	 * Summary adapter. updateAlbumInfo always gives it a one-slot array whose slot holds null when
	 * album info is missing, so the list shows one row with the empty message.
	 */
	private class SampleListAdapter extends BaseAdapter {

		private JSONArray mData;

		private void setData(JSONArray data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return null == mData ? 0 : mData.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return mData.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Fills the row only while a summary tab is checked; it reuses a view holder kept in
			// the view's tag.
			if (mSummary.isChecked() || mFloatSummary.isChecked()) {
				SimpleInfoViewHolder simpleInfoViewHolder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_anchor_simpleinfo, null);
					simpleInfoViewHolder = new SimpleInfoViewHolder();
					simpleInfoViewHolder.bj = (TextView) convertView.findViewById(R.id.simpleInfo);
					simpleInfoViewHolder.empty = (LinearLayout) convertView.findViewById(R.id.empty);
					simpleInfoViewHolder.empty_message = (TextView) convertView.findViewById(R.id.empty_message);
					convertView.setTag(simpleInfoViewHolder);
				} else {
					simpleInfoViewHolder = (SimpleInfoViewHolder) convertView.getTag();
				}
				JSONObject object = getItem(position);
				// A null item shows the empty layout and message and hides the text view.
				if (null == object) {
					simpleInfoViewHolder.empty.setVisibility(View.VISIBLE);
					simpleInfoViewHolder.empty_message.setText("暂时没有相关信息!");
					simpleInfoViewHolder.bj.setVisibility(View.GONE);
					mListView.setBackgroundColor(getResources().getColor(R.color.grey));
				} else {
					// Builds six labeled lines from Name, ShareTimes, Brief, Label, F_CRUserName
					// and F_CRDATE.
					StringBuilder sb = new StringBuilder();
					sb.append("专辑名称：").append(getItem(position).optString("Name"));
					sb.append("\n").append("分享数：").append(getItem(position).optString("ShareTimes"));
					sb.append("\n").append("简介：").append(getItem(position).optString("Brief"));
					sb.append("\n").append("标签：").append(getItem(position).optString("Label"));
					sb.append("\n").append("创建人：").append(getItem(position).optString("F_CRUserName"));
					sb.append("\n").append("创建时间：").append(getItem(position).optString("F_CRDATE"));
					simpleInfoViewHolder.empty.setVisibility(View.GONE);
					simpleInfoViewHolder.bj.setVisibility(View.VISIBLE);
					simpleInfoViewHolder.bj.setText(sb.toString());
					simpleInfoViewHolder.bj.setPadding(30, 12, 30, 12);
					simpleInfoViewHolder.bj.setLineSpacing(0f, 1.2f);
					simpleInfoViewHolder.bj.setTextSize(16F);
					simpleInfoViewHolder.bj.setTextColor(getResources().getColor(R.color.text_color));
				}
			}
			return convertView;
		}
	}

	class SimpleInfoViewHolder {
		TextView bj;
		LinearLayout empty;
		TextView empty_message;
	}

	/**
	 * Appends a page after FileUtil.jsonArrayFilterAny on F_SYZT "2". An empty or null page gives
	 * a toast: "no more" when some audio is already loaded, "no audio yet" when none is.
	 */
	public void updateAlbumAudio(JSONArray audioArray) {
		if (null != audioArray && audioArray.length() != 0) {
			if (mAudioArray == null) {
				mAudioArray = new JSONArray();
			}
			JSONArray tempArray = FileUtil.jsonArrayFilterAny(audioArray,
					"F_SYZT", "2");
			for (int i = 0; i < tempArray.length(); i++) {
				try {
					mAudioArray.put(tempArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (mAudioArray != null) {
			Toast.makeText(this, "没有更多信息了", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "该专辑下暂无声音，敬请期待~", Toast.LENGTH_SHORT).show();
		}
		if (null != audioArray) {
			try {
				audioArray.put(0, mAudioArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The adapter's list is rebuilt from the whole mAudioArray on each page, so adapter index
		// i is always mAudioArray index i.
		List<AudioBean> audioList = new GsonBuilder().create().fromJson("" + mAudioArray, new TypeToken<List<AudioBean>>() {
				}.getType());
		mVoiceListAdapter.setData(audioList);
		if (mNews.isChecked() || mFloatNews.isChecked()) {
			mListView.setBackgroundColor(getResources().getColor(R.color.white));
			mVoiceListAdapter.notifyDataSetChanged();
		}
		// Clearing the task reference lets onScrollStateChanged start the next page.
		mQueryAlbumAudioT = null;
	}

	/**
	 * Stores album info and shows the creator name. The icon reloads only when its URL differs
	 * from the URL kept in mPhoto's tag, so repeated calls with the same icon start no new load.
	 */
	public void updateAlbumInfo(JSONObject obj) {
		if (null == obj) {
			Toast.makeText(this, "未获取到创建者信息", Toast.LENGTH_SHORT).show();
			mAlbumObject = null;
		} else {
			mAlbumCreator = obj.optString("F_CRUserName");
			mAlbumObject = obj;
			mName.setText(mAlbumCreator);
			String iconUrl = Dynamic.getPhotoUrl(obj.optString("Icon"));
			String lastTag = (String) mPhoto.getTag();
			if (!iconUrl.equals(lastTag)) {
				mPhoto.setTag(iconUrl);
				ImageLoader.getInstance().displayImage(iconUrl,
						mPhoto,DisplayOptions.imageOpts(), new ImageLoadGetImageListener(this, mPhoto, R.drawable.default_icon, mIconLoaded));
			}
		}
		// Always wraps mAlbumObject, which may be null, in a one-slot array for the summary
		// adapter; the adapter is attached only if a summary tab is checked.
		JSONArray array = new JSONArray();
		try {
			array.put(0, mAlbumObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mSampleInfoAdapter.setData(array);
		if (mSummary.isChecked() || mFloatSummary.isChecked()) {
			mListView.setBackgroundColor(getResources()
					.getColor(R.color.grey));
			mListView.setAdapter(mSampleInfoAdapter);
		}
	}

	ImageLoadGetImageListener.OnLoaderFinished mIconLoaded = new ImageLoadGetImageListener.OnLoaderFinished() {
		@Override
		public void onLoaderFinished(Bitmap bitamp) {
			// Keeps the original bitmap for the preview dialog and sharing, and blurs it on a
			// separate thread.
			mSrcIconBitmap = bitamp;
			new BlurThread(bitamp).start();
		}
		@Override
		public void onLoaderFailed() {
			System.err.println();
		}
	};
	
	/**
	 * Blurs off the main thread, stores the result in mBluredBitmap, then signals mBluredHandler
	 * to apply it on the main thread.
	 */
	class BlurThread extends Thread {
		Bitmap mSrcBitmap = null;
		private BlurThread(Bitmap srcBitmap) {
			this.mSrcBitmap = srcBitmap;
		}
		@Override
		public void run() {
			mBluredBitmap = FileUtil.blur(mSrcBitmap);
			mBluredHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Static, holding the activity through a weak reference, so a pending message does not keep
	 * the activity alive. Nothing happens if the activity is gone or no blurred bitmap exists.
	 */
	private static class BlurHandler extends Handler {
		WeakReference<AlbumActivity> weakReference;
		public BlurHandler(AlbumActivity albumActivity) {
			weakReference = new WeakReference<AlbumActivity>(albumActivity);
		}
		
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			AlbumActivity albumActivity = weakReference.get();
			if (null != albumActivity
					&& null != albumActivity.mBluredBitmap) {
				if (null != albumActivity.mBluredLayout) {
					// setBackground exists from API 16; older versions use the deprecated
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= 16) {
						albumActivity.mBluredLayout.setBackground(
								new BitmapDrawable(albumActivity.getResources(),
										albumActivity.mBluredBitmap));
					} else {
						albumActivity.mBluredLayout.setBackgroundDrawable(
								new BitmapDrawable(albumActivity.mBluredBitmap));
					}
				}
			}
		}
	}
	
}
