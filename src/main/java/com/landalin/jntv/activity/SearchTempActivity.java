/*
 * Shows its layout and then finishes itself as soon as it resumes, so it appears only briefly
 * before the previous screen returns.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.jialan.guangdian.view.R;

public class SearchTempActivity extends Activity{
	ImageView mImageView ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_temp);
	}
	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}
	

}
