/*
 * Tests downloads against the stub file server. DownloadService, called through its binder, writes
 * files into `DBDownload.resDownloadDir` and keeps records in the DBDownload database.
 * DownloadActivity lists finished records on pager page 0 and unfinished ones on page 1. Helpers
 * seed records straight into the database (finished ones with a file of their length), find a
 * page's list by fragment type, and find rows by title text. Background work is awaited by idling
 * the main looper, and `@After` destroys any service a test started. The last test covers the
 * app-update DownloadTask on its own, after uploading the file it fetches.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.LibraryHelp.await;
import static com.landalin.jntv.activity.LibraryHelp.confirm;
import static com.landalin.jntv.activity.LibraryHelp.press;
import static com.landalin.jntv.activity.LibraryHelp.unique;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.db.DBDownload;
import com.landalin.jntv.db.DownloadBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.task.DownloadTask;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.tool.ViewUtil;
import com.landalin.jntv.view.DownloadAPPDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Downloads: the service fetches from the file server into the download folder and database; the two pages of "my downloads". */
@RunWith(RobolectricTestRunner.class)
public class LibraryDownloadTest {

	private ServiceController<DownloadService> mService;

	@BeforeClass
	public static void server() {
		// One stub server serves all tests in the class; `ensureStarted` runs before any of them.
		StubServer.ensureStarted();
	}

	@After
	public void stopService() {
		if (mService != null) {
			mService.destroy();
		}
	}

	private static DBDownload db() {
		return DBDownload.getInstance(RuntimeEnvironment.getApplication());
	}

	private static DownloadBean stored(String code) {
		// Returns the first record for the code, or null. Tests assert null to show a record was
		// deleted.
		List<DownloadBean> l = db().queryMediaByCodeDownloading(code);
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * Read once the lists showed the end: the service and the screens share one database helper that each
	 * call closes, so the test reads it only while the service thread is idle.
	 */
	private static boolean finished(String code) throws InterruptedException {
		Thread.sleep(300);
		// Status "2" is the finished state; `record` gives finished rows the same value.
		return "2".equals(stored(code).getStatus());
	}

	private DownloadService.DownloadBinder startService() {
		mService = Robolectric.buildService(DownloadService.class).create();
		// Calling `onBind` on the created service hands back its binder directly. The tests then
		// call `downloadFile` without a ServiceConnection.
		return (DownloadService.DownloadBinder) mService.get().onBind(new Intent());
	}

	private static String audioJson(String name) throws Exception {
		return new JSONObject().put("Name", name).put("Icon", "f-cover1").put("F_CRUserName", "主播小红").toString();
	}

	/** A download record as the service keeps it, with its file when finished. */
	private static DownloadBean record(String name, long sum, long done, String status) throws Exception {
		// Uses the stub audio URL and a fresh code ("9" plus eight random characters), so records
		// from different tests never share a code.
		DownloadBean b = ViewUtil.formDownloadBean(Dynamic.getPanURL("f-audio1"), unique("9"), name, audioJson(name));
		b.setSumLength("" + sum);
		b.setDownloadedLength("" + done);
		b.setStatus(status);
		// The record is stored before its file is written, and the update happens whether or not
		// the record is finished.
		db().updateDownloadBean(b);
		// Equal lengths mark a finished record. For example, `record(name, 20, 20, "2")` also
		// writes 20 zero bytes at the bean's file path.
		if (sum == done) {
			// `Files.write` does not create parent folders, so the download folder is made first.
			new File(DBDownload.resDownloadDir).mkdirs();
			Files.write(new File(b.getFilePath()).toPath(), new byte[(int) sum]);
		}
		return b;
	}

	private static ListView page(DownloadActivity a, int index) {
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(index);
		ShadowLooper.idleMainLooper();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Index 0 matches the DownloadedListFragment; any other index matches the first
			// fragment that is not one, in fragment-manager order. Null entries are skipped.
			if (f != null && (index == 0) == (f instanceof DownloadedListFragment)) {
				return (ListView) f.getView().findViewById(R.id.lv_list);
			}
		}
		throw new AssertionError("no page " + index);
	}

