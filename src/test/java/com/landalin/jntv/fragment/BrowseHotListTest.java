/*
 * Follows the ranking screen into its hot lists. A ranking entry is tapped,
 * TemplateTabListActivity is built from the started intent, and it must offer four period tabs.
 * Selecting a tab creates its list fragment, whose adapter fills from the stub server. The test
 * data uses large play counts or many fans so the inserted rows rank first. The results of the
 * opened detail screens are passed back by hand, and the matching row's operated flag is checked.
 */
package com.landalin.jntv.fragment;

import static com.landalin.jntv.activity.BrowseSupport.await;
import static com.landalin.jntv.activity.BrowseSupport.insert;
import static com.landalin.jntv.activity.BrowseSupport.logout;
import static com.landalin.jntv.activity.BrowseSupport.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.activity.Find_RankingActivity;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.activity.TemplateTabListActivity;
import com.landalin.jntv.adapter.AlbumHotAdapter;
import com.landalin.jntv.adapter.AnchorHotAdapter;
import com.landalin.jntv.adapter.AudioHotAdapter;
import com.landalin.jntv.adapter.CommonPagerAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The hot albums, audios and anchors of the ranking screen: a tab per period, each a paged list. */
@RunWith(RobolectricTestRunner.class)
public class BrowseHotListTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void loggedOut() {
		// Each test starts logged out, so no earlier login reaches the lists.
		logout();
	}

	/** The tab screen that the ranking entry at position opens. */
	private static TemplateTabListActivity open(int position, String title) {
		// Entries 0, 3 and 6 open the anchor, album and audio hot lists, each checked by its
		// title.
		Find_RankingActivity ranking = Robolectric.buildActivity(Find_RankingActivity.class).setup().get();
		ListView entries = (ListView) ranking.findViewById(R.id.lv_ranking);
		entries.performItemClick(null, position, 0);
		TemplateTabListActivity tabs = Robolectric.buildActivity(TemplateTabListActivity.class,
				shadowOf(ranking).getNextStartedActivity()).setup().get();
		assertEquals(title, ((TextView) tabs.findViewById(R.id.tv_num1_title)).getText().toString());
		CommonPagerAdapter pages = (CommonPagerAdapter) ((ViewPager) tabs.findViewById(R.id.viewpager)).getAdapter();
		assertEquals(4, pages.getCount());
		String[] periods = { "本周", "本月", "本年", "累计" };
		for (int i = 0; i < 4; i++) {
			assertEquals(periods[i], pages.getPageTitle(i));
		}
		return tabs;
	}

	private static Fragment tab(TemplateTabListActivity tabs, int i) throws Exception {
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpager);
		// Selecting the page makes the pager create its fragment. The view is awaited because it
		// is created later.
		pager.setCurrentItem(i);
		Fragment f = ((CommonPagerAdapter) pager.getAdapter()).getItem(i);
		await(() -> f.getView() != null);
		return f;
	}

	private static ListView list(Fragment f) {
		// The pull-to-refresh wrapper holds the real ListView. Its rows are offset by one, so row
		// 1 is adapter item 0.
		return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static BaseAdapter adapter(Fragment f) {
		// Reads the fragment's adapter field directly, which holds the loaded rows.
		return ((TemplateListFragment) f).mAdapter;
	}

	@Test
	public void hotAlbumsComeTwentyAPageInEveryPeriodAndOpenWithTheirSubscription() throws Exception {
		JSONObject user = newUser("");
		// 21 albums, each with one audio played 50000000 + i times, make album 20 the hottest.
		// Together they fill one page of 20 plus one row.
		for (int i = 0; i < 21; i++) {
			JSONObject album = insert("D_Album", new JSONObject().put("Name", "热专辑" + i)
					.put("F_CRUser", user.getString("RowKey")).put("F_CRUserName", user.getString("UserName")));
			insert("D_Audio", new JSONObject().put("Name", "热声" + i).put("AlbumID", album.getString("RowKey"))
					.put("F_SYZT", "2").put("FileGuid", "f-audio1").put("PlayTimes", "" + (50000000 + i)).put("F_CRUser", user.getString("RowKey")));
		}
		TemplateTabListActivity tabs = open(3, "热门专辑");
		Fragment week = tab(tabs, 0);
		AlbumHotAdapter albums = (AlbumHotAdapter) adapter(week);
		await(() -> albums.getCount() == 20);
		assertEquals("热专辑20", albums.getItem(0).getName());
		((PullToRefreshListView) week.getView().findViewById(R.id.pull_refresh_list)).pullUp();
		await(() -> albums.getCount() > 20);
		assertEquals("热专辑0", albums.getItem(20).getName());

		// List row 1 is adapter item 0, the album 热专辑20.
		list(week).performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult open = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals("热专辑20", open.intent.getStringExtra("title"));
		// An "album_chose" true result marks item 0 as operated ("1").
		shadowOf(tabs).receiveResult(open.intent, Activity.RESULT_OK, new Intent().putExtra("album_chose", true));
		assertEquals("1", albums.getItem(0).getIsOperated());

		// The cumulative tab at index 3 must also rank 热专辑20 first.
		AlbumHotAdapter total = (AlbumHotAdapter) adapter(tab(tabs, 3));
		await(() -> total.getCount() > 0 && "热专辑20".equals(total.getItem(0).getName()));
	}

	@Test
	public void hotAudiosPlayFromTheTappedOne() throws Exception {
		JSONObject user = newUser("");
		// Its play count is set above every count inserted in this class, so it comes first.
		insert("D_Audio", new JSONObject().put("Name", "最热的声音").put("F_SYZT", "2").put("FileGuid", "f-audio1")
				.put("PlayTimes", "90000000").put("F_CRUser", user.getString("RowKey")));
		Fragment week = tab(open(6, "热门声音"), 0);
		AudioHotAdapter audios = (AudioHotAdapter) adapter(week);
		await(() -> audios.getCount() > 0);
		assertEquals("最热的声音", audios.getItem(0).getName());
		list(week).performItemClick(null, 1, 0);
		Intent play = shadowOf(week.getActivity()).getNextStartedActivity();
		assertEquals(PlayingNoLiveActivity.class.getName(), play.getComponent().getClassName());
		// Tapping row 1 plays adapter item 0, with the whole loaded list passed as media.
		assertEquals(0, play.getIntExtra("index", -1));
		assertEquals(audios.getCount(), play.getParcelableArrayListExtra("media").size());
	}

	@Test
	public void hotAnchorsOpenTheAnchorAndKeepWhetherTheUserFollowed() throws Exception {
		JSONObject star = newUser("");
		// 60 fan rows make this user the top anchor of the week.
		for (int i = 0; i < 60; i++) {
			insert("D_UserFans", new JSONObject().put("UserID", star.getString("RowKey")).put("FanID", "fan" + i));
		}
		TemplateTabListActivity tabs = open(0, "热门主播");
		Fragment week = tab(tabs, 0);
		AnchorHotAdapter anchors = (AnchorHotAdapter) adapter(week);
		await(() -> anchors.getCount() > 0);
		assertEquals(star.getString("UserName"), anchors.getItem(0).getName());
		list(week).performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult open = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(AnchorActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(star.getString("RowKey"), open.intent.getStringExtra("userId"));
		// An "isChosed" value of "1" marks the anchor as followed.
		shadowOf(tabs).receiveResult(open.intent, Activity.RESULT_OK, new Intent().putExtra("isChosed", "1"));
		assertEquals("1", anchors.getItem(0).getIsOperated());
		// The row is rendered again to read its name view after the follow.
		TextView name = (TextView) anchors.getView(0, null, list(week)).findViewById(R.id.tv_anchor_name);
		assertNull(name.getCompoundDrawables()[2]); // followed, not verified: no mark
	}
}
