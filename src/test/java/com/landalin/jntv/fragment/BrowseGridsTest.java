/*
 * Browses the recommended and category grids against the stub server. Each test gets a fresh user
 * with categories "1002,1004" and one album of theirs, then attaches a fragment to a bare
 * FragmentActivity. A recommended row is a D_Recommand insert whose OrderNum sets its place.
 * Loading is asynchronous, so each test waits until the grid shows the expected first row. It then
 * taps cells and checks the started intents, the "more" button's extras, reloading while offline,
 * playback through the shared AudioServiceController, and cells that are reused.
 */
package com.landalin.jntv.fragment;

import static com.landalin.jntv.activity.BrowseSupport.await;
import static com.landalin.jntv.activity.BrowseSupport.insert;
import static com.landalin.jntv.activity.BrowseSupport.login;
import static com.landalin.jntv.activity.BrowseSupport.newAlbum;
import static com.landalin.jntv.activity.BrowseSupport.newUser;
import static com.landalin.jntv.activity.BrowseSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.activity.AnchorListActivity;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.activity.RecommendAlbumActivity;
import com.landalin.jntv.activity.RecommendAudioActivity;
import com.landalin.jntv.adapter.ExpandableGridAlbumAdapter;
import com.landalin.jntv.adapter.ExpandableGridAudioAdapter;
import com.landalin.jntv.adapter.ExpandableGridBSUserAdapter;
import com.landalin.jntv.adapter.ExpandableGridSceneAdapter;
import com.landalin.jntv.adapter.ExpandableGridStyleAdapter;
import com.landalin.jntv.adapter.ExpandableGridTypeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.vlc.AudioServiceController;

import stubserver.StubServer;

