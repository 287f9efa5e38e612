/*
 * Base activity that removes the window title and drives an optional now-playing indicator. A
 * subclass hands an ImageView to setPlayStatusView. The agency binds it on each resume and unbinds
 * it on pause, so a view set after one resume is bound at the next.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ImageView;

import com.landalin.jntv.view.AudioServiceViewAgency;

/**
 * 支持“正在播放中”指示功能的Activity基类
 */
public class PlayStatusSuperActivity extends FragmentActivity {

	private ImageView mPlayStatusView;
	private AudioServiceViewAgency mAgency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any subclass sets content, which requestWindowFeature requires, so
		// subclasses call setContentView after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mAgency = new AudioServiceViewAgency();
	}

	public void setPlayStatusView(ImageView playStatusView) {
		mPlayStatusView = playStatusView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPlayStatusView != null) {
			mAgency.bind(mPlayStatusView);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPlayStatusView != null) {
			mAgency.unbind();
		}
	}

}
