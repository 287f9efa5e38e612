package com.landalin.jntv.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.CropImageViewActivity;
import com.landalin.jntv.db.DBDownload;
import com.landalin.jntv.db.DownloadBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picking a picture (camera or gallery, then the square crop) and building download items.
 */
public class ViewUtil {

	/** Gallery pick: the result's data is the picture's URI. */
	private static final int REQUEST_GALLERY = 1;
	/** Crop done: the picture is the "dingdongicon.png" cache file. */
	private static final int REQUEST_CROP = 2;
	/** Camera shot, written to the "dingdongicon.png" cache file. */
	private static final int REQUEST_CAMERA = 3;

	private static final String ICON_NAME = "dingdongicon.png";

	/**
	 * Camera / gallery / cancel chooser. caller (the Activity or a Fragment) gets the results and
	 * must pass them to dealChoseImageResult.
	 */
	public static Dialog choseImageDialog(final Activity activity, final Object caller) {
		final Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);
		View view = activity.getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.getExternalCacheDir(), ICON_NAME)));
				start(activity, caller, intent, REQUEST_CAMERA);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				start(activity, caller, intent, REQUEST_GALLERY);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Sends a picked or shot picture to CropImageViewActivity, which comes back with request code
	 * 2. The crop is written to the external cache; a copy is put in the internal cache too, since
	 * some callers read it there.
	 */
	public static void dealChoseImageResult(Activity activity, Object caller, int requestCode, int resultCode,
			Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		File icon = new File(activity.getExternalCacheDir(), ICON_NAME);
		switch (requestCode) {
		case REQUEST_GALLERY:
			if (data != null && data.getData() != null) {
				Intent intent = new Intent(activity, CropImageViewActivity.class);
				intent.putExtra("path_in_byte", data.getData().toString().getBytes());
				start(activity, caller, intent, REQUEST_CROP);
			}
			break;
		case REQUEST_CAMERA:
			Intent intent = new Intent(activity, CropImageViewActivity.class);
			intent.putExtra("ImgPath", icon.getPath());
			start(activity, caller, intent, REQUEST_CROP);
			break;
		case REQUEST_CROP:
			File copy = new File(activity.getCacheDir(), ICON_NAME);
			if (!copy.equals(icon)) {
				copyFile(icon, copy);
			}
			break;
		default:
			break;
		}
	}

	private static void start(Activity activity, Object caller, Intent intent, int requestCode) {
		if (caller instanceof android.support.v4.app.Fragment) {
			((android.support.v4.app.Fragment) caller).startActivityForResult(intent, requestCode);
		} else if (caller instanceof android.app.Fragment) {
			((android.app.Fragment) caller).startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	private static void copyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A new queued download (status "1", nothing downloaded yet) of url into the download folder,
	 * named name ("未知.mp3" when empty), dated now.
	 */
	public static DownloadBean formDownloadBean(String url, String code, String name, String audioJson) {
		if (name == null || "".equals(name)) {
			name = "未知.mp3";
		}
		DownloadBean item = new DownloadBean();
		item.setCode(code);
		item.setDownloadedLength("0");
		item.setMediaID("0");
		item.setStatus("1");
		item.setName(name);
		item.setFilePath(DBDownload.resDownloadDir + name);
		item.setFileURI(url);
		item.setSumLength("0");
		item.setDownloadDate(FileUtil.getStandTime());
		item.setAudioJson(audioJson);
		return item;
	}
}
