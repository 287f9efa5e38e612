/*
 * Robolectric tests cover the About screen, the two tabbed screens of bundled HTML it opens, the
 * title-bar web page started through RedirectActivity, the management list, and replaying a past
 * programme from a channel's schedule. Each screen is built directly with Robolectric, and the
 * tabbed pages are checked by reading the WebView of the ViewPager's current fragment. The
 * schedule test first reads a channel record from the stub server, then reuses
 * SettingsJobsTest.waitUntil for the schedule load and the started player.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.tool.MenuUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;

import java.util.ArrayList;

import stubserver.StubServer;

/** About, its bundled pages, the web page under a title bar, the management list and the schedule's replay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class SettingsPagesTest {

	/**
	 * Supplies the assets and the application-level record of started activities used below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsTheVersionAndOpensBothPages() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The version label is built from the package's versionName, which is "1.0.0" unless a
		// test changes it.
		assertEquals("Version: 1.0.0", text(a, R.id.version));
		a.findViewById(R.id.copyright).performClick();
		// Each getNextStartedActivity call consumes one intent, so the two clicks are checked in
		// order.
		assertEquals(CopyRightActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.instroduction).performClick();
		assertEquals(InstroductionActivty.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static String shownPage(FragmentActivity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// getItem must return the fragment already on screen; a newly made fragment would have a
		// null view and the lookup would throw.
		View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/**
	 * Checks that the title ends with the given text, that the first tab shows its asset URL, and
	 * that clicking the second tab switches the URL. It then opens both assets, which throws if
	 * either is missing, and requires a <body> tag in each.
	 */
	private void tabsShowBundledPages(Class<? extends FragmentActivity> screen, String title, String secondTab, String first,
			String second) throws Exception {
		FragmentActivity a = Robolectric.buildActivity(screen).setup().get();
		assertTrue(text(a, R.id.tv_num1_title).endsWith(title));
		assertEquals("file:///android_asset/" + first, shownPage(a));
		// The indicator's first child holds the tab views, and index 1 is the second tab.
		View tab = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabindicator)).getChildAt(0)).getChildAt(1);
		assertEquals(secondTab, ((TextView) tab).getText().toString());
		tab.performClick();
		assertEquals("file:///android_asset/" + second, shownPage(a));
		for (String page : new String[] { first, second }) {
			assertTrue(new String(app.getAssets().open(page).readAllBytes(), "UTF-8").contains("<body>"));
		}
	}

	@Test
	public void agreementAndIntroductionShowTheirBundledPagesInTabs() throws Exception {
		tabsShowBundledPages(CopyRightActivity.class, "《使用协议》及《版本声明》", "版本声明", "shiyongxieyi.html",
				"banquanshengming.html");
		tabsShowBundledPages(InstroductionActivty.class, "简介和功能", "功能", "jianjie.html", "gongneng.html");
	}

	private TempleteWebViewActivity bannerPage() {
		// A plain Activity hosts the redirect call so that the intent it starts can be captured
		// and replayed into the web screen.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RedirectActivity.re2WebPage(host, "活动介绍", "www.radio-host.example/act.html");
		Intent it = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(TempleteWebViewActivity.class, it).setup().get();
	}

	@Test
	public void bannerLinkOpensTheWebPageUnderItsTitle() {
		TempleteWebViewActivity a = bannerPage();
		assertEquals("活动介绍", text(a, R.id.tv_num1_title));
		assertEquals("http://www.radio-host.example/act.html", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		a.findViewById(R.id.iv_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedPageShowsTheNetworkMessageUntilALinkIsFollowed() {
		TempleteWebViewActivity a = bannerPage();
		WebView web = (WebView) a.findViewById(R.id.webview);
		// A load error reported through the screen's own WebViewClient must swap in the ll_empty
		// message and make the web view INVISIBLE.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://www.radio-host.example/act.html");
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_empty).getVisibility());
		assertEquals(View.INVISIBLE, web.getVisibility());
		// The client returns true, meaning it loads the link itself, and in doing so it shows the
		// web view again.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.radio-host.example/b.html"));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://www.radio-host.example/b.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void managementListsItsRowsInAGroupThatStaysOpen() {
		ManagementActivity a = Robolectric.buildActivity(ManagementActivity.class).setup().get();
		assertEquals("管理", text(a, R.id.tv_num1_title));
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandable_lv);
		String[] rows = { "推送管理", "私信管理", "声音管理", "话题管理", "活动管理" };
		// The extra item is the group header at position 0, and the five child rows follow at
		// positions 1 to 5.
		assertEquals(rows.length + 1, list.getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = list.getChildAt(i + 1);
			assertEquals(rows[i], ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
			// Management rows are plain links, so each row's switch must stay invisible.
			assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_toggle).getVisibility());
		}
		// The group is already open, and clicking its header must not collapse it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(list.isGroupExpanded(0));
	}

	@Test
	public void pastProgrammeOfTheScheduleIsReplayedAndOneWithoutSegmentIsNot() throws Exception {
		// The channel record comes from the stub server's D_Media table, so the schedule has a
		// real channel to request.
		JSONObject channel = JNTV.queryByPrimarykey("D_Media", "m1001").getJSONObject("ResponseObject").getJSONObject("D_Media");
		Media media = Media.fromJSON(channel, true);
		// The activity receives both the id and the parcelled Media.
		Intent it = new Intent(app, MenuActivity.class).putExtra("mediaId", media.getAudioId()).putExtra("media", media);
		MenuActivity a = Robolectric.buildActivity(MenuActivity.class, it).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Tab 0's fragment is the one named yesterday here, and its rows arrive asynchronously.
		ListFragment yesterday = (ListFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		SettingsJobsTest.waitUntil(() -> yesterday.getListAdapter().getCount() > 0);
		ListView list = yesterday.getListView();
		// A freshly built view for row 0 is passed, so the click works even if the list has not
		// laid out its children.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The player is started through the application, so the intent is read from the
		// application's record instead of the activity's.
		SettingsJobsTest.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayProgramActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("type_review", play.getStringExtra("program_type"));
		ArrayList<Media> replay = play.getParcelableArrayListExtra("media");
		// A replay must be seek-based, so its location carries "playseek".
		assertTrue(replay.get(0).getLocation().contains("playseek"));
		assertTrue(replay.get(0).getProgramId().startsWith("100"));

		// Calling the listener directly with a programme that has only a Name must give the
		// "replay not supported" toast and start nothing.
		MenuUtil.reviewListener(a, new JSONObject().put("Name", "无分段节目"), "2024-01-01", media);
		assertEquals("当前节目，暂不支持回听！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
