/*
 * Lists three share targets and, on a tap, either forwards the incoming extras to
 * TencentWeiboShareActivity or builds a Tencent SDK Bundle from them for QQ or Qzone. The row
 * position picks the target, so the order of R.array.share_targets must match the branches in
 * onItemClick. mShareListener finishes the screen on success and keeps it open on error or cancel.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;

/**
 * Share target chooser. Extras: shareType ("typeNoPlay"/"typePlay"), bitmapInByte, imageUrl,
 * title, content, redirectUrl and, for "typePlay", musicUrl, musicTitle, musicAuthor. Tencent Weibo
 * goes on to TencentWeiboShareActivity with the same extras; QQ and Qzone go through the Tencent
 * SDK.
 */
public class ShareListActivity extends NoTitleActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_list);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.share_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		ListView listView = (ListView) findViewById(R.id.lv_share);
		// Rows in R.array.share_targets order: Tencent Weibo, QQ, Qzone.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.share_targets)));
		listView.setOnItemClickListener(this);
		// Built with the application context, while the share calls still pass this activity.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent source = getIntent();
		// Row 0 copies all of this intent's extras, so the Weibo share screen sees every key this
		// one received.
		if (position == 0) {
			Intent intent = new Intent(this, TencentWeiboShareActivity.class);
			intent.putExtras(source);
			startActivity(intent);
			finish();
			return;
		}
		// Bundle keys and req_type values of the Tencent SDK's QQShare/QzoneShare (1 text and
		// picture, 2 audio).
		boolean isPlay = "typePlay".equals(source.getStringExtra("shareType"));
		Bundle params = new Bundle();
		params.putString("title", source.getStringExtra("title"));
		params.putString("summary", source.getStringExtra("content"));
		params.putString("targetUrl", source.getStringExtra("redirectUrl"));
		// For QQ, an audio share uses req_type 2 and adds audio_url; otherwise it uses req_type 1
		// with text and picture.
		if (position == 1) {
			params.putInt("req_type", isPlay ? 2 : 1);
			params.putString("imageUrl", source.getStringExtra("imageUrl"));
			if (isPlay) {
				params.putString("audio_url", source.getStringExtra("musicUrl"));
			}
			mTencent.shareToQQ(this, params, mShareListener);
		} else {
			ArrayList<String> images = new ArrayList<String>();
			images.add(source.getStringExtra("imageUrl"));
			params.putInt("req_type", 1);
			params.putStringArrayList("imageUrl", images);
			mTencent.shareToQzone(this, params, mShareListener);
		}
	}

	private IUiListener mShareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Toast.makeText(ShareListActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
			// Only success closes the chooser; an error leaves it open so that another target can
			// be chosen.
			finish();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(ShareListActivity.this, R.string.share_fail, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}
	};
}