	private static int rowOf(ListView list, String name) {
		// Each row view is built fresh from the adapter and matched on its title text. A return of
		// -1 lets tests assert that a row is gone.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void serviceDownloadsAnAudioIntoTheFolderAndTheDownloadedPage() throws Exception {
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		// Unique names and codes keep rows apart from those other tests left in the shared
		// database.
		String name = unique("晚安") + ".mp3", code = unique("au");
		ListView done = page(a, 0);
		DownloadService.DownloadBinder service = startService();
		service.downloadFile(Dynamic.getPanURL("f-audio1"), code, name, audioJson(name));
		await(() -> rowOf(done, name) >= 0);
		assertTrue(finished(code));
		File file = new File(stored(code).getFilePath());
		// The file holds the stub server's audio body byte for byte.
		assertArrayEquals("ID3 stub audio bytes".getBytes("UTF-8"), Files.readAllBytes(file.toPath()));
		assertEquals(file.getParent(), new File(DBDownload.resDownloadDir).getPath());
		// Asked again for the same audio while its file is there: nothing is queued twice.
		service.downloadFile(Dynamic.getPanURL("f-audio1"), code, name, audioJson(name));
		// Idles so the service's toast is posted before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("该文件已经下载过了，请查看下载列表!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFinishedDownloadPlaysAndIsDeletedAloneOrWithTheOthers() throws Exception {
		DownloadBean one = record(unique("一") + ".mp3", 20, 20, "2");
		DownloadBean two = record(unique("二") + ".mp3", 20, 20, "2");
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView list = page(a, 0);
		int row = rowOf(list, one.getName());
		list.performItemClick(null, row, row);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayingNoLiveActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(row, play.getIntExtra("index", -1));
		assertEquals("file:///" + one.getFilePath(),
				((org.videolan.libvlc.Media) play.getParcelableArrayListExtra("media").get(row)).getLocation());

		// Calls the long-click listener directly. The confirmation then removes both the record
		// and its row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		confirm();
		assertEquals(null, stored(one.getCode()));
		assertEquals(-1, rowOf(list, one.getName()));

		// On this page the header action deletes all, and after confirming, the emptied list is
		// hidden.
		a.findViewById(R.id.tv_broadcast).performClick();
		confirm();
		assertEquals(null, stored(two.getCode()));
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void aPausedDownloadResumesShowsProgressAndIsDeleted() throws Exception {
		// A running service lets the resume below be taken up.
		startService();
		DownloadBean paused = record(unique("停") + ".mp3", 200, 50, "0");
		DownloadBean other = record(unique("删") + ".mp3", 200, 0, "1");
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView list = page(a, 1);
		int row = rowOf(list, paused.getName());
		// 50 of 200 bytes is 0.25, shown with two decimals as 25.00%.
		assertEquals("25.00%", ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_schedule))
				.getText().toString());

		list.performItemClick(null, row, row);
		press(DialogInterface.BUTTON_NEUTRAL); // 恢复: the service takes it up and finishes it
		// Once the service finishes the resumed download, its row leaves the unfinished page.
		await(() -> rowOf(list, paused.getName()) == -1);
		assertTrue(finished(paused.getCode()));

		// This record has status "1", and clicking it offers to stop instead of to resume.
		row = rowOf(list, other.getName());
		list.performItemClick(null, row, row);
		assertEquals("你想退出下载 ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm(); // 删除
		assertEquals(-1, rowOf(list, other.getName()));
		assertEquals(null, stored(other.getCode()));
	}

