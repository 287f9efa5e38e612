/*
 * Downloads a file from a URL to a local path while showing a non-cancelable progress dialog that
 * has its own stop button. onPreExecute creates the dialog, doInBackground streams the response
 * into the file and publishes percentages, and onPostExecute closes the dialog and reports true or
 * false to the callback. The volatile isWorking flag is shared between the dialog's button on the
 * UI thread and the copy loop on the worker thread.
 */
package com.landalin.jntv.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.view.DownloadAPPDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

	private Context mContext;
	private ModelCallback mCallback;
	private DownloadAPPDialog mProgress;
	private volatile boolean isWorking = false;
	private String mNetPath;
	private String mLocPath;

	public DownloadTask(Context context, ModelCallback callback,
			String netPath, String locPath) {
		this.mContext = context;
		this.mCallback = callback;
		this.mNetPath = netPath;
		this.mLocPath = locPath;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mProgress = new DownloadAPPDialog(mContext);
		mProgress.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isWorking = false;
			}
		});
		mProgress.setCancelable(false);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.show();
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		boolean result = true;
		isWorking = true;

		InputStream in = null;
		BufferedOutputStream out = null;

		try {
			// http url中存在中文需有一下措施
			String pattern = "([\\w\\W]+)/([^/&&[\\w\\W]]+)\\.([\\w\\W]+)";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(mNetPath);
			String string = null;
			while (m.find()) {
				string = m.group(1)
						+ "/"
						+ URLEncoder.encode(m.group(2), "UTF-8")
						+ "."
						+ m.group(3);

			}

			URL url = new URL(string);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			int fileSize = con.getContentLength();

			in = con.getInputStream();

			File downloadedFile = new File(mLocPath);

			if (downloadedFile.exists()) {
				downloadedFile.delete();
			}

			// Any file already at the local path has been deleted first, so the download never
			// appends to old content.
			out = new BufferedOutputStream(new FileOutputStream(downloadedFile));

			byte[] buffer = new byte[512];
			int readedLength = 0, readEach;

			while (isWorking && (readEach = in.read(buffer)) != -1) {
				out.write(buffer, 0, readEach);

				// 总数
				readedLength += readEach;

				// getContentLength returns -1 when the length is unknown, and then no progress is
				// published; e.g. 256 of 1024 bytes gives 25. The long multiplication keeps 100
				// times a large byte count from overflowing int.
				if (fileSize > 0) {
					publishProgress((int) (100L * readedLength / fileSize));
				}
			}

			// Leaving the loop with isWorking false means the dialog's button stopped it, so the
			// partial file counts as a failure.
			if (!isWorking) {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				result = false;
			}

			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				result = false;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// The dialog is closed before the callback runs, whatever the result.
		mProgress.cancel();
		mProgress = null;

		if (mCallback != null) {
			mCallback.onGetCorrectResult(result);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mProgress.updateProgress(values[0]);
	}
}
