/*
 * Shows the earn-points page with a back button, and keeps the title bar's playback indicator tied
 * to the audio service while the page is in front.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.view.AudioServiceViewAgency;

import droid.juning.li.tools.activity.NoTitleActivity;

/**
 * "Earn points": tells the user which actions earn points (MyGradeActivity's tv_grade_make).
 */
public class MakeGradeActivity extends NoTitleActivity implements View.OnClickListener {

	private ImageView mPlayStatus;
	private AudioServiceViewAgency mAgency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_grade);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.make_grade_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mPlayStatus = (ImageView) findViewById(R.id.tv_broadcast);
		mAgency = new AudioServiceViewAgency();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Bound in onResume and unbound in onPause, so the indicator follows the player only while
		// this page is visible; the two calls must stay paired.
		mAgency.bind(mPlayStatus);
	}

	@Override
	protected void onPause() {
		mAgency.unbind();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Only iv_back is given this listener, so any click means back.
		onBackPressed();
	}
}
