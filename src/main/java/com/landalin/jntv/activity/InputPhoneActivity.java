/*
 * First step of phone binding: reads a phone number, checks its format with
 * FileUtil.isMobileNumber, and opens InputAuthActivity with the number and the only_third_login
 * flag this screen was started with. That screen is opened for a result under request code 100.
 * When it returns RESULT_OK this screen closes too, so a finished bind goes back past both
 * screens.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.activity.NoTitleActivity;

public class InputPhoneActivity extends NoTitleActivity implements
		OnClickListener {

	private EditText mPhoneNumber;

	private Button mBtnNext;
	
	/**
	 * Passed on unchanged to InputAuthActivity, where it decides whether the password rows show.
	 */
	private boolean needSetPassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_input_phone);

		mPhoneNumber = (EditText) findViewById(R.id.et_phone);

		mBtnNext = (Button) findViewById(R.id.btn_next);
		
		needSetPassword = getIntent().getBooleanExtra("only_third_login", false);

		mBtnNext.setOnClickListener(this);

		String title = "绑定手机号";
		TextView titleTextView = (TextView) findViewById(R.id.tv_num1_title);
		titleTextView.setText(title);
		this.findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.onBackPressed();
			break;
		case R.id.btn_next:
			// validate input
			String phoneNum = mPhoneNumber.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				// An empty entry is ignored without any message.
				return;
			}
			if (!FileUtil.isMobileNumber(phoneNum)) {
				// 手机号格式不正确
				String warnMsg = "请输入正确的手机号码地址!";

				Dialog dialog = DialogUtil.infoAudioStatusDialog(this, "注意",
						warnMsg);
				dialog.show();
				break;
			}

			Intent intent = new Intent(InputPhoneActivity.this,
					InputAuthActivity.class);
			intent.putExtra("phone_number", phoneNum);
			intent.putExtra("only_third_login", needSetPassword);

			// Request code 100 is the value onActivityResult checks for before closing this
			// screen.
			startActivityForResult(intent, 100);
			break;

		case R.id.btn_cancel:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any other result, including a back press on the code screen, goes to super and leaves
		// this screen open.
		if (resultCode == RESULT_OK && requestCode == 100) {
			this.onBackPressed();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
