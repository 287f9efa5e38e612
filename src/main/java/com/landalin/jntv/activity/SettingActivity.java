/*
 * Builds a six-row settings list for the logged-in user and acts on taps. Two rows carry
 * checkboxes whose states live in mToggleSetting and are saved through DBUserSetting; the other
 * rows clear caches, open other screens or check for updates. The update path runs from
 * onItemClick through a version task to mVersionCallback, which compares dotted version strings
 * with needUpdate and may show an UpgradeDialog. The dialog's download ends in mInstallCallback,
 * which opens the installer only after isOwnPackageArchive matches package name and signatures.
 * onCreate loads the user's saved toggles and starts mNetCheckThread, whose flag gates saving.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.db.DBUserSetting;
import com.landalin.jntv.db.SettingBean;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.DownloadTask;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.landalin.jntv.view.UpgradeDialog;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.BitmapCache;

public class SettingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Toggle states by list position, 0 meaning checked and 1 unchecked. Only indexes 0 (only
	 * WiFi) and 2 (push) are read or written, and both start at 0, so a user with no saved
	 * settings sees both boxes checked.
	 */
	private int[] mToggleSetting = new int[5];

	private AudioServiceViewAgency mAgency;
	private SettingBean mSettingBean;
	DBUserSetting dbUserSetting;
	private String mUserId;
	/**
	 * Set true by mNetCheckThread about 200 ms after onCreate; until then checkbox changes are
	 * neither saved nor able to raise the WiFi dialog.
	 */
	private boolean mCheckWiFi = false;

	private ImageView mLivePlayingState;

	@Override
	protected void onResume() {
		super.onResume();
		// Binds the playing-state icon on each resume, paired with unbind in onPause, so the
		// agency drives the view only while this screen is in front.
		mAgency.bind(mLivePlayingState);
	}

	@Override
	public void onPause() {
		super.onPause();
		mAgency.unbind();
	}

	/**
	 * Reads the installed package's version name from PackageManager; MyAdapter shows it as the
	 * version text on the check-update row.
	 */
	public String getVersionName() {
		PackageManager pm = this.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi.versionName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		mAgency = new AudioServiceViewAgency();
		mNetCheckThread.start();
		// Settings are keyed by the logged-in user's id, which is used both to open DBUserSetting
		// and to query it.
		mUserId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();
		dbUserSetting = new DBUserSetting(this, mUserId);
		mSettingBean = dbUserSetting.queryUserSetting(mUserId);
		// With no saved row, a fresh bean carrying only the user id is used and the toggles keep
		// their default 0 (checked); otherwise the stored values are copied into positions 0 and
		// 2.
		if (mSettingBean==null){
			mSettingBean = new SettingBean();
			mSettingBean.setID(mUserId);
		}else{
			mToggleSetting[0] = mSettingBean.getOnlyWiFi();
			mToggleSetting[2] = mSettingBean.getPushCondition();
		}

		MyAdapter adapter = new MyAdapter();
		((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.setting);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mLivePlayingState = (ImageView)findViewById(R.id.tv_broadcast);
		ListView listView = (ListView) findViewById(R.id.lv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.btn_exit: {
				// Logging out clears the push alias and tags with the same call the push checkbox
				// makes when unchecked. It then clears the stored login, opens LoginActivity with
				// gomain set, and finishes this screen.
				JPushInterface.setAliasAndTags(SettingActivity.this, "", null, null);
				LoginUtils.clearLogin(SettingActivity.this);
				Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
				intent.putExtra("gomain", true);
				startActivity(intent);
				finish();
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions match MyAdapter rows: 1 clears caches, 3 resets the password, 4 checks for
		// updates and 5 opens About. Rows 0 and 2 react only through their checkboxes.
		switch (position) {
			case 1:
				// Both toasts are queued from the UI thread around the synchronous clearing, which
				// covers the bitmap cache, the image loader's memory cache and one preferences
				// file.
				Toast.makeText(this, "正在清理缓存,请稍候!!", Toast.LENGTH_SHORT).show();
				BitmapCache.getInstance().clear();
				ImageLoader.getInstance().clearMemoryCache();
				// Path is <parent of the cache dir>/shared_prefs/, and offline.xml in it
				// is deleted only if it exists.
				String file_path = getCacheDir().getParent() + File.separator + "shared_prefs" + File.separator;
				File file = new File(file_path + "offline" + ".xml");
				if (file.exists()) {
					file.delete();
				}
				Toast.makeText(this, "缓存清理已完成!", Toast.LENGTH_SHORT).show();
				break;
			case 3: {
					Intent intent = new Intent(this, ResetPasswordActivity.class);
					startActivity(intent);
				}
				break;
			case 4:
				// 检查版本更新
				if (HttpUtil.isNetworkConnected(SettingActivity.this)) {
					new GetVersionInfo(SettingActivity.this).execute();
					com.landalin.jntv.task.GetVersionInfo checkVersionTask = new com.landalin.jntv.task.GetVersionInfo(
							SettingActivity.this, mVersionCallback);
					checkVersionTask.execute();
				} else {
					Toast.makeText(SettingActivity.this, "请检查您的网络连接!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				// 关于叮咚
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
		}
	}

	ModelCallback mVersionCallback = new ModelCallback() {

		// Expects a JSONObject with Version, UpdateURL and IsMustUpdate. A missing key throws
		// JSONException, which is printed and ends the check with no dialog and no toast.
		@Override
		public void onGetCorrectResult(Object object) {
			// 解析得到的JSON 得到版本信息和更新标志
			try {
				JSONObject result = (JSONObject) object;
				String serverVersion = result.getString("Version");
				String updateURL = result.getString("UpdateURL");
				String isMustUpdate = result.getString("IsMustUpdate");
				// 当前版本
				String nowVersion = FileUtil.getVersionName(SettingActivity.this);
				boolean needUpdate = needUpdate(serverVersion, nowVersion);
				if (needUpdate) {
					// 显示更新对话框
					upgradeDialog(updateURL, isMustUpdate);
				} else {
					Toast.makeText(SettingActivity.this, "已是最新版本!", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String failMsg) {
		}

	};

	ModelCallback mInstallCallback = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object object) {
			// The install intent is sent only if the download reports true and the file at
			// JNTV.APP_Download_Path parses as an archive of this package, signed like the
			// installed app. Any other outcome shows the failure toast.
			Boolean downloadFinished = (Boolean) object;
			if (downloadFinished && isOwnPackageArchive(String.valueOf(JNTV.APP_Download_Path))) {
				// 下载完毕 安装更新
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + JNTV.APP_Download_Path), "application/vnd.android.package-archive");
				startActivity(intent);
			} else {
				Toast.makeText(SettingActivity.this, "下载失败，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFail(String failMsg) {
		}

	};

	// 校验下载的安装包与当前应用包名及签名一致
	private boolean isOwnPackageArchive(String archivePath) {
		// Returns false when the archive can't be parsed, has no signatures or names another
		// package. Otherwise it compares the installed and archive signature arrays element by
		// element, in order, with Arrays.equals.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Version request that fetches through JNTV.getVersion and keeps the ResponseObject member of
	 * the reply; its remaining hooks have empty bodies.
	 */
	public class GetVersionInfo extends AsyncT {

		public GetVersionInfo( Context context) {
			super( context);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.getVersion();
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			return response.optJSONObject("ResponseObject");
		}

		@Override
		public void afterAll() {
		}

		@Override
		public void handleParsedResult(Object result) {
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

	}

	// 判断是否需要更新 需要更新返回true 否则返回false
	public boolean needUpdate(String serverVersion, String nowVersion) {
		// Walks the server's dot-separated parts from the left and stops at the first unequal
		// part. For server 1.2.10 against local 1.2.9: 1=1, 2=2, then 10>9, so true. Server 1.2
		// against local 1.2.1 ends after two equal parts, so false. Server 1.2.1 against local 1.2
		// compares 1 with 0, so true. Each part must parse as an integer.
		boolean needUpdate = false;
		String[] severVersions = serverVersion.split("\\.");
		String[] nowVersions = nowVersion.split("\\.");
		for (int i = 0; i < severVersions.length; i++) {
			int nowPart = i < nowVersions.length ? Integer.valueOf(nowVersions[i]) : 0;
			if (Integer.valueOf(severVersions[i]) > nowPart) {
				needUpdate = true;
				break;
			}
			// 服务器版本较低时无需更新
			if (Integer.valueOf(severVersions[i]) < nowPart) {
				break;
			}
		}
		return needUpdate;
	}

	public void upgradeDialog(final String url, String updatetype) {
		// The dialog is shown before its buttons are wired. Confirming starts a DownloadTask to
		// JNTV.APP_Download_Path with mInstallCallback and then dismisses the dialog.
		final UpgradeDialog dialog = new UpgradeDialog(this);
		dialog.show();
		// 监听按钮事件
		dialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadTask downloadTask = new DownloadTask(SettingActivity.this, mInstallCallback, url,
						JNTV.APP_Download_Path);
				downloadTask.execute();
				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Any update type other than the string "0", including null, removes the cancel button.
		if (!"0".equals(updatetype)) {
			dialog.hideNegativeView();// 强制更新
		}
	}

	/**
	 * Dialog-button listener that starts the same download-and-install flow as the UpgradeDialog's
	 * positive button, for the URL given at construction.
	 */
	class DownloadListener implements DialogInterface.OnClickListener {

		private String mNetPath;

		public DownloadListener(String downloadPath) {
			this.mNetPath = downloadPath;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			DownloadTask downloadTask = new DownloadTask(SettingActivity.this, mInstallCallback, mNetPath,
					JNTV.APP_Download_Path);
			downloadTask.execute();
		}
	}

	/**
	 * One listener per checkbox, built with the row position it serves; that position indexes
	 * mToggleSetting.
	 */
	private class OnToggleButtonListener implements CompoundButton.OnCheckedChangeListener {

		private int position = -1;

		public OnToggleButtonListener(int childPosition) {
			this.position = childPosition;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mCheckWiFi) {
				// Stores 0 for checked and 1 for unchecked, then writes both tracked toggles into
				// the bean and replaces the whole user row, so every change saves the pair.
				mToggleSetting[position] = isChecked ? 0 : 1;
				mSettingBean.setOnlyWiFi(mToggleSetting[0]);
				mSettingBean.setPushCondition(mToggleSetting[2]);
				dbUserSetting.replaceSetting(mSettingBean);
			}
			// Turning on the only-WiFi box shows HttpUtil's WiFi dialog when
			// HttpUtil.getConnectedType does not return 1.
			if (position == 0 && mToggleSetting[0] == 0 && mCheckWiFi) {
				// 切换需要判断网络 非WIFI时弹出提示
				if (HttpUtil.getConnectedType(SettingActivity.this) != 1) {
					HttpUtil.setWiFiDialog(SettingActivity.this);
				}
			}

			// Push is switched at once, whether or not mCheckWiFi is set. Checked registers the
			// user id as the alias; unchecked clears the alias and tags.
			if (position == 2) {// 设置推送
				if (isChecked) {
					JPushInterface.setAlias(SettingActivity.this, mUserId, null);
				} else {
					JPushInterface.setAliasAndTags(SettingActivity.this, "", null, null);
				}
			}
		}
	}

	/**
	 * Adapter for the fixed six rows. Every array below is indexed by position, so a row that is
	 * added or moved must be changed in all of them and in onItemClick's cases.
	 */
	private class MyAdapter extends BaseAdapter {

		private class ViewHolder {
			ImageView iconImageView;
			TextView title;
			CheckBox tbnSwitch;
			TextView versionView;
			View topDivide;
			View bottomDivide;
		}

		int[] mTitles = {R.string.only_wifi, R.string.clear_memory, R.string.send_set, R.string.title_activity_reset_password,
				R.string.check_update, R.string.about_dingdong};
		private int[] mIcons = {R.drawable.ic_only_wifi, R.drawable.ic_clear_memory, R.drawable.ic_send_set,
				R.drawable.ic_reset_password, R.drawable.ic_check_update, R.drawable.ic_about_dingdong,};

		// 设置是否显示开关按钮
		private boolean[] isShowToggle = {true, false, true, false, false, false};

		// 设置是否显示类别横幅
		private boolean[] isShowTopDivide = {true, false, false, true, false, false};

		// 设置是否显示下划线
		private boolean[] isShowBottomDivide = {true, true, false, true, true, false};

		// 设置是否显示版本号
		private boolean[] isShowVersionNum = {false, false, false, false, true, false};

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder childHolder = null;

			// Rows are recycled through convertView, with their child views cached in a ViewHolder
			// stored as the tag. For that reason every visibility and state below is set on each
			// call, not only on first inflation.
			if (convertView == null) {
				childHolder = new ViewHolder();
				convertView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.listitem_setting, null);
				childHolder.iconImageView = (ImageView) convertView.findViewById(R.id.iv_image);
				childHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				childHolder.tbnSwitch = (CheckBox) convertView.findViewById(R.id.btn_toggle);
				childHolder.versionView = (TextView) convertView.findViewById(R.id.tv_version);
				childHolder.topDivide = convertView.findViewById(R.id.category_divide);
				childHolder.topDivide = convertView.findViewById(R.id.category_divide);
				childHolder.bottomDivide = convertView.findViewById(R.id.view_divide);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ViewHolder) convertView.getTag();
			}

			childHolder.iconImageView.setImageResource(mIcons[position]); // 配置图标
			childHolder.title.setText(mTitles[position]); // 配置标题
			// 是否显示开关按钮
			if (isShowToggle[position]) {
				childHolder.tbnSwitch.setVisibility(View.VISIBLE);
				childHolder.versionView.setVisibility(View.GONE);
				// The state is set before the new listener is attached. The listener left from a
				// recycled row's earlier position is removed first, so this call reaches none.
				childHolder.tbnSwitch.setOnCheckedChangeListener(null);
				childHolder.tbnSwitch.setChecked(mToggleSetting[position] != 1);
				childHolder.tbnSwitch.setOnCheckedChangeListener(new OnToggleButtonListener(position));
			} else {
				childHolder.tbnSwitch.setVisibility(View.GONE);
				// The version text is hidden first and then shown only for the check-update row,
				// since a recycled view may still carry it.
				childHolder.versionView.setVisibility(View.GONE);
				if (isShowVersionNum[position]) {
					childHolder.versionView.setVisibility(View.VISIBLE);
					childHolder.versionView.setText("当前版本号:" + getVersionName());
				}
			}
			// 是否显示类别间隔
			childHolder.topDivide.setVisibility(isShowTopDivide[position] ? View.VISIBLE : View.GONE);
			// 是否显示下方分割线
			childHolder.bottomDivide.setVisibility(isShowBottomDivide[position] ? View.VISIBLE : View.GONE);
			return convertView;
		}

	}

	// 用于检测是否联网成功
	Thread mNetCheckThread = new Thread() {
		// Runs once, started in onCreate. If the sleep is interrupted, the rest of the wait is
		// skipped but the flag is still set.
		public void run() {
			try {
				Thread.currentThread();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mCheckWiFi = true;
		}
	};
}
