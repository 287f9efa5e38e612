/*
 * Drives the Discover customisation end to end under Robolectric. Each test opens DragListActivity
 * from the last row of Discover's pull-to-refresh list, changes its DragListAdapter through clicks
 * and `update` moves, and checks what the adapter, Discover's static `mFindRowAudio` or a reopened
 * screen then hold. `openFromDiscover` reuses one MainActivity within a test, so a reopen sees the
 * Discover that the save reloaded. The last test retypes the server's categories and puts them
 * back in a finally block, because the stub server keeps its rows after the test.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.DragListAdapter;
import com.landalin.jntv.fragment.FindFragment;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Customising Discover: DragListActivity, opened from Discover's footer, ticks and orders the categories. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverDragListTest extends MainTestSupport {

	/**
	 * Set on the first `openFromDiscover` call of a test and reused by later calls. JUnit makes a
	 * new instance per test method, so each test starts with null here.
	 */
	private MainActivity main;

	/** Launches the app and opens the customisation from Discover's footer, once the categories are loaded. */
	private DragListActivity openFromDiscover() throws Exception {
		if (main == null) {
			main = MainTabsTest.launch().get();
		}
		ListView list = ((PullToRefreshListView) fragment(main, FindFragment.class).getView()
				.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The wrapped adapter's count leaves out header and footer rows, so this waits for real
		// category rows rather than the footer alone.
		waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the last position of the header-wrapped adapter. Building its view and
		// clicking `rl_footview` runs the footer's handler, whose start intent the activity shadow
		// records.
		all.getView(all.getCount() - 1, null, list).findViewById(R.id.rl_footview).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		// Building from the recorded intent keeps any extras Discover passed; `setup` runs create,
		// start and resume.
		final DragListActivity drag = Robolectric.buildActivity(DragListActivity.class, it).setup().get();
		// The adapter is read only after the confirm button becomes enabled.
		waitUntil(() -> drag.findViewById(R.id.btn_button).isEnabled());
		return drag;
	}

	private static DragListAdapter adapter(DragListActivity drag) {
		return (DragListAdapter) ((ListView) drag.findViewById(R.id.drag_list)).getAdapter();
	}

	/**
	 * Reduces each category to its Name, so a whole chosen order can be compared as one
	 * `toString`.
	 */
	private static List<String> names(List<JSONObject> l) {
		List<String> r = new ArrayList<String>();
		for (JSONObject o : l) {
			r.add(o.optString("Name"));
		}
		return r;
	}

	@Test
	public void orderedChoiceIsSavedReloadsDiscoverAndIsShownAgain() throws Exception {
		DragListActivity drag = openFromDiscover();
		DragListAdapter adapter = adapter(drag);
		assertTrue(((CheckBox) drag.findViewById(R.id.ck_default)).isChecked());
		// With the default ticked, these six are chosen, and the adapter holds just those six
		// rows.
		assertEquals("[相声, 音乐, 故事, 新闻, 情感, 历史]", names(adapter.getCheckedData()).toString());
		assertEquals(6, adapter.getCount());

		// untick the default: the other type category shows below the class row; drag it to the top
		drag.findViewById(R.id.rl_default).performClick();
		// Once the default is unticked, position 7 holds 外语 below the class row. `getItem` is read
		// through `String.valueOf` and parsed back as JSON.
		assertEquals("外语", new JSONObject(String.valueOf(adapter.getItem(7))).getString("Name"));
		// Moving row 7 to position 0 stands in for the drag.
		adapter.update(7, 0);
		drag.findViewById(R.id.btn_button).performClick();
		assertTrue(drag.isFinishing());

		// Discover reloads in the background. It must end with seven rows, 外语 first and the former
		// first row 相声 pushed to second.
		waitUntil(() -> FindFragment.mFindRowAudio.size() == 7 && "外语".equals(FindFragment.mFindRowAudio.get(0).getName()));
		assertEquals("相声", FindFragment.mFindRowAudio.get(1).getName());

		DragListActivity again = openFromDiscover();
		// The saved order comes back unticked, with 外语 ahead of the six defaults.
		assertFalse(((CheckBox) again.findViewById(R.id.ck_default)).isChecked());
		assertEquals("[外语, 相声, 音乐, 故事, 新闻, 情感, 历史]", names(adapter(again).getCheckedData()).toString());
	}

	@Test
	public void aTenthTypeCategoryComesAfterTheNinth() throws Exception {
		// A type category (SuperCategory 1) with OrderNum 10. Compared as text, "10" would sort
		// before any single digit; position 8, after 外语 at 7, checks numeric order.
		insert("D_Category", new JSONObject().put("Name", "戏曲").put("SuperCategory", "1").put("OrderNum", "10"));
		DragListActivity drag = openFromDiscover();
		DragListAdapter adapter = adapter(drag);
		assertEquals("[相声, 音乐, 故事, 新闻, 情感, 历史]", names(adapter.getCheckedData()).toString());
		drag.findViewById(R.id.rl_default).performClick();
		assertEquals("外语", new JSONObject(String.valueOf(adapter.getItem(7))).getString("Name"));
		assertEquals("戏曲", new JSONObject(String.valueOf(adapter.getItem(8))).getString("Name"));
	}

	@Test
	public void sixChosenCategoriesCannotBecomeFewer() throws Exception {
		DragListActivity drag = openFromDiscover();
		DragListAdapter adapter = adapter(drag);
		drag.findViewById(R.id.rl_default).performClick();
		// Moving a chosen row below the class row would drop the choice to five, so a toast
		// appears and the count stays at six.
		adapter.update(0, 7);
		assertEquals("不能再少了！", ShadowToast.getTextOfLatestToast());
		assertEquals(6, adapter.getCheckedCount());
	}

	@Test
	public void aSavedChoiceWithNoTypeCategoriesLeftDropsTheClassRowWhenTicked() throws Exception {
		// Saves the default choice first, so the reopen below starts from a saved list.
		openFromDiscover().findViewById(R.id.btn_button).performClick();
		// the server's type categories have all become other kinds since the choice was saved
		JSONArray all = JNTV.queryWithKeyword("", "D_Category", "OrderNum", "0", 0, Integer.MAX_VALUE)
				.getJSONObject("ResponseObject").getJSONArray("D_Category");
		// Keys of every retyped category, kept for the restore in finally.
		List<String> types = new ArrayList<String>();
		for (int i = 0; i < all.length(); i++) {
			if ("1".equals(all.getJSONObject(i).optString("SuperCategory"))) {
				types.add(all.getJSONObject(i).getString("RowKey"));
				// Inserting with an existing RowKey rewrites that row, here to SuperCategory 2.
				insert("D_Category", new JSONObject().put("RowKey", types.get(types.size() - 1)).put("SuperCategory", "2"));
			}
		}
		try {
			DragListActivity drag = openFromDiscover();
			ListView list = (ListView) drag.findViewById(R.id.drag_list);
			assertFalse(((CheckBox) drag.findViewById(R.id.ck_default)).isChecked());
			// Seven rows: the six saved titles plus the class row.
			assertEquals(7, list.getCount());
			// ticking the default, which is empty, leaves the six saved titles without the class row
			drag.findViewById(R.id.rl_default).performClick();
			assertEquals(6, list.getCount());
		} finally {
			// Turns each retyped category back to SuperCategory 1 even if an assertion failed.
			for (String key : types) {
				insert("D_Category", new JSONObject().put("RowKey", key).put("SuperCategory", "1"));
			}
		}
	}
}
