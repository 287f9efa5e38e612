/*
 * Opens the app's list screens through RedirectActivity helpers, by building
 * MyFragmentAlbumActivity, or by adding a bare fragment, against a StubServer seeded through
 * LibraryHelp. It checks rows, clicks, long-press deletes, paging, the empty and signed-out cases
 * and the offline cache. from gives a plain FragmentActivity to start from. started builds the
 * TemplateTabListActivity from the intent that screen recorded, tab picks a page fragment from its
 * pager, and list waits until that page's list has rows beyond its header. rowOf finds rows by
 * their shown name, so assertions follow names rather than fixed positions.
 */
package com.landalin.jntv.fragment;

import static com.landalin.jntv.activity.LibraryHelp.await;
import static com.landalin.jntv.activity.LibraryHelp.confirm;
import static com.landalin.jntv.activity.LibraryHelp.insert;
import static com.landalin.jntv.activity.LibraryHelp.login;
import static com.landalin.jntv.activity.LibraryHelp.rows;
import static com.landalin.jntv.activity.LibraryHelp.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.MyFragmentAlbumActivity;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.activity.TemplateTabListActivity;
import com.landalin.jntv.adapter.CommonPagerAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.RedirectActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;

import stubserver.StubServer;

/** Subscribed and published albums, favourite and published audios, and the older favourites pages. */
@RunWith(RobolectricTestRunner.class)
public class LibraryListsTest {

	@BeforeClass
	public static void server() {
		// One stub server serves the whole class; the test helpers reach it through JNTV.
		StubServer.ensureStarted();
	}

	private static JSONObject anchor() throws Exception {
		// The unique RowKey and name keep rows from other tests or earlier runs from matching.
		return insert("UserTable", new JSONObject().put("RowKey", unique("la")).put("UserName", unique("主播")));
	}

	private static JSONObject album(JSONObject anchor) throws Exception {
		return insert("D_Album", new JSONObject().put("Name", unique("专辑")).put("Icon", "f-cover1")
				.put("F_CRUser", anchor.getString("RowKey")).put("F_CRUserName", anchor.getString("UserName")));
	}

	private static JSONObject audio(JSONObject anchor) throws Exception {
		// F_SYZT "2" marks a listed audio; the "1" audio inserted in
		// favouriteAndPublishedAudiosPlayFromTheirList must not appear in the published list.
		return insert("D_Audio", new JSONObject().put("Name", unique("声音")).put("FileGuid", "f-audio1").put("F_SYZT", "2")
				.put("Length", "3").put("F_CRUser", anchor.getString("RowKey")).put("F_CRUserName", anchor.getString("UserName")));
	}

