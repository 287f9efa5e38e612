/*
 * Robolectric tests for Find_RankingActivity's nine entries and the list screens they start, run
 * against the stub server while logged out unless a test logs in. entry builds a new ranking
 * screen, taps one entry and returns the intent it starts. Tests pass that intent to
 * buildActivity, so each list screen gets exactly the extras the ranking screen sends. Recommended
 * lists are driven by the logged-in user's CategoryList, so those tests create a user whose only
 * category is new. The follow test queues AsyncTask work through
 * ShadowPausedAsyncTask.overrideExecutor, so that the reply can be run after the adapter's data is
 * cleared.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.BrowseSupport.await;
import static com.landalin.jntv.activity.BrowseSupport.insert;
import static com.landalin.jntv.activity.BrowseSupport.login;
import static com.landalin.jntv.activity.BrowseSupport.logout;
import static com.landalin.jntv.activity.BrowseSupport.newAlbum;
import static com.landalin.jntv.activity.BrowseSupport.newUser;
import static com.landalin.jntv.activity.BrowseSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.AlbumListAdapter;
import com.landalin.jntv.adapter.DRRankingDetailAdapter;
import com.landalin.jntv.adapter.RankAudioListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The ranking screen's nine entries, and the recommended and newest lists they open. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRankingTest {

	/**
	 * Every test reads and writes rows through the stub server, which has to be running first.
	 */
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/**
	 * Each test starts logged out. A test that needs a user logs one in itself, before it builds
	 * the screen.
	 */
	@Before
	public void loggedOut() {
		logout();
	}

	/** The screen the ranking entry at position starts. */
	private static Intent entry(int position) {
		// A new ranking screen is built on each call, so no intent from an earlier tap is pending.
		Find_RankingActivity ranking = Robolectric.buildActivity(Find_RankingActivity.class).setup().get();
		ListView entries = (ListView) ranking.findViewById(R.id.lv_ranking);
		entries.performItemClick(null, position, 0);
		return shadowOf(ranking).getNextStartedActivity();
	}

	@Test
	public void everyEntryOpensItsList() throws Exception {
		// The recommended entries pass the logged-in user's categories in extra "02", so this
		// user's "1002,1004" is expected back.
		login(newUser("1002,1004"));
		Class<?>[] screens = { TemplateTabListActivity.class, AnchorListActivity.class, AnchorListActivity.class,
				TemplateTabListActivity.class, RecommendAlbumActivity.class, RecommendAlbumActivity.class,
				TemplateTabListActivity.class, RecommendAudioActivity.class, RecommendAudioActivity.class };
		String[] tables = { "UserTable", "D_Album", "D_Audio" };
		String[] titles = { "热门主播", "推荐主播", "新晋主播", "热门专辑", "推荐专辑", "最新专辑", "热门声音", "推荐声音", "最新声音" };
		Find_RankingActivity ranking = Robolectric.buildActivity(Find_RankingActivity.class).setup().get();
		ListView entries = (ListView) ranking.findViewById(R.id.lv_ranking);
		assertEquals(9, entries.getAdapter().getCount());
		for (int i = 0; i < 9; i++) {
			entries.performItemClick(null, i, 0);
			Intent next = shadowOf(ranking).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The entries come in groups of three, as hot, recommended and newest. Hot entries
			// pass only title_activity. The others pass title, the group's table in "01" and
			// either the user's categories or "Lastest" in "02". For example, i = 7 gives
			// RecommendAudioActivity, 推荐声音, D_Audio and "1002,1004".
			if (i % 3 == 0) {
				assertEquals(titles[i], next.getStringExtra("title_activity"));
			} else {
				assertEquals(titles[i], next.getStringExtra("title"));
				assertEquals(tables[i / 3], next.getStringExtra("01"));
				assertEquals(i % 3 == 1 ? "1002,1004" : "Lastest", next.getStringExtra("02"));
			}
		}
	}

	private static ListView list(TempleteTitleListActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	@Test
	public void recommendedAlbumsOfMyCategoriesComeTwentyAPageAndOpen() throws Exception {
		String category = unique("c");
		// The user's only category is the new one, so exactly these 21 albums match.
		JSONObject user = newUser(category);
		for (int i = 0; i < 21; i++) {
			insert("D_Album", new JSONObject().put("Name", "荐专辑" + i).put("CategoryList", category)
					.put("F_CRUser", user.getString("RowKey")).put("F_CRUserName", user.getString("UserName")));
		}
		login(user);
		// Entry 4 is the recommended-albums entry.
		RecommendAlbumActivity a = Robolectric.buildActivity(RecommendAlbumActivity.class, entry(4)).setup().get();
		assertEquals("推荐专辑", ((TextView) a.findViewById(R.id.tv_num1_title)).getText().toString());
		// The adapter is read directly, so its count has no extra first entry to subtract.
		AlbumListAdapter albums = (AlbumListAdapter) a.mAdapter;
		await(() -> albums.getCount() == 20);
		assertEquals(View.GONE, a.findViewById(R.id.view_init).getVisibility()); // the loading cover is gone
		((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).pullUp();
		await(() -> albums.getCount() == 21);
		// Item 20 is the first album inserted, which shows that the list is ordered newest first.
		assertEquals("荐专辑0", albums.getItem(20).getName());
		// List position 1 maps to adapter item 0, which is 荐专辑20, the last album inserted.
		list(a).performItemClick(null, 1, 0);
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(albums.getItem(0).getId(), album.getStringExtra("rowkey"));
		assertEquals("荐专辑20", album.getStringExtra("title"));
	}

	@Test
	public void withoutCategoriesNothingIsRecommended() throws Exception {
		// With nobody logged in there are no categories, so the loading cover stays up with its
		// empty message and a no-more-data toast appears.
		RecommendAlbumActivity a = Robolectric.buildActivity(RecommendAlbumActivity.class, entry(4)).setup().get();
		TextView message = (TextView) a.findViewById(R.id.view_init).findViewById(R.id.empty_message);
		await(() -> "暂时没有更多推荐专辑，敬请期待!".equals(message.getText().toString()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_init).getVisibility());
		assertEquals("没有更多数据了，请稍后再试~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newestAudiosPlayFromTheTappedOne() throws Exception {
		// The audios are placed in category 1004, where rows from other tests may also exist, so
		// the test only waits until at least two are listed.
		newAlbum(newUser(""), "1004", 2);
		RecommendAudioActivity a = Robolectric.buildActivity(RecommendAudioActivity.class, entry(8)).setup().get();
		RankAudioListAdapter audios = (RankAudioListAdapter) a.mAdapter;
		await(() -> audios.getCount() > 1);
		// The newest audio comes first, and 声音1 was inserted after 声音0.
		assertEquals("声音1", audios.getItem(0).getName());
		// Position 2 is data index 1. The player receives every loaded audio, not just the tapped
		// one.
		list(a).performItemClick(null, 2, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayingNoLiveActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("index", -1));
		assertEquals(audios.getCount(), play.getParcelableArrayListExtra("media").size());
	}

	@Test
	public void aRecommendedAudioIsCollected() throws Exception {
		String category = unique("c");
		JSONObject user = newUser(category);
		// One released audio in the user's own category makes it the only recommendation.
		newAlbum(user, category, 1);
		login(user);
		RecommendAudioActivity a = Robolectric.buildActivity(RecommendAudioActivity.class, entry(7)).setup().get();
		RankAudioListAdapter audios = (RankAudioListAdapter) a.mAdapter;
		await(() -> audios.getCount() == 1);
		// The collect action is started from that row's btn_download_audio button.
		audios.getView(0, null, list(a)).findViewById(R.id.btn_download_audio).performClick();
		await(() -> "收藏声音成功~".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void oldTitledListKeepsThePullListWithItsMessageWhenTheLoadIsRefused() throws Exception {
		MyMsgActivity a = Robolectric.buildActivity(MyMsgActivity.class).setup().get(); // nobody logged in
		assertEquals("我的消息", ((TextView) a.findViewById(R.id.tv_num1_title)).getText().toString());
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		// With no user, the reload is refused rather than returning rows.
		pull.pullDown();
		await(() -> !pull.isRefreshing()); // the refused reload ends
		// A refused load leaves the pull list on screen, with the empty message shown inside it.
		assertEquals(View.VISIBLE, pull.getVisibility());
		TextView message = (TextView) a.findViewById(R.id.empty_message);
		assertTrue(message.isShown());
		assertEquals("服务器暂无数据~", message.getText().toString());
	}

	@Test
	public void aFollowAnsweredAfterTheRankingWasClearedIsStillConfirmed() throws Exception {
		JSONObject me = newUser("");
		JSONObject star = newUser("");
		login(me);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The adapter is built directly on a plain Activity, without a ranking screen, using the
		// logged-in user's RowKey.
		DRRankingDetailAdapter ranking = new DRRankingDetailAdapter(host, me.getString("RowKey"));
		// One anchor row that is not yet followed, marked with IsOperated "0".
		ranking.setData(new JSONArray().put(new JSONObject().put("UserId", star.getString("RowKey"))
				.put("UserName", star.getString("UserName")).put("IsOperated", "0")));
		View row = ranking.getView(0, null, new ListView(host));
		List<Runnable> held = new ArrayList<Runnable>();
		// Tasks are added to held instead of being run, and the finally block restores the default
		// executor so that later tasks run as usual.
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the follow answers after the list was cleared
		try {
			row.findViewById(R.id.iv_focus).performClick();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// The rows are cleared before the queued follow request runs.
		ranking.setData(null);
		// Running the queued tasks now delivers the reply to an adapter with no data, and the
		// success toast must still appear.
		for (Runnable follow : held) {
			follow.run();
		}
		await(() -> "主播关注成功!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
