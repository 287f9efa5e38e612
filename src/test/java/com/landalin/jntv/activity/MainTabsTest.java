/*
 * Drives MainActivity through Robolectric against the stub server that MainTestSupport starts.
 * Each test builds the launcher with launch(), clicks tab buttons or rows, and checks which
 * fragment shows, which activity was started and what the views say. assertShown compares every
 * tab's hidden flag and radio check against one index, so TABS and RADIOS must stay in the order
 * of the activity's FRAG_ indices. The contrast test draws the decor view to a bitmap with draw()
 * and walks the view tree with assertReadable, which returns how many texts it checked so callers
 * can assert a count.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cytezo.pulltozoomlistsimple.PullToZoomListViewEx;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.CircledImageAdapter;
import com.landalin.jntv.db.DBUserSetting;
import com.landalin.jntv.db.SettingBean;
import com.landalin.jntv.fragment.FindFragment;
import com.landalin.jntv.receiver.ScreenOnReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.libvlc.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** The launcher: its four tabs, the login before News, and the headers of News and Me. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends MainTestSupport {

	/**
	 * For the tests to pass, the position here must equal MainActivity's FRAG_ value for that tab,
	 * because assertShown treats the array position as the tab index; FRAG_FIND must be 2, for
	 * example.
	 */
	private static final Class<?>[] TABS = { NewsFragment.class, LiveProgramFragment.class, FindFragment.class,
			MeFragment.class };
	/**
	 * Radio buttons in the same order as TABS, checked pair by pair in assertShown.
	 */
	private static final int[] RADIOS = { R.id.rb_news, R.id.rb_liveprogram, R.id.rb_find, R.id.rb_me };

	/**
	 * setup() runs create, start, post-create, resume and visible, so the activity already has its
	 * fragments attached; the intent is the one a home screen sends.
	 */
	static ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	/** Only the tab at index shows, and only its button is checked. */
	private static void assertShown(MainActivity a, int index) {
		// Fragment show and hide transactions are posted to the main looper, so it is drained
		// before the hidden flags are read.
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < TABS.length; i++) {
			// fragment() throws an AssertionError if no fragment of this class exists, so every
			// tab must have been created by now, including tabs that were never shown.
			Fragment f = fragment(a, TABS[i].asSubclass(Fragment.class));
			// The simple class name labels a failure, so the message says which tab was wrongly
			// shown or hidden.
			assertEquals(TABS[i].getSimpleName(), i != index, f.isHidden());
			assertEquals(i == index, ((RadioButton) a.findViewById(RADIOS[i])).isChecked());
		}
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** The activity's window drawn as the user sees it. */
	private static Bitmap draw(MainActivity a) {
		// Pending layout and data posts run first so the bitmap shows the screen's current state.
		ShadowLooper.idleMainLooper();
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		View d = a.getWindow().getDecorView();
		// EXACTLY forces the decor view to the full display size; under the qualifiers of
		// tabsReadWellOnAPhone, 320dp at hdpi (1.5 pixels per dp) gives a width of 480 pixels.
		d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, w, h);
		// ARGB_8888 keeps 8 bits per channel, so getPixel returns colours as drawn.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		return b;
	}

	/**
	 * Returns relative luminance plus 0.05, so dividing two results gives the contrast ratio
	 * directly; alpha is ignored. Example: white gives 1.0 + 0.05 = 1.05 and black gives 0.05, so
	 * 1.05 / 0.05 = 21, the highest possible ratio.
	 */
	private static double luminance(int c) {
		double l = 0;
		int[] rgb = { Color.red(c), Color.green(c), Color.blue(c) };
		double[] weight = { 0.2126, 0.7152, 0.0722 };
		for (int i = 0; i < 3; i++) {
			double v = rgb[i] / 255.0;
			// Channels at or below 0.03928 lie on the linear part of the sRGB curve; above it the
			// 2.4 power applies. A channel of 128 gives v ≈ 0.502 and about 0.216 after
			// linearising.
			l += weight[i] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
		}
		return l + 0.05;
	}

	/**
	 * Each text under v that is wholly on screen, as drawn in b, contrasts with what most of its box shows: at least
	 * WCAG's 3:1 (relative luminance).
	 */
	private static int assertReadable(Bitmap b, View v) {
		// r receives the on-screen part of v in window coordinates, which match the bitmap because
		// draw() lays the decor view out from 0,0.
		Rect r = new Rect();
		// Hidden views, and views with no part on screen (getGlobalVisibleRect returns false), add
		// nothing.
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r)) {
			return 0;
		}
		int n = 0;
		// Groups are only descended into, never sampled themselves; the result sums the texts
		// checked in all children.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				n += assertReadable(b, ((ViewGroup) v).getChildAt(i));
			}
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0
				&& r.width() == v.getWidth() && r.height() == v.getHeight()) {
			// Only non-empty TextViews whose visible rect is their full size get here; partly
			// clipped texts are skipped, so no box counts pixels of a neighbour.
			TextView t = (TextView) v;
			Map<Integer, Integer> count = new HashMap<Integer, Integer>();
			// The loops cover the box inside the compound padding, so drawables and padding are
			// left out of the colour tally.
			for (int y = r.top + t.getCompoundPaddingTop(); y < r.bottom - t.getCompoundPaddingBottom(); y++) {
				for (int x = r.left + t.getCompoundPaddingLeft(); x < r.right - t.getCompoundPaddingRight(); x++) {
					// Each exact ARGB value is tallied; anti-aliased edges add many colours with
					// small counts.
					count.merge(b.getPixel(x, y), 1, Integer::sum);
				}
			}
			// back becomes the most frequent colour, taken as the background. While back is absent
			// from the map, getOrDefault gives 0, so the first colour wins; on a tie the colour
			// met earlier stays.
			int back = 0;
			for (int c : count.keySet()) {
				back = count.get(c) > count.getOrDefault(back, 0) ? c : back;
			}
			// best starts at 1, a colour against itself, so a single-colour box fails. The colour
			// that contrasts most with the background decides; black text on white gives 21.
			double best = 1;
			for (int c : count.keySet()) {
				best = Math.max(best, Math.max(luminance(c), luminance(back)) / Math.min(luminance(c), luminance(back)));
			}
			assertTrue(t.getText() + " reads " + best + ":1", best >= 3);
			// Counting checked texts lets callers catch a run in which every text was skipped.
			n++;
		}
		return n;
	}

	@Test
	public void tappingMesHeaderOpensNothing() throws Exception {
		MainActivity a = launch().get();
		a.findViewById(R.id.btn_me).performClick();
		ListView menu = ((PullToZoomListViewEx) fragment(a, MeFragment.class).getView().findViewById(R.id.listview)).getPullRootView();
		// Empties the queue of started activities, so a start caused by the tab click cannot be
		// mistaken for one caused by the tap below.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		// The first child at position 0 stands for a tap on the header.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * NATIVE mode makes the canvas draw real pixels for getPixel to read; the qualifiers fix a
	 * phone screen of 320 by 533 dp.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w320dp-h533dp-hdpi")
	public void tabsReadWellOnAPhone() throws Exception {
		MainActivity a = launch().get();
		// The bottom bar holds four texts, each fully shown and passing 3:1.
		assertEquals(4, assertReadable(draw(a), a.findViewById(R.id.ll_bottoms)));
		a.findViewById(R.id.btn_liveprogram).performClick();
		assertEquals(3, assertReadable(draw(a), a.findViewById(R.id.indicator)));
		a.findViewById(R.id.btn_me).performClick();
		View me = fragment(a, MeFragment.class).getView();
		ListView menu = ((PullToZoomListViewEx) me.findViewById(R.id.listview)).getPullRootView();
		// One frame drawn after switching to Me, shared by all row checks.
		Bitmap shown = draw(a);
		int rows = 0;
		// Child indices below the header count are skipped as header rows; a row may hold several
		// texts, so rows counts texts.
		for (int i = menu.getHeaderViewsCount(); i < menu.getChildCount(); i++) {
			rows += assertReadable(shown, menu.getChildAt(i));
		}
		// Fewer than five checked texts means the menu rows were clipped or not drawn.
		assertTrue(rows >= 5);
		// the header's counts row: the label under each number shows whole
		Rect r = new Rect();
		for (int id : new int[] { R.id.ll_voice, R.id.ll_album, R.id.ll_focus, R.id.ll_fans }) {
			// Each counts block's second child is taken as the label under its number.
			TextView label = (TextView) ((ViewGroup) me.findViewById(id)).getChildAt(1);
			assertTrue(label.getGlobalVisibleRect(r) && r.height() == label.getHeight());
			// The content height, the view height minus compound padding, must hold the whole text
			// layout, or the bottom of the text is clipped.
			assertTrue(label.getText() + " cut off", label.getHeight() - label.getCompoundPaddingTop()
					- label.getCompoundPaddingBottom() >= label.getLayout().getHeight());
		}
	}

	@Test
	public void launcherOpensDiscoverFilledFromTheServer() throws Exception {
		MainActivity a = launch().get();
		// The launcher opens on Discover, not News.
		assertShown(a, MainActivity.FRAG_FIND);
		FindFragment find = fragment(a, FindFragment.class);
		final ListView list = ((PullToRefreshListView) find.getView().findViewById(R.id.pull_refresh_list))
				.getRefreshableView();
		// The list fills from the server in the background; a known category text showing means
		// the reply has been applied.
		waitUntil(() -> texts(list).contains("相声"));
		// the default six type categories as rows, with the five hot sections among them
		assertEquals(11, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		ViewPager banner = (ViewPager) find.getView().findViewById(R.id.vp_scroll);
		assertTrue(((CircledImageAdapter) banner.getAdapter()).getRealCount() > 0);
		// the first banner of the server's carousel is an audio: a tap plays it
		((View) banner.getAdapter().instantiateItem(banner, 0)).performClick();
		// The player starts after background work, hence the wait; peek leaves the intent queued
		// for the next line.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayingNoLiveActivity.class.getName(), play.getComponent().getClassName());
		ArrayList<Media> medias = play.getParcelableArrayListExtra("media");
		assertEquals("小兔子的梦", medias.get(0).getTitle());
	}

	@Test
	public void onTheFirstStartEachHotRowFillsItsThreePlaces() throws Exception {
		MainActivity a = launch().get();
		final ListView list = ((PullToRefreshListView) fragment(a, FindFragment.class).getView()
				.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(() -> texts(list).contains("相声"));
		for (int section : new int[] { 2, 6, 10 }) { // hot albums, audios and anchors
			// getView with no recycled view builds the row fresh from the adapter's data, whatever
			// the list has laid out.
			View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(section, null, list);
			for (int place : new int[] { R.id.view_anchor0, R.id.view_anchor1, R.id.view_anchor2 }) {
				// Each of the row's three places must show a non-empty audio name.
				assertFalse(((TextView) row.findViewById(place).findViewById(R.id.tv_audio_name)).getText().toString().isEmpty());
			}
		}
	}

	@Test
	public void eachTabButtonShowsItsFragment() throws Exception {
		MainActivity a = launch().get();
		// News is left out because its button asks for a login first, covered below; buttons and
		// expected tabs are paired by index.
		int[] buttons = { R.id.btn_liveprogram, R.id.btn_me, R.id.btn_find };
		int[] tabs = { MainActivity.FRAG_ALIVE, MainActivity.FRAG_ME, MainActivity.FRAG_FIND };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertShown(a, tabs[i]);
		}
		// Me's header without a login
		MeFragment me = fragment(a, MeFragment.class);
		// Without a login Me shows the not-logged-in string, zero fans and no verified badge.
		assertEquals(a.getString(R.string.not_login), text(me, R.id.tv_nickname));
		assertEquals("0", text(me, R.id.tv_fans));
		assertEquals(View.GONE, me.getView().findViewById(R.id.iv_verify).getVisibility());
	}

	@Test
	public void newsAsksForTheLoginAndTheLoginResultShowsNews() throws Exception {
		String name = newKey("听友");
		// The user exists on the server but is not signed in, so News must ask for a login.
		newUser(name);
		ActivityController<MainActivity> c = launch();
		MainActivity a = c.get();
		a.findViewById(R.id.btn_news).performClick();
		// News starts the login for a result instead of showing, and Discover stays shown until
		// the result returns.
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertShown(a, MainActivity.FRAG_FIND);

		// The launcher is paused while the login screen is in front; resuming after receiveResult
		// lets the result be handled before the tab is checked.
		c.pause();
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		((EditText) l.findViewById(R.id.et_account)).setText(name);
		((EditText) l.findViewById(R.id.et_password)).setText("secret1");
		l.findViewById(R.id.btn_login).performClick();
		// The login reaches the server in the background; the screen finishing marks that its
		// result is set.
		waitUntil(l::isFinishing);
		// Hands LoginActivity's result code and data back to MainActivity as the system would.
		shadowOf(a).receiveResult(login.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		c.resume();
		assertShown(a, MainActivity.FRAG_NEWS);
		// News' header shows who signed in
		assertEquals(name, text(fragment(a, NewsFragment.class), R.id.tv_nickname));
	}

	@Test
	public void notificationOpensNewsForASignedInUser() throws Exception {
		login(newUser(newKey("通知")), "secret1");
		// With the notification extra and a user already signed in, News opens at once and no
		// login screen is started.
		MainActivity a = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra(MainActivity.TAG_NOTIFICATION_SETUP, true)).setup().get();
		assertShown(a, MainActivity.FRAG_NEWS);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void meHeaderShowsTheSignedInUserFromTheServer() throws Exception {
		String name = newKey("主播");
		String id = newUser(name);
		// Updates the new user's row with a label and Style 1; the badge check below expects the
		// verified icon for this row.
		insert("UserTable", new JSONObject().put("RowKey", id).put("UserLabel", "每天听书").put("Style", "1"));
		// One fan row, so the fan count reads 1.
		insert("D_UserFans", new JSONObject().put("UserID", id).put("FanID", "u1001"));
		// Signed in after the inserts, so login reads the updated row from the server.
		login(id, "secret1");
		MainActivity a = launch().get();
		a.findViewById(R.id.btn_me).performClick();
		final MeFragment me = fragment(a, MeFragment.class);
		// The header loads from the server after the tab opens; the label appearing marks that the
		// load is applied.
		waitUntil(() -> "每天听书".equals(text(me, R.id.tv_signature)));
		assertEquals(name, text(me, R.id.tv_nickname));
		assertEquals("1", text(me, R.id.tv_fans));
		assertEquals("0", text(me, R.id.tv_voice));
		assertEquals(View.VISIBLE, me.getView().findViewById(R.id.iv_verify).getVisibility());
	}

	@Test
	public void applicationRegistersTheScreenReceiverAndThePushAlias() throws Exception {
		boolean screenOn = false;
		// No activity is launched here, so the receiver found for SCREEN_ON was registered by the
		// application itself.
		for (BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON))) {
			screenOn |= r instanceof ScreenOnReceiver;
		}
		assertTrue(screenOn);
		// the signed-in user is the push alias, unless the user turned push off in the settings
		String id = newUser(newKey("推送"));
		login(id, "secret1");
		assertEquals(id, JPushInterface.getAlias());
		// Clearing the alias means the final check sees only what the second login sets.
		JPushInterface.setAlias(app(), "", null);
		SettingBean off = new SettingBean();
		off.setID(id);
		// Push condition 1 is the off setting; it is stored for this user before signing in again.
		off.setPushCondition(1);
		new DBUserSetting(app(), id).replaceSetting(off);
		login(id, "secret1");
		assertEquals("", JPushInterface.getAlias());
	}
}