	@Test
	public void deletingAllDownloadsTellsTheServiceAndLaterProgressIsIgnored() throws Exception {
		DownloadBean one = record(unique("全") + ".mp3", 200, 0, "1"), two = record(unique("部") + ".mp3", 200, 50, "0");
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView list = page(a, 1);
		a.findViewById(R.id.tv_broadcast).performClick();
		confirm(); // 确定要删除所有正在下载的文件吗？
		List<String> told = new ArrayList<String>();
		// Delete-all broadcasts ACTION_ADD_TASK with OPETATOR_TYPE -1 for each record. The default
		// of 1 excludes intents that lack the extra.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (DownloadService.ACTION_ADD_TASK.equals(i.getAction()) && i.getIntExtra(DownloadService.OPETATOR_TYPE, 1) == -1) {
				told.add(((DownloadBean) i.getSerializableExtra("downloadObject")).getCode());
			}
		}
		assertTrue(told.contains(one.getCode()) && told.contains(two.getCode()));
		// A late progress report for a deleted record must not bring the hidden list back.
		one.setDownloadedLength("100"); // the service's next progress report
		a.sendBroadcast(new Intent(DownloadService.ACTION_SCHEDULE).putExtra("downloadObject", one));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void afterAllQueuedDownloadsAreDeletedTheServiceStillDownloads() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Offline, the queued task stays untouched, so it can be deleted before it runs.
		shadowOf(cm).setActiveNetworkInfo(null); // the service keeps its queue untouched while offline
		DownloadService.DownloadBinder service = startService();
		service.downloadFile(Dynamic.getPanURL("f-audio1"), unique("au"), unique("删") + ".mp3", audioJson("删"));
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		page(a, 1);
		a.findViewById(R.id.tv_broadcast).performClick();
		confirm();
		// The network is restored before the service is asked for anything further.
		shadowOf(cm).setActiveNetworkInfo(net);
		Thread.sleep(2000); // the service drops the deleted task: its queue is empty
		ListView done = page(a, 0);
		String name = unique("又") + ".mp3";
		service.downloadFile(Dynamic.getPanURL("f-audio1"), unique("au"), name, audioJson(name));
		// The new request still reaches the finished page, so the service did not stall on the
		// removed task.
		await(() -> rowOf(done, name) >= 0);
	}

	@Test
	public void whenTheNetworkDropsDownloadsPauseAndCannotResume() throws Exception {
		DownloadBean running = record(unique("网") + ".mp3", 200, 0, "1");
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView list = page(a, 1);
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Clearing the network alone is silent; the broadcast lets the app's receivers react to
		// the drop.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		int row = rowOf(list, running.getName());
		list.performItemClick(null, row, row);
		assertEquals("你想恢复下载 ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The neutral button resumes; offline it only shows the toast and the row stays.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("网络无连接，请稍后再试！！", ShadowToast.getTextOfLatestToast());
		assertTrue(rowOf(list, running.getName()) >= 0);
	}

	/** Downloads whose stored audio record cannot be read still show their rows, with size and progress. */
	@Test
	public void downloadsWithAnUnreadableAudioRecordStillShowTheirRows() throws Exception {
		// 30 of 300 bytes gives the 10.00% looked for below.
		DownloadBean paused = record(unique("空") + ".mp3", 300, 30, "0");
		// An empty audio record is stored for both records, so their rows cannot read the audio
		// JSON.
		paused.setAudioJson("");
		db().updateDownloadBean(paused);
		DownloadBean finished = record(unique("空") + ".mp3", 30, 30, "2");
		finished.setAudioJson("");
		db().updateDownloadBean(finished);
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView list = page(a, 1);
		boolean shown = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			shown |= "10.00%".equals(((TextView) row.findViewById(R.id.tv_schedule)).getText().toString());
		}
		assertTrue(shown);
		ListView done = page(a, 0);
		for (int i = 0; i < done.getAdapter().getCount(); i++) {
			// Building each finished row must not throw; the test needs no assertion beyond that.
			done.getAdapter().getView(i, null, done);
		}
	}

	/** The update download (a file name in Chinese) lands at the given path; a file the server lacks reports failure. */
	@Test
	public void anUpdateDownloadsToItsPathAndAMissingOneFails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getCacheDir();
		// The update file is written locally and uploaded as user u1001, so the stub server can
		// serve it by its Chinese name.
		Files.write(new File(dir, "新版本.apk").toPath(), "new version".getBytes("UTF-8"));
		FileInfo info = new FileInfo();
		info.setGuid(GUID.randomGUID().toString());
		info.setPath(dir.getPath() + "/");
		info.setLocalName("新版本.apk");
		info.setParentGuid("dir-u1001");
		// `get` blocks until the upload task returns its result.
		assertTrue(new FileUploadTask(app).execute(info, "u1001", "123456").get());
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-slot array lets the anonymous callback hand its result back to the test.
		Object[] result = new Object[1];
		ModelCallback done = new ModelCallback() {
			public void onGetCorrectResult(Object r) {
				result[0] = r;
			}

			// Only `onGetCorrectResult` fills the slot. The missing file is expected to arrive
			// there as false, so the await below would time out if it came here instead.
			public void onFail(String msg) {
			}
		};
		File apk = new File(dir, "update.apk");
		new DownloadTask(a, done, "http://www.radio-host.example/RadioFM/download/新版本.apk", apk.getPath()).execute();
		// A DownloadAPPDialog shows while the update downloads and is closed once it succeeds.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadAPPDialog);
		await(() -> result[0] != null);
		assertEquals(true, result[0]);
		assertArrayEquals("new version".getBytes("UTF-8"), Files.readAllBytes(apk.toPath()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The slot is cleared so the next await waits for the second download's result.
		result[0] = null;
		new DownloadTask(a, done, "http://www.radio-host.example/RadioFM/download/旧版本.apk", apk.getPath()).execute();
		await(() -> result[0] != null);
		assertEquals(false, result[0]);
	}
}