	/** The screen the RedirectActivity helpers are called from. */
	private static Activity from() {
		return Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/** The tab pager a RedirectActivity helper started from that screen, opened with the extras it sent. */
	private static TemplateTabListActivity started(Activity from) {
		// Consumes the next started intent, so each call matches the redirect that came just
		// before it.
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(TemplateTabListActivity.class, i).setup().get();
	}

	private static Fragment tab(FragmentActivity a, int index) {
		// Returns the fragment the pager's CommonPagerAdapter gives for that page index.
		return ((CommonPagerAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter()).getItem(index);
	}

	private static ListView list(Fragment f) throws Exception {
		ListView list = (ListView) f.getView().findViewById(android.R.id.list);
		// The count must exceed 1 because row 0 is the pull header; a page with no data would make
		// this wait never succeed.
		await(() -> list.getAdapter().getCount() > 1);
		return list;
	}

	/** The list row (after the pull header) whose name view shows text, or -1. */
	private static int rowOf(ListView list, int nameId, String text) {
		// Starts at 1 to skip the header and builds a fresh row view for each position, so it
		// reads the text as the adapter binds it now.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(nameId)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void mySubscribedAlbumsOpenAndAreUnsubscribed() throws Exception {
		JSONObject me = login("", 0), album = album(anchor());
		// Subscribes on the server before the screen opens, so the first load already lists the
		// album.
		JNTV.albumSubcribeAndCancel(me.getString("RowKey"), "0", album.getString("RowKey"));
		Activity from = from();
		RedirectActivity.rd2MyAlbumActivity(from);
		TemplateTabListActivity a = started(from);
		ListView list = list(tab(a, 1));
		int row = rowOf(list, R.id.tv_album_name, album.getString("Name"));
		// The row index serves as both position and id.
		list.performItemClick(null, row, row);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(album.getString("RowKey"), open.getStringExtra("rowkey"));
		// The album is still subscribed, so after returning it stays at the same row.
		back(a, open, true);
		assertEquals(row, rowOf(list, R.id.tv_album_name, name(album)));

		// The row's btn_download_audio button cancels the subscription: the row leaves the list
		// and the server holds no subscription for this user.
		list.getAdapter().getView(row, null, list).findViewById(R.id.btn_download_audio).performClick();
		await(() -> rowOf(list, R.id.tv_album_name, name(album)) == -1);
		assertEquals(0, rows("D_AlbumSubscribe", "F_CRUser", me.getString("RowKey")).length());
	}

	private static String name(JSONObject o) {
		// Yields "" when the object has no Name.
		return o.optString("Name");
	}

	/** Opens the album page the list started, leaves it by back once its subscribe box reads subscribed, and hands a its result. */
	private static void back(Activity a, Intent open, boolean subscribed) throws Exception {
		// Builds AlbumActivity from the intent the list started, waits for its subscribe box to
		// load the expected state, then leaves by back. The result code and intent it set are
		// passed to a as if the album page had returned.
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, open).setup().get();
		await(() -> ((CheckBox) album.findViewById(R.id.ckbox_subscribe)).isChecked() == subscribed);
		album.onBackPressed();
		shadowOf(a).receiveResult(open, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
	}

	@Test
	public void anAnchorsAlbumsAreListedOrTheEmptyMessageShows() throws Exception {
		JSONObject anchor = anchor(), album = album(anchor);
		login("", 0);
		Activity from = from();
		RedirectActivity.rd2AnchorAlbumListActivity(from, anchor.getString("RowKey"));
		TemplateTabListActivity a = started(from);
		ListView list = list(tab(a, 0));
		int row = rowOf(list, R.id.tv_album_name, album.getString("Name"));
		assertTrue(row > 0);
		list.performItemClick(null, row, row);
		// The signed-in user never subscribed, so the album page must load with its box unchecked.
		back(a, shadowOf(a).getNextStartedActivity(), false);
		assertEquals(row, rowOf(list, R.id.tv_album_name, name(album)));

		// A fresh anchor has no albums, so the page hides its list and shows the empty message.
		RedirectActivity.rd2AnchorAlbumListActivity(from, anchor().getString("RowKey"));
		Fragment empty = tab(started(from), 0);
		await(() -> empty.getView().findViewById(R.id.pull_refresh_list).getVisibility() == View.GONE);
		assertEquals("该主播还没有发布专辑，敬请期待~",
				((TextView) empty.getView().findViewById(R.id.empty_message)).getText().toString());
	}

	@Test
	public void anAnchorsAlbumsPastTheTwentiethComeWithAPullUp() throws Exception {
		JSONObject anchor = anchor();
		for (int i = 0; i < 21; i++) {
			album(anchor);
		}
		Activity from = from();
		RedirectActivity.rd2AnchorAlbumListActivity(from, anchor.getString("RowKey"));
		Fragment f = tab(started(from), 0);
		ListView list = list(f);
		// With the header counted, 21 means the first page shows 20 albums; the pull-up brings the
		// 21st, so the count becomes 22.
		await(() -> list.getAdapter().getCount() == 21);
		((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).pullUp();
		await(() -> list.getAdapter().getCount() == 22);
	}

	@Test
	public void favouriteAndPublishedAudiosPlayFromTheirList() throws Exception {
		JSONObject anchor = anchor(), mine = audio(anchor), me = login("", 0);
		// Adds the audio to the user's favourites on the server, so tab 1 of the audio screen
		// lists it.
		JNTV.audioCollectAndCancel(me.getString("RowKey"), "0", mine.getString("RowKey"));
		Activity from = from();
		RedirectActivity.rd2MyAudioActivity(from);
		TemplateTabListActivity a = started(from);
		ListView list = list(tab(a, 1));
		int row = rowOf(list, R.id.tv_audio_name, mine.getString("Name"));
		list.performItemClick(null, row, row);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayingNoLiveActivity.class.getName(), play.getComponent().getClassName());
		// Checks the media at the sent index, not index 0, so the player starts on the clicked
		// audio.
		assertEquals(mine.getString("RowKey"),
				((Media) play.getParcelableArrayListExtra("media").get(play.getIntExtra("index", -1))).getAudioId());

		// F_SYZT "1" keeps this audio out of the published list, while mine with "2" shows there.
		JSONObject pending = insert("D_Audio", new JSONObject().put("Name", unique("待审")).put("F_SYZT", "1")
				.put("F_CRUser", anchor.getString("RowKey")));
		RedirectActivity.rd2PublishAudioListActivity(from, anchor.getString("RowKey"));
		ListView published = list(tab(started(from), 0));
		assertTrue(rowOf(published, R.id.tv_audio_name, mine.getString("Name")) > 0);
		assertEquals(-1, rowOf(published, R.id.tv_audio_name, pending.getString("Name")));
	}

	@Test
	public void withoutAUserMyFavouritesCloseWithAMessage() throws Exception {
		((com.landalin.jntv.activity.JNTVApplication) RuntimeEnvironment.getApplication()).setLoginUser(null);
		Activity from = from();
		RedirectActivity.rd2MyAudioActivity(from);
		TemplateTabListActivity a = started(from);
		assertTrue(a.isFinishing());
		assertEquals("获取数据出错，请稍后再试~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myFavouriteAlbumsPageOpensAnAlbumAndDeletesOnLongPress() throws Exception {
		JSONObject me = login("", 0), kept = album(anchor()), gone = album(anchor());
		for (JSONObject al : new JSONObject[] { kept, gone }) {
			JNTV.albumSubcribeAndCancel(me.getString("RowKey"), "0", al.getString("RowKey"));
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyFragmentAlbumActivity.class)
				.putExtra("userId", me.getString("RowKey"));
		MyFragmentAlbumActivity a = Robolectric.buildActivity(MyFragmentAlbumActivity.class, i).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The page is opened with the signed-in user's own id, so it shows two pages; page 1 holds
		// the subscribed albums.
		assertEquals(2, pager.getAdapter().getCount());
		Fragment favor = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
		ListView list = list(favor);
		await(() -> rowOf(list, R.id.tv_album_name, name(gone)) > 0 && rowOf(list, R.id.tv_album_name, name(kept)) > 0);

		int row = rowOf(list, R.id.tv_album_name, kept.getString("Name"));
		list.performItemClick(null, row, row);
		// The album is opened for a result, which is then fed back below.
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(kept.getString("RowKey"), open.getStringExtra("rowkey"));
		// Back from the album page with the subscription cancelled there: the row leaves the list.
		shadowOf(a).receiveResult(open, Activity.RESULT_OK,
				new Intent().putExtra("album_no", kept.getString("RowKey")).putExtra("album_chose", false));
		assertEquals(-1, rowOf(list, R.id.tv_album_name, kept.getString("Name")));

		row = rowOf(list, R.id.tv_album_name, gone.getString("Name"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		// Item 0 of the long-press dialog deletes, and confirm answers the dialog that follows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除
		confirm();
		await(() -> rowOf(list, R.id.tv_album_name, name(gone)) == -1);
		// The server is queried again on every pass; each remaining subscription must be for some
		// album other than gone.
		for (int k = 0; k < rows("D_AlbumSubscribe", "F_CRUser", me.getString("RowKey")).length(); k++) {
			assertTrue(!gone.getString("RowKey").equals(rows("D_AlbumSubscribe", "F_CRUser", me.getString("RowKey"))
					.getJSONObject(k).getString("AlbumID")));
		}

		// For another user's id the same screen shows a single page.
		Intent other = new Intent(RuntimeEnvironment.getApplication(), MyFragmentAlbumActivity.class)
				.putExtra("userId", anchor().getString("RowKey"));
		MyFragmentAlbumActivity b = Robolectric.buildActivity(MyFragmentAlbumActivity.class, other).setup().get();
		assertEquals(1, ((ViewPager) b.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void myFavouriteVoicesPlayAndAreDeletedOnLongPress() throws Exception {
		JSONObject me = login("", 0), voice = audio(anchor());
		JNTV.audioCollectAndCancel(me.getString("RowKey"), "0", voice.getString("RowKey"));
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MyFavoriteVoiceFragment f = new MyFavoriteVoiceFragment();
		Bundle args = new Bundle();
		args.putString("userId", me.getString("RowKey"));
		f.setArguments(args);
		// Adding the fragment and then running the pending transactions creates its view before
		// list looks it up.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = list(f);
		int row = rowOf(list, R.id.tv_audio_name, voice.getString("Name"));
		list.performItemClick(null, row, row);
		assertEquals(PlayingNoLiveActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		confirm();
		// After the delete only the header is left, so the count is 1 and the server holds no
		// favourite.
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals(0, rows("D_AudioFavor", "F_CRUser", me.getString("RowKey")).length());
	}

	/** Offline, a list shows the answer saved while online under its key; online, a fresh answer replaces it. */
	@Test
	public void offlineTheSavedAnswerIsShown() throws Exception {
		// The saved-answer key is the fragment class name followed by the nested request class
		// name.
		String key = YouxuanAlbumsFragment.class.getName() + "$GetYouxuanAlbumT";
		Application app = RuntimeEnvironment.getApplication();
		String saved = new JSONObject().put("ErrorCode", "0").put("ResponseObject", new JSONObject().put("D_Album",
				new org.json.JSONArray().put(new JSONObject().put("RowKey", "off1").put("Name", "离线专辑")))).toString();
		app.getSharedPreferences("offline", Context.MODE_PRIVATE).edit().putString(key, saved).commit();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new YouxuanAlbumsFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// Online, the fragment replaces the seeded answer with a fresh one; the wait ends once the
		// stored value has changed.
		await(() -> !saved.equals(app.getSharedPreferences("offline", Context.MODE_PRIVATE).getString(key, "")));

		// The seeded answer is stored again before the network is removed, so the offline fragment
		// can only show this one album.
		app.getSharedPreferences("offline", Context.MODE_PRIVATE).edit().putString(key, saved).commit();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		YouxuanAlbumsFragment offline = new YouxuanAlbumsFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, offline).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		GridView grid = (GridView) offline.getView().findViewById(R.id.gv_noscroll);
		await(() -> grid.getAdapter().getCount() == 1);
		// Runs any main-looper work still pending, so a late overwrite of the stored answer would
		// be caught by the final check.
		ShadowLooper.idleMainLooper();
		assertEquals(saved, app.getSharedPreferences("offline", Context.MODE_PRIVATE).getString(key, ""));
	}
}
