/*
 * Lets the user register by email or by phone, each on its own fragment page behind a tab
 * indicator, with a back button in the title bar. InitialUserT is an async task that sends a
 * default user-table record for a new user id. Its doRequest builds the record, and its
 * parseResultJSON checks the returned error code and only logs the outcome.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.CommonPagerAdapter;
import com.landalin.jntv.fragment.EmailRegisterFragment;
import com.landalin.jntv.fragment.PhoneRegisterFragment;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends FragmentActivity implements View.OnClickListener {
	private final String					TAG				= RegisterActivity.class.getSimpleName();
	
	public static final String				PHONE_SIGNIN	= "https://www.audio-host.example/AudioApp/servlet/PhoneRegisterService";
	public static final String				EMAIL_SIGNIN	= "https://www.audio-host.example/AudioApp/servlet/EmailRegisterService";
	private List<Fragment>					mFragmentList;
	private final String[]					titles			= new String[] { "邮箱注册", "手机注册" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature and the theme are set before setContentView, because Android
		// applies window features and the theme when the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.StyledIndicators);
		setContentView(R.layout.layout_pager_tab_added_title);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tabindicator);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		FragmentManager fm = getSupportFragmentManager();
		CommonPagerAdapter adapter = new CommonPagerAdapter(fm);
		mFragmentList = new ArrayList<Fragment>();
		// The fragment order must match titles: email first, phone second.
		mFragmentList.add(new EmailRegisterFragment());
		mFragmentList.add(new PhoneRegisterFragment());

		List<String> titlesList = Arrays.asList(titles);
		adapter.setData(titlesList, mFragmentList);
		viewPager.setAdapter(adapter);

		indicator.setViewPager(viewPager);
		// titles.length - 1 is 1, so the phone registration page is selected when the screen
		// opens.
		indicator.setCurrentItem(titles.length - 1);

		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_num1_title)).setText("用户注册");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 插入新用户的基本信息，例如UserLabel、AudioLabel、Profile等
	 */
	public class InitialUserT extends AsyncT{
		private String mUserId;
		
		public InitialUserT(Context context) {
			super(context);
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			// params[0] must be the new user id; it is kept so the later callbacks can log it.
			mUserId = (String) params[0];
			Log.d(TAG, "InitialUserT userId: " + mUserId);
			
			JSONObject json = null;
			try {
				// The request is {"UserTable": {...}} with RowKey set to the user id, the text
				// fields empty and the counters at 0.
				JSONObject params1 = new JSONObject();
				JSONObject params2 = new JSONObject();
				params2.put("RowKey",mUserId);
				params2.put("UserLabel","");
				params2.put("AudioLabel","");
				params2.put("Profile","");
				params2.put("FansCount",0);
				params2.put("FollowingCount",0);
				params2.put("Sex","");
				params2.put("Birthday","");
				params2.put("UserPlace","");
				params2.put("Job","");
				params2.put("BonusPoint",0);
				params2.put("AcceptPush","");
				params2.put("QQID","");
				params2.put("WeiBoID","");
				params2.put("RenRenID","");
				params2.put("CategoryList","");
				params2.put("AlbumCount",0);
				params2.put("AudioCount",0);
				params2.put("PraiseCount",0);
				params2.put("Label","");
				params1.put("UserTable", params2);
				json = JNTV.insertOrUpdate(params1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public void handleParsedResult(Object r) {
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// An ErrorCode of "0" counts as success, but both branches return null, so
			// handleParsedResult never receives data.
			if (r!=null && "0".equals(r.optString("ErrorCode"))) {
				Log.d(TAG, "InitialUserT OK: " + mUserId);
				return null;
			}
			
			Log.d(TAG, "InitialUserT failed: " + mUserId);
			return null;
		}

		@Override
		public String getErrorMessage() {
			// Only logs the failure; null is returned as the message.
			Log.d(TAG, "InitialUserT failed: " + mUserId);
			return null;
		}

		@Override
		public void afterAll() {
		}
	}
}
