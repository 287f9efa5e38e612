/*
 * Lets a logged-in user pick one reason for reporting a media item and sends it as a complaint.
 * The media comes in as a parcelable extra under "media". A list shows the fixed reasons; tapping
 * one marks it checked and records its position, and tapping the last reason opens
 * ReportEditActivity for free text, which comes back through onActivityResult. The send button
 * turns the chosen position into report text, checks login and media, then runs AysncReportT. That
 * task builds a D_Complaint JSON object, posts it through JNTV.insertOrUpdate, shows a thank-you
 * toast and closes the screen.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.LoginUtils;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;

public class ReportActivity extends NoTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Request code for ReportEditActivity; onActivityResult keeps the returned text only when this
	 * code matches and the result is RESULT_OK.
	 */
	public static final int REQ_CODE_EDIT = 0;
	
	private Media mBadMedia;
	private ListView mReportReasons;
	private ReportReasonAdapter mAdapter;
	/**
	 * Holder of the row now shown as checked, so the next tap or a cancelled edit can reset its
	 * icon.
	 */
	private ViewHolder chosedViewHolder;
	/**
	 * Index into REASONS of the chosen reason, or -1 when none; onClick treats -1 as no choice and
	 * refuses to send.
	 */
	private int chosedPosition = -1;
	/**
	 * 举报理由
	 */
	private final String[] REASONS = {"垃圾广告", "欺诈骗钱", "抄袭内容", "暴力色情", "补充说明"};
	private ProgressDialog mProgress;
	/** 补充文字具体内容 */
	private String mEditReport;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only one row is checked at a time: the previous row's icon is reset before the new one
		// is marked.
		if (chosedViewHolder != null) {
			chosedViewHolder.status.setImageResource(R.drawable.unchecked);
		}
		chosedPosition = position;
		// ReportReasonAdapter.getView sets this tag, so every row view carries its ViewHolder.
		ViewHolder vh  = (ViewHolder) view.getTag();
		this.chosedViewHolder = vh;
		this.chosedPosition = position;
		vh.status.setImageResource(R.drawable.checked);
		// The last reason needs free text, so it opens the edit screen; with five reasons, tapping
		// position 4 launches it, and the row stays checked until the result arrives.
		if (position == REASONS.length - 1) {
			Intent intent = new Intent(this, ReportEditActivity.class);
			startActivityForResult(intent, REQ_CODE_EDIT);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome, such as leaving the edit screen with back, clears the selection, so
		// the last reason is not left chosen with no text.
		if (requestCode == REQ_CODE_EDIT && resultCode == Activity.RESULT_OK) {
			mEditReport = data.getStringExtra(ReportEditActivity.REPORT_CONTENT);
		}else {
			if (chosedViewHolder != null) {
				chosedViewHolder.status.setImageResource(R.drawable.unchecked);
			}
			chosedViewHolder = null;
			chosedPosition = -1;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// May be null; onClick then returns without sending.
		mBadMedia = getIntent().getParcelableExtra("media");
		
		setContentView(R.layout.activity_report);
		((Button) findViewById(R.id.btn_button)).setText("发送");
		((TextView) findViewById(R.id.tv_num1_title)).setText("举报");
		
		mProgress = new ProgressDialog(this);
		mProgress.setCancelable(true);
		
		mAdapter = new ReportReasonAdapter(this);
		mReportReasons = (ListView) findViewById(R.id.lv_report_reasons);
		mReportReasons.setAdapter(mAdapter);
		mReportReasons.setOnItemClickListener(this);
		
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
			// A user who is not logged in is sent to LoginActivity and nothing is sent; they must
			// tap send again afterwards.
			if (!LoginUtils.isSomeoneLogin(this)) {
				AppUtils.startActivity(this, LoginActivity.class);
				return;
			}
			String report = null;
			// Positions 0-3 use the fixed reason text and 4 uses the edited text; -1 leaves report
			// null. E.g. choosing position 2 sends REASONS[2].
			switch (chosedPosition) {
			case 0:
			case 1:
			case 2:
			case 3:
				report = REASONS[chosedPosition];
				break;
			case 4:
				report = mEditReport;
			default:
				break;
			}
			// Catches both no choice and the last reason with no saved text.
			if (TextUtils.isEmpty(report)) {
				Toast.makeText(this, "请选择举报原因！！", Toast.LENGTH_SHORT).show();
				return ;
			}
			JNTVApplication application = (JNTVApplication)getApplication();
			LoginUser user = application.getLoginUser();
			// Returns with no toast when the media or the user is missing.
			if (mBadMedia == null || user == null) {
				return ;
			}
			// The order of the arguments must match the casts in doRequest: media, user, then
			// report text.
			new AysncReportT(this).execute(mBadMedia, user, report);
			break;
		}
	}
	
	/**
	 * Adapter over REASONS; the row count and the titles come straight from the array.
	 */
	private class ReportReasonAdapter extends BaseAdapter {
		
		private Context mContext;
		
		private ReportReasonAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return REASONS.length;
		}

		@Override
		public String getItem(int position) {
			return REASONS[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(ReportActivity.this).inflate(R.layout.listitem_report, null);
				vh.status = (ImageView) convertView.findViewById(R.id.iv_status);
				vh.title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.further = (ImageView) convertView.findViewById(R.id.iv_further);
				vh.divide = convertView.findViewById(R.id.view_divide);
				
				// Stored so onItemClick and recycled views can reach the holder.
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			vh.title.setText(REASONS[position]);
			// The last row hides its divider and shows the further icon, marking it as the one
			// that opens the edit screen.
			if (position == REASONS.length - 1) {
				vh.divide.setVisibility(View.INVISIBLE);
				vh.further.setVisibility(View.VISIBLE);
			} else {
				vh.divide.setVisibility(View.VISIBLE);
				vh.further.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}
	
	class ViewHolder {
		private ImageView status;
		private TextView title;
		private ImageView further;
		private View divide;
	}
	
	/**
	 * Background submit task; onPreExecute shows mProgress and afterAll dismisses it.
	 */
	private class AysncReportT extends AsyncT {

		public AysncReportT(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			mProgress.show();
		}

		@Override
		public JSONObject doRequest(Object... params) {
			JSONObject object = null;
			try {
				Media badMedia = (Media)params[0];
				LoginUser loginUser = (LoginUser)params[1];
				
				JSONObject parent = new JSONObject();
				JSONObject childJson = new JSONObject();
				childJson.put("AudioID", badMedia.getAudioId());
				childJson.put("AudioIcon", badMedia.getPictureUrl());
				childJson.put("AudioName", badMedia.getTitle());
				childJson.put("F_CRUser", loginUser.getUserId());
				childJson.put("F_CRUserName", loginUser.getUserName());
				childJson.put("F_CRUserIcon", loginUser.getUserPhoto());
				childJson.put("F_SYZT", "1");
				childJson.put("Note", (String)params[2]);
				parent.put("D_Complaint", childJson);
				
				object = JNTV.insertOrUpdate(parent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public void handleParsedResult(Object r) {
		}

		@Override
		public Object parseResultJSON(JSONObject resultJson) {
			// Shows the thanks toast and closes the screen whenever the base task hands it a
			// result JSON; handleParsedResult does nothing, so the null returned here has no
			// effect.
			Toast.makeText(ReportActivity.this, "感谢您的反馈，我们会尽快处理", Toast.LENGTH_SHORT).show();
			finish();
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "提交失败";
		}

		@Override
		public void afterAll() {
			mProgress.dismiss();
		}
	}

}
