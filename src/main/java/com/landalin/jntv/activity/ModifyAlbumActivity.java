/*
 * Edits an album passed in as a JSON string under the "json" extra and saves it back. onCreate
 * parses the string into mAlbumJson, and fill() copies Name, Brief, Icon and the labels into the
 * views. Results from label picking, image picking and cropping return through onActivityResult,
 * which updates mAlbumJson or sets the cover flag. On save, the name and brief go into the JSON.
 * If a new cover was cropped, it is uploaded first and the upload's success handler writes its
 * GUID into "Icon" and then starts ModifyAlbumT; otherwise ModifyAlbumT starts at once, sends the
 * whole JSON and hands the edited album back to the caller.
 */
package com.landalin.jntv.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改专辑的信息
 * 
 */
public class ModifyAlbumActivity extends NoTitleActivity implements
		View.OnClickListener {
	private final int IMAGE_CROP = 2;
	/**
	 * The three request codes (0, 1, 2) must stay distinct, because onActivityResult picks its
	 * branch from them alone.
	 */
	private final int REQ_CODE_LABLE = 0;// 打开标签
	private final int IMAGE_MEDIA = 1;
	private EditText mAlbumBrief;
	private EditText mAlbumName;
	private LoginUser mLoginUser;
	private ImageButton mCoverImageView;// 封面图片
	private TextView mVoiceLabels;
	/**
	 * Set only after a crop returns RESULT_OK. At save time it decides whether the cached cover
	 * file is uploaded before the album is sent.
	 */
	private boolean mIsCoverModify = false;
	private ImageLoader mImageLoader;
	/**
	 * Working copy of the album: edits are written into it, and this same object is what gets sent
	 * and returned.
	 */
	private JSONObject mAlbumJson;
	private String mAudioCategoryList;
	private String mAudioLabel;
	/**
	 * Disabled while a save is running and enabled again on upload failure or in afterAll, so a
	 * second tap cannot start a second save.
	 */
	private Button mSaveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_album);
		mCoverImageView = (ImageButton) findViewById(R.id.iv_cover);
		mVoiceLabels = (TextView) findViewById(R.id.tv_labels);
		mCoverImageView.setOnClickListener(this);
		mImageLoader = ImageLoader.getInstance();
		mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
		// Any parse failure leaves mAlbumJson null, and both null and an empty object close the
		// screen before any view is filled.
		try {
			mAlbumJson = new JSONObject(getIntent().getStringExtra("json"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mAlbumJson == null || mAlbumJson.length() <= 0) {
			finish();
			return;
		}
		mAlbumName = (EditText) findViewById(R.id.et_audio_name);
		mAlbumBrief = (EditText) findViewById(R.id.et_audio_brief);
		((TextView) findViewById(R.id.tv_num1_title)).setText("编辑专辑详情");
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast),
				View.INVISIBLE);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_set_labels).setOnClickListener(this);
		mSaveButton = (Button) findViewById(R.id.btn_save);
		findViewById(R.id.btn_save).setOnClickListener(this);
		// fill() runs only after the views are found and the JSON is known to be non-empty.
		fill();
	}

	private void fill() {
		mAlbumName.setText(mAlbumJson.optString("Name"));
		mAlbumBrief.setText(mAlbumJson.optString("Brief"));
		mImageLoader.displayImage(
				Dynamic.formURL(mAlbumJson.optString("Icon")), mCoverImageView);
		mAudioCategoryList = mAlbumJson.optString("CategoryList");
		mAudioLabel = mAlbumJson.optString("Label");
		mVoiceLabels.setText(mAudioLabel);
	}

	/**
	 * Joins the items with commas and no spaces, in iteration order; for example a, b, c gives
	 * "a,b,c", and null or empty gives "". The first item is appended before the loop so that no
	 * leading comma appears.
	 */
	private String collectionToStr(Collection<String> collection) {
		StringBuilder s = new StringBuilder();
		if (collection != null && collection.size() > 0) {
			Iterator<String> iterator = collection.iterator();
			String tmp = iterator.next();
			s.append(tmp);
			while (iterator.hasNext()) {
				tmp = iterator.next();
				s.append(",").append(tmp);
			}
		}
		return s.toString();
	}

	/*
	 * 封面图片上传的监听器, 监听是否上传下载更新了一个新的图片.
	 */
	private FileUploadTask.OnCompleteListener mTaskCompleteListener = new FileUploadTask.OnCompleteListener() {

		@Override
		public void onSuccess(FileInfo file) {
			try {
				// The uploaded file's GUID replaces "Icon" before the album request starts, so the
				// saved album points at the new cover.
				mAlbumJson.put("Icon", file.getGuid());
				new ModifyAlbumT(ModifyAlbumActivity.this).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProgressUpdate(long transferredSize, long totalSize) {

		}

		@Override
		public void onFailure(FileInfo file, String strMsg) {
			// Save was disabled in onClick, and no album request will run to enable it again in
			// afterAll, so it is enabled here.
			ModifyAlbumActivity.this.mSaveButton.setEnabled(true);
			Toast.makeText(ModifyAlbumActivity.this, strMsg,
					Toast.LENGTH_SHORT).show();
		}
		
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Map keys become CategoryList and values become Label. Both are joined from the same
		// HashMap, whose keySet and values iterate in the same order, so the nth category lines up
		// with the nth label.
		if (requestCode == REQ_CODE_LABLE && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> label = (HashMap<String, String>) data
					.getSerializableExtra("label");
			try {
				mAlbumJson.put("CategoryList", collectionToStr(label.keySet()));
				mAlbumJson.put("Label", collectionToStr(label.values()));
				mVoiceLabels.setText(collectionToStr(label.values()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (requestCode == IMAGE_MEDIA && resultCode == RESULT_OK) {
			try {
				Uri uri = data.getData();
				Intent intent1 = new Intent(ModifyAlbumActivity.this,
						CropImageViewActivity.class);
				// The picked image's URI goes to the crop screen as the bytes of its string form
				// under "path_in_byte".
				byte[] bytes = uri.toString().getBytes();
				intent1.putExtra("path_in_byte", bytes);
				startActivityForResult(intent1, IMAGE_CROP);
			} catch (Exception e) {
				System.err.println("-----------------" + e.getMessage());
			}
		} else if (requestCode == IMAGE_CROP && resultCode == RESULT_OK) {
			// The crop output is read from the fixed file dingdongicon.png in the external cache
			// directory, the same path that save later uploads.
			Bitmap bm = BitmapFactory.decodeFile(getExternalCacheDir()
					+ File.separator + "dingdongicon.png", null);
			mCoverImageView.setImageBitmap(bm);
			mIsCoverModify = true;
		}
	}

	/**
	 * 上传专辑图片.
	 */
	public void updateCover2Pan(String path) {
		// Splits at the last '/': "/cache/dingdongicon.png" gives the name "dingdongicon.png" and
		// the directory "/cache/", trailing slash included.
		String mLocalName = path.substring(path.lastIndexOf("/") + 1);
		String mLocalDir = path.substring(0, path.lastIndexOf("/") + 1);
		FileInfo mFileInfo = new FileInfo();
		// A fresh GUID identifies the upload, its display name is that GUID plus ".png", and the
		// file is placed under the user's root directory.
		String guid = GUID.randomGUID().toString();
		mFileInfo.setGuid(guid);
		mFileInfo.setLocalName(mLocalName);
		mFileInfo.setDisplayName(guid + ".png");
		mFileInfo.setDescribe("专辑封面图片文件");
		mFileInfo.setPath(mLocalDir);
		mFileInfo.setParentGuid(mLoginUser.getRootDirGUID());

		FileUploadTask upLoadTask = new FileUploadTask(this);
		upLoadTask.setOnCompleteListener(mTaskCompleteListener);
		// The upload runs asynchronously with the user's id and password, and its outcome arrives
		// in mTaskCompleteListener.
		upLoadTask.execute(mFileInfo, mLoginUser.getUserId(),
				mLoginUser.getPassword());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_set_labels:
			Intent intent = new Intent(this, LabelActivity.class);
			intent.putExtra("category_list",
					mAlbumJson.optString("CategoryList"));
			startActivityForResult(intent, REQ_CODE_LABLE);
			break;
		case R.id.iv_cover:
			Intent intentImg = new Intent(Intent.ACTION_PICK);
			intentImg.setType("image/*");
			startActivityForResult(intentImg, IMAGE_MEDIA);
			break;
		case R.id.btn_save:
			String name = mAlbumName.getText().toString().trim();
			// An empty or blank name stops the save before anything is written to the JSON or the
			// button is disabled.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "专辑名称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			String brief = mAlbumBrief.getText().toString().trim();
			try {
				mAlbumJson.put("Name", name);
				mAlbumJson.put("Brief", brief);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mSaveButton.setEnabled(false);
			Toast.makeText(ModifyAlbumActivity.this, "正在保存中，请稍后...", Toast.LENGTH_LONG).show();
			// With a new cover, the album request waits for the upload to finish; without one, it
			// starts at once with the current Icon.
			if (mIsCoverModify) {// 修改了封面
				String jpgPath = getExternalCacheDir() + File.separator
						+ "dingdongicon.png";
				updateCover2Pan(jpgPath);
			} else {
				new ModifyAlbumT(this).execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the album through the AsyncT hooks: doRequest builds the body, parseResultJSON handles
	 * a parsed reply, and afterAll enables the button again and closes the dialog.
	 */
	private class ModifyAlbumT extends AsyncT {
		private ProgressDialog mProgressDialog;

		public ModifyAlbumT(Context c) {
			super(c);
			mProgressDialog = new ProgressDialog(c);
			mProgressDialog.setMessage("提交中，请稍候");
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		public JSONObject doRequest(Object... params) {
			JSONObject json = new JSONObject();
			try {
				// The full working JSON is sent under D_Album, including fields that never appear
				// on screen.
				json.put("D_Album", mAlbumJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return JNTV.insertOrUpdate(json);
		}

		@Override
		public void handleParsedResult(Object parsedResult) {

		}

		@Override
		public Object parseResultJSON(JSONObject json) {
			Toast.makeText(ModifyAlbumActivity.this, "修改专辑信息成功",
					Toast.LENGTH_SHORT).show();
			// The caller gets the edited album back as a JSON string under the same "json" key it
			// used to open this screen.
			Intent data = new Intent();
			data.putExtra("json", mAlbumJson.toString());
			setResult(ModifyAlbumActivity.RESULT_OK, data);
			ModifyAlbumActivity.this.finish();
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "修改专辑信息失败";
		}

		@Override
		public void afterAll() {
			ModifyAlbumActivity.this.mSaveButton.setEnabled(true);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
}
