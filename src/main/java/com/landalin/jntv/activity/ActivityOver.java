/*
 * Shows the details of a finished activity, passed in as a JSON string extra. It also offers
 * sharing, comments, hotline dialing and a favor checkbox, and holds a two-tab pager for results
 * and review. onResume asks the server whether the user already favors the activity and records
 * that as the initial state. onDestroy compares that state with the checkbox and inserts or
 * deletes the favor record, so toggling only takes effect when the screen closes.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.ActivityFavorDeleteTask;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.CommonCallBack;
import com.landalin.jntv.task.QueryActivityFavor;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.ShareUtil;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class ActivityOver extends NoTitleFragmentActivity implements OnClickListener, OnCheckedChangeListener {
	
	private ImageView mCover;
	private JSONObject mActivityObject;
	private Date mDate = new Date();
	private LoginUser mLoginUser;
	private CheckBox mFocusCheckBox;
	/**
	 * Set true once the favor query reports an existing record. onDestroy compares it with the
	 * checkbox to choose between insert and delete.
	 */
	private boolean INIT_FOCUS_STSTUS = false;
	/**
	 * Favor record returned by the query; its RowKey identifies the row to delete.
	 */
	private JSONObject mFocusObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.StyledIndicators);
		setContentView(R.layout.activity_activity_over);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mCover = (ImageView) findViewById(R.id.iv_cover);

		findViewById(R.id.tv_broadcast).setVisibility(View.GONE);
		TextView titlePar = (TextView) findViewById(R.id.tv_num1_title);
		titlePar.setText("已结束活动详情");
		String dataSource = getIntent().getStringExtra("jsonObject");
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(dataSource);
			// Kept in a field because the click handlers, FocusT and the pager fragments read
			// RowKey, Name and other fields from it.
			mActivityObject = jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ImageView channelIcon = (ImageView) findViewById(R.id.civ_user_icon);
		TextView name = (TextView) findViewById(R.id.tv_name);
		ImageView isNew = (ImageView) findViewById(R.id.iv_status);
		isNew.setImageResource(R.drawable.over_icon);
		TextView time = (TextView) findViewById(R.id.tv_time);
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(jsonObject.optString("F_CRUserIcon")), channelIcon,
				DisplayOptions.photoOpts());
		name.setText(jsonObject.optString("Name", "未知"));
		String timeString = jsonObject.optString("F_CRDATE");
		// mDate is set when the activity instance is created and serves as the reference time for
		// the release label.
		time.setText(Dynamic.formatReleaseTime(mDate, timeString));

		mFocusCheckBox = (CheckBox) findViewById(R.id.ckbx_focus);
		mFocusCheckBox.setOnCheckedChangeListener(this);
		findViewById(R.id.tv_phone).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);

		// The adapter builds its fragments from mActivityObject, so the JSON must be parsed before
		// this point.
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// Must follow setContentView, because it looks up views and edits their existing layout
		// params.
		initLayoutParams();

	}

	public void initLayoutParams() {
		// The margin is 1/32 of the screen width; a 640 px wide screen gives 20 px.
		int mMarginWidth = (int) ((FileUtil.getScreenWidth(this) * 0.03125f));

		// Keeps the cover at a 640:280 ratio. Multiplying before dividing keeps precision: 1080 *
		// 280 / 640 = 472.
		int mActivityHeight = FileUtil.getScreenWidth(this) * 280 / 640;
		ImageView posterView = (ImageView) findViewById(R.id.iv_cover);
		RelativeLayout.LayoutParams postParams = (LayoutParams) posterView.getLayoutParams();
		postParams.setMargins(mMarginWidth, mMarginWidth, mMarginWidth, 0);
		postParams.height = mActivityHeight;

		ImageView isNewView = (ImageView) findViewById(R.id.iv_new);
		RelativeLayout.LayoutParams newParams = (LayoutParams) isNewView.getLayoutParams();
		// The badge sits twice as far from the top as the side margin, e.g. 40 px on a 640 px
		// screen.
		newParams.setMargins(mMarginWidth, mMarginWidth * 2, 0, 0);

		LinearLayout msgLayout = (LinearLayout) findViewById(R.id.ll_msg_campaign);
		LinearLayout.LayoutParams msgParams = (android.widget.LinearLayout.LayoutParams) msgLayout.getLayoutParams();
		msgParams.setMargins(mMarginWidth, 0, mMarginWidth, 0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched on every resume, so a login completed on another screen is picked up on return.
		mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();

		if (!TextUtils.isEmpty(mLoginUser.getUserId())) {
			QueryActivityFavor focus = new QueryActivityFavor(getApplicationContext());
			// Runs only when the user already favors this activity. It checks the box the first
			// time and keeps the favor record so onDestroy can delete it later.
			focus.setCallBack(new CommonCallBack() {
				public void onGetCorrectResult(JSONObject jsonObject) {
					// setChecked fires onCheckedChanged, which calls loginToDo. The guard checks
					// the box only on the first report, so a later resume does not undo the user's
					// unchecking.
					if (!INIT_FOCUS_STSTUS) {
						ActivityOver.this.mFocusCheckBox.setChecked(true);
					}
					INIT_FOCUS_STSTUS = true;
					mFocusObject = jsonObject;
				}
			});
			// The query is keyed by the user id and the activity's RowKey.
			focus.execute(mLoginUser.getUserId(), mActivityObject.optString("RowKey"));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle only calls loginToDo; the favor change itself is sent in onDestroy.
		LoginUtils.loginToDo(this.getApplicationContext());
	}

	@Override
	protected void onDestroy() {

		// to handle the data of favor
		if (LoginUtils.isSomeoneLogin(this)) {
			// Checked now but not favored at start means a new favor to insert. Favored at start
			// but now unchecked means delete. Any other combination sends nothing.
			if (!INIT_FOCUS_STSTUS && mFocusCheckBox.isChecked()) {
				new FocusT(this.getApplicationContext()).execute();
			} else if (INIT_FOCUS_STSTUS && !mFocusCheckBox.isChecked()) {
				// 取消收藏时，删除收藏数据
				if (mFocusObject != null) {
					ActivityFavorDeleteTask commonDeleteTask = new ActivityFavorDeleteTask();
					commonDeleteTask.execute(mFocusObject.optString("RowKey"));
				}
			}
		}
		// Called after the favor tasks are started, because they still read this activity's
		// fields.
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		case R.id.tv_share:
			String contentString = new StringBuilder(mActivityObject.optString("Name")).append(" 很不错哦，推荐你关注！ (来自叮咚FM)").toString();
			// The drawing cache must be on for getDrawingCache to return the cover's bitmap. It is
			// turned off again once the share screen has been started.
			mCover.setDrawingCacheEnabled(true);
			Intent intent = new Intent(this, ShareListActivity.class);
			intent.putExtra("shareType", "typeNoPlay");
			byte[] bitmapByte = ShareUtil.bmpToByteArray(mCover.getDrawingCache(), false);
			intent.putExtra("bitmapInByte", bitmapByte);

			String iconPathString = Dynamic.getPhotoUrl(mActivityObject.optString("Icon", ""));
			// Uses a fixed image URL when getPhotoUrl returns null.
			if (iconPathString != null) {
				intent.putExtra("imageUrl", iconPathString);
			} else {
				intent.putExtra("imageUrl",
						"http://g.hiphotos.baidu.com/image/pic/item/c2fdfc039245d688928e0339a0c27d1ed31b249a.jpg");
			}
			intent.putExtra("title", mActivityObject.optString("Name"));
			intent.putExtra("content", contentString);
			// The link is JNTV.ACTIVITY_BASEURL followed by the activity's RowKey.
			intent.putExtra("redirectUrl", new StringBuilder(JNTV.ACTIVITY_BASEURL).append(
					mActivityObject.optString("RowKey")).toString());
			startActivity(intent);
			
			mCover.setDrawingCacheEnabled(false);
			break;
		case R.id.tv_comment: {
			Intent i = new Intent(this, CommentActivity.class);
			i.putExtra("subject_id", mActivityObject.optString("RowKey"));
			i.putExtra("publisher_id", mActivityObject.optString("F_CRUser"));
			i.putExtra("comment_type", 4);
			startActivity(i);
			break;
		}
		case R.id.tv_phone: {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			ArrayList<String> hotLines = new ArrayList<String>();
			// Reads HotLine1 and HotLine2, trims them and drops empty ones. If only HotLine2 is
			// set, the list has one entry; if neither is set, no dialog appears.
			for (int i = 1; i <= 2; i++) {
				String key = "HotLine" + i;
				String hotLine = mActivityObject.optString(key).trim();
				if (!TextUtils.isEmpty(hotLine)) {
					hotLines.add(hotLine);
				}
			}
			if (hotLines.size() > 0) {
				final String[] hotLineArray = hotLines.toArray(new String[hotLines.size()]);
				b.setTitle("热线电话").setItems(hotLineArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// id is the tapped row's index in hotLineArray, so it matches the number
						// shown.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotLineArray[id]));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Checks that some app can handle the dial intent before starting it;
						// otherwise a toast is shown.
						boolean supportService = FileUtil.isIntentAvailable(ActivityOver.this, intent);
						if (supportService) {
							startActivity(intent);
						} else {
							Toast.makeText(ActivityOver.this, "当前设备不支持拨打电话!", Toast.LENGTH_SHORT).show();
						}
					}
				}).setCancelable(true).setNegativeButton(R.string.cancel, null).show();
			}
			break;
		}
		}
	}

	/**
	 * Builds a D_ActivityFavor row from the activity's RowKey and Name and the logged-in user,
	 * then sends it through JNTV.insertOrUpdate. parseResultJSON returns null and
	 * handleParsedResult is empty, so the screen is not updated from the response.
	 */
	private class FocusT extends AsyncT {
		public FocusT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... p) {
			// Stays null if building the JSON throws.
			JSONObject object = null;
			try {
				LoginUser loginUser = ((JNTVApplication) getApplication()).getLoginUser();
				JSONObject obj = new JSONObject();
				JSONObject rows = new JSONObject();
				rows.put("ActivityID", mActivityObject.optString("RowKey"));
				rows.put("ActivityName", mActivityObject.optString("Name"));
				rows.put("F_CRUser", loginUser.getUserId());
				rows.put("F_CRUserName", loginUser.getUserName());
				obj.put("D_ActivityFavor", rows);
				object = JNTV.insertOrUpdate(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;

		}

		@Override
		public void handleParsedResult(Object r) {
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject resObj = r.optJSONObject("ResponseObject");
			if (resObj != null) {
				resObj.optJSONObject("D_ActivityFavor");
			}
			return null;
		}

		@Override
		public void afterAll() {
		}
	}
	
	
	/**
	 * Tab titles: index 0 is results and index 1 is review. The array's length sets the page
	 * count.
	 */
	private static final String[] CONTENT = new String[] { "比赛成绩", "精彩回顾" };

	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gets the results fragment; every other position gets the review fragment.
			return position == 0 ? new ActivityResultFragment(mActivityObject) : new ActivityReviewFragment(
					mActivityObject);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
