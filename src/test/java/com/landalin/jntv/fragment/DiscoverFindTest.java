/*
 * Drives the Discover fragment inside a launched MainActivity against server rows the test
 * inserts, and checks what its FindAdapter shows, what clicks start and what they write back to
 * the server. hotData seeds an anchor with fans and three albums, each with one audio. launch
 * builds MainActivity and blocks until the hot-album item lists albums[0] first, so every test
 * calls hotData before launch. Section views are built straight from the adapter at positions 2, 6
 * and 10 (albums, audios, anchors), and their three slots are reached through slot and operation.
 * Outcomes are checked on screen, on the server through server, and on started intents through
 * started.
 */
package com.landalin.jntv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.activity.CategoryAudioActivity;
import com.landalin.jntv.activity.LoginActivity;
import com.landalin.jntv.activity.MainActivity;
import com.landalin.jntv.activity.MainTestSupport;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.activity.SearchActivity;
import com.landalin.jntv.activity.ShakeShakeActivity;
import com.landalin.jntv.adapter.FindAdapter;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.FindRowAudio;
import com.landalin.jntv.bean.ResponseBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.FindUtil;
import com.landalin.jntv.view.FindHotAudioLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import java.util.ArrayList;
import java.util.List;

/** The Discover tab (fragment/FindFragment) as the launcher shows it, with its hot sections and rows. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFindTest extends MainTestSupport {

	private MainActivity main;
	private ListView list;
	/** Made for the test: an anchor with fans, and three albums each with one much-played audio of category "故事". */
	private String anchor;
	/**
	 * Index i of every array refers to the same seeded album: albums[i] is the album RowKey,
	 * audios[i] the RowKey of its one audio, and guids[i] that audio's FileGuid.
	 */
	private final String[] albums = new String[3], audios = new String[3], guids = new String[3];

	/**
	 * PlayTimes is plays - i, so audio 0 has the highest count and audio 2 the lowest; with plays
	 * = 1000 they would be 1000, 999 and 998. Taking the base from the clock makes counts seeded
	 * by a later run larger than those from an earlier run.
	 */
	private void hotData() throws Exception {
		anchor = newUser(newKey("主播"));
		for (int i = 0; i < 5; i++) {
			// Each fan gets a fresh FanID, so the anchor gains five distinct fan rows.
			insert("D_UserFans", new JSONObject().put("UserID", anchor).put("FanID", newKey("fan")));
		}
		long plays = System.currentTimeMillis();
		for (int i = 0; i < 3; i++) {
			albums[i] = insert("D_Album", new JSONObject().put("RowKey", newKey("al")).put("Name", "专辑" + i)
					.put("F_CRUser", anchor)).getString("RowKey");
			guids[i] = newKey("f");
			audios[i] = insert("D_Audio", new JSONObject().put("RowKey", newKey("au")).put("Name", "故事" + i)
					.put("AlbumID", albums[i]).put("FileGuid", guids[i]).put("F_SYZT", "2").put("CategoryList", "1005")
					.put("PlayTimes", String.valueOf(plays - i)).put("F_CRUser", anchor)).getString("RowKey");
		}
	}

	/**
	 * The cast of item 2 to List<AlbumBean> in the wait is what needs the unchecked suppression.
	 */
	@SuppressWarnings("unchecked")
	/** Launches the app and waits for Discover to show the server's data with the newest hot album first. */
	private FindAdapter launch() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The pull-to-refresh view wraps the real ListView, and the adapter lives on that inner
		// list.
		list = ((PullToRefreshListView) fragment(main, FindFragment.class).getView()
				.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Waiting only for a non-empty adapter is not enough: item 2 must also hold albums[0]
		// first, which proves the seeded hot data has arrived. In the offline relaunch the cached
		// page satisfies the same check.
		waitUntil(() -> adapter().getCount() > 0
				&& albums[0].equals(((List<AlbumBean>) adapter().getItem(2)).get(0).getId()));
		return adapter();
	}

	private FindAdapter adapter() {
		// The list wraps FindAdapter in a HeaderViewListAdapter because of the pull header.
		// Unwrapping it means the positions given to getView and getItem are FindAdapter
		// positions, not list positions.
		return (FindAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View slot(View section, int i) {
		// Maps i = 0..2 to the three slot ids; any other i throws ArrayIndexOutOfBoundsException.
		return section.findViewById(new int[] { R.id.view_anchor0, R.id.view_anchor1, R.id.view_anchor2 }[i]);
	}

	private static TextView operation(View section, int i) {
		return (TextView) slot(section, i).findViewById(R.id.tv_operation);
	}

	private static boolean server(String table, String column, String value, String column2, String value2)
			throws Exception {
		// Passes table, column and value to JNTV.queryCommon with the widest range, 0 to
		// Integer.MAX_VALUE, so no matching row is cut off by paging.
		JSONArray rows = JNTV.queryCommon(table, column, value, "", "", 0, Integer.MAX_VALUE)
				.getJSONObject("ResponseObject").getJSONArray(table);
		for (int i = 0; i < rows.length(); i++) {
			// optString gives "" for a missing column, so such rows never match a non-empty
			// value2.
			if (value2.equals(rows.getJSONObject(i).optString(column2))) {
				return true;
			}
		}
		return false;
	}

	private Intent started() {
		// Robolectric hands over and consumes the next started intent, so each call sees a new
		// one; it returns null when nothing was started.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void hotSectionsAskForLoginThenSubscribeFavourAndFollow() throws Exception {
		hotData();
		FindAdapter adapter = launch();
		View albumSection = adapter.getView(2, null, list);
		// No user is signed in yet, so the subscribe button opens LoginActivity instead of
		// subscribing.
		operation(albumSection, 0).performClick();
		Intent login = started();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// the login reloads Discover for the user: an album subscribed before shows as subscribed
		String name = newKey("听友");
		final String me = newUser(name);
		// The subscription is made on the server before login, so only the reload that follows
		// login can make it show on screen.
		JNTV.albumSubcribeAndCancel(me, "0", albums[1]);
		// The login screen is built from the very intent the fragment started.
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) l.findViewById(R.id.et_account)).setText(name);
		((EditText) l.findViewById(R.id.et_password)).setText("secret1");
		l.findViewById(R.id.btn_login).performClick();
		// The reload after login refreshes the static hot-album list; entry 1 (albums[1]) turns to
		// "1" once the earlier subscription is seen.
		waitUntil(() -> "1".equals(FindFragment.mHotAlbumList.get(1).getIsOperated()));
		// A fresh view is bound here, because the earlier one was bound before login.
		final View albumsNow = adapter.getView(2, null, list);
		assertEquals("已订阅", operation(albumsNow, 1).getText().toString());

		operation(albumsNow, 0).performClick();
		// The label changes only after the server answers, hence the wait before checking the
		// server row.
		waitUntil(() -> "已订阅".equals(operation(albumsNow, 0).getText().toString()));
		assertTrue(server("D_AlbumSubscribe", "F_CRUser", me, "AlbumID", albums[0]));

		final View audioSection = adapter.getView(6, null, list);
		operation(audioSection, 0).performClick();
		waitUntil(() -> "已收藏".equals(operation(audioSection, 0).getText().toString()));
		assertTrue(server("D_AudioFavor", "F_CRUser", me, "AudioID", audios[0]));

		final View anchorSection = adapter.getView(10, null, list);
		// The anchor id and fan count are read before the click, so the shown count can be checked
		// as fans + 1 afterwards.
		String star = FindFragment.mHotAnchorList.get(0).getId();
		int fans = Integer.parseInt(FindFragment.mHotAnchorList.get(0).getFansNum());
		operation(anchorSection, 0).performClick();
		waitUntil(() -> "已关注".equals(operation(anchorSection, 0).getText().toString()));
		assertTrue(server("D_UserFans", "FanID", me, "UserID", star));
		assertEquals(String.valueOf(fans + 1),
				((TextView) slot(anchorSection, 0).findViewById(R.id.tv_num)).getText().toString());
	}

	@Test
	public void anchorCannotFollowHimselfAndSearchAndShakeOpen() throws Exception {
		hotData();
		// Signs in as the seeded anchor before launch, so Discover loads with that user.
		login(anchor, "secret1");
		FindAdapter adapter = launch();
		int mine = 0;
		// Finds the anchor's own slot in the hot-anchor list. If the anchor were missing, the loop
		// would run past the end and throw; slot also needs the index to be below 3.
		while (!anchor.equals(FindFragment.mHotAnchorList.get(mine).getId())) {
			mine++;
		}
		TextView follow = operation(adapter.getView(10, null, list), mine);
		follow.performClick();
		// A self-follow only shows a toast: the label stays "关注" and no fan row is written.
		waitUntil(() -> "不能关注自己哦~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注", follow.getText().toString());
		assertFalse(server("D_UserFans", "FanID", anchor, "UserID", anchor));

		View page = fragment(main, FindFragment.class).getView();
		page.findViewById(R.id.btn_search).performClick();
		// Each started call consumes one intent, so the search and shake checks see their own
		// starts in order.
		assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
		page.findViewById(R.id.btn_shake_shake).performClick();
		assertEquals(ShakeShakeActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void hotAudioPlaysAndPausesAndEachSlotOpensItsPage() throws Exception {
		hotData();
		FindAdapter adapter = launch();
		View audioSection = adapter.getView(6, null, list);
		// The player is a shared singleton, so its state is read directly after each click.
		AudioServiceController player = AudioServiceController.getInstance();
		slot(audioSection, 0).findViewById(R.id.iv_play_pause).performClick();
		assertTrue(player.isPlaying());
		assertEquals(Dynamic.formURL(guids[0]), player.getCurrentMediaLocation());
		// A second click on the same slot pauses what the first one started.
		slot(audioSection, 0).findViewById(R.id.iv_play_pause).performClick();
		assertFalse(player.isPlaying());

		slot(audioSection, 1).performClick();
		Intent play = started();
		assertEquals(PlayingNoLiveActivity.class.getName(), play.getComponent().getClassName());
		// Slot 1 holds audios[1] in hot order, so the player gets index 1 of the full media list,
		// and that entry is titled "故事1".
		assertEquals(1, play.getIntExtra("index", -1));
		ArrayList<Media> medias = play.getParcelableArrayListExtra("media");
		assertEquals("故事1", medias.get(1).getTitle());

		slot(adapter.getView(2, null, list), 0).performClick();
		Intent album = started();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(albums[0], album.getStringExtra("rowkey"));

		slot(adapter.getView(10, null, list), 0).performClick();
		Intent anchorPage = started();
		assertEquals(AnchorActivity.class.getName(), anchorPage.getComponent().getClassName());
		assertEquals(FindFragment.mHotAnchorList.get(0).getId(), anchorPage.getStringExtra("userId"));
	}

	@Test
	public void categoryRowPlaysItsAudiosAndOpensItsCategoryAndAGoneOneOnlyWarns() throws Exception {
		hotData();
		FindAdapter adapter = launch();
		// rows 0, 1 and 2 are the types 相声, 音乐 and 故事 (list positions 0, 1 and 4)
		View row = adapter.getView(4, null, list);
		GridView grid = (GridView) row.findViewById(R.id.gv);
		// Grid item 0 of the "故事" row is "故事2", so this row orders its audios differently from the
		// hot-audio section.
		grid.performItemClick(null, 0, 0);
		Intent play = started();
		assertEquals(PlayingNoLiveActivity.class.getName(), play.getComponent().getClassName());
		ArrayList<Media> medias = play.getParcelableArrayListExtra("media");
		assertEquals("故事2", medias.get(0).getTitle());
		row.findViewById(R.id.ll_titlebar).performClick();
		Intent category = started();
		assertEquals(CategoryAudioActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("1005", category.getStringExtra("RowKey"));
		assertEquals("故事", category.getStringExtra("Name"));

		// the user's labels, one of them deleted on the server since: its row has no audios and only warns
		ArrayList<JSONObject> labels = new ArrayList<JSONObject>();
		// Six labels, the last of which exists on no server; writing them and broadcasting
		// Tag_Label_Change makes the fragment rebuild its rows from them.
		for (String id : new String[] { "1001", "1002", "1005", "1006", "1007", "gone-1" }) {
			labels.add(new JSONObject().put("RowKey", id));
		}
		assertTrue(FindUtil.writeLabelData(labels));
		main.sendBroadcast(new Intent(FindFragment.Tag_Label_Change));
		// The rebuilt row list keeps the label order, so entry 5 is the deleted type.
		waitUntil(() -> "gone-1".equals(FindFragment.mFindRowAudio.get(5).getId()));
		adapter.getView(9, null, list).findViewById(R.id.ll_titlebar).performClick();
		assertEquals("类型已删除，请重新定制~", ShadowToast.getTextOfLatestToast());
		// Nothing was started, so started returns null.
		assertEquals(null, started());
	}

	@Test
	public void threeSavedLabelsShowEveryPositionOfThePage() throws Exception {
		hotData();
		FindAdapter adapter = launch();
		ArrayList<JSONObject> labels = new ArrayList<JSONObject>();
		for (String id : new String[] { "1001", "1002", "1005" }) {
			labels.add(new JSONObject().put("RowKey", id));
		}
		assertTrue(FindUtil.writeLabelData(labels));
		main.sendBroadcast(new Intent(FindFragment.Tag_Label_Change));
		waitUntil(() -> FindFragment.mFindRowAudio.size() == 3);
		// A view is built for every position, so any position without a working view fails the
		// test.
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.getView(i, null, list);
		}
		// With three labels, "1005" comes last and its row is the final adapter item.
		assertEquals("故事", ((FindRowAudio) adapter.getItem(adapter.getCount() - 1)).getName());
	}

	@Test
	public void aHotSectionReboundWithOneItemHidesTheEmptySlots() throws Exception {
		hotData();
		FindAdapter adapter = launch();
		View section = adapter.getView(2, null, list);
		assertEquals(View.VISIBLE, slot(section, 2).getVisibility());
		((FindHotAudioLayout) section).setData("热门专辑", FindFragment.mHotAlbumList.subList(0, 1), false);
		assertEquals(View.VISIBLE, slot(section, 0).getVisibility());
		assertEquals(View.GONE, slot(section, 1).getVisibility());
		assertEquals(View.GONE, slot(section, 2).getVisibility());
	}

	@Test
	public void pullToRefreshReloadsAndTheCacheShowsWithoutNetwork() throws Exception {
		hotData();
		launch();
		String name = newKey("新相声");
		// A new audio in category "1001" (row 0), whose unique name proves that the pull-down
		// reloaded from the server.
		insert("D_Audio", new JSONObject().put("RowKey", newKey("au")).put("Name", name).put("F_SYZT", "2")
				.put("CategoryList", "1001").put("FileGuid", newKey("f")).put("F_CRUser", anchor));
		PullToRefreshListView pull = (PullToRefreshListView) fragment(main, FindFragment.class).getView()
				.findViewById(R.id.pull_refresh_list);
		pull.pullDown();
		waitUntil(() -> !pull.isRefreshing());
		assertEquals(name, FindFragment.mFindRowAudio.get(0).getAudioList().get(0).getName());
		// The page cache is written in the background, so the test waits for a non-empty cache
		// file before going offline.
		waitUntil(() -> FileUtil.getDiskCacheDir(app(), FindFragment.TAG_OFFLINE_FIND_DATA).length() > 0);

		// a later start without network shows the cached page
		FindFragment.mFindRowAudio = new ArrayList<>();
		FindFragment.mHotAlbumList = null;
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the fragment shows the toast and falls back to the cache.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		assertEquals("当前网络不稳定，\n请检查网络设置~", ShadowToast.getTextOfLatestToast());
		assertEquals(name, FindFragment.mFindRowAudio.get(0).getAudioList().get(0).getName());
	}

	@Test
	public void aFirstAnswerWithoutCarouselShowsItsRows() throws Exception {
		hotData();
		FindAdapter adapter = launch();
		// no carousel read yet, and the answer has none
		FindFragment.mScrollList = null;
		fragment(main, FindFragment.class).mFindListener.onResponse(new Gson().fromJson("{\"ErrorCode\":\"0\","
				+ "\"ResponseObject\":{\"1001\":{\"Name\":\"相声\",\"D_Audio\":[]},\"1002\":{\"Name\":\"音乐\",\"D_Audio\":[]},"
				+ "\"1005\":{\"Name\":\"故事\",\"D_Audio\":[]}}}", ResponseBean.class));
		// Five items: the answer's three category rows plus, as the waits and getView loop show,
		// two further items the adapter keeps.
		waitUntil(() -> adapter.getCount() == 5);
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.getView(i, null, list);
		}
		assertEquals("故事", ((FindRowAudio) adapter.getItem(4)).getName());
	}
}
