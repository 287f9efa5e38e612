/*
 * Exercises AlbumActivity and AlbumIntroFragment against the stub server, with data made for each
 * test. @Before signs out and creates an owner with a twelve-audio album through BrowseSupport.
 * open() builds the page and waits until the first page of audios and the creator's name have
 * arrived. Tests then drive scrolling, the intro tab, the subscribe box, share, play, download and
 * long-press menus. They check toasts, started intents, list counts and server rows read with
 * rows(). Row 0 of the list is the header, so audio rows start at position 1 and media indexes are
 * one less than list positions.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.BrowseSupport.albumIntent;
import static com.landalin.jntv.activity.BrowseSupport.await;
import static com.landalin.jntv.activity.BrowseSupport.login;
import static com.landalin.jntv.activity.BrowseSupport.logout;
import static com.landalin.jntv.activity.BrowseSupport.newAlbum;
import static com.landalin.jntv.activity.BrowseSupport.newUser;
import static com.landalin.jntv.activity.BrowseSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.db.DBDownload;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The album page: its creator header, paged audios, intro tab, subscription, share, play, download and the owner's edits. */
@RunWith(RobolectricTestRunner.class)
public class BrowseAlbumTest {

	/**
	 * Made fresh before each test, so no test sees another's subscriptions or deletions.
	 */
	private JSONObject owner;
	private JSONObject album;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void data() throws Exception {
		// Every test starts signed out; only the ones that need a user sign in themselves.
		logout();
		owner = newUser("1004");
		album = newAlbum(owner, "1004", 12);
	}

	private static ListView list(AlbumActivity a) {
		return (ListView) a.findViewById(R.id.refresh_list);
	}

	/** Rows below the header. */
	private static int audios(AlbumActivity a) {
		// With nine audios shown the adapter counts ten, the header included.
		return list(a).getAdapter().getCount() - 1;
	}

	private ActivityController<AlbumActivity> open() throws Exception {
		ActivityController<AlbumActivity> c = Robolectric.buildActivity(AlbumActivity.class, albumIntent(album)).setup();
		AlbumActivity a = c.get();
		// Waiting on both the first page's nine rows and a non-empty creator name means both
		// queries have posted before any test acts.
		await(() -> audios(a) == 9 && ((TextView) a.findViewById(R.id.tv_nickname)).length() > 0);
		return c;
	}

