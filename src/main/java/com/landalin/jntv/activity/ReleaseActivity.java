/*
 * Offers two ways to create audio, recording or picking a file, and opens the matching screen. The
 * "from" extra switches the button images when the screen is opened as the new-voice entry.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

public class ReleaseActivity extends NoTitleActivity implements View.OnClickListener {
	public static final String FORWARD_PAGE = "from";
	public static final String FROM_NEW_VOICE = "new_voice";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);
		ImageView img1 = (ImageView) findViewById(R.id.btn_release_by_record);
		ImageView img2 = (ImageView) findViewById(R.id.btn_release_by_select);
		// Callers must supply the "from" extra, since equals is called on its value.
		if (getIntent().getStringExtra(FORWARD_PAGE).equals(FROM_NEW_VOICE)) {
			img1.setImageResource(R.drawable.record_audio);
			img2.setImageResource(R.drawable.selector_audio);
		}
		
		((TextView)findViewById(R.id.tv_num1_title)).setText("新建声音");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_release_by_record).setOnClickListener(this);
		findViewById(R.id.btn_release_by_select).setOnClickListener(this);
		// The broadcast label in the shared title bar is hidden here.
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast),View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_release_by_record:
			startActivity(new Intent(this, VoiceRecordActivity.class));
			// This screen finishes after starting the next one, so pressing back there skips it.
			finish();
			break;
		case R.id.btn_release_by_select:
			startActivity(new Intent(this, VoicePickActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
