package com.landalin.jntv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

/**
 * A dialog-styled screen showing the "title" and "msg" extras; OK closes it.
 */
public class DialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);
		((TextView) findViewById(R.id.tv_dialog_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_dialog_msg)).setText(getIntent().getStringExtra("msg"));
		findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