	@Test
	public void showsCreatorAndReleasedAudiosTenRowsAPageAndMoreOnScrollingToTheEndOrSaysThereAreNone() throws Exception {
		AlbumActivity a = open().get(); // the newest ten rows, less the one awaiting review
		assertEquals(owner.getString("UserName"), ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals(album.getString("Name"), ((TextView) a.findViewById(R.id.tv_album_name)).getText().toString());
		a.findViewById(R.id.civ_user_icon).performClick(); // the creator's icon, enlarged
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ListView list = list(a);
		// Scrolling to the last row and waiting for it to be laid out makes the list's last
		// visible position equal its count minus one, the state the page checks before loading
		// more.
		list.setSelection(list.getCount() - 1);
		await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The page's scroll listener is called directly with IDLE; that call is what asks for the
		// next page.
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page brings the list to all twelve audios.
		await(() -> audios(a) == 12);
		list.setSelection(list.getCount() - 1);
		await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A third try finds nothing more: the page only toasts and the count stays at twelve.
		await(() -> "没有更多信息了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, audios(a));

		// An album with zero audios gets the empty toast instead of rows.
		Robolectric.buildActivity(AlbumActivity.class, albumIntent(newAlbum(owner, "1004", 0))).setup();
		await(() -> "该专辑下暂无声音，敬请期待~".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void introTabShowsTheAlbum() throws Exception {
		AlbumActivity a = open().get();
		a.findViewById(R.id.summary).performClick();
		ListView list = list(a);
		// The intro row sits at position 1 after the header; getView builds it straight from the
		// adapter to read its text.
		TextView intro = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.simpleInfo);
		assertTrue(intro.getText().toString().startsWith("专辑名称：" + album.getString("Name")));
		assertTrue(intro.getText().toString().contains("简介：专辑简介"));
	}

	@Test
	public void introTabTappedWhileTheCreatorIsStillLoadingShowsTheAlbumOnceItComes() throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		// Queued AsyncTasks are held in this list instead of run, so the tab is tapped before any
		// query has answered.
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the page's queries wait until the tab is tapped
		AlbumActivity a;
		try {
			a = Robolectric.buildActivity(AlbumActivity.class, albumIntent(album)).setup().get();
			a.findViewById(R.id.summary).performClick();
		} finally {
			// Restored in finally so later tests run their tasks normally even if setup throws.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// The held queries run in their original order on the test thread; their results still
		// post to the main looper, which await then pumps.
		for (Runnable query : held) {
			query.run();
		}
		ListView list = list(a);
		String name = album.getString("Name");
		await(() -> ((TextView) a.findViewById(R.id.tv_nickname)).length() > 0);
		TextView intro = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.simpleInfo);
		assertNotNull(intro);
		assertTrue(intro.getText().toString().startsWith("专辑名称：" + name));
	}

	@Test
	public void introFragmentShowsTheAlbumAndTheRefusalOfAnUnknownOne() throws Exception {
		// A bare FragmentActivity host tests the fragment on its own, apart from AlbumActivity.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TextView text = intro(host, album.getString("RowKey"));
		String name = album.getString("Name");
		await(() -> text.getText().toString().startsWith("专辑名称：" + name));
		intro(host, "no-such-album");
		await(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static TextView intro(FragmentActivity host, String albumId) {
		AlbumIntroFragment intro = new AlbumIntroFragment();
		Bundle args = new Bundle();
		args.putString("albumId", albumId);
		intro.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, intro).commit();
		// Running the transaction at once creates the fragment's view, so getView below is not
		// null.
		host.getSupportFragmentManager().executePendingTransactions();
		// The fragment's root is a ScrollView whose first child is the TextView; its text arrives
		// later from the query.
		return (TextView) ((ScrollView) intro.getView()).getChildAt(0);
	}

	@Test
	public void subscribingNeedsALoginAndReachesTheServerWhenLeavingAsDoesUnsubscribing() throws Exception {
		AlbumActivity loggedOut = open().get();
		CheckBox first = (CheckBox) loggedOut.findViewById(R.id.ckbox_subscribe);
		first.performClick();
		// Signed out, the click is undone and LoginActivity is started instead.
		assertFalse(first.isChecked());
		assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

		JSONObject fan = newUser("1004");
		login(fan);
		ActivityController<AlbumActivity> c = open();
		c.get().findViewById(R.id.ckbox_subscribe).performClick();
		assertEquals("专辑订阅成功!", ShadowToast.getTextOfLatestToast());
		// The subscription only reaches the server when the page is left, so the row count is
		// polled after pause and stop.
		c.pause().stop();
		String id = album.getString("RowKey");
		await(() -> subscriptions(id) == 1);
		// The subscription row records the fan's RowKey in F_CRUser.
		assertEquals(fan.getString("RowKey"), rows("D_AlbumSubscribe", "AlbumID", id).getJSONObject(0).getString("F_CRUser"));

		ActivityController<AlbumActivity> again = open();
		CheckBox box = (CheckBox) again.get().findViewById(R.id.ckbox_subscribe);
		// On reopening, the box is set from the server's state, which arrives asynchronously.
		await(box::isChecked);
		box.performClick();
		assertEquals("专辑取消订阅成功!", ShadowToast.getTextOfLatestToast());
		again.pause().stop();
		await(() -> subscriptions(id) == 0);
	}

	/**
	 * Any exception from rows fails the test as an AssertionError.
	 */
	private static int subscriptions(String albumId) {
		try {
			return rows("D_AlbumSubscribe", "AlbumID", albumId).length();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void shareOpensTheShareListWithTheAlbumLink() throws Exception {
		AlbumActivity a = open().get();
		Intent share = null;
		// Up to 100 tries: each clicks share, takes any started intent, and calls await with a
		// condition already true before trying again.
		for (int i = 0; i < 100 && share == null; i++) { // the share waits for the creator's icon
			a.findViewById(R.id.tv_share).performClick();
			share = shadowOf(a).getNextStartedActivity();
			await(() -> true);
		}
		assertNotNull(share);
		assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(JNTV.ALBUMSHARE_BASEURL + album.getString("RowKey"), share.getStringExtra("redirectUrl"));
	}

	@Test
	public void tappingAnAudioPlaysTheAlbumFromIt() throws Exception {
		AlbumActivity a = open().get();
		ListView list = list(a);
		// List position 3, less the header, is media index 2.
		list.performItemClick(list.getChildAt(3), 3, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayingNoLiveActivity.class.getName(), play.getComponent().getClassName());
		ArrayList<Media> media = play.getParcelableArrayListExtra("media");
		// The player gets all nine shown audios, not just the tapped one.
		assertEquals(9, media.size());
		assertEquals(2, play.getIntExtra("index", -1));
		assertEquals("声音9", media.get(2).getTitle());
	}

	@Test
	public void downloadFetchesTheAlbumsAudiosToTheCard() throws Exception {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// The service is built here and its binder registered, so the activity's bindService gets
		// this instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(null));
		// With storage removed the download is refused with a toast; once mounted it is queued.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AlbumActivity a = open().get();
		a.findViewById(R.id.tv_download).performClick();
		assertEquals("请插入sd卡，稍后再试！！", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.tv_download).performClick();
		assertEquals("已经加入下载列表中!", ShadowToast.getTextOfLatestToast());
		// Files are named by audio title inside DBDownload.resDownloadDir; "声音11" is the one
		// awaited.
		File first = new File(DBDownload.resDownloadDir + "声音11");
		await(() -> first.length() > 0);
		assertEquals("ID3 stub audio bytes", new String(Files.readAllBytes(first.toPath()), "UTF-8"));
		// Stops the service built above so it does not outlive the test.
		service.onDestroy();
	}

	@Test
	public void ownerDeletesAnAudioAndCannotEditAReleasedOne() throws Exception {
		login(owner);
		AlbumActivity a = open().get();
		ListView list = list(a);
		// Long-presses the first audio row through the list's own listener; menu item 0 edits,
		// item 1 deletes.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(0);
		assertEquals("对不起，已经通过审核的声音无法修改~", ShadowToast.getTextOfLatestToast());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the delete drops the list from nine audios to eight.
		await(() -> audios(a) == 8);
		list.performItemClick(list.getChildAt(1), 1, 0); // the row now first plays, not the deleted one
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals("声音10", play.<Media>getParcelableArrayListExtra("media").get(play.getIntExtra("index", -1)).getTitle());
		// The server's D_Audio table is still expected to list all twelve of the album's audios
		// after the delete.
		assertEquals(12, rows("D_Audio", "AlbumID", album.getString("RowKey")).length());
	}

	@Test
	public void ownerLongPressingTheHeaderGetsNoEditMenu() throws Exception {
		login(owner);
		AlbumActivity a = open().get();
		ListView list = list(a);
		Dialog before = ShadowDialog.getLatestDialog();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// The same dialog is still the latest, so the header's long press opened nothing.
		assertSame(before, ShadowDialog.getLatestDialog());
	}
}
