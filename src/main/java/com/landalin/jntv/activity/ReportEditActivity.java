/*
 * Collects free-text detail for a report and returns it to ReportActivity. Empty text is refused
 * with a toast; otherwise the text goes into a RESULT_OK Intent under REPORT_CONTENT and the
 * screen finishes, while back returns no text, so the caller clears its selection.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;

import droid.juning.li.tools.activity.NoTitleActivity;

public class ReportEditActivity extends NoTitleActivity implements View.OnClickListener{

	/**
	 * Extra key shared with ReportActivity.onActivityResult, which reads the text back under it.
	 */
	public static final String REPORT_CONTENT = "report_content";
	private EditText mEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_report_edit);
		mEditText = (EditText) findViewById(R.id.et_report);
		((TextView) findViewById(R.id.tv_num1_title)).setText("补充说明");
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_button:
			if (TextUtils.isEmpty(mEditText.getText().toString())) {
				Toast.makeText(this, "请输入投诉原因!", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent();
			intent.putExtra(REPORT_CONTENT, mEditText.getText().toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
}
