/*
 * Runs a shake-to-discover screen. A ShakeShake detector, registered in onResume and removed in
 * onPause, calls onShake, which resets state, plays the split-image animation and starts
 * ShakeShakeT for the table chosen by the radio group. Two flags, set by the animation's end and
 * by the task's result, each post a message to mHandler; it shows the result once both are set, or
 * arms a 10-second timeout when only the animation has ended. Tapping the shown result opens an
 * anchor, album or playback screen depending on the table.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.fragment.ItemFragment;
import com.landalin.jntv.task.GetRandomT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.view.ShakeShake;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.videolan.libvlc.Media;

public class ShakeShakeActivity extends FragmentActivity implements View.OnClickListener, ShakeShake.ShakeListener,
		RadioGroup.OnCheckedChangeListener, Animation.AnimationListener {

	/**
	 * Bundle keys under which showShakeResult passes the table name and the result JSON text to
	 * ItemFragment.
	 */
	public static final String Type_Result = "result_type";
	public static final String Item_Content = "content_item";

	private TextView mTitle;
	private FrameLayout mShakeLayout;
	private RelativeLayout mImgUp, mImgDn;
	private ShakeShake mShakeShake;
	/**
	 * Table queried on a shake; it starts as D_Audio and only the radio group changes it, to
	 * D_Album, D_Audio or UserTable.
	 */
	private String mSearchTable = "D_Audio";
	private JSONObject mShakedObject;

	/**
	 * Timeout in milliseconds, 10 * 1000 = 10 s, passed to postDelayed.
	 */
	private final long TIME_OUT_SEC = 10 * 1000;
	private boolean mIsAnimEnd = false;

	private boolean mIsGetResult = false;

	Handler mHandler = new Handler() {
		// The animation end and a result both send message 0, so whichever arrives second decides.
		// If the result comes first, the animation end shows it at once. If the animation ends
		// first, timeOutR is armed, and the later result removes it before showing.
		public void handleMessage(Message msg) {
			if (mIsAnimEnd && !mIsGetResult) {
				mHandler.postDelayed(timeOutR, TIME_OUT_SEC);
			} else if (mIsAnimEnd && mIsGetResult) {
				resetProgressBar();
				showShakeResult();
			}
		}
	};

	private Runnable timeOutR = new Runnable() {

		@Override
		public void run() {
			Toast.makeText(ShakeShakeActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
			resetShake();
		}
	};;

	public void resetProgressBar() {
		mHandler.removeCallbacks(timeOutR);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mShakeShake = new ShakeShake(this);
		setContentView(R.layout.activity_shake_skake);
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_class);
		rg.setOnCheckedChangeListener(this);
		// 设置布局管理的宽高
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				FileUtil.dip2px(this, 100));
		// The result frame is 100 dp high, with a top margin of a third of the screen height, e.g.
		// 640 px on a 1920 px screen.
		mp.setMargins(0, (FileUtil.getScreenHeight(this) * 1 / 3), 0, 0);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mp);
		mShakeLayout = (FrameLayout) findViewById(R.id.fl_result);
		mShakeLayout.setLayoutParams(lp);
		mShakeLayout.setOnClickListener(this);
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
		mTitle = (TextView) findViewById(R.id.tv_num1_title);
		mTitle.setText("摇一摇");
		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShakeShake.register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mShakeShake.unregister();
	}

	@Override
	public void onShake() {
		// A new shake hides any shown result and cancels the pending timeout before animating and
		// querying again.
		resetShake();
		startAnim();
		new ShakeShakeT(this).execute(mSearchTable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.fl_result:
				// mShakedObject is set before the result frame is shown, so a tap here reads the
				// latest result for the current table.
				switch (mSearchTable) {
					case "UserTable": {
						// 进入主播详情界面
						Intent intent = new Intent(this, AnchorActivity.class);
						intent.putExtra("userId", mShakedObject.optString("UserId", ""));
						startActivity(intent);
						break;
					}
					case "D_Album": {
						// 进入专辑详情界面
						Intent intent = new Intent(this, AlbumActivity.class);
						intent.putExtra("rowkey", mShakedObject.optString("RowKey"));
						intent.putExtra("title", mShakedObject.optString("Name"));
						intent.putExtra("creator", mShakedObject.optString("F_CRUser"));
						startActivity(intent);
						break;
					}
					case "D_Audio": {
						// 进入播放界面
						Media m = Media.fromJSON(mShakedObject);
						schedulePlayLiveMedia(m);
						break;
					}
				}
				break;
		}
	}

	// 播放Live点播类型的媒体
	private void schedulePlayLiveMedia(Media media) {
		// The playback screen receives a one-item list with index 0.
		ArrayList<Media> list = new ArrayList<Media>();
		Intent intent = new Intent();
		list.add(media);
		intent.putExtra("media", list);
		intent.putExtra("index", 0);
		intent.setClass(this, PlayingNoLiveActivity.class);
		startActivity(intent);
	}

	public void showShakeResult() {
		mShakeLayout.setVisibility(View.VISIBLE);
		ItemFragment itemFragment = new ItemFragment();
		Bundle bundle = new Bundle();
		bundle.putString(Type_Result, mSearchTable);
		// The concatenation passes the result's JSON text.
		bundle.putString(Item_Content, "" + mShakedObject);
		itemFragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fl_result, itemFragment);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// Back with a result showing only hides it and cancels the timeout; a second back leaves
		// the screen.
		if (mShakeLayout.getVisibility() == View.VISIBLE) {
			resetShake();
		} else {
			super.onBackPressed();
		}
	}

	public void resetShake() {
		// Clears both flags, so the handler needs a fresh animation end and a fresh result before
		// it shows anything.
		mIsAnimEnd = false;
		mShakeLayout.setVisibility(View.GONE);
		mIsGetResult = false;
		resetProgressBar();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The reset comes first, so a result for the old table is hidden when the tab changes.
		resetShake();
		switch (checkedId) {
			case R.id.rb_album:
				mSearchTable = "D_Album";
				break;
			case R.id.rb_voice:
				mSearchTable = "D_Audio";
				break;
			case R.id.rb_anchor:
				mSearchTable = "UserTable";
				break;
		}
	}

	public void startAnim() {
		upDownAnim(mImgUp);
		downUpAnim(mImgDn);
	}

	public void upDownAnim(View view) {
		Animation up2top = AnimationUtils.loadAnimation(this, R.anim.shake2top);
		Animation up2bottom = AnimationUtils.loadAnimation(this, R.anim.shake2bottom);
		// The second half starts 500 ms in; AnimationSet(true) makes both halves share the set's
		// interpolator.
		up2bottom.setStartOffset(500);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(up2top);
		animationSet.addAnimation(up2bottom);
		view.startAnimation(animationSet);
	}

	public void downUpAnim(View view) {
		Animation down2top = AnimationUtils.loadAnimation(this, R.anim.shake2bottom);
		Animation down2bottom = AnimationUtils.loadAnimation(this, R.anim.shake2top);
		down2bottom.setStartOffset(500);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(down2top);
		animationSet.addAnimation(down2bottom);
		view.startAnimation(animationSet);
		// Only the lower image's set gets the listener, so onAnimationEnd runs once per shake.
		animationSet.setAnimationListener(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		mIsAnimEnd = false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mIsAnimEnd = true;
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	private class ShakeShakeT extends GetRandomT {

		/**
		 * Captured when the task is built. A result that returns after the user picked another
		 * table fails the check in handleParsedResult and is dropped.
		 */
		private final String mTable = mSearchTable;

		public ShakeShakeT(Context context) {
			super( context);
		}

		@Override
		public void handleParsedResult(Object result) {
			if (result != null && result instanceof JSONObject && mTable.equals(mSearchTable)) {
				mIsGetResult = true;
				JSONObject json = (JSONObject) result;
				mShakedObject = json;
				mHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void afterAll() {
			// Shows this toast whenever the request is not reported as successful, separately from
			// handleParsedResult.
			if (!isResultOK()) {//获取相关信息失败
				Toast.makeText(ShakeShakeActivity.this, " 摇一摇获取相关信息失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
