/*
 * Loads one image into a crop view and, when the confirm button is tapped, crops it on a
 * background task and hands the result to FileUtil.saveFile with a path ending in dingdongicon.png
 * inside the external cache directory. onCreate decodes the image either from a content URI passed
 * as bytes or from a plain file path extra, using a bounds-only pass to choose a sample size
 * before the real decode, and finishes with a toast if no bitmap comes back. CreatePic shows the
 * modal dialog built in onCreate, crops and saves, then sets RESULT_OK and leaves through
 * onBackPressed.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class CropImageViewActivity extends  Activity implements View.OnClickListener{

	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	/**
	 * Equal X and Y values make the crop frame square, a 10:10 ratio being 1:1.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;


	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
	private Dialog mDialog;

	CropImageView mCropImageView;
	Bitmap croppedImage;


	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
		bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

		// Bundle.getInt yields 0 for a key that was never stored.
		mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
		mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop_imageview);
		// Not cancelable, so the dialog stays up until CreatePic dismisses it in onPostExecute.
		mDialog=DialogUtil.createDialog(this, "图片处理中，请稍候...");
		mDialog.setCancelable(false);
		// Initialize components of the app
		mCropImageView = (CropImageView) findViewById(R.id.CropImageView);
		Bitmap bm  = null;
		if(getIntent().getByteArrayExtra("path_in_byte")!=null){
			// The byte extra is turned into a URI string with the default charset and opened
			// through the ContentResolver.
			String imgPathString = new String(getIntent().getByteArrayExtra("path_in_byte"));
			try {
				ContentResolver cr = getContentResolver();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight;
				// the stream is opened a second time for the real decode because the first one has
				// been read.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(cr.openInputStream(Uri.parse(imgPathString)), null, options);
				options.inSampleSize = FileUtil.calculateInSampleSize(this, options);
				options.inJustDecodeBounds = false;
				bm = BitmapFactory.decodeStream(cr.openInputStream(Uri.parse(imgPathString)), null, options);

			} catch (FileNotFoundException e) {
				// A missing URI leaves bm null, which sends control to the failure branch below.
				e.printStackTrace();
			}
		}else{
			String imgPathString=getIntent().getStringExtra("ImgPath");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// decodeFile returns null for a path it cannot read or decode, which also ends in the
			// failure branch.
			BitmapFactory.decodeFile(imgPathString, options);
			options.inSampleSize = FileUtil.calculateInSampleSize(this, options);
			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(imgPathString, options);
		}
		if (bm == null) {
			Toast.makeText(this, "图片读取失败!", Toast.LENGTH_SHORT).show();
			finish();
			// Returning stops the rest of the setup from running on an activity that is already
			// finishing.
			return;
		}
		mCropImageView.setImageBitmap(bm);
		mCropImageView.setGuidelines(2);
		mCropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_button).setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_num1_title)).setText("图片裁剪");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_button:
			// A new task is made on each tap because an AsyncTask instance can run only once.
			new  CreatePic().execute();
			break;
		default:
			break;
		}
	}

	// Private Classes *********************************************************

	/**
	 * Crops the image in the background and saves it to the external cache.
	 */
	private class  CreatePic extends AsyncTask<Object, Void, Object>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Runs on a worker thread; the cropped bitmap is kept in croppedImage as well as being
			// written out.
			croppedImage = mCropImageView.getCroppedImage();
			FileUtil.saveFile(croppedImage,getExternalCacheDir()+ File.separator + "dingdongicon.png");
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// No data Intent is attached, so the caller can only find the cropped file through its
			// cache path.
			setResult(RESULT_OK);
			onBackPressed();
		}
		
	}
}
