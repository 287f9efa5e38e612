/*
 * Hosts four tab fragments in one container, shows one at a time and hides the rest, and sends the
 * first tab through a login screen when nobody is logged in. The tab buttons, the radio buttons,
 * the fragment list and the fragment tags all share the FRAG_* index. A login result is stored as
 * a pending index and applied in onResume. At start-up the activity checks for a newer release and
 * offers a download, which is kept only if its signature matches the installed package. If a crash
 * flag is stored in the default preferences, it offers to email the crash logs.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.fragment.FindFragment;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.DispatchAsyncTask;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.VersionUtil;
import com.landalin.jntv.view.DownloadAPPDialog;
import com.landalin.jntv.view.UpgradeDialog;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends NoTitleFragmentActivity implements
		OnClickListener {

	/**
	 * Indexed by the FRAG_* constants, like mFragments; showFragment walks both with one loop, so
	 * this array needs at least as many entries as the list.
	 */
	private RadioButton[] mRadioBtns;
	/**
	 * The position of each fragment equals its FRAG_* constant and is also its fragment tag, as a
	 * string.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	private FragmentManager mManager;
	public static final int FRAG_NEWS = 0;
	public static final int FRAG_ALIVE = 1;
	public static final int FRAG_FIND = 2;
	public static final int FRAG_ME = 3;
	public static final String TAG_NOTIFICATION_SETUP = "set_up_notifcation";
	public static final String ACTION_SHOW_PLAYER = "org.videolan.vlc.gui.ShowPlayer";
	public static final String TAG_OCCURRED_ERROR = "crashed";
	public static final String Error_DIR_NAME = "crash";
	/**
	 * Tab index waiting to be shown after the login screen returns; -1 means none.
	 * onActivityResult sets it and onResume consumes it.
	 */
	private int mShowingFragment = -1;
	private Dialog upErrorDialog;
	public static final int TAG_ERROR_CODE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		LinearLayout llBottoms = (LinearLayout) findViewById(R.id.ll_bottoms);
		LayoutParams lp = (LayoutParams) llBottoms.getLayoutParams();
		// The bottom bar height comes from the value 98, passed through FileUtil.getRealSize.
		lp.height = FileUtil.getRealSize(98, this);
		findViewById(R.id.btn_news).setOnClickListener(this);
		findViewById(R.id.btn_liveprogram).setOnClickListener(this);
		findViewById(R.id.btn_find).setOnClickListener(this);
		findViewById(R.id.btn_me).setOnClickListener(this);
		mRadioBtns = new RadioButton[] {
				(RadioButton) findViewById(R.id.rb_news),
				(RadioButton) findViewById(R.id.rb_liveprogram),
				(RadioButton) findViewById(R.id.rb_find),
				(RadioButton) findViewById(R.id.rb_me) };

		mManager = getSupportFragmentManager();
		mFragments = new ArrayList<Fragment>();
		// On a fresh start the add order must match the constants, because add(index, …) places
		// each fragment at its tab position.
		if (savedInstanceState == null) {
			mFragments.add(FRAG_NEWS, new NewsFragment());
			mFragments.add(FRAG_ALIVE, new LiveProgramFragment());
			mFragments.add(FRAG_FIND, new FindFragment());
			mFragments.add(FRAG_ME, new MeFragment());
			addFragments();
		} else {
			// After a restore the fragment manager already holds the fragments under their tags.
			for (int i = FRAG_NEWS; i <= FRAG_ME; i++) {
				mFragments.add(i, mManager.findFragmentByTag(String.valueOf(i)));
			}
		}

		// A launch from a notification opens the news tab, which may redirect to login; any other
		// launch opens the find tab.
		boolean setUpFromNotification = getIntent().getBooleanExtra(
				TAG_NOTIFICATION_SETUP, false);
		if (setUpFromNotification) {
			loginOrShow(FRAG_NEWS);
		} else {
			loginOrShow(FRAG_FIND);
		}
		// 查询有无新版本，如果有，就提示
		if (HttpUtil.isNetworkConnected(MainActivity.this)) {
			new GetVersionInfo(MainActivity.this).execute();
		}

		// The score update only runs for a logged-in user.
		if (LoginUtils.isSomeoneLogin(this)) {
			updateVersionUpdateScore();
		}

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The crash flag lives in the default preferences and is cleared only by
		// deleteErrorLogAndRemoveTag.
		boolean crashed = sharedPreferences.getBoolean(TAG_OCCURRED_ERROR,
				false);

		if (crashed) {
			uploadErrorDialog();
		}
	}

	/**
	 * When the running activity is reused for a new intent, it picks the tab the same way onCreate
	 * does.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean setUpFromNotification = intent.getBooleanExtra(
				TAG_NOTIFICATION_SETUP, false);
		if (setUpFromNotification) {
			loginOrShow(FRAG_NEWS);
		} else {
			loginOrShow(FRAG_FIND);
		}
	}

	/**
	 * Confirming sends the logs, and they are deleted later in onActivityResult under
	 * TAG_ERROR_CODE. Cancelling deletes them and clears the flag at once.
	 */
	protected void uploadErrorDialog() {
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("上次程序异常退出，\n上传错误日志？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				uploadAttachment(MainActivity.this);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteErrorLogAndRemoveTag();
				dialog.dismiss();
			}
		});
		upErrorDialog = builder.create();
		upErrorDialog.show();
	}

	public void uploadAttachment(Context ctx) {
		Intent email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		String[] tos = { "crash-report@mail.example" };
		email.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		email.putExtra(android.content.Intent.EXTRA_TEXT,
				"我很生气，你要尽快解决。\n 否则后果不堪设想!");
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, "叮咚FM崩溃日志");

		ArrayList<Uri> uris = new ArrayList<Uri>();
		File errorDir = new File(getExternalCacheDir(), Error_DIR_NAME);
		File[] files = errorDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			uris.add(Uri.parse("file://" + files[i].getAbsolutePath()));
		}

		email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		email.setType("image/*");
		email.setType("message/rfc822");
		((Activity) ctx).startActivityForResult(
				Intent.createChooser(email, "Choose Email Client"), TAG_ERROR_CODE);
	}

	/**
	 * Deletes every file in the crash folder and removes the flag, so the upload dialog is not
	 * offered again on the next launch.
	 */
	public void deleteErrorLogAndRemoveTag() {
		File errorDir = new File(getExternalCacheDir(), Error_DIR_NAME);
		File[] files = errorDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
		Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		edit.remove(TAG_OCCURRED_ERROR);
		edit.commit();
	}

	public static final String OFFLINE_DATA_SAVE_FILE = "offline";

	/**
	 * Compares the "version" stored in the "offline" preferences with the installed versionName.
	 * For example, stored "1.2" and current "1.3" dispatches a grade update with "601", then
	 * stores "1.3". An empty stored value only records the current version, so a first run never
	 * scores. An equal value changes nothing.
	 */
	public void updateVersionUpdateScore() {
		// need updating score or not ?
		boolean updateVersion = false;
		SharedPreferences preferences = getSharedPreferences(OFFLINE_DATA_SAVE_FILE, 0);
		String lastVersion = preferences.getString("version", "");
		String currentVersion = getVersionName();
		if (!TextUtils.isEmpty(lastVersion) && !lastVersion.equals(currentVersion)) {
			updateVersion = true;
		}

		if (updateVersion) {
			DispatchAsyncTask.disUpdateGrade(this, "601", "");
			Editor editor = preferences.edit();
			editor.putString("version", currentVersion);
			editor.commit();
		}

		if (TextUtils.isEmpty(lastVersion)) {
			Editor editor = preferences.edit();
			editor.putString("version", currentVersion);
			editor.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from loginOrShow. On success the index returned by login, or -1
		// without data, becomes pending. onResume ignores -1.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			int index = -1;
			if (data != null) {
				index = data.getIntExtra("index", -1);
			}
			mShowingFragment = index;
		} else {
			if (upErrorDialog != null && upErrorDialog.isShowing()) {
				upErrorDialog.dismiss();
			}
			// Crash logs are deleted whatever the chooser's result code was.
			if (requestCode == TAG_ERROR_CODE) {
				deleteErrorLogAndRemoveTag();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);

		// Only 0..3 is applied, and the value is reset to -1 so the tab is switched once.
		if (mShowingFragment >= FRAG_NEWS && mShowingFragment <= FRAG_ME) {
			showFragment(mShowingFragment);
			mShowingFragment = -1;
		}

	}

	@Override
	public void onBackPressed() {
		// Back sends the task to the background instead of finishing, so the activity and its
		// fragments stay alive.
		moveTaskToBack(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_news:
			loginOrShow(FRAG_NEWS);
			break;
		case R.id.btn_liveprogram:
			loginOrShow(FRAG_ALIVE);
			break;
		case R.id.btn_find:
			loginOrShow(FRAG_FIND);
			break;
		case R.id.btn_me:
			loginOrShow(FRAG_ME);
			break;
		default:
			break;
		}
	}

	private void addFragments() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.size(); i++) {
			// The tag is the list index as a string; the restore path in onCreate looks fragments
			// up by these tags.
			ft.add(R.id.fl_content, mFragments.get(i), String.valueOf(i));
		}
		ft.commit();
	}

	/**
	 * 展现fragment或则Login，这考虑了某些是否需要登录的情况。
	 * 
	 * @param index
	 */
	private void loginOrShow(int index) {
		// Only the news tab needs a login. The index goes along with the intent so the login
		// result can hand it back.
		if (index == FRAG_NEWS && !LoginUtils.isSomeoneLogin(this)) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("index", index);
			startActivityForResult(intent, 0);
		} else {
			showFragment(index);
		}
	}

	/**
	 * 展现指定的fragment，隐藏其余的fragment。
	 * 
	 * @param index
	 */
	private void showFragment(int index) {
		// One transaction shows the chosen fragment and hides the rest, keeping the radio buttons
		// in step. For index 2, rb_find is checked, the find fragment is shown and the other three
		// are hidden.
		FragmentTransaction transaction = mManager.beginTransaction();
		for (int i = 0; i < mFragments.size(); i++) {
			mRadioBtns[i].setChecked(i == index);
			if (i == index) {
				transaction.show(mFragments.get(i));
			} else {
				transaction.hide(mFragments.get(i));
			}
		}
		transaction.commit();
	}

	public void upgradeDialog(final String url, String updatetype) {
		final UpgradeDialog dialog = new UpgradeDialog(this);
		dialog.show();
		// 设置对话框的监听事件
		dialog.setOnPositiveListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new DownloadTask().execute(url);
				dialog.dismiss();
			}

		});
		dialog.setOnNegativeListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		// 如果是强制更新，就把取消按钮隐藏
		if (!"0".equals(updatetype)) {
			dialog.hideNegativeView();
		}
	}

	/**
	 * Downloads the APK to the root of external storage, reporting percent progress. The result is
	 * true only when the download finished without cancelling and the signature check passed.
	 */
	class DownloadTask extends AsyncTask<String, Integer, Boolean> {

		private DownloadAPPDialog mProgress;
		private String PATH = Environment.getExternalStorageDirectory()
				+ File.separator + "dingdongfm.apk";
		/**
		 * volatile because the dialog's cancel button clears it on the UI thread while the read
		 * loop polls it on the worker thread.
		 */
		private volatile boolean isWorking = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new DownloadAPPDialog(MainActivity.this);
			mProgress.setCancelable(false);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.setOnNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isWorking = false;
					mProgress.cancel();
				}
			});
			mProgress.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			BufferedOutputStream out = null;
			InputStream in = null;
			boolean succed = false;
			isWorking = true;
			try {
				// 对URL中的文件名部分进行编码
				String regEx = "([\\w\\W]+)/([^/&&[\\w\\W]]+)\\.([\\w\\W]+)";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(params[0]);
				String newUrl = null;
				while (m.find()) {
					newUrl = m.group(1) + "/"
							+ URLEncoder.encode(m.group(2), "UTF-8") + "."
							+ m.group(3);
				}
				URL url = new URL(newUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 获取文件大小
				int fileSize = conn.getContentLength();
				in = conn.getInputStream();

				// 将输入流写入文件
				File file = new File(PATH);
				if (file.exists()) {
					file.delete();
				}
				out = new BufferedOutputStream(new FileOutputStream(file));
				byte[] bytes = new byte[512];
				int c = 0;
				int readedLength = 0;
				// Stops at end of stream or when cancel clears isWorking. Percent is computed in
				// long because readedLength*100 overflows an int past about 21 MB; 2,560,000 of
				// 5,120,000 bytes gives 50. An unknown length (-1) reports no progress.
				while (isWorking && (c = in.read(bytes)) != -1) {
					out.write(bytes, 0, c);
					readedLength += c;
					if (fileSize > 0) {
						publishProgress((int) ((long) readedLength * 100 / fileSize));
					}
				}
				// A cancelled download ends the loop with isWorking false, so it counts as a
				// failure.
				succed = isWorking;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// close
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						succed = false;
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						succed = false;
					}
				}
			}
			// Runs after both streams are closed, so the archive is read as complete. A
			// mismatching file is deleted.
			if (succed && !hasSameSignature(PATH)) {
				new File(PATH).delete();
				succed = false;
			}
			return succed;
		}

		@Override
		protected void onPostExecute(Boolean part) {
			super.onPostExecute(part);
			mProgress.cancel();
			mProgress = null;
			// 检测文件下载情况，如果成功就提示安装程序
			if (part) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + PATH),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// update dialog
			mProgress.updateProgress(values[0]);
		}

	}

	/**
	 * Returns false when the archive cannot be parsed, has no signatures, or declares another
	 * package name. Otherwise the signature arrays must be equal element by element, in the same
	 * order.
	 */
	private boolean hasSameSignature(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns "" if the package info lookup fails.
	 */
	private String getVersionName() {
		String versionCode = "";
		try {
			// ---get the package info---
			PackageManager pm = this.getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(this.getPackageName(), 0);
			versionCode = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Requests JNTV.getVersion; parseResultJSON extracts "ResponseObject", and handleParsedResult
	 * offers the upgrade dialog when the installed version compares lower.
	 */
	public class GetVersionInfo extends AsyncT {
		public GetVersionInfo(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.getVersion();
		}

		@Override
		public void handleParsedResult(Object response) {
			JSONObject json = (JSONObject) response;
			try {
				// A missing key throws JSONException, which ends the handling without a dialog.
				String bwVersion = json.getString("Version");
				String downloadUrl = json.getString("UpdateURL");
				String updateType = json.getString("IsMustUpdate");// 0是非强制更新，1是强制更新
				// 判断版本
				try {
					int compareVersion = VersionUtil.compareVersion(
							getVersionName(), bwVersion);
					// A negative value means the installed version is older, for example "1.2"
					// against "1.3".
					if (compareVersion < 0) {
						// 提示下载新版本
						upgradeDialog(downloadUrl, updateType);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public Object parseResultJSON(JSONObject json) {
			// optJSONObject yields null when the key is absent or is not an object.
			return json.optJSONObject("ResponseObject");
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
