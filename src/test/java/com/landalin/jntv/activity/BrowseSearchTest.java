/*
 * Robolectric tests for SearchActivity against the stub server. search builds a new screen, types
 * a word into the box and fires the keyboard's search action. Each test inserts rows that carry a
 * word made unique for that test, so only its own rows match. rows counts the list without its
 * first adapter entry, and row(i) reads data row i as the JSONObject stored at adapter position i
 * + 1. The tests never log in.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.BrowseSupport.await;
import static com.landalin.jntv.activity.BrowseSupport.insert;
import static com.landalin.jntv.activity.BrowseSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Search: a keyword over anchors, albums and audios, eight a page, with the earlier keywords suggested. */
@RunWith(RobolectricTestRunner.class)
public class BrowseSearchTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	private static ListView list(SearchActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/**
	 * Subtracts the list's first adapter entry, which is not a search result.
	 */
	private static int rows(SearchActivity a) {
		return list(a).getAdapter().getCount() - 1;
	}

	/**
	 * Data row i is at adapter position i + 1, so row(a, 0) is the first result.
	 */
	private static JSONObject row(SearchActivity a, int i) {
		return (JSONObject) list(a).getAdapter().getItem(i + 1);
	}

	/** Types the word and presses the keyboard's search key. */
	private static SearchActivity search(String word) {
		// A new screen is built on each call, so results and pages from an earlier search do not
		// carry over.
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AutoCompleteTextView box = (AutoCompleteTextView) a.findViewById(R.id.et_search);
		box.setText(word);
		// Fires the same action that the keyboard's search key sends.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return a;
	}

	@Test
	public void allKindsAreFoundGroupedAndEachOpensItsScreen() throws Exception {
		String word = unique("搜");
		JSONObject anchor = insert("UserTable", new JSONObject().put("RowKey", unique("bu")).put("UserName", "主播" + word));
		// The album is created by the anchor above, and both names carry the word.
		JSONObject album = insert("D_Album", new JSONObject().put("Name", "专辑" + word).put("F_CRUser", anchor.getString("RowKey")));
		// F_SYZT "2" is a released audio and "1" is one awaiting review. Only the released one may
		// be found, which gives three results in all.
		insert("D_Audio", new JSONObject().put("Name", "声音" + word).put("F_SYZT", "2").put("FileGuid", "f-audio1"));
		insert("D_Audio", new JSONObject().put("Name", "待审" + word).put("F_SYZT", "1").put("FileGuid", "f-audio1"));
		SearchActivity a = search(word);
		// Results are grouped as anchor, then album, then audio.
		await(() -> rows(a) == 3);
		assertEquals("主播" + word, row(a, 0).getString("UserName"));
		assertEquals("专辑" + word, row(a, 1).getString("Name"));
		assertEquals("声音" + word, row(a, 2).getString("Name"));

		Class<?>[] screens = { AnchorActivity.class, AlbumActivity.class, PlayingNoLiveActivity.class };
		for (int i = 0; i < 3; i++) {
			// The tapped position is i + 1 because the first adapter entry is not a result.
			list(a).performItemClick(null, i + 1, 0);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (i == 0) {
				assertEquals(anchor.getString("RowKey"), next.getStringExtra("userId"));
			} else if (i == 1) {
				assertEquals(album.getString("RowKey"), next.getStringExtra("rowkey"));
			} else {
				// A search result opens the player with a one-item media list.
				assertEquals(1, next.getParcelableArrayListExtra("media").size());
			}
		}

		// The album tab narrows the same keyword to albums only.
		a.findViewById(R.id.rb_album).performClick();
		await(() -> rows(a) == 1 && row(a, 0).optString("Name").equals("专辑" + word));
	}

	@Test
	public void audiosComeEightAPageAndNothingFoundShowsTheMessage() throws Exception {
		String word = unique("页");
		// Nine audios are one more than a page of eight.
		for (int i = 0; i < 9; i++) {
			insert("D_Audio", new JSONObject().put("Name", word + i).put("F_SYZT", "2").put("FileGuid", "f-audio1"));
		}
		SearchActivity a = search(word);
		a.findViewById(R.id.rb_voice).performClick();
		await(() -> rows(a) == 8);
		((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).pullUp();
		await(() -> rows(a) == 9);

		// No row carries this fresh word, so the list is hidden and ll_empty is shown.
		SearchActivity none = search(unique("无"));
		await(() -> none.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.pull_refresh_list).getVisibility());
	}

	@Test
	public void earlierKeywordsAreSuggestedNewestFirst() throws Exception {
		String word = unique("史");
		// Each search stores its keyword, and 乙 is searched last.
		search(word + "甲");
		search(word + "乙");
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AutoCompleteTextView box = (AutoCompleteTextView) a.findViewById(R.id.et_search);
		// The box needs focus for its suggestions to appear.
		box.requestFocus();
		box.setText(word);
		ListAdapter suggestions = box.getAdapter();
		// Typing the shared prefix brings up both stored keywords, with the newest first.
		await(() -> suggestions.getCount() == 2);
		assertEquals(word + "乙", suggestions.getItem(0));
		assertEquals(word + "甲", suggestions.getItem(1));
	}

	@Test
	public void keyboardTurnsCancelIntoSearchAndTheBoxOpensTheBlankScreen() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View root = a.findViewById(R.id.keyboardLayout1);
		Button button = (Button) a.findViewById(R.id.btn_cancle);
		assertEquals("取消", button.getText().toString());
		// Shrinking the root by 300 pixels mimics the keyboard opening, which turns the cancel
		// button into a search button.
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom() - 300); // the keyboard comes up
		assertEquals("搜索", button.getText().toString());
		String word = unique("键");
		// An album named exactly with the word gives one result.
		insert("D_Album", new JSONObject().put("Name", word));
		((AutoCompleteTextView) a.findViewById(R.id.et_search)).setText(word);
		// While the keyboard is up, the button searches for the box's text.
		button.performClick();
		await(() -> rows(a) == 1);
		// Restoring the height mimics the keyboard closing, so the button goes back to cancel and
		// the tap finishes the screen.
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom() + 300);
		button.performClick();
		assertTrue(a.isFinishing());

		// Tapping the box starts SearchTempActivity, which finishes as soon as it is set up.
		a.findViewById(R.id.et_search).performClick();
		Intent blank = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchTempActivity.class.getName(), blank.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(SearchTempActivity.class, blank).setup().get().isFinishing());
	}
}
