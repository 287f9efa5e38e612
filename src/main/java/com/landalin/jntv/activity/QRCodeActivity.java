/*
 * Takes a typed ticket code, checks it with the server for the logged-in user and, on a valid
 * reply, passes the campaign details and the code to MyExchangeTicket and closes. The button click
 * checks the input and starts CheckCodeT. CheckCodeT runs the request, unwraps ResponseObject and
 * starts the next screen.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONObject;

/**
 * Checks a ticket code the user types in (no camera scanner is available) with the server, then
 * opens MyExchangeTicket for that exchange campaign.
 */
public class QRCodeActivity extends NoTitleActivity implements View.OnClickListener {

	private EditText mCodeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.qrcode_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		mCodeText = (EditText) findViewById(R.id.et_ticket_code);
		findViewById(R.id.btn_ticket_check).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_ticket_check:
			String code = mCodeText.getText().toString().trim();
			// An empty or all-space code shows a toast and sends nothing.
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, R.string.qrcode_empty, Toast.LENGTH_SHORT).show();
			} else {
				// Requires a logged-in user, since the id is read from the application's
				// LoginUser.
				String userId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();
				new CheckCodeT(this).execute(userId, code);
			}
			break;
		}
	}

	/**
	 * params: userId, code. ResponseObject carries the campaign's Score (the user's points), Rate
	 * (points per ticket), Start and End (yyyyMMddHHmmss).
	 */
	private class CheckCodeT extends AsyncT {
		/**
		 * Set in doRequest so that handleParsedResult can pass the checked code on; it is the same
		 * code the button read.
		 */
		private String mCode;

		public CheckCodeT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// params[0] is the user id and params[1] the code, matching the execute call.
			mCode = (String) params[1];
			return JNTV.checkQRCode((String) params[0], mCode);
		}

		@Override
		public Object parseResultJSON(JSONObject resJson) {
			return resJson.optJSONObject("ResponseObject");
		}

		@Override
		public void handleParsedResult(Object result) {
			// A reply without ResponseObject is ignored, leaving the screen open for another try.
			if (result instanceof JSONObject) {
				JSONObject ticket = (JSONObject) result;
				Intent intent = new Intent(QRCodeActivity.this, MyExchangeTicket.class);
				// All four values are passed on through optString, so a missing field arrives as
				// an empty string.
				intent.putExtra("Score", ticket.optString("Score"));
				intent.putExtra("Rate", ticket.optString("Rate"));
				intent.putExtra("Start", ticket.optString("Start"));
				intent.putExtra("End", ticket.optString("End"));
				intent.putExtra("Code", mCode);
				startActivity(intent);
				// Finishing here means back from the ticket screen skips this one.
				finish();
			}
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
		}
	}
}
