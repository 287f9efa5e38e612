/*
 * Robolectric tests that drive the category screens against the stub server, which is started once
 * per class, with each test starting logged out. Each test inserts its own rows through
 * BrowseSupport, using unique names so that rows left by other tests cannot match. It then builds
 * the activity, polls with await until the app's background loads have filled the adapters, and
 * checks the intent that a tap starts. Position 0 of a pull list's adapter is never a data row. So
 * rows subtracts one, and a tap on data row n uses position n + 1.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.BrowseSupport.await;
import static com.landalin.jntv.activity.BrowseSupport.insert;
import static com.landalin.jntv.activity.BrowseSupport.logout;
import static com.landalin.jntv.activity.BrowseSupport.newAlbum;
import static com.landalin.jntv.activity.BrowseSupport.newUser;
import static com.landalin.jntv.activity.BrowseSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import java.util.ArrayList;

import stubserver.StubServer;

/** The category screens: the three grids of Find_CategoriesActivity, a category's albums and a category's audios. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCategoryTest {

	/**
	 * Every test here reads and writes rows through the stub server, so the server must be up
	 * before the first test builds an activity.
	 */
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/**
	 * Clears any login left by an earlier test, since a logged-in user can change what these
	 * screens load.
	 */
	@Before
	public void loggedOut() {
		logout();
	}

	/** Position of the cell or row whose name text is name, or -1. */
	static int position(AdapterView<?> view, int nameId, String name) {
		Adapter adapter = view.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView t = (TextView) adapter.getView(i, null, view).findViewById(nameId);
			if (t != null && name.equals(t.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void categoriesAreGroupedInTheirGridsAndATapOpensTheirAlbums() throws Exception {
		// The grid frames are in the same order as the SuperCategory values "1", "2" and "3" given
		// below, so frames[i] must show names[i].
		int[] frames = { R.id.fl_leixing, R.id.fl_fengge, R.id.fl_changjing };
		String[] names = new String[3];
		String[] keys = new String[3];
		for (int i = 0; i < 3; i++) {
			names[i] = unique("分类");
			// SuperCategory is i + 1, so names[0] gets "1" and belongs only in fl_leixing.
			keys[i] = insert("D_Category", new JSONObject().put("Name", names[i]).put("SuperCategory", "" + (i + 1))
					.put("OrderNum", "0")).getString("RowKey");
		}
		Find_CategoriesActivity a = Robolectric.buildActivity(Find_CategoriesActivity.class).setup().get();
		for (int i = 0; i < 3; i++) {
			AdapterView<?> grid = (AdapterView<?>) a.getSupportFragmentManager().findFragmentById(frames[i]).getView()
					.findViewById(R.id.gv_noscroll);
			String name = names[i];
			// The grid fills from a background load, so the test polls until this grid shows its
			// own category.
			await(() -> position(grid, R.id.tv_name, name) >= 0);
			// Shows that each grid filters by SuperCategory: for i = 2, fl_changjing must not
			// contain names[0].
			assertEquals(-1, position(grid, R.id.tv_name, names[(i + 1) % 3]));
			// A null view is enough because the click handler only needs the position.
			grid.performItemClick(null, position(grid, R.id.tv_name, name), 0);
			// getNextStartedActivity removes the intent it returns, so each loop pass reads only
			// the intent that its own tap started.
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(CategoryDetailActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(keys[i], next.getStringExtra("RowKey"));
			assertEquals(name, next.getStringExtra("Name"));
		}
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static int rows(Activity a) {
		// Subtracts the first adapter entry, which is not an album or audio row.
		return list(a).getAdapter().getCount() - 1;
	}

	@Test
	public void categoryAlbumsComeTwentyAPageAndATapOpensTheAlbum() throws Exception {
		// An anchor with no categories of its own, used only as the albums' creator.
		JSONObject user = newUser("");
		String category = unique("c");
		JSONObject last = null;
		// 21 albums make a full first page of 20 and a second page of exactly one. The
		// CategoryList "1004," + category means the category has to be matched inside a comma
		// list, not as the whole value.
		for (int i = 0; i < 21; i++) {
			last = insert("D_Album", new JSONObject().put("Name", "专辑" + i).put("CategoryList", "1004," + category)
					.put("F_CRUser", user.getString("RowKey")).put("F_CRUserName", user.getString("UserName")));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
				.putExtra("RowKey", category).putExtra("Name", "我的分类");
		CategoryDetailActivity a = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
		assertEquals("我的分类", ((TextView) a.findViewById(R.id.tv_num1_title)).getText().toString());
		await(() -> rows(a) == 20);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		// The first pull-up loads page two, which holds only the 21st album.
		pull.pullUp();
		await(() -> rows(a) == 21);
		// A third pull-up finds nothing more, and the screen answers with the last-page toast
		// instead of adding rows.
		pull.pullUp();
		await(() -> "已是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		// Position 1 is the first data row, and it holds 专辑20, the last album inserted, so albums
		// are listed newest first.
		list(a).performItemClick(null, 1, 0);
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(last.getString("RowKey"), album.getStringExtra("rowkey"));
		assertEquals("专辑20", album.getStringExtra("title"));
	}

	@Test
	public void aPullUpPastTheLastPageLeavesTheNextAlbumsToTheNextPullUp() throws Exception {
		JSONObject user = newUser("");
		String category = unique("c");
		for (int i = 0; i < 20; i++) {
			insert("D_Album", new JSONObject().put("Name", "专辑" + i).put("CategoryList", category)
					.put("F_CRUser", user.getString("RowKey")).put("F_CRUserName", user.getString("UserName")));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
				.putExtra("RowKey", category).putExtra("Name", "我的分类");
		CategoryDetailActivity a = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
		await(() -> rows(a) == 20);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		// After exactly 20 albums, this pull-up asks for a page that comes back empty.
		pull.pullUp();
		await(() -> "已是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		// An album added after the empty page must still be reachable.
		insert("D_Album", new JSONObject().put("Name", "专辑20").put("CategoryList", category)
				.put("F_CRUser", user.getString("RowKey")).put("F_CRUserName", user.getString("UserName")));
		// This pull-up loads the new album, which shows that the empty page neither advanced the
		// page count nor stopped later loads.
		pull.pullUp();
		// The test waits for the refresh to end and then checks the count, so a late or extra row
		// would show up as a mismatch.
		await(() -> !pull.isRefreshing());
		assertEquals(21, rows(a));
	}

	@Test
	public void anEmptyCategoryShowsItsMessage() throws Exception {
		// A fresh unique RowKey has no albums, which forces the empty case.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
				.putExtra("RowKey", unique("c")).putExtra("Name", "空分类");
		CategoryDetailActivity a = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
		View pull = a.findViewById(R.id.pull_refresh_list);
		// When the category is empty, the pull list is hidden and the empty message is shown
		// instead.
		await(() -> pull.getVisibility() == View.GONE);
		assertEquals("该分类下暂无专辑~", ((TextView) a.findViewById(R.id.empty_message)).getText().toString());
	}

	@Test
	public void categoryAudiosPlayFromTheirRowAndOpenThePlayer() throws Exception {
		// The player is one shared instance, so it is stopped first to keep earlier playback from
		// affecting isPlaying.
		AudioServiceController player = AudioServiceController.getInstance();
		player.stop();
		String category = unique("c");
		// newAlbum stores two released audios and one awaiting review, and only the two released
		// ones may be listed.
		JSONObject album = newAlbum(newUser(""), category, 2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryAudioActivity.class)
				.putExtra("RowKey", category).putExtra("Name", "我的分类");
		CategoryAudioActivity a = Robolectric.buildActivity(CategoryAudioActivity.class, intent).setup().get();
		await(() -> rows(a) == 2); // released audios only
		ListView list = list(a);
		// Adapter position 2 is the second data row, which holds 声音0.
		View row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.btn_play_pause).performClick();
		assertTrue(player.isPlaying());
		assertEquals("声音0", player.getCurrentMedia().getTitle());
		// A second tap on the same row's button pauses the playback that the first tap started.
		row.findViewById(R.id.btn_play_pause).performClick();
		assertTrue(!player.isPlaying());

		// Tapping that row hands the player both listed audios, with index 1 as the tapped row's
		// index among the data rows (position 2 minus 1).
		list.performItemClick(null, 2, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayingNoLiveActivity.class.getName(), play.getComponent().getClassName());
		ArrayList<Media> media = play.getParcelableArrayListExtra("media");
		assertEquals(2, media.size());
		assertEquals(1, play.getIntExtra("index", -1));
		PlayingNoLiveActivity playing = Robolectric.buildActivity(PlayingNoLiveActivity.class, play).setup().get();
		// The first choice in the dialog that tv_more opens has to lead to the album the audio
		// came from.
		playing.findViewById(R.id.tv_more).performClick(); // 查看所属专辑
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertEquals(album.getString("RowKey"), shadowOf(playing).getNextStartedActivity().getStringExtra("rowkey"));
		// Stops playback so that it does not carry over into later tests.
		player.stop();
	}
}
