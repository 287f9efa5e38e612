package com.landalin.jntv.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.CommentNoNewsAdapter;
import com.landalin.jntv.bean.CommentBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.gson.CommentDeserializer;
import com.landalin.jntv.model.Model10;
import com.landalin.jntv.model.Model18AndQuery;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.task.GoodAndCommentTask;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.view.AudioServiceViewAgency;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments on one subject: the "subject_id" extra is the audio, programme or campaign, "comment_type"
 * its kind (2 audio, 3 live, 4 campaign; stored as ObjectType) and "publisher_id" its owner, who
 * becomes the comment's ToUserID. Lists the comments, newest first, and posts a new one.
 */
public class CommentActivity extends NoTitleActivity implements View.OnClickListener {

	private String mSubjectId;
	private String mPublisherId;
	private int mCommentType;
	private CommentNoNewsAdapter mAdapter;
	private EditText mInput;
	private View mSendButton;
	private ImageView mPlayStatus;
	private AudioServiceViewAgency mAgency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.comment);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mPlayStatus = (ImageView) findViewById(R.id.tv_broadcast);
		mAgency = new AudioServiceViewAgency();

		mSubjectId = getIntent().getStringExtra("subject_id");
		mPublisherId = getIntent().getStringExtra("publisher_id");
		mCommentType = getIntent().getIntExtra("comment_type", 2);

		ListView listView = (ListView) findViewById(R.id.lv_comment);
		mAdapter = new CommentNoNewsAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setEmptyView(findViewById(R.id.tv_comment_empty));
		mInput = (EditText) findViewById(R.id.et_comment);
		mSendButton = findViewById(R.id.btn_comment_send);
		mSendButton.setOnClickListener(this);
		load();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAgency.bind(mPlayStatus);
	}

	@Override
	protected void onPause() {
		mAgency.unbind();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_comment_send:
			send();
			break;
		}
	}

	/**
	 * Only comments (CommentType "2") are listed: likes are D_Comment rows of the same subject too.
	 */
	private void load() {
		Map<String, String> conditions = new HashMap<String, String>();
		conditions.put("SubjectID", mSubjectId);
		conditions.put("CommentType", GoodAndCommentTask.COMMENT_TYPE_COMMENT);
		Model18AndQuery query = new Model18AndQuery(mQueryCallback);
		query.setData(conditions, "D_Comment", "F_CRDATE", "1", 0, Integer.MAX_VALUE);
		query.execute();
	}

	private ModelCallback mQueryCallback = new ModelCallback() {
		@Override
		public void onGetCorrectResult(Object result) {
			JSONArray array = result instanceof JSONObject ? ((JSONObject) result).optJSONArray("D_Comment") : null;
			if (array == null) {
				return;
			}
			Gson gson = new GsonBuilder().registerTypeAdapter(CommentBean.class, new CommentDeserializer()).create();
			List<CommentBean> comments = new ArrayList<CommentBean>();
			for (int i = 0; i < array.length(); i++) {
				CommentBean comment = gson.fromJson(array.optJSONObject(i).toString(), CommentBean.class);
				if (comment != null) {
					comments.add(comment);
				}
			}
			mAdapter.setData(comments);
		}

		@Override
		public void onFail(String msg) {
		}
	};

	/**
	 * GoodAndCommentTask sends no Content, so the comment row goes through Model10 as in ReplyDialog.
	 */
	private void send() {
		if (!LoginUtils.loginToDo(getApplicationContext())) {
			return;
		}
		String content = mInput.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, R.string.comment_input_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
		JSONObject comment = new JSONObject();
		JSONObject row = new JSONObject();
		try {
			row.put("SubjectID", mSubjectId);
			row.put("Content", content);
			row.put("ObjectType", String.valueOf(mCommentType));
			row.put("CommentType", GoodAndCommentTask.COMMENT_TYPE_COMMENT);
			row.put("F_CRUser", user.getUserId());
			row.put("F_CRUserName", user.getUserName());
			row.put("F_CRUserIcon", user.getUserPhoto());
			row.put("ToUserID", mPublisherId);
			comment.put("D_Comment", row);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		mSendButton.setEnabled(false);
		new Model10(mSendCallback, comment).execute();
	}

	private ModelCallback mSendCallback = new ModelCallback() {
		@Override
		public void onGetCorrectResult(Object result) {
			mSendButton.setEnabled(true);
			mInput.setText("");
			FileUtil.hideKeyboard(CommentActivity.this, mInput);
			load();
		}

		@Override
		public void onFail(String msg) {
			mSendButton.setEnabled(true);
		}
	};
}
