package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

public class AboutActivity extends Activity implements OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);

		TextView title = (TextView) findViewById(R.id.tv_num1_title);
		title.setText("关于叮咚");

		findViewById(R.id.copyright).setOnClickListener(this);
		findViewById(R.id.instroduction).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);

		TextView version = (TextView) findViewById(R.id.version);
		// The version comes from the installed package's PackageInfo.
		version.setText("Version: " + getVersionName());
	}

	/**
	 * Returns the versionName of this app's own package. If the lookup throws
	 * NameNotFoundException, it returns the initial empty string, so the label then reads just
	 * "Version: ".
	 */
	private String getVersionName() {
		String versionName = "";
		String packageName = getPackageName();

		try {
			PackageManager packageManager = getPackageManager();
			// Flags 0 asks for no extra package details; versionName is filled in regardless.
			PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
			versionName = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		// The braces give each case its own scope, so both branches can declare a local named
		// intent.
		case R.id.copyright: {
			Intent intent = new Intent(this, CopyRightActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.instroduction: {
			Intent intent = new Intent(this, InstroductionActivty.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
}