/**
 * The grids nothing in the app adds: the "selected" albums, anchors and voices (the recommended rows first, a tap
 * opens one, "more" the whole list), and the category grids.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseGridsTest {

	private JSONObject user;
	private JSONObject album;
	private FragmentActivity host;

	@BeforeClass
	public static void server() {
		// Starts the stub server once for the whole class, before any test adds data.
		StubServer.ensureStarted();
	}

	@Before
	public void data() throws Exception {
		// These categories come back unchanged in the "02" extra of every "more" intent.
		user = newUser("1002,1004");
		login(user);
		album = newAlbum(user, "1004", 1);
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/** Recommends the row ahead of the others. */
	private static void recommend(String table, String key, String order) throws Exception {
		// A lower OrderNum ranks first, so "-1" goes ahead of "0".
		insert("D_Recommand", new JSONObject().put("RecommandType", "1").put("ObjectName", table).put("ObjectID", key)
				.put("OrderNum", order));
	}

	private AdapterView<?> add(Fragment f) {
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Running the pending transaction right away creates the fragment's view, so its grid can
		// be looked up at once.
		host.getSupportFragmentManager().executePendingTransactions();
		return (AdapterView<?>) f.getView().findViewById(R.id.gv_noscroll);
	}

	private AdapterView<?> grid(Fragment f, String firstKey, String column) throws Exception {
		AdapterView<?> grid = add(f);
		// Waiting for the first row's key, not just any rows, keeps the test from passing on data
		// that is still loading. Anchor rows carry the key under UserId, while the others use
		// RowKey.
		await(() -> grid.getAdapter().getCount() > 0 && firstKey.equals(((JSONObject) grid.getAdapter().getItem(0)).optString(column)));
		return grid;
	}

	/** The screen "more" opens, with the categories of the one logged in. */
	private Intent more(Fragment f, Class<?> screen, String table) throws Exception {
		// "more" opens the full list screen for the table, asking it to list by the logged-in
		// user's categories.
		f.getView().findViewById(R.id.btn_more).performClick();
		Intent more = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), more.getComponent().getClassName());
		assertEquals("getByCategory", more.getStringExtra("method"));
		assertEquals(table, more.getStringExtra("01"));
		assertEquals("1002,1004", more.getStringExtra("02"));
		return more;
	}

	@Test
	public void selectedAlbumsOpenAndStayOfflineAsLastLoaded() throws Exception {
		recommend("D_Album", album.getString("RowKey"), "0");
		Fragment f = new YouxuanAlbumsFragment();
		AdapterView<?> grid = grid(f, album.getString("RowKey"), "RowKey");
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(album.getString("RowKey"), open.getStringExtra("rowkey"));
		more(f, RecommendAlbumActivity.class, "D_Album");

		JSONObject newer = newAlbum(user, "1004", 0);
		recommend("D_Album", newer.getString("RowKey"), "-1"); // first from now on, but not offline
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the new fragment still shows the first album with the same
		// count. The newer recommendation does not reach the offline grid.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListAdapter offline = (ListAdapter) grid(new YouxuanAlbumsFragment(), album.getString("RowKey"), "RowKey").getAdapter();
		assertEquals(grid.getAdapter().getCount(), offline.getCount());
	}

	@Test
	public void selectedAnchorsOpenTheAnchor() throws Exception {
		recommend("UserTable", user.getString("RowKey"), "0");
		Fragment f = new YouxuanAnchorsFragment();
		AdapterView<?> grid = grid(f, user.getString("RowKey"), "UserId");
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(AnchorActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(user.getString("RowKey"), open.getStringExtra("userId"));
		more(f, AnchorListActivity.class, "UserTable");
	}

	@Test
	public void selectedVoicesPlayFromTheTappedOne() throws Exception {
		// Looks up the first audio of the album, which the test then recommends.
		String audio = rows("D_Audio", "AlbumID", album.getString("RowKey")).getJSONObject(0).getString("RowKey"); // released
		recommend("D_Audio", audio, "0");
		Fragment f = new YouxuanVoicesFragment();
		AdapterView<?> grid = grid(f, audio, "RowKey");
		grid.performItemClick(null, 0, 0);
		Intent play = shadowOf(host).getNextStartedActivity();
		assertEquals(PlayingNoLiveActivity.class.getName(), play.getComponent().getClassName());
		// Cell 0 was tapped, so play starts at index 0 of a media list that holds every row of the
		// grid.
		assertEquals(0, play.getIntExtra("index", -1));
		assertEquals(grid.getAdapter().getCount(), play.getParcelableArrayListExtra("media").size());
		more(f, RecommendAudioActivity.class, "D_Audio");

		AudioServiceController player = AudioServiceController.getInstance();
		// The player is a shared singleton. Stopping it first means isPlaying reflects the cell's
		// play button, and stopping it at the end keeps playback out of other tests.
		player.stop();
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_play).performClick();
		assertTrue(player.isPlaying());
		assertEquals("声音0", player.getCurrentMedia().getTitle());
		player.stop();
	}
	/**
	 * Renders a fresh view for every position. It answers false while the adapter is still null,
	 * so await keeps polling.
	 */
	private static boolean shows(AdapterView<?> grid, String name) {
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void categoryAlbumAudioAndAnchorGridsShowTheRowsOfTheirCategoriesAndAMoreCell() throws Exception {
		AdapterView<?> albums = add(new CategoryAlbumFragment());
		AdapterView<?> audios = add(new CategoryAudioFragment());
		AdapterView<?> anchors = add(new CategoryBSUserFragment());
		// The three fragments load at the same time, so one wait covers all of them.
		await(() -> shows(albums, album.optString("Name")) && shows(audios, "声音0") && shows(anchors, user.optString("UserLabel")));
		// The grid's last cell is the "more" cell: its name is empty and tapping it starts
		// nothing.
		int last = albums.getAdapter().getCount() - 1;
		assertEquals("", ((TextView) albums.getAdapter().getView(last, null, albums).findViewById(R.id.tv_name)).getText().toString());
		albums.performItemClick(null, last, 0); // "more" opens nothing
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/** The name a grid cell shows for position, drawn into the cell it was last given. */
	private static String cellName(BaseAdapter grid, int position, android.view.View[] cell) {
		// Passing cell[0] back as the convertView makes the second call reuse the view drawn for
		// the first row.
		cell[0] = grid.getView(position, cell[0], new FrameLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) cell[0].findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void aGridCellWhoseRowHasNoNameShowsNotTheNameOfTheRowItShowedBefore() throws Exception {
		// Each adapter is paired with the key its cells read the name from.
		Object[][] grids = { { new ExpandableGridAlbumAdapter(host), "Name" }, { new ExpandableGridAudioAdapter(host), "Name" },
				{ new ExpandableGridBSUserAdapter(host), "UserLabel" }, { new ExpandableGridSceneAdapter(host), "Name" },
				{ new ExpandableGridStyleAdapter(host), "Name" }, { new ExpandableGridTypeAdapter(host), "Name" } };
		for (Object[] g : grids) {
			BaseAdapter grid = (BaseAdapter) g[0];
			// Row 0 has a name and row 1 has none. Both have images, so only the name differs
			// between them.
			JSONArray rows = new JSONArray().put(new JSONObject().put((String) g[1], "有名字").put("Icon", "f-cover1").put("Profile", "f-cover1"))
					.put(new JSONObject().put("Icon", "f-cover1").put("Profile", "f-cover1"));
			// setData is called through reflection because these adapters share no declared type
			// with that method.
			grid.getClass().getMethod("setData", JSONArray.class).invoke(grid, rows);
			android.view.View[] cell = new android.view.View[1];
			assertEquals("有名字", cellName(grid, 0, cell));
			// The reused cell must show an empty name rather than "有名字" left from row 0. The
			// adapter's simple name labels which one failed.
			assertEquals(grid.getClass().getSimpleName(), "", cellName(grid, 1, cell));
		}
	}

	@Test
	public void categoryItemGridStaysEmptyAndColumnGridsMoreOpensNothing() throws Exception {
		AdapterView<?> items = add(new CategoryItemFragment());
		ColumnFragment column = new ColumnFragment();
		AdapterView<?> columns = add(column);
		// Both adapters being set is the only sign that both grids have finished loading.
		await(() -> columns.getAdapter() != null && items.getAdapter() != null);
		assertEquals(0, items.getAdapter().getCount()); // it loads category 1001 but hands the rows to no adapter
		// The column grid holds two cells, and neither tapping cell 1 nor "more" starts an
		// activity.
		assertEquals(2, columns.getAdapter().getCount());
		columns.performItemClick(null, 1, 0);
		column.getView().findViewById(R.id.btn_more).performClick();
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
