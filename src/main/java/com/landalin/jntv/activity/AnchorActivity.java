/*
 * Shows one anchor's profile as a single list: a header with avatar, blurred backdrop, counts and
 * tab buttons, and a body that switches between a one-row summary adapter and a paged feed
 * adapter. onCreate takes the user id and starts QueryAnchorTask, which fills the header and the
 * summary row. The news tab starts QueryAnchorDynamic, which pages rows into mContent through the
 * mStartRow/mEndRow window and installs DynamicAdapter. A loaded avatar is blurred on BlurThread
 * and posted to BlurHandler for the header background. HasFocusT reads the follow state on each
 * resume and FocusT toggles it, while audio rows query track data through Model12 and pass it to
 * the shared audio controller.
 */
package com.landalin.jntv.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.jialan.guangdian.view.R;
import com.juning.li.emotions.EmojiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.bean.DynmicBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.Model12;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.BitmapCache;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadGetImageListener;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.ShareConstant;
import com.landalin.jntv.tool.VLCTool;
import com.landalin.jntv.view.AudioServiceViewAgency;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;
import uk.co.senab.photoview.demo.image.ImagePagerActivity;

/**
 * 主播信息Activity
 * 
 */
public class AnchorActivity extends NoTitleFragmentActivity implements
		AbsListView.OnScrollListener, View.OnClickListener, IAudioPlayer,
		AdapterView.OnItemClickListener {
	private static final String TAG = "AnchorActivity2";


	/**
	 * Page size for the feed. Both ends of the row window move by this amount per page.
	 */
	private static final int ITEMS_PER_PAGE = 10;
	ImageView mUserIcon;

	private RequestQueue queue;
	private com.android.volley.toolbox.ImageLoader mVolleyImageLoader;

	private EmojiUtils mEmojiUtils;
	private LayoutInflater mInflater;
	private ListView mListView;
	private RadioButton mSummary;
	private RadioButton mFloatSummary;
	private RadioButton mNews;
	private RadioButton mFloatNews;
	private RadioButton mFocusRadio;
	private LinearLayout mFloatView;
	private View mRefreshFooter;
	/**
	 * Whether the logged-in user follows this anchor. HasFocusT and FocusT set it, and rb_focus
	 * sends it to FocusT as "1" when true and "0" when false.
	 */
	private boolean mIsFocused = false;

	/**
	 * Row window for the next feed request, starting at 0..10. loadMore shifts both ends, so the
	 * second page asks for 10..20, and a failed append shifts them back.
	 */
	private int mStartRow = 0;
	private int mEndRow = ITEMS_PER_PAGE;
	/**
	 * When true, DynamicAdapter reports one row and draws the empty placeholder instead of feed
	 * items.
	 */
	private boolean mNewsIsEmpty = false;
	/**
	 * Set in QueryAnchorDynamic.onPreExecute and cleared in its afterAll. onScrollStateChanged
	 * checks it so only one page request runs at a time.
	 */
	private boolean mIsLoading = false;
	private ImageView mIsVerify;
	private ImageLoader mImageLoader;
	private TextView mSignature;
	private TextView mNickname;
	private TextView mFocusTextView;
	private TextView mFansTextView;
	private TextView mAlbumTextView;
	private TextView mAudioTextView;
	private Dialog mIconPreviewDialog;

	private DynamicAdapter mDynamicAdapter;
	private SampleListAdapter mSampleInfoAdapter;
	private Dialog mMoreDialog;

	/**
	 * Profile row from UserTable. It stays null until QueryAnchorTask parses it, and the summary,
	 * share and private-message paths check for that.
	 */
	private JSONObject mJsonObject;

	/**
	 * Feed items in display order. A first-page load replaces the list and later pages append to
	 * it. DynamicAdapter reads it directly.
	 */
	public ArrayList<DynmicBean> mContent;

	RelativeLayout mBluredLayout;
	private AudioServiceController mController;
	private ImageView mPlayStatus;
	private AudioServiceViewAgency mAgency;
	/**
	 * mSrcIconBitmap is the loaded avatar, used by the preview dialog and as the share-screen
	 * gate. mBluredBitmap is written by BlurThread off the main thread and read by BlurHandler on
	 * it.
	 */
	Bitmap mSrcIconBitmap, mBluredBitmap;

	/**
	 * The single outstanding audio query, shared by row clicks and play buttons. A new one starts
	 * only when this is null or isTaskOver() reports true.
	 */
	private Model12 mQueryAudioMsgTask;
	private String mUserId;

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("anchorId", mUserId);
		data.putExtra("isChosed", mFocusRadio.isChecked() ? "1" : "0");
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (view.getId()) {
		case R.id.ll_item_audio:
			final JSONObject dynamicObject = mContent.get(position - 1)
					.getJson();
			if (mQueryAudioMsgTask == null
					|| (mQueryAudioMsgTask.isTaskOver() && dynamicObject != null)) {
				mQueryAudioMsgTask = new Model12(itemQueryAudioCallback,
						"D_Audio", dynamicObject.optString("ForwardAudioID"));
				mQueryAudioMsgTask.execute();
			}
			break;
		}
	}

	/**
	 * Parses the queried audio into a Media and opens the playing screen with a one-item list at
	 * index 0. Parse errors are only printed and failures do nothing.
	 */
	ModelCallback itemQueryAudioCallback = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object object) {
			try {
				Media m = Media.fromJSON(new JSONObject(object + ""));
				ArrayList<Media> list = new ArrayList<Media>();
				list.add(m);
				RedirectActivity.redirect2PlayingNoLiveActivity2(
						AnchorActivity.this, list, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String failMsg) {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBlurHandler = new BlurHandler(this);
		String uri = getIntent().getDataString();

		if (uri != null) {// open in third app
			// With data in the intent, the user id is everything after the first 12 characters of
			// the data string. Otherwise it comes from the "userId" extra.
			mUserId = uri.substring(12);
		} else {
			mUserId = getIntent().getStringExtra("userId");
		}
		new QueryAnchorTask(this).execute("UserTable", mUserId);
		setContentView(R.layout.activity_anchor);
		// 初始化RequestQueue
		queue = Volley.newRequestQueue(AnchorActivity.this);
		// Volley image loader for the NetworkImageViews in feed rows. It shares the queue that
		// onDestroy stops.
		mVolleyImageLoader = new com.android.volley.toolbox.ImageLoader(queue,
				new BitmapCache());

		mEmojiUtils = EmojiUtils.getInstance(this);
		mImageLoader = ImageLoader.getInstance();
		mController = AudioServiceController.getInstance();
		mFloatView = (LinearLayout) findViewById(R.id.float_view);
		mFloatSummary = (RadioButton) findViewById(R.id.float_summary);
		mFloatSummary.setOnClickListener(this);
		mFloatNews = (RadioButton) findViewById(R.id.float_news);
		mFloatNews.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.refresh_list);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(android.R.color.transparent);
		mInflater = LayoutInflater.from(this);
		// The header is inflated here and added to the list below, so it scrolls with the body and
		// stays at position 0 for both adapters.
		View view = mInflater.inflate(R.layout.activity_anchor_headview, null);
		mBluredLayout = (RelativeLayout) view.findViewById(R.id.rl_header);
		mAgency = new AudioServiceViewAgency();
		view.findViewById(R.id.iv_edit).setOnClickListener(this);
		mPlayStatus = (ImageView) view.findViewById(R.id.iv_setting);
		mUserIcon = (ImageView) view.findViewById(R.id.civ_user_icon);
		mUserIcon.setOnClickListener(this);
		mNickname = (TextView) view.findViewById(R.id.tv_nickname);
		mSignature = (TextView) view.findViewById(R.id.tv_signature);
		mIsVerify = (ImageView) view.findViewById(R.id.iv_verify);
		mFocusTextView = (TextView) view.findViewById(R.id.tv_focus);
		mFansTextView = (TextView) view.findViewById(R.id.tv_fans);
		mAlbumTextView = (TextView) view.findViewById(R.id.tv_album);
		mAudioTextView = (TextView) view.findViewById(R.id.tv_voice);
		// The follow button lives in the activity layout, not in the header, so it stays on screen
		// while the list scrolls.
		mFocusRadio = (RadioButton) findViewById(R.id.rb_focus);
		mFocusRadio.setOnClickListener(this);
		mSummary = (RadioButton) view.findViewById(R.id.summary);
		mSummary.setOnClickListener(this);
		mNews = (RadioButton) view.findViewById(R.id.news);
		mNews.setOnClickListener(this);
		// The summary tab starts checked to match the summary adapter installed below.
		mSummary.setChecked(true);
		findViewById(R.id.tv_private_msg).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_more).setOnClickListener(this);
		view.findViewById(R.id.ll_voice).setOnClickListener(this);
		view.findViewById(R.id.ll_album).setOnClickListener(this);
		view.findViewById(R.id.ll_focus).setOnClickListener(this);
		view.findViewById(R.id.ll_fans).setOnClickListener(this);
		initHeadPartView(view);

		mListView.addHeaderView(view);
		// The loading footer is attached only while a feed page request runs (see
		// QueryAnchorDynamic).
		mRefreshFooter = mInflater.inflate(R.layout.layout_loading, null);
		mSampleInfoAdapter = new SampleListAdapter();
		mListView.setAdapter(mSampleInfoAdapter);
		mSampleInfoAdapter.notifyDataSetChanged();
		// The feed adapter is created now but installed only when the news tab is chosen and
		// content exists, or after the first page arrives.
		mDynamicAdapter = new DynamicAdapter();

	}

	private int getRealSize(int relativeSize) {
		// Passes a layout size from the design grid through FileUtil.getRealSize with this
		// activity as context. The direct FileUtil calls in initHeadPartView give the same result.
		return FileUtil.getRealSize(relativeSize, AnchorActivity.this);
	}

	/**
	 ** 设置head部分画布
	 */
	public void initHeadPartView(View view) {
		// Changes the header views' existing layout params in place. The header is added to the
		// list only after this call, so its first layout already uses the scaled sizes. The
		// nickname's top margin is -5dp, which pulls it toward the icon above.
		RelativeLayout headPart = (RelativeLayout) view
				.findViewById(R.id.rl_header);
		RelativeLayout.LayoutParams layoutPrams = (RelativeLayout.LayoutParams) headPart
				.getLayoutParams();
		layoutPrams.height = getRealSize(438);
		headPart.setPadding(0, FileUtil.getRealSize(24, AnchorActivity.this), 0,
				0);

		ImageView editView = (ImageView) view.findViewById(R.id.iv_edit);
		editView.setPadding(getRealSize(28), 0, getRealSize(30),
				getRealSize(30));

		ImageView setView = (ImageView) view.findViewById(R.id.iv_setting);
		setView.setPadding(getRealSize(30), 0, getRealSize(28),
				getRealSize(30));

		LinearLayout tabsLayout = (LinearLayout) view
				.findViewById(R.id.ll_simple);
		RelativeLayout.LayoutParams tabsParams = (RelativeLayout.LayoutParams) tabsLayout
				.getLayoutParams();
		tabsParams.height = FileUtil.getRealSize(88, AnchorActivity.this);

		TextView textSignature = (TextView) view
				.findViewById(R.id.tv_signature);
		RelativeLayout.LayoutParams tvSignatureParams = (RelativeLayout.LayoutParams) textSignature
				.getLayoutParams();
		tvSignatureParams.setMargins(
				0,
				FileUtil.getRealSize(11, AnchorActivity.this),
				FileUtil.getRealSize(0, AnchorActivity.this),
				FileUtil.getRealSize(36, AnchorActivity.this));

		TextView nickName = (TextView) view.findViewById(R.id.tv_nickname);
		RelativeLayout.LayoutParams tvUserNameParams = (RelativeLayout.LayoutParams) nickName
				.getLayoutParams();
		tvUserNameParams.setMargins(0,
				FileUtil.dip2px(AnchorActivity.this, -5.0f), 0, 0);

		ImageView userIcon = (ImageView) view
				.findViewById(R.id.civ_user_icon);
		RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) userIcon
				.getLayoutParams();
		iconLayoutParams.setMargins(0, 0, 0,
				FileUtil.getRealSize(25, AnchorActivity.this));
		iconLayoutParams.width = FileUtil.getRealSize(164, AnchorActivity.this);
		iconLayoutParams.height = FileUtil.getRealSize(164, AnchorActivity.this);

	}

	public void onClick(View v) {
		// Each tab exists twice, in the header and in the floating bar, so every tab click sets
		// all four buttons to keep the pairs in step.
		switch (v.getId()) {
		case R.id.float_summary:
		case R.id.summary:
			mSummary.setChecked(true);
			mFloatSummary.setChecked(true);
			mNews.setChecked(false);
			mFloatNews.setChecked(false);
			// If the profile has not loaded yet it is requested again; either way the summary
			// adapter is put back.
			if (mJsonObject == null) {
				mListView.setAdapter(mSampleInfoAdapter);
				new QueryAnchorTask(this).execute("UserTable", mUserId);
			} else {
				mListView.setAdapter(mSampleInfoAdapter);
			}
			break;

		case R.id.float_news:
		case R.id.news:
			mNews.setChecked(true);
			mFloatNews.setChecked(true);
			mFloatSummary.setChecked(false);
			mSummary.setChecked(false);
			// With no feed loaded, the window resets to the first page and a replacing request
			// starts. That task's afterAll installs the feed adapter, so this branch does not
			// install it.
			if (mContent == null || mContent.size() == 0) {
				mStartRow = 0;
				mEndRow = ITEMS_PER_PAGE;
				new QueryAnchorDynamic(this).execute(mUserId, mStartRow,
						mEndRow, false);
			} else {
				mListView.setAdapter(mDynamicAdapter);
			}
			break;
		case R.id.civ_user_icon:// 查看大图
			// Full-width square preview of the avatar. It falls back to a bundled drawable while
			// the bitmap is not loaded, and a tap anywhere on it dismisses it.
			mIconPreviewDialog = new Dialog(this, R.style.Translucent_Big);
			View view = LayoutInflater.from(this).inflate(R.layout.icon_big,
					null);
			ImageView iconView = (ImageView) view.findViewById(R.id.iv);
			LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) iconView
					.getLayoutParams();
			iconLayoutParams.width = FileUtil.getScreenWidth(this);
			iconLayoutParams.height = FileUtil.getScreenWidth(this);
			if (mSrcIconBitmap != null) {
				iconView.setImageBitmap(mSrcIconBitmap);
			} else {
				iconView.setImageResource(R.drawable.big_user_icon);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mIconPreviewDialog.dismiss();
				}
			});
			mIconPreviewDialog.setContentView(view);
			mIconPreviewDialog.show();

			break;
		case R.id.tv_share:
			// Sharing needs the loaded avatar. It is saved to the share cache, and the image URL
			// comes from the profile when present; otherwise a fixed fallback address is sent. The
			// redirect link is the anchor share base plus the user id.
			if (mSrcIconBitmap != null) {
				String title = mNickname.getText().toString();
				String content = "这是“" + title + "”的叮咚FM个人电台，很不错哦，推荐你关注! ";
				Intent intent = new Intent(AnchorActivity.this,
						ShareListActivity.class);
				intent.putExtra("shareType", "typeNoPlay");
				FileUtil.saveIcon2Cache4Share(this, mSrcIconBitmap);

				if (mJsonObject != null) {
					String targetUrl = Dynamic.getPhotoUrl(mJsonObject
							.optString("Profile", ""));
					if (targetUrl != null) {
						intent.putExtra("imageUrl", targetUrl);
					} else {
						intent.putExtra(
								"imageUrl",
								"http://g.hiphotos.baidu.com/image/pic/item/c2fdfc039245d688928e0339a0c27d1ed31b249a.jpg");
					}
				} else {
					intent.putExtra(
							"imageUrl",
							"http://g.hiphotos.baidu.com/image/pic/item/c2fdfc039245d688928e0339a0c27d1ed31b249a.jpg");
				}
				intent.putExtra("title", mNickname.getText().toString());
				intent.putExtra("content", content);
				intent.putExtra("redirectUrl",
						JNTV.ANCHORSHARE_BASEURL + mUserId);
				intent.putExtra("mediaType", ShareConstant.SHARE_MEDIA_USER);
				AnchorActivity.this.startActivity(intent);
			}
			break;
		case R.id.iv_edit:
			this.onBackPressed();
			break;
		case R.id.ll_voice:
			RedirectActivity.rd2PublishAudioListActivity(this, mUserId);
			break;
		case R.id.ll_album:
			RedirectActivity.rd2AnchorAlbumListActivity(this, mUserId);
			break;

		case R.id.ll_focus:
			// The list title is the trimmed nickname plus a suffix. The last argument is "0" for
			// the users this anchor follows and "1" for its fans.
			RedirectActivity.rd2AnchorListActivity(this, mNickname.getText()
					.toString().trim()
					+ "的关注", mUserId, "0");
			break;
		case R.id.ll_fans:
			RedirectActivity.rd2AnchorListActivity(this, mNickname.getText()
					.toString().trim()
					+ "的粉丝", mUserId, "1");
			break;

		case R.id.tv_more:
			initMoreDialog();
			mMoreDialog.show();
			break;
		case R.id.rb_focus:
			// Clicking a RadioButton checks it. A self-follow is unchecked again with a toast.
			// Otherwise FocusT gets the current state and sets the button from its own result.
			if (LoginUtils.loginToDo(this)) {
				String userId = ((JNTVApplication) getApplication()).getLoginUser()
						.getUserId();
				if (userId.equals(mUserId)) {
					((RadioButton) v).setChecked(false);
					Toast.makeText(AnchorActivity.this, "不能关注自己哦~",
							Toast.LENGTH_SHORT).show();
					mFocusRadio.setChecked(false);
				} else
					new FocusT(this).execute(userId, mUserId, mIsFocused ? "1"
							: "0");
			}
			break;

		case R.id.tv_private_msg:// 发私信
			// Without a login this opens LoginActivity and stops. It also refuses when the profile
			// RowKey equals the logged-in id, and does nothing while the profile is still
			// unloaded.
			if (!LoginUtils.isSomeoneLogin(AnchorActivity.this)) {
				AppUtils.startActivity(AnchorActivity.this, LoginActivity.class);
				break;
			}
			LoginUser loginUser = ((JNTVApplication) getApplication())
					.getLoginUser();
			String userId4me = loginUser.getUserId();
			if (mJsonObject != null
					&& mJsonObject.optString("RowKey").equals(userId4me)) {
				Toast.makeText(AnchorActivity.this, "不支持给自己发私信哦~",
						Toast.LENGTH_SHORT).show();
			} else {
				if (mJsonObject != null) {
					Intent intent = new Intent(AnchorActivity.this,
							PrivateMsgActivity.class);
					intent.putExtra("id",
							mJsonObject.optString("RowKey"));
					intent.putExtra("name",
							mJsonObject.optString("UserName"));
					intent.putExtra("icon",
							mJsonObject.optString("Profile"));
					AnchorActivity.this.startActivity(intent);
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Audio controller callback. Redrawing the feed lets each audio row pick its play or pause
	 * icon again from the controller state.
	 */
	public void update() {
		if (mDynamicAdapter != null)
			mDynamicAdapter.notifyDataSetChanged();
	}

	public void updateProgress() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (LoginUtils.isSomeoneLogin(AnchorActivity.this)){
			String meId = ((JNTVApplication) getApplication()).getLoginUser()
					.getUserId();
			new HasFocusT(this).execute(meId, mUserId);
		}

		mController.addAudioPlayer(this);
		mAgency.bind(mPlayStatus);
	}

	@Override
	public void onPause() {
		super.onPause();
		mController.removeAudioPlayer(this);
		mAgency.unbind();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (queue != null) {
			queue.stop();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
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

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only once scrolling stops with the last row in view, on the news
		// tab with no page request pending. The count includes the header and the loading footer.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& (mNews.isChecked() || mFloatNews.isChecked())
				&& !mIsLoading) {
			loadMore();
		}
	}

	private void loadMore() {
		// Advances the window by one page; for example, after the first page 0..10 it requests
		// 10..20 in append mode.
		mStartRow += ITEMS_PER_PAGE;
		mEndRow += ITEMS_PER_PAGE;
		load(mStartRow, mEndRow, true);
	}

	private void load(int start, int end, boolean isAppend) {
		new QueryAnchorDynamic(this).execute(mUserId, start, end, isAppend);
	}

	public void jsonArray2Content(JSONArray json, boolean isAppend) {
		// Turns each feed object into a DynmicBean. The text is ForwardAudioName when PublishType
		// is "1" and Content otherwise, and an empty PublishType counts as 0. From a date of the
		// form YYYY-MM-DD, characters 5–7 give the month and 8–10 the day. A short date or a
		// non-numeric type throws, which the caller catches, keeping the rows already added.
		if (!isAppend)
			mContent = new ArrayList<DynmicBean>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonObject = null;
			try {
				jsonObject = json.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DynmicBean d = new DynmicBean();
			d.setJson(jsonObject);
			d.setContentString(jsonObject.optString("1".equals(jsonObject.optString("PublishType")) ? "ForwardAudioName" : "Content"));
			String publishType = jsonObject.optString("PublishType");
			if (TextUtils.isEmpty(publishType)) {
				d.setPublishType(0);
			} else {
				d.setPublishType(Integer.parseInt(publishType));
			}
			String date = jsonObject.optString("F_CRDATE").substring(0, 10);// yyyy-MM-dd
			d.setMonth(date.substring(5, 7));
			d.setDay(date.substring(8, 10));
			mContent.add(d);
		}
	}

	private class DynamicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mNewsIsEmpty) {
				return 1;
			}
			return mContent == null ? 0 : mContent.size();
		}

		@Override
		public Object getItem(int position) {
			return mContent == null ? null : mContent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return mContent == null ? -1 : mContent.get(position)
					.getPublishType();
		}

		public void setDate(RelativeLayout head, TextView day, TextView month,
				int position, View line) {
			DynmicBean b = (DynmicBean) getItem(position);
			if (position == 0) {
				head.setVisibility(View.VISIBLE);
				day.setText(b.getDay());
				month.setText(b.getMonth());
				line.setVisibility(View.INVISIBLE);
			} else {
				String string1 = ((DynmicBean) getItem(position - 1))
						.getMonth()
						+ ((DynmicBean) getItem(position - 1)).getDay();
				String string2 = ((DynmicBean) getItem(position)).getMonth()
						+ ((DynmicBean) getItem(position)).getDay();
				if (string1.equals(string2)) {
					head.setVisibility(View.INVISIBLE);
				} else {
					head.setVisibility(View.VISIBLE);
					day.setText(b.getDay());
					month.setText(b.getMonth());
				}
			}
			if (position < getCount() - 1) {
				String string1 = ((DynmicBean) getItem(position)).getMonth()
						+ ((DynmicBean) getItem(position)).getDay();
				String string2 = ((DynmicBean) getItem(position + 1)).getMonth()
						+ ((DynmicBean) getItem(position + 1)).getDay();
				if (string2.equals(string1)) {// 当前条与下一条同一天
					line.setVisibility(View.GONE);
				} else {
					line.setVisibility(View.VISIBLE);
				}

			}
		}

		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			// The placeholder is inflated fresh each time. Typed rows reuse convertView through
			// the holder in its tag, because ListView hands back only views of the same type.
			if (mNewsIsEmpty) {
				convertView = mInflater.inflate(R.layout.layout_empty, null);
				TextView textView = (TextView) convertView
						.findViewById(R.id.empty_message);
				textView.setText("好友们都静悄悄的~");
			} else {
				final DynmicBean bean = mContent.get(position);
				switch (getItemViewType(position)) {
				case Dynamic.TYPE_TEXT:
					ViewHolder0 holder0 = null;
					if (convertView == null) {
						holder0 = new ViewHolder0();
						convertView = mInflater
								.inflate(
										R.layout.fragment_album_dynamic_item_type0,
										null);
						holder0 = new ViewHolder0();
						holder0.text = (TextView) convertView
								.findViewById(R.id.tv_content);

						holder0.head = (RelativeLayout) convertView
								.findViewById(R.id.head);
						holder0.day = (TextView) convertView
								.findViewById(R.id.tv_day);
						holder0.month = (TextView) convertView
								.findViewById(R.id.tv_month);
						holder0.line = convertView.findViewById(R.id.line);
						convertView.setTag(holder0);
					} else {
						holder0 = (ViewHolder0) convertView.getTag();
					}

					holder0.text.setText(mEmojiUtils.convert(
							AnchorActivity.this, bean.getContentString()));
					setDate(holder0.head, holder0.day, holder0.month, position,
							holder0.line);
					break;

				case Dynamic.TYPE_AUDIO:
					ViewHolder1 holder1 = null;
					if (convertView == null) {
						holder1 = new ViewHolder1();
						convertView = mInflater
								.inflate(
										R.layout.fragment_album_dynamic_item_type1,
										parent, false);
						holder1 = new ViewHolder1();
						holder1.networkImage = (NetworkImageView) convertView
								.findViewById(R.id.iv_content);
						holder1.image = (ImageView) convertView
								.findViewById(R.id.iv_play);
						holder1.text = (TextView) convertView
								.findViewById(R.id.tv_content);
						holder1.head = (RelativeLayout) convertView
								.findViewById(R.id.head);
						holder1.day = (TextView) convertView
								.findViewById(R.id.tv_day);
						holder1.month = (TextView) convertView
								.findViewById(R.id.tv_month);
						holder1.line = convertView.findViewById(R.id.line);
						convertView.setTag(holder1);
					} else {
						holder1 = (ViewHolder1) convertView.getTag();
					}

					// The audio icon and GUID come from the forwarded audio fields. The play icon
					// shows pause when the controller's current media matches Dynamic.formURL of
					// this row's GUID.
					String audioGuid, audioIconUrl;

					audioIconUrl = bean.getJson().optString(
							"ForwardAudioIcon");
					audioGuid = bean.getJson().optString(
							"ForwardAudioGUID");
					holder1.networkImage.setImageUrl(
							Dynamic.getPhotoUrl(audioIconUrl),
							mVolleyImageLoader);
					holder1.networkImage
							.setDefaultImageResId(R.drawable.default_icon);
					holder1.networkImage
							.setErrorImageResId(R.drawable.default_icon);

					holder1.image
							.setImageResource(VLCTool.isMediaPlaying(
									mController,
									Dynamic.formURL(audioGuid)) ? R.drawable.ic_suspend
									: R.drawable.ic_play);
					// 播放play/pause
					holder1.image.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							final JSONObject dynamicObject = bean.getJson();
							// A new audio query starts only when none exists or the last one has
							// finished, so fast taps don't stack requests; its answer toggles the
							// audio. While one runs, the row's own media is toggled at once instead.
							if (mQueryAudioMsgTask == null
									|| (mQueryAudioMsgTask.isTaskOver() && dynamicObject != null)) {
								mQueryAudioMsgTask = new Model12(playQueryAudioCallback, "D_Audio", dynamicObject.optString("ForwardAudioID"));
								mQueryAudioMsgTask.execute();
								
							} else {
							Media m = Media.fromDynamic(bean.getJson());
							ArrayList<Media> list = new ArrayList<Media>();
							list.add(m);

							VLCTool.playPauseLiveMedia(mController, list, 0);
							}
						}
					});

					holder1.text.setText(mEmojiUtils.convert(
							AnchorActivity.this, bean.getContentString()));
					setDate(holder1.head, holder1.day, holder1.month, position,
							holder1.line);
					break;

				case Dynamic.TYPE_IMAGE:
					ViewHolder2 holder2 = null;
					if (convertView == null) {
						convertView = mInflater
								.inflate(
										R.layout.fragment_album_dynamic_item_type2,
										null);
						holder2 = new ViewHolder2();
						holder2.img1 = (NetworkImageView) convertView
								.findViewById(R.id.image1);
						holder2.img2 = (NetworkImageView) convertView
								.findViewById(R.id.image2);
						holder2.img3 = (NetworkImageView) convertView
								.findViewById(R.id.image3);
						holder2.img4 = (NetworkImageView) convertView
								.findViewById(R.id.image4);
						holder2.one = (LinearLayout) convertView
								.findViewById(R.id.one);
						holder2.two = (LinearLayout) convertView
								.findViewById(R.id.two);
						holder2.content = (TextView) convertView
								.findViewById(R.id.tv_content);
						holder2.count = (TextView) convertView
								.findViewById(R.id.tv_count);
						holder2.head = (RelativeLayout) convertView
								.findViewById(R.id.head);
						holder2.day = (TextView) convertView
								.findViewById(R.id.tv_day);
						holder2.month = (TextView) convertView
								.findViewById(R.id.tv_month);
						holder2.line = convertView.findViewById(R.id.line);
						convertView.setTag(holder2);
					} else {
						holder2 = (ViewHolder2) convertView.getTag();
					}

					// Image names come from the comma-split ForwardAudioGUID (see
					// getImageContent), so the count label and slot choice follow that list's
					// length.
					final String[] images = getImageContent(bean.getJson());

					holder2.content.setText(mEmojiUtils.convert(
							AnchorActivity.this, bean.getContentString()));
					holder2.count.setText("共" + images.length + "张");
					setDate(holder2.head, holder2.day, holder2.month, position,
							holder2.line);

					// All four slots share one listener, so a tap on any slot opens the same list
					// of images.
					ImageOnClickListener listener = new ImageOnClickListener(
							position, images);
					holder2.img1.setOnClickListener(listener);
					holder2.img2.setOnClickListener(listener);
					holder2.img3.setOnClickListener(listener);
					holder2.img4.setOnClickListener(listener);
					// The branch depends on the image count. Four or more fill the four slots in
					// the order img3, img2, img4, img1 and ignore the rest. Three images hide
					// img4, two hide img1 and img4, and one hides row one and img4. Recycled rows
					// keep whatever visibility the last branch set.
					switch (images.length) {
					default:
						holder2.img3.setDefaultImageResId(R.drawable.default_icon);
						holder2.img3.setErrorImageResId(R.drawable.default_icon);
						holder2.img3.setImageUrl(Dynamic.getPhotoUrl(images[0]),
								mVolleyImageLoader);

						holder2.img2.setDefaultImageResId(R.drawable.default_icon);
						holder2.img2.setErrorImageResId(R.drawable.default_icon);
						holder2.img2.setImageUrl(Dynamic.getPhotoUrl(images[1]),
								mVolleyImageLoader);

						holder2.img4.setDefaultImageResId(R.drawable.default_icon);
						holder2.img4.setErrorImageResId(R.drawable.default_icon);
						holder2.img4.setImageUrl(Dynamic.getPhotoUrl(images[2]),
								mVolleyImageLoader);

						holder2.img1.setDefaultImageResId(R.drawable.default_icon);
						holder2.img1.setErrorImageResId(R.drawable.default_icon);
						holder2.img1.setImageUrl(Dynamic.getPhotoUrl(images[3]),
								mVolleyImageLoader);

						holder2.img1.setVisibility(View.VISIBLE);
						holder2.img2.setVisibility(View.VISIBLE);
						holder2.img3.setVisibility(View.VISIBLE);
						holder2.img4.setVisibility(View.VISIBLE);
						holder2.one.setVisibility(View.VISIBLE);
						holder2.two.setVisibility(View.VISIBLE);
						break;

					case 3:
						holder2.img3.setDefaultImageResId(R.drawable.default_icon);
						holder2.img3.setErrorImageResId(R.drawable.default_icon);
						holder2.img3.setImageUrl(Dynamic.getPhotoUrl(images[0]),
								mVolleyImageLoader);

						holder2.img2.setDefaultImageResId(R.drawable.default_icon);
						holder2.img2.setErrorImageResId(R.drawable.default_icon);
						holder2.img2.setImageUrl(Dynamic.getPhotoUrl(images[1]),
								mVolleyImageLoader);

						holder2.img1.setDefaultImageResId(R.drawable.default_icon);
						holder2.img1.setErrorImageResId(R.drawable.default_icon);
						holder2.img1.setImageUrl(Dynamic.getPhotoUrl(images[2]),
								mVolleyImageLoader);

						holder2.img1.setVisibility(View.VISIBLE);
						holder2.img2.setVisibility(View.VISIBLE);
						holder2.img3.setVisibility(View.VISIBLE);
						holder2.img4.setVisibility(View.GONE);
						holder2.one.setVisibility(View.VISIBLE);
						holder2.two.setVisibility(View.VISIBLE);

						break;

					case 2:
						holder2.img3.setDefaultImageResId(R.drawable.default_icon);
						holder2.img3.setErrorImageResId(R.drawable.default_icon);
						holder2.img3.setImageUrl(Dynamic.getPhotoUrl(images[0]),
								mVolleyImageLoader);

						holder2.img2.setDefaultImageResId(R.drawable.default_icon);
						holder2.img2.setErrorImageResId(R.drawable.default_icon);
						holder2.img2.setImageUrl(Dynamic.getPhotoUrl(images[1]),
								mVolleyImageLoader);

						holder2.img2.setVisibility(View.VISIBLE);
						holder2.img3.setVisibility(View.VISIBLE);
						holder2.two.setVisibility(View.VISIBLE);
						holder2.one.setVisibility(View.VISIBLE);
						holder2.img1.setVisibility(View.GONE);
						holder2.img4.setVisibility(View.GONE);
						break;

					case 1:
						holder2.img1.setDefaultImageResId(R.drawable.default_icon);
						holder2.img1.setErrorImageResId(R.drawable.default_icon);
						holder2.img1.setImageUrl(Dynamic.getPhotoUrl(images[0]),
								mVolleyImageLoader);
						Log.v("dddd", position + ":"
								+ Dynamic.getPhotoUrl(images[0]));

						holder2.one.setVisibility(View.GONE);
						holder2.img4.setVisibility(View.GONE);
						holder2.img1.setVisibility(View.VISIBLE);
						break;
					}
					break;
				default:
					break;
				}
			}
			return convertView;
		}

	}

	// 播放
	ModelCallback playQueryAudioCallback = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object object) {
			try {
				Media m = Media.fromJSON(new JSONObject(object + ""));
				ArrayList<Media> list = new ArrayList<Media>();
				list.add(m);
				VLCTool.playPauseLiveMedia(mController, list,
						0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String failMsg) {

		}

	};

	/**
	 * Follow toggle request. Parameters are the logged-in user id, the anchor id and the type,
	 * where "0" means follow and any other value means unfollow. The action label feeds the
	 * success toast and the error message. On success mIsFocused becomes true only for type "0";
	 * for example, false sends "0", and success turns it true.
	 */
	private class FocusT extends AsyncT {
		private String mFocusAction;
		private String mFocusType;

		public FocusT(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		public JSONObject doRequest(Object... params) {
			// The type is read before the request so both handleParsedResult and getErrorMessage
			// can use it whatever the outcome.
			mFocusType = (String) params[2];
			mFocusAction = "0".equals(mFocusType) ? "关注用户" : "取消关注";
			return JNTV.followUser((String) params[0], (String) params[1],
					mFocusType);
		}

		@Override
		public void handleParsedResult(Object r) {
			Toast.makeText(AnchorActivity.this, mFocusAction + "成功",
					Toast.LENGTH_SHORT).show();
			mIsFocused = "0".equals(mFocusType);
			mFocusRadio.setChecked(mIsFocused);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			return null;
		}

		@Override
		public String getErrorMessage() {
			return mFocusAction + "失败";
		}

		@Override
		public void afterAll() {

		}

	}

	private class HasFocusT extends AsyncT {

		public HasFocusT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String me = (String) params[0];
			String anchor = (String) params[1];
			JSONObject p1 = new JSONObject();
			try {
				p1.put("column", "FanID");
				p1.put("value", me);
				p1.put("operation", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject p2 = new JSONObject();
			try {
				p2.put("column", "UserID");
				p2.put("value", anchor);
				p2.put("operation", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONArray c = new JSONArray();
			c.put(p1);
			c.put(p2);
			JSONObject cObj = new JSONObject();
			try {
				cObj.put("and", c);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return JNTV.queryCommonComplex("D_UserFans", cObj.toString(), "",
					"", 0, 1);
		}

		@Override
		public void handleParsedResult(Object r) {
			if (r != null && r instanceof JSONArray) {
				mIsFocused = ((JSONArray) r).length() > 0;
			} else {
				mIsFocused = false;
			}
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject resObj = r.optJSONObject("ResponseObject");
			return resObj != null ? resObj.optJSONArray("D_UserFans") : null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			mFocusRadio.setChecked(mIsFocused);
		}

	}

	private class QueryAnchorDynamic extends AsyncT {
		/**
		 * Loads one feed page. Parameters are the user id, start row, end row and whether to
		 * append. isAppend is stored in doRequest so the later callbacks can tell a first page
		 * from a next page.
		 */
		private boolean isAppend = false;

		public QueryAnchorDynamic(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The footer is removed before it is added, so repeated loads never leave two copies.
			mListView.removeFooterView(mRefreshFooter);
			mListView.addFooterView(mRefreshFooter);
			mIsLoading = true;
		}

		@Override
		public JSONObject doRequest(Object... params) {
			isAppend = (Boolean) params[3];
			JSONObject json = JNTV.queryDynamics((String) params[0], "0",
					(Integer) params[1], (Integer) params[2]);
			return json;
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// Missing ResponseObject or D_Dynamics keys give null, which handleParsedResult treats
			// as an empty page.
			JSONArray jsonArray = null;
			try {
				jsonArray = r.getJSONObject("ResponseObject").getJSONArray(
						"D_Dynamics");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonArray;
		}

		@SuppressLint("NewApi")
		@Override
		public void handleParsedResult(Object r) {
			// Rows go into mContent only for a non-empty page. An empty appended page shows a
			// no-more-data toast and keeps the current content.
			if (r != null && ((JSONArray) r).length() > 0) {
				try {
					jsonArray2Content((JSONArray) r, isAppend);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (isAppend) {
				Toast.makeText(JNTVApplication.getAppContext(), "没有更多数据了...",
						Toast.LENGTH_SHORT).show();

			}
		}

		@Override
		public String getErrorMessage() {
			return "动态获取失败";
		}

		@Override
		public void afterAll() {
			if (isAppend && !isResultOK()) {
				mStartRow -= ITEMS_PER_PAGE;
				mEndRow -= ITEMS_PER_PAGE;
			}
			if (!isAppend && (mNews.isChecked() || mFloatNews.isChecked())) {
				if (mContent == null || mContent.size() == 0) {
					mNewsIsEmpty = true;
					mListView.setBackgroundColor(getResources().getColor(
							R.color.grey));
				} else {
					mNewsIsEmpty = false;
					mListView.setBackgroundColor(getResources().getColor(
							R.color.white));
				}
				mListView.setAdapter(mDynamicAdapter);
			}
			mDynamicAdapter.notifyDataSetChanged();
			mListView.removeFooterView(mRefreshFooter);
			mIsLoading = false;
		}

	}

	private class QueryAnchorTask extends AsyncT {
		/**
		 * Loads the profile. Parameters are the table name and the user id. The parse step does
		 * all the work and returns null, so handleParsedResult receives nothing.
		 */
		public QueryAnchorTask(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			JSONObject r = JNTV.queryByPrimarykey((String) params[0],
					(String) params[1]);
			return r;
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject jsonObject;
			try {
				jsonObject = r.getJSONObject("ResponseObject").getJSONObject(
						"UserTable");
				mJsonObject = jsonObject;

				String profile = Dynamic.getPhotoUrl(jsonObject.optString(
						"Profile", ""));

				mUserIcon.setTag(profile);
				mImageLoader.loadImage(profile, DisplayOptions.musicOpts(),
						new ImageLoadGetImageListener(mUserIcon,
								FileUtil.drawableToBitmap(getResources()
										.getDrawable(R.drawable.default_anchor)), mLoaderFished));
				mNickname.setText(jsonObject.optString("UserName",
						""));
				String signuateText = jsonObject.optString(
						"UserLabel", "");
				if (!TextUtils.isEmpty(signuateText)) {
					mSignature.setText(signuateText);
				} else {
					mSignature.setText("该用户很懒，没有设置签名");
				}

				boolean isVerify = jsonObject.optString("Style").equals("1");// 認證
				mIsVerify.setVisibility(!isVerify ? View.INVISIBLE
						: View.VISIBLE);
				mFocusTextView.setText(""
						+ jsonObject.optInt("FollowingCount", 0));
				mFansTextView.setText(""
						+ jsonObject.optInt("FansCount", 0));
				mAlbumTextView.setText(""
						+ jsonObject.optInt("AlbumCount", 0));
				mAudioTextView.setText(""
						+ jsonObject.optInt("AudioCount", 0));

				JSONArray array = new JSONArray();
				array.put(0, mJsonObject);

				mListView.setBackgroundColor(getResources().getColor(
						R.color.grey));
				mSampleInfoAdapter.setData(array);
				mSampleInfoAdapter.notifyDataSetChanged();

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		public void handleParsedResult(Object r) {

		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {

		}

	}

	public void initMoreDialog() {
		// The dialog is rebuilt on each tv_more click. Its activity button opens FragmentContainer
		// with a title and the user id, plays the slide animation and then dismisses the dialog.
		mMoreDialog = new Dialog(this, R.style.Translucent_NoTitle);
		View view = getLayoutInflater().inflate(R.layout.layout_anchor_more,
				null);
		mMoreDialog.setContentView(view);
		mMoreDialog.setCancelable(true);
		mMoreDialog.setCanceledOnTouchOutside(true);
		View bt2 = view.findViewById(R.id.btn_activity);// 活动
		View bt1 = view.findViewById(R.id.btn_cancel);

		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AnchorActivity.this,
						FragmentContainer.class);
				intent.putExtra("title", "活动");
				intent.putExtra("userId", mUserId);
				AnchorActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				mMoreDialog.dismiss();
			}
		});

		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMoreDialog.dismiss();
			}
		});
	}

	private static void imageBrower(Context context, int position,
			String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	private class SampleListAdapter extends BaseAdapter {
		/**
		 * Summary adapter holding the one-element profile array from QueryAnchorTask. Its count
		 * stays 0 until setData is called.
		 */
		private JSONArray mData;

		private void setData(JSONArray data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.length();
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
			final SimpleInfoViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listitem_anchor_simpleinfo, null);

				holder = new SimpleInfoViewHolder();
				holder.bj = (TextView) convertView.findViewById(R.id.simpleInfo);
				holder.empty = (LinearLayout) convertView
						.findViewById(R.id.empty);
				holder.empty_message = (TextView) convertView
						.findViewById(R.id.empty_message);
				convertView.setTag(holder);

			} else {
				holder = (SimpleInfoViewHolder) convertView.getTag();
			}

			JSONObject json = getItem(position);
			// A missing row or an empty SimpleIntro shows the empty message and greys the list
			// background. Otherwise the intro text is styled with raw pixel padding and a 1.2 line
			// spacing factor.
			if (json == null
					|| "".equals(getItem(position).optString("SimpleIntro"))) {
				holder.empty.setVisibility(View.VISIBLE);
				holder.empty_message.setText("暂时没有相关信息!");
				holder.bj.setVisibility(View.GONE);

				mListView.setBackgroundColor(getResources().getColor(
						R.color.grey));

			} else {
				holder.empty.setVisibility(View.GONE);
				holder.bj.setVisibility(View.VISIBLE);
				holder.bj.setText(getItem(position).optString("SimpleIntro"));

				holder.bj.setPadding(30, 12, 30, 12);
				holder.bj.setLineSpacing(0f, 1.2f);
				holder.bj.setTextSize(16f);

				holder.bj.setTextColor(getResources()
						.getColor(R.color.text_color));
			}
			return convertView;

		}
	}

	class SimpleInfoViewHolder {
		TextView bj;
		LinearLayout empty;
		TextView empty_message;
	}

	private class ViewHolder0 {

		TextView text;
		RelativeLayout head;
		TextView day;
		TextView month;
		View line;

	}

	private class ViewHolder1 {

		NetworkImageView networkImage;
		ImageView image;
		TextView text;
		RelativeLayout head;
		TextView day;
		TextView month;
		View line;

	}

	/**
	 * Cache for an image row: four image slots inside the one and two containers, plus the text,
	 * count and date views.
	 */
	private class ViewHolder2 {

		NetworkImageView img1;
		NetworkImageView img2;
		NetworkImageView img3;
		NetworkImageView img4;
		TextView content;
		TextView count;
		LinearLayout one;
		LinearLayout two;
		RelativeLayout head;
		TextView day;
		TextView month;
		View line;

	}

	private class ImageOnClickListener implements View.OnClickListener {

		private int mPosition;
		private String[] mImageUrls;

		public ImageOnClickListener(int position, String[] img) {
			mPosition = position;
			mImageUrls = img;
		}

		@Override
		public void onClick(View v) {
			String[] images = new String[mImageUrls.length];
			for (int i = 0; i < mImageUrls.length; i++) {
				images[i] = Dynamic.getPhotoUrl(mImageUrls[i]);
			}
			imageBrower(AnchorActivity.this, 0, images);
		}

	}

	private static String[] getImageContent(JSONObject data) {
		// Splits on commas and trims each piece; for example, "a.jpg, b.jpg" gives ["a.jpg",
		// "b.jpg"]. An empty field splits into one empty string, so the result always holds at
		// least one entry.
		String[] images = data.optString("ForwardAudioGUID").split(",");
		String[] str = new String[images.length];

		for (int i = 0; i < images.length; i++) {
			str[i] = images[i].trim();
		}
		return str;
	}

	private BlurHandler mBlurHandler;
	/**
	 * Static with a weak reference, so a queued blur message does not keep a finished activity
	 * alive. Created in onCreate, it handles messages on the main thread, where it sets the header
	 * background, using setBackground on API 16+ and setBackgroundDrawable before that.
	 */
	private static class BlurHandler extends Handler{
		WeakReference<AnchorActivity> weakReference;

		public BlurHandler(AnchorActivity activity) {
			weakReference = new WeakReference<AnchorActivity>(activity);
		}

		public void handleMessage(Message msg) {
			AnchorActivity activity = weakReference.get();
			
			if (activity!=null&&activity.mBluredBitmap != null&&activity.mBluredLayout!=null) {
				if (Build.VERSION.SDK_INT >= 16){
					activity.mBluredLayout.setBackground(new BitmapDrawable(activity.mBluredBitmap));
				} else {
					activity.mBluredLayout.setBackgroundDrawable(new BitmapDrawable(activity.mBluredBitmap));
				}
			}
		};
	}
	private class BlurThread extends Thread{
		/**
		 * Blurs the avatar off the main thread. The result must be stored in mBluredBitmap before
		 * the empty message is sent, because the handler reads that field.
		 */
		Bitmap iconBitmap;

		public BlurThread(Bitmap iconBitmap) {
			this.iconBitmap = iconBitmap;
		}
		public void run() {
			mBluredBitmap = FileUtil.blur_me(iconBitmap);
			mBlurHandler.sendEmptyMessage(0);
		};
	}
	ImageLoadGetImageListener.OnLoaderFinished mLoaderFished = new ImageLoadGetImageListener.OnLoaderFinished() {
		
		@Override
		public void onLoaderFinished(Bitmap srcBitmap) {
			mSrcIconBitmap = srcBitmap;
			new BlurThread(mSrcIconBitmap).start();
		}

		@Override
		public void onLoaderFailed() {

		}
	};
}
