/*
 * Shows a titled page that embeds a WebViewFragment. The page title and a path come from intent
 * extras under TAG_TITLE and TAG_PATH. The path is passed into the fragment's arguments, and the
 * fragment is put into the fl_content container. A play-status icon is bound to the audio service
 * between onResume and onPause.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.view.AudioServiceViewAgency;

public class TempleteWebViewActivity extends FragmentActivity implements View.OnClickListener{
	
	
	public static final String TAG_TITLE = "title";
	public static final String TAG_PATH = "path";
	
	ImageView mPlayStatus;
	private AudioServiceViewAgency mAgency;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.template_title_webview);
		
		// 以下初始化Title数据
		TextView title = (TextView) findViewById(R.id.tv_num1_title);
		String titleString = getIntent().getStringExtra(TAG_TITLE);
		String pathSring = getIntent().getStringExtra(TAG_PATH);
		title.setText(titleString);
		findViewById(R.id.iv_back).setOnClickListener(this);

		// 以下初始化控件
		mPlayStatus = (ImageView)findViewById(R.id.tv_broadcast);
		mAgency = new AudioServiceViewAgency();

		WebViewFragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		// The path is passed only through the fragment's arguments, under the key "html_location".
		bundle.putString("html_location", pathSring);
		fragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace runs again on every onCreate, so after the activity is recreated a new fragment
		// takes the place of the one the FragmentManager restored.
		ft.replace(R.id.fl_content, fragment);
		ft.commit();

	}
	
	protected void onResume() {
		super.onResume();
		// Binds in onResume and unbinds in onPause, keeping the binding limited to the foreground
		// period.
		mAgency.bind(mPlayStatus);
	}

	protected void onPause() {
		mAgency.unbind();
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
