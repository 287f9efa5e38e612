/*
 * Launches MainActivity against the stub server and checks what it does at start besides the tabs:
 * an upgrade offer when the server holds a newer version row, an offer to mail crash logs left by
 * an uncaught exception, and points when the stored version differs from the installed one. Each
 * test changes server rows or preferences first, then calls MainTabsTest.launch(), and finds
 * dialogs through Robolectric's latest-dialog record. The version row is deleted in a finally
 * block so later launches meet no upgrade.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.view.DownloadAPPDialog;
import com.landalin.jntv.view.UpgradeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/** What MainActivity does on start besides the tabs: version check and upgrade, crash logs, version points. */
@RunWith(RobolectricTestRunner.class)
public class MainVersionTest extends MainTestSupport {

	/**
	 * After a new launch this can still be the previous dialog until the new one appears, hence
	 * the identity check in the second wait.
	 */
	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	/** Whether a shown view of the dialog offers the word, as its text or as its image's description. */
	private static boolean offers(Dialog d, String word) {
		// A view counts if its text or its content description holds the word, so an image with
		// that description also offers it.
		ArrayList<View> found = new ArrayList<View>();
		d.getWindow().getDecorView().findViewsWithText(found, word,
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return !found.isEmpty();
	}

	@Test
	public void newerVersionOffersTheUpgradeAndDownloadsTheApk() throws Exception {
		String key = newKey("v");
		// 9.0.0 is above the installed 1.0.0 that the points test expects, so an upgrade is
		// offered; IsMustUpdate 0 makes it optional.
		JSONObject version = new JSONObject().put("RowKey", key).put("Version", "9.0.0").put("IsMustUpdate", "0")
				.put("From", "0").put("Release", JNTV.REALEASE)
				.put("UpdateURL", "http://www.radio-host.example/RadioFM/download/audiohub.apk");
		insert("D_Version", version);
		try {
			MainTabsTest.launch();
			// The version check runs in the background, so the dialog shows only after the looper
			// runs the reply.
			waitUntil(() -> latest() instanceof UpgradeDialog && latest().isShowing());
			Dialog optional = latest();
			assertTrue(offers(optional, "暂不升级"));
			optional.findViewById(R.id.iv_not).performClick();
			assertFalse(optional.isShowing());

			// a forced update has no cancel
			insert("D_Version", new JSONObject().put("RowKey", key).put("IsMustUpdate", "1"));
			// The insert reused the same RowKey, so only IsMustUpdate changed before this launch.
			Activity a = MainTabsTest.launch().get();
			// Requiring a dialog other than the first keeps the dismissed one from satisfying the
			// wait.
			waitUntil(() -> latest() != optional && latest() instanceof UpgradeDialog);
			Dialog forced = latest();
			assertFalse(offers(forced, "暂不升级"));
			forced.findViewById(R.id.iv_upgrade).performClick();
			assertTrue(latest() instanceof DownloadAPPDialog);
			Dialog download = latest();
			// The download dialog closes when the transfer ends; its counter must then read 100%.
			waitUntil(() -> !download.isShowing());
			assertEquals("100%", ((TextView) download.findViewById(R.id.tv_num)).getText().toString());
			// the stub server's file is no package signed as this app: it is dropped, no installer opens
			assertFalse(new File(Environment.getExternalStorageDirectory(), "dingdongfm.apk").exists());
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			// Removing the row keeps other tests' launches from meeting an upgrade dialog.
			JNTV.delete("D_Version", key, false);
		}
	}

	@Test
	public void crashLogIsOfferedAtTheNextStartMailedAndThenDeleted() throws Exception {
		// An exception no code catches on a plain thread reaches the default handler; join waits
		// until it has written the log and set the flag.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("test crash");
		});
		crash.start();
		crash.join();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		assertTrue(prefs.getBoolean(MainActivity.TAG_OCCURRED_ERROR, false));
		File[] logs = new File(app().getExternalCacheDir(), MainActivity.Error_DIR_NAME).listFiles();
		// Exactly one log is expected, so logs[0] is the file the mail must attach.
		assertEquals(1, logs.length);

		Activity a = MainTabsTest.launch().get();
		((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the looper so work queued by the positive button has run.
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult mail = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, mail.intent.getAction()); // the user picks the mail app
		Intent send = mail.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("message/rfc822", send.getType());
		ArrayList<Uri> attached = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The attachment's path must be the log's absolute path.
		assertEquals(logs[0].getAbsolutePath(), attached.get(0).getPath());
		// Returning RESULT_OK from the chooser is what must delete the log and clear the flag.
		shadowOf(a).receiveResult(mail.intent, Activity.RESULT_OK, null);
		assertFalse(logs[0].exists());
		assertFalse(prefs.contains(MainActivity.TAG_OCCURRED_ERROR));

		// declining deletes the logs at once
		crash = new Thread(() -> {
			throw new IllegalStateException("test crash");
		});
		crash.start();
		crash.join();
		// A second crash gives a new log and flag; the negative button must remove both with no
		// mail step.
		MainTabsTest.launch();
		((AlertDialog) latest()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, new File(app().getExternalCacheDir(), MainActivity.Error_DIR_NAME).listFiles().length);
		assertFalse(prefs.contains(MainActivity.TAG_OCCURRED_ERROR));
	}

	@Test
	public void changedVersionEarnsPointsFirstRunOnlyStoresIt() throws Exception {
		// Points go to the signed-in user, so the user is made and signed in first.
		final String id = newUser(newKey("升级"));
		login(id, "secret1");
		SharedPreferences offline = app().getSharedPreferences(MainActivity.OFFLINE_DATA_SAVE_FILE, 0);
		MainTabsTest.launch();
		// The first launch stores the installed version under the key version.
		assertEquals("1.0.0", offline.getString("version", ""));
		// An older stored value makes the next launch see a changed version.
		offline.edit().putString("version", "0.9").commit();
		MainTabsTest.launch();
		assertEquals("1.0.0", offline.getString("version", ""));
		// The award reaches the server in the background; after both launches the score must be
		// exactly 5.
		waitUntil(() -> row("UserTable", id).getInt("Score") > 0);
		assertEquals(5, row("UserTable", id).getInt("Score"));
	}
}
