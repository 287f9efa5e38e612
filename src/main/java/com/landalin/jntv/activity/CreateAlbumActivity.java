/*
 * Collects an album name, a description, an optional cover image and labels, then creates the
 * album on the server. On confirm, a non-empty name is required. If a cover was chosen,
 * FileUploadTask uploads the image first, and insertAlbum runs from its success callback with the
 * uploaded file's GUID as the icon; otherwise insertAlbum runs at once with no icon. insertAlbum
 * builds a D_Album JSON object, AlbumInsertT sends it through JNTV.insertOrUpdate, and the screen
 * then reports the outcome and closes with RESULT_OK. Cover and label choices arrive through
 * onActivityResult and are kept in fields until confirm.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.tool.ViewUtil;
import com.landalin.jntv.view.AudioServiceViewAgency;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class CreateAlbumActivity extends NoTitleActivity implements View.OnClickListener {
	private EditText mAlbum;
	private EditText mDescrible;
	private Button mSure;
	private Button mCancel;
	private ProgressDialog mProgressDialog;
	private ImageView mLivePlayingState;
	private AudioServiceViewAgency mAgency;
	private ImageView mCoverImage;
	private String mImagePath;
	public static final int REQUEST_COVER = 701;
	public static final int REQUEST_CODE_VOICE_LABEL = 702;
	private TextView mVoiceLabels;
	/**
	 * Comma-separated label ids and names. Both start empty, so an album created without choosing
	 * labels sends empty strings.
	 */
	private String mAudioCategoryList = "";
	private String mAudioLabel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_createdialog_album);
		mAgency = new AudioServiceViewAgency();
		mVoiceLabels = (TextView) findViewById(R.id.tv_labels);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_num1_title)).setText("新建专辑");
		mLivePlayingState = (ImageView) findViewById(R.id.tv_broadcast);
		mCoverImage = (ImageView) findViewById(R.id.iv_cover);
		mCoverImage.setOnClickListener(this);
		mSure = (Button) findViewById(R.id.btn_sureDialog);
		mSure.setOnClickListener(this);
		mCancel = (Button) findViewById(R.id.btn_cancelDialog);
		mCancel.setOnClickListener(this);
		mAlbum = (EditText) findViewById(R.id.et_album);
		mDescrible = (EditText) findViewById(R.id.et_describle);
		mProgressDialog = new ProgressDialog(this);
		findViewById(R.id.btn_set_labels).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mAgency.bind(mLivePlayingState);
	}

	@Override
	public void onPause() {
		super.onPause();
		mAgency.unbind();
	}

	/**
	 * The path stored here decides, on confirm, whether a cover upload happens at all.
	 */
	public void setBitmap(Bitmap bmp, String filePath) {
		mCoverImage.setImageBitmap(bmp);
		mImagePath = filePath;
	}

	public void setLabel(String label, String labelName) {
		mAudioCategoryList = label;
		mAudioLabel = labelName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_cover:
			Dialog dialog = ViewUtil.choseImageDialog(this, this);
			dialog.show();
			break;
		case R.id.btn_set_labels:
			Intent intent = new Intent(this, LabelActivity.class);
			intent.putExtra("category_list", mAudioCategoryList);
			startActivityForResult(intent, REQUEST_CODE_VOICE_LABEL);
			break;
		case R.id.btn_cancelDialog:
			onBackPressed();
			break;
		case R.id.btn_sureDialog:
			String albumName = mAlbum.getText().toString();
			if (TextUtils.isEmpty(albumName)) {
				Toast.makeText(this, "专辑名称不能为空!!", Toast.LENGTH_SHORT).show();
				return;
			}

			final String describe = mDescrible.getText().toString();

			// upload the cover first, the album is inserted once the upload succeeds
			if (!TextUtils.isEmpty(mImagePath)) {
				mProgressDialog.setMessage("上传专辑封面中");
				mProgressDialog.show();
				FileInfo fileInfo;
				LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
				
				// A fresh GUID identifies the uploaded file, and after a successful upload it
				// becomes the album's Icon.
				String guid = GUID.randomGUID().toString();
				fileInfo = new FileInfo();
				fileInfo.setGuid(guid);
				String fileName = Uri.parse(mImagePath).getLastPathSegment();
				fileInfo.setLocalName(fileName);
				fileInfo.setDisplayName(albumName);
				fileInfo.setDescribe(describe);
				// Takes the directory part of the path: for "/sdcard/pic/a.png" the last segment
				// is "a.png" and the path becomes "/sdcard/pic/".
				fileInfo.setPath(mImagePath.substring(0, mImagePath.lastIndexOf(fileName)));
				fileInfo.setParentGuid(user.getRootDirGUID());

				FileUploadTask upLoadTask = new FileUploadTask(this);
				upLoadTask.setOnCompleteListener(mTaskCompleteListener);
				// The progress dialog stays up until onFailure runs or AlbumInsertT finishes.
				upLoadTask.execute(fileInfo, user.getUserId(), user.getPassword());

			} else {
				insertAlbum(null);
			}

			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes through ViewUtil's image-chooser handling before the checks below.
		ViewUtil.dealChoseImageResult(this, this, requestCode, resultCode, data);

		// For request code 2, the image stored in the cache directory as dingdongicon.png becomes
		// the cover, and its path is kept for upload.
		if (resultCode == RESULT_OK && requestCode == 2) {

			Bitmap btp = BitmapFactory.decodeFile(getCacheDir() + File.separator + "dingdongicon.png");
			setBitmap(btp,getCacheDir() + File.separator + "dingdongicon.png");
		}
		
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_VOICE_LABEL) {
			HashMap<String, String> lableMap = (HashMap<String, String>) data
					.getSerializableExtra("label");
			// Both views come from the same unmodified HashMap, so they iterate in the same order
			// and the nth id lines up with the nth name.
			Collection<String> idCollection = lableMap.keySet();
			Collection<String> nameCollection = lableMap.values();
			setLabel(list2String(idCollection, ","), list2String(nameCollection, ","));
			mVoiceLabels.setText(mAudioLabel);
		}
	}

	/**
	 * Puts the separator only between items: ["a","b","c"] gives "a,b,c", and a null or empty
	 * collection gives "".
	 */
	private String list2String(Collection<String> list, String sperator) {
		StringBuilder sb = new StringBuilder();
		if (list != null && list.size() > 0) {
			Iterator<String> iterator = list.iterator();
			while (iterator.hasNext()) {
				String next = iterator.next();
				sb.append(next);
				if (iterator.hasNext()) {
					sb.append(sperator);
				}
			}
		}
		return sb.toString();
	}

	private FileUploadTask.OnCompleteListener mTaskCompleteListener = new FileUploadTask.OnCompleteListener() {

		@Override
		public void onSuccess(FileInfo file) {
			insertAlbum(file);
		}

		@Override
		public void onProgressUpdate(long cur, long total) {
		}

		@Override
		public void onFailure(FileInfo file, String reason) {
			System.out.println("------------------------fail msg " + reason);
			mProgressDialog.dismiss();
			Toast.makeText(CreateAlbumActivity.this, reason, Toast.LENGTH_SHORT).show();
		}
	};

	public void insertAlbum(FileInfo file) {
		// When no cover was uploaded the dialog was never shown, so here only its message changes.
		mProgressDialog.setMessage("插入专辑数据");
		LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
		try {
			JSONObject obj = new JSONObject();
			JSONObject album = new JSONObject();
			album.put("Name", mAlbum.getText().toString());
			album.put("F_CRUser", user.getUserId());
			album.put("F_CRUserName", user.getUserName());
			album.put("F_CRDATE", "");
			album.put("F_CHDATE", "");
			album.put("ShareTimes", 0);
			// Icon is added only when a cover was uploaded; otherwise the key is absent from the
			// request.
			if (file != null) {
				album.put("Icon", file.getGuid());
			}
			album.put("Brief", mDescrible.getText().toString());
			album.put("CategoryList", mAudioCategoryList);
			album.put("Label", mAudioLabel);
			album.put("AudioCount", 0);
			obj.put("D_Album", album);
			new AlbumInsertT().execute(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class AlbumInsertT extends AsyncTask<JSONObject, Long, JSONObject> {

		@Override
		protected JSONObject doInBackground(JSONObject... params) {

			JSONObject json = params[0];
			return JNTV.insertOrUpdate(json);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null result keeps the default failure message. Otherwise an ErrorCode of "0" means
			// success, and any other code shows the server's ErrorString.
			String message = "专辑上传失败";
			if (result != null && result instanceof JSONObject) {
				if ("0".equals(result.optString("ErrorCode"))) {
					message = "专辑上传成功！";
				} else {
					message = result.optString("ErrorString");
				}
			}
			Toast.makeText(CreateAlbumActivity.this, message, Toast.LENGTH_SHORT).show();
			mProgressDialog.dismiss();
			// RESULT_OK is set whichever message was shown, and onBackPressed then closes the
			// screen.
			setResult(RESULT_OK);
			onBackPressed();
		}

	}

	/**
	 * Returns the larger of the rounded height and width ratios. For example, a 2000 by 1000
	 * (height by width) image with 500 by 500 limits gives ratios 4 and 2, so 4. An image already
	 * within both limits gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}
}
