/*
 * Shows a password-change screen with a back button and a reset button.
 */
package com.landalin.jntv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;

public class ResetPasswordActivity extends Activity implements OnClickListener {

	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_password);

		mTitle = (TextView) findViewById(R.id.tv_num1_title);
		mTitle.setText("修改密码");

		findViewById(R.id.iv_back).setOnClickListener(this);

		findViewById(R.id.btn_reset_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		// The reset button only shows a toast; no password data is read or sent.
		case R.id.btn_reset_password:
			Toast.makeText(getApplicationContext(), "reset password", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
}
