/*
 * Shows a dialog of actions for one audio item: add or remove it from favorites, report it, open
 * its album, or open its detail page. Call setData first, because every click handler reads
 * mMedia. When someone is logged in, setData starts a favorites query, and its callback sets the
 * icon and mIsFavored. A collect click sends operate type "1" when favored and "0" otherwise, and
 * collecctTask reads that type back to pick its toast. Every click path dismisses the dialog
 * except report while logged out.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.model.AudioCollectAndCancelTask;
import com.landalin.jntv.model.Model18AndQuery;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.tool.LoginUtils;

import droid.juning.li.tools.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;

public class PlayAudioMore extends Dialog implements android.view.View.OnClickListener {

	AudioCollectAndCancelTask collectAndCancelTask;
	Model18AndQuery queryCollectTask;
	/**
	 * Only the query callback sets this, and only to true. It decides which operate type the next
	 * collect click sends.
	 */
	private boolean mIsFavored = false;
	public Media mMedia;

	public PlayAudioMore(Context context) {
		super(context, R.style.CustomDialog); // 添加自定义风格的Theme
		View view = View.inflate(context, R.layout.dilog_play_audio_more, null);
		mFavorView = (ImageView) view.findViewById(R.id.iv_collect);
		LinearLayout llTotal = (LinearLayout) view.findViewById(R.id.ll_total);
		// Only direct children of ll_total that are TextView or LinearLayout get this listener, so
		// onClick sees only their ids.
		for (int i = 0; i < llTotal.getChildCount(); i++) {
			View child = llTotal.getChildAt(i);
			if (child instanceof TextView || child instanceof LinearLayout) {
				child.setOnClickListener(this);
			}
		}
		super.setContentView(view);
	}

	public void setData(Media media) {
		this.mMedia = media;

		// With nobody logged in there is no query, so the icon stays at its layout default and
		// mIsFavored stays false.
		if (LoginUtils.isSomeoneLogin(getContext())) {
			LoginUser loginUser = ((JNTVApplication) JNTVApplication
					.getAppContext()).getLoginUser();
			queryCollectTask = new Model18AndQuery(queryCollect);
			Map<String, String> filter = new HashMap<String, String>();
			// The filter matches rows in D_AudioFavor for this audio and this user, so any
			// returned row means it is already a favorite.
			filter.put("AudioID", mMedia.getAudioId());
			filter.put("F_CRUser", loginUser.getUserId());
			queryCollectTask.setData(filter, "D_AudioFavor", "F_CRDATE", "0", 0,
					1);
			queryCollectTask.execute();
		}

	}

	ImageView mFavorView;

	// 收藏的回调
	ModelCallback collecctTask = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object object) {
			// The task read here is the one created by the most recent collect click, so its
			// operate type tells whether this result was an add ("0") or a removal.
			if (collectAndCancelTask != null) {
				if ("0".equals(collectAndCancelTask.getOperateType())) {
					Toast.makeText(JNTVApplication.getAppContext(), "声音收藏成功~",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(JNTVApplication.getAppContext(),
							"取消声音收藏成功~", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onFail(String failMsg) {
			if ("0".equals(collectAndCancelTask.getOperateType())) {
				Toast.makeText(JNTVApplication.getAppContext(), "声音收藏失败，请稍后再试~",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(JNTVApplication.getAppContext(), "取消声音收藏失败，请稍后再试~",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	// 查询收藏的回调

	ModelCallback queryCollect = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object object) {
			try {
				JSONObject obj = new JSONObject(object + "");
				JSONArray array = obj.optJSONArray("D_AudioFavor");
				// A non-empty array switches to the saved icon and marks the item favored; an
				// empty array leaves both unchanged.
				if (array.length() > 0) {
					mFavorView.setImageResource(R.drawable.ic_btn_save);
					mIsFavored = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String failMsg) {
			System.err.println();
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_collect:// 收藏或取消收藏
			// The collect action runs only when loginToDo returns true.
			if (LoginUtils.loginToDo(v.getContext())) {
				LoginUser loginUser = ((JNTVApplication) JNTVApplication
						.getAppContext()).getLoginUser();
				// If the query found a row, mIsFavored is true, so "1" is sent and the success
				// toast reports a cancellation. Otherwise "0" is sent as an add.
				collectAndCancelTask = new AudioCollectAndCancelTask(
						collecctTask, loginUser.getUserId(),
						mIsFavored ? "1" : "0", mMedia.getAudioId(), "audio");
				collectAndCancelTask.execute();
			}
			break;
		case R.id.tv_report:// 举报
			if (!LoginUtils.isSomeoneLogin(v.getContext())) {
				// 未登录时跳转登录页，对话框保持显示
				AppUtils.startActivity(v.getContext(), LoginActivity.class);
				return;
			} else {
				Intent intent = new Intent(v.getContext(), ReportActivity.class);
				intent.putExtra("media", mMedia);
				v.getContext().startActivity(intent);
			}
			break;
		case R.id.tv_album:{// 专辑详情
			String albumid = mMedia.getAlbumId();
			String title = mMedia.getAlbum();
			String creator= mMedia.getArtistId();
			// An empty or null album id shows a toast instead; duration 0 is Toast.LENGTH_SHORT.
			if (!TextUtils.isEmpty(albumid)) {
				Intent intent = new Intent(v.getContext(), AlbumActivity.class);
				intent.putExtra("rowkey", albumid);
				intent.putExtra("title", title);
				intent.putExtra("creator", creator);
				v.getContext().startActivity(intent);
			} else {
				Toast.makeText(JNTVApplication.getAppContext(), "无专辑信息", 0)
						.show();
			}
		}
			break;
		case R.id.tv_audio:{// 声音详情
			Intent intent = new Intent(v.getContext(), AudioDetailActivity.class);
			intent.putExtra("audio_id", mMedia.getAudioId());
			v.getContext().startActivity(intent);
		}
			break;
		default:
			break;
		}
		// Reached after every case that ends in break, including default, so each such click also
		// closes the dialog.
		dismiss();
	}
}
