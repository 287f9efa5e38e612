/*
 * Builds each Discover page view inside a bare host activity and checks where a tap leads. This
 * covers the banner pager, the four category tiles, section title bars, subject, topic and
 * campaign rows, and the footer. next waits until the host has started a screen, asserts its class
 * and returns its intent for more checks. Taps that should only warn are checked by the latest
 * toast and by no screen having been started. insert, newKey, waitUntil and app come from
 * MainTestSupport.
 */
package com.landalin.jntv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.ActivityOver;
import com.landalin.jntv.activity.ActivityVoting;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.activity.DragListActivity;
import com.landalin.jntv.activity.Find_CampaignListActivity;
import com.landalin.jntv.activity.Find_CategoriesActivity;
import com.landalin.jntv.activity.Find_RankingActivity;
import com.landalin.jntv.activity.Find_TopicActivity;
import com.landalin.jntv.activity.MainTestSupport;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.activity.TemplateTabListActivity;
import com.landalin.jntv.activity.TempleteWebViewActivity;
import com.landalin.jntv.bean.ActivityBean;
import com.landalin.jntv.bean.ScrollBean;
import com.landalin.jntv.bean.SubjectBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;

import java.util.ArrayList;
import java.util.List;

/** The parts of the Discover page: banner, category tiles, section titles, rows and the footer. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverPartsTest extends MainTestSupport {

	private Activity host;

	@Before
	public void host() {
		// Each test gets a fresh plain activity as host, so intents started in one test cannot be
		// picked up by the next.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The next screen started, which must be of the given class. */
	private Intent next(Class<?> screen) throws Exception {
		// Waiting covers taps whose screen is started later rather than during performClick.
		waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent it = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	@Test
	public void bannerTapOpensItsAnchorAudioAlbumCampaignOrWebPage() throws Exception {
		// A campaign with Status "3" is inserted so the banner has a real row to open; below it
		// opens ActivityVoting.
		String campaign = insert("D_Activity", new JSONObject().put("RowKey", newKey("act")).put("Name", "投票中")
				.put("Status", "3")).getString("RowKey");
		// Each row's TypeID picks what a tap opens: 0 an anchor, 1 an audio, 2 an album, 4 a
		// campaign, 6 a web page. TypeID 3 has no action and only shows a toast.
		String rows = "[{TypeID:'0',MeidaID:'u1002'},{TypeID:'1',MeidaID:'au1001'},{TypeID:'2',MeidaID:'al1001'},"
				+ "{TypeID:'4',MeidaID:'" + campaign + "'},{TypeID:'6',Url:'www.radio.example/event',Title:'活动页'},"
				+ "{TypeID:'3'}]";
		List<ScrollBean> banner = new Gson().fromJson(rows, new TypeToken<List<ScrollBean>>() {}.getType());
		FindScrollViewPager part = new FindScrollViewPager(host);
		part.setData(banner);
		ViewPager pager = (ViewPager) part.findViewById(R.id.vp_scroll);

		// the pager loops: page 6 is the first banner again
		((android.view.View) pager.getAdapter().instantiateItem(pager, 6)).performClick();
		// The anchor screen gets the row's MeidaID as its userId extra.
		assertEquals("u1002", next(AnchorActivity.class).getStringExtra("userId"));
		((android.view.View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
		// The player gets a media list whose first title comes from the server's row for au1001,
		// not from the banner row.
		ArrayList<Media> medias = next(PlayingNoLiveActivity.class).getParcelableArrayListExtra("media");
		assertEquals("小兔子的梦", medias.get(0).getTitle());
		((android.view.View) pager.getAdapter().instantiateItem(pager, 2)).performClick();
		assertEquals("al1001", next(AlbumActivity.class).getStringExtra("rowkey"));
		((android.view.View) pager.getAdapter().instantiateItem(pager, 3)).performClick();
		// The campaign reaches its screen as the whole row's JSON text in the jsonObject extra.
		assertEquals(campaign, new JSONObject(next(ActivityVoting.class).getStringExtra("jsonObject")).getString("RowKey"));
		((android.view.View) pager.getAdapter().instantiateItem(pager, 4)).performClick();
		Intent web = next(TempleteWebViewActivity.class);
		assertEquals("http://www.radio.example/event", web.getStringExtra(TempleteWebViewActivity.TAG_PATH));
		assertEquals("活动页", web.getStringExtra(TempleteWebViewActivity.TAG_TITLE));
		((android.view.View) pager.getAdapter().instantiateItem(pager, 5)).performClick();
		assertEquals("亲，还没有添加点击事件哦，敬请期待~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryTilesOpenCategoriesRankingTopicsAndCampaigns() throws Exception {
		FindClassPart tiles = new FindClassPart(host);
		// ids and screens are parallel arrays: tapping the tile at each index must open the screen
		// at the same index.
		int[] ids = { R.id.rl_prog, R.id.rl_broadc, R.id.rl_topic, R.id.rl_activity };
		Class<?>[] screens = { Find_CategoriesActivity.class, Find_RankingActivity.class, Find_TopicActivity.class,
				Find_CampaignListActivity.class };
		for (int i = 0; i < ids.length; i++) {
			tiles.findViewById(ids[i]).performClick();
			next(screens[i]);
		}
	}

	@Test
	public void sectionTitlesOpenTheirListsAndSubjectsOnlyWarn() throws Exception {
		FindItemTitleBar bar = new FindItemTitleBar(host);
		for (String hot : new String[] { "热门声音", "热门专辑", "热门主播" }) {
			bar.setData("", hot);
			bar.findViewById(R.id.ll_titlebar).performClick();
			Intent list = next(TemplateTabListActivity.class);
			assertEquals(hot, list.getStringExtra(TemplateTabListActivity.TAG_ACTIVITY_TITLE));
			// Each of the three hot lists opens TemplateTabListActivity under its own title, with
			// four tab titles.
			assertEquals(4, list.getStringArrayListExtra(TemplateTabListActivity.TAG_TAB_TITLES).size());
		}
		bar.setData("", "热门活动");
		bar.findViewById(R.id.ll_titlebar).performClick();
		next(Find_CampaignListActivity.class);
		bar.setData("", "热门专题");
		bar.findViewById(R.id.ll_titlebar).performClick();
		// The hot subjects title has no target and only warns.
		assertEquals("暂时未做处理，敬请期待!", ShadowToast.getTextOfLatestToast());

		FindRowSubjectLayout subjects = new FindRowSubjectLayout(host);
		List<SubjectBean> subjectList = new Gson().fromJson("[{RowKey:'t1001',Name:'睡前故事'}]",
				new TypeToken<List<SubjectBean>>() {}.getType());
		subjects.setData(subjectList, false);
		((GridView) subjects.findViewById(R.id.gv)).performItemClick(null, 0, 0);
		// Subject and topic grid items have no action: a tap only shows a toast. The check at the
		// end confirms that none of these taps started a screen.
		assertEquals("还没有添加事件哦！", ShadowToast.getTextOfLatestToast());

		FindRowTopicLayout topics = new FindRowTopicLayout(host);
		topics.setData("", "热门话题", new JSONArray("[{RowKey:'t1001',Name:'睡前故事'}]"), true);
		((GridView) topics.findViewById(R.id.gv)).performItemClick(null, 0, 0);
		assertEquals("还没有添加事件哦！", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(host).peekNextStartedActivity() == null);
	}

	@Test
	public void campaignRowOpensTheCampaignByItsStatus() throws Exception {
		FindRowActivityLayout row = new FindRowActivityLayout(host);
		List<ActivityBean> campaigns = new Gson().fromJson("[{RowKey:'act-over',Name:'已结束的活动',Status:'4'}]",
				new TypeToken<List<ActivityBean>>() {}.getType());
		// A campaign with Status "4" opens ActivityOver, while Status "3" reached ActivityVoting
		// in the banner test.
		row.setData(campaigns, false);
		((GridView) row.findViewById(R.id.gv)).performItemClick(null, 0, 0);
		assertEquals("act-over", new JSONObject(next(ActivityOver.class).getStringExtra("jsonObject")).getString("RowKey"));
	}

	@Test
	public void footerOpensTheCustomisationOnlyWithANetwork() throws Exception {
		FindFootViewPart footer = new FindFootViewPart(host);
		footer.findViewById(R.id.rl_footview).performClick();
		next(DragListActivity.class);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The first tap worked on the default network. With no active network, the same tap shows
		// a toast and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		footer.findViewById(R.id.rl_footview).performClick();
		assertEquals("没有网络连接无法使用该功能~", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(host).peekNextStartedActivity() == null);
	}
}
