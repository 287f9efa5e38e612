/*
 * Exercises the lists of anchors, fans and followed users against the stub server. Follow
 * relations are seeded with JNTV.followUser, a user is logged in, and the screen is built with
 * Robolectric. Each list sits inside a PullToRefreshListView and starts with a header row. Follow
 * and unfollow clicks are checked on screen, by toast or by the row count, and on the server
 * through D_UserFans rows where FanID is the follower. rowOf finds a row by anchor name and leaves
 * its position on the list's tag, which the following performItemClick reads.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.SocialSupport.account;
import static com.landalin.jntv.activity.SocialSupport.login;
import static com.landalin.jntv.activity.SocialSupport.next;
import static com.landalin.jntv.activity.SocialSupport.row;
import static com.landalin.jntv.activity.SocialSupport.rows;
import static com.landalin.jntv.activity.SocialSupport.settle;
import static com.landalin.jntv.activity.SocialSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Lists of anchors: AnchorListActivity, FansBaseActivity and ChooseFocusFanActivity. */
@RunWith(RobolectricTestRunner.class)
public class SocialListTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/**
	 * Makes fan follow user directly on the server, without going through any screen.
	 */
	private static void follow(LoginUser fan, LoginUser user) throws Exception {
		JNTV.followUser(fan.getUserId(), user.getUserId(), "0");
	}

	/** The list row (header included) whose anchor name is name. */
	private static View rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			TextView t = (TextView) v.findViewById(R.id.tv_anchor_name);
			if (t != null && name.equals(t.getText().toString())) {
				// The position goes into the list's tag because only the view is returned and
				// callers need the index for performItemClick. Rows without tv_anchor_name, such
				// as the header, fail the null check and are skipped.
				list.setTag(i);
				return v;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static ListView list(Activity a, int id) {
		// Returns the ListView inside the pull-to-refresh wrapper, whose adapter and rows the
		// tests inspect.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	@Test
	public void anchorsFansAreListedFollowedAndOpened() throws Exception {
		LoginUser anchor = account("主播"), fan = account("粉丝");
		follow(fan, anchor);
		LoginUser me = login(account("我"));
		AnchorActivity page = Robolectric.buildActivity(AnchorActivity.class,
				new Intent().putExtra("userId", anchor.getUserId())).setup().get();
		// ll_fans in the anchor page's header row opens the anchor's fan list.
		row((ListView) page.findViewById(R.id.refresh_list), 0).findViewById(R.id.ll_fans).performClick();
		AnchorListActivity a = Robolectric.buildActivity(AnchorListActivity.class, next(page)).setup().get();
		ListView list = list(a, R.id.pull_refresh_list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// Following the listed fan as me shows a success toast and adds exactly one D_UserFans row
		// with my id as FanID.
		rowOf(list, fan.getUserName()).findViewById(R.id.btn_focus_anchor).performClick();
		waitUntil(() -> "关注主播成功~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows("D_UserFans", "FanID", me.getUserId()).length());
		// Looks the row up again to get its current view and position before clicking it.
		View v = rowOf(list, fan.getUserName());
		list.performItemClick(v, (Integer) list.getTag(), 0);
		assertEquals(fan.getUserId(), next(a).getStringExtra("userId"));
	}

	@Test
	public void myFollowingListDropsAnUnfollowedAnchor() throws Exception {
		LoginUser me = login(account("我")), star = account("偶像");
		follow(me, star);
		// Builds the intent for my own following list, with anchorId set to my id.
		Intent following = new Intent().putExtra("title", "我的关注").putExtra("anchorId", me.getUserId())
				.putExtra("anchor_type", "0").putExtra("tag_from", 1);
		AnchorListActivity a = Robolectric.buildActivity(AnchorListActivity.class, following).setup().get();
		ListView list = list(a, R.id.pull_refresh_list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// Here the button unfollows. The row leaves the list, leaving only the header, and my
		// D_UserFans rows drop to zero.
		rowOf(list, star.getUserName()).findViewById(R.id.btn_focus_anchor).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(0, rows("D_UserFans", "FanID", me.getUserId()).length());
	}

	@Test
	public void recommendedAndNewAnchorsAreListed() throws Exception {
		LoginUser me = account("我");
		LoginUser anchor = account("新主播");
		JNTV.insertOrUpdate(new JSONObject().put("UserTable",
				new JSONObject().put("RowKey", anchor.getUserId()).put("CategoryList", "9701")));
		// Logs in as a LoginUser rebuilt from my stored JSON with the extra field added.
		login(new LoginUser(new JSONObject(me.getUserJSON()).put("CategoryList", "9701"), "secret1"));
		Find_RankingActivity ranking = Robolectric.buildActivity(Find_RankingActivity.class).setup().get();
		ListView entries = (ListView) ranking.findViewById(R.id.lv_ranking);
		// Ranking entries 1 and 2 each open an AnchorListActivity, and both must show the new
		// anchor at row 1, just below the header.
		for (int entry = 1; entry <= 2; entry++) {
			entries.performItemClick(null, entry, 0);
			AnchorListActivity a = Robolectric.buildActivity(AnchorListActivity.class, next(ranking)).setup().get();
			ListView list = list(a, R.id.pull_refresh_list);
			waitUntil(() -> list.getAdapter().getCount() > 1);
			assertEquals(anchor.getUserName(), ((TextView) row(list, 1).findViewById(R.id.tv_anchor_name)).getText());
		}
	}

	@Test
	public void myFansAreListedFollowedBackOrUnfollowedAndOpened() throws Exception {
		LoginUser me = login(account("我"));
		LoginUser newFan = account("新粉丝"), friend = account("好友");
		follow(newFan, me);
		follow(friend, me);
		follow(me, friend);
		FansBaseActivity a = Robolectric.buildActivity(FansBaseActivity.class).setup().get();
		ListView list = list(a, R.id.pull_refresh_list);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		settle(); // whom I follow
		// Each button toggles its row. newFan becomes followed and friend unfollowed, so exactly
		// one D_UserFans row with me as fan remains, pointing to newFan.
		rowOf(list, newFan.getUserName()).findViewById(R.id.btn_focus_anchor).performClick();
		rowOf(list, friend.getUserName()).findViewById(R.id.btn_focus_anchor).performClick();
		settle();
		assertEquals(1, rows("D_UserFans", "FanID", me.getUserId()).length());
		assertEquals(newFan.getUserId(), rows("D_UserFans", "FanID", me.getUserId()).getJSONObject(0).getString("UserID"));
		View v = rowOf(list, friend.getUserName());
		list.performItemClick(v, (Integer) list.getTag(), 0);
		// A fan row opens that user's AnchorActivity.
		Intent anchor = next(a, AnchorActivity.class);
		assertEquals(friend.getUserId(), anchor.getStringExtra("userId"));
	}

	@Test
	public void chosenFollowedUserIsReturned() throws Exception {
		LoginUser me = login(account("我")), star = account("偶像");
		follow(me, star);
		ChooseFocusFanActivity a = Robolectric.buildActivity(ChooseFocusFanActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_focused);
		// My single followed user is the only row, with no header in this list.
		waitUntil(() -> list.getAdapter().getCount() == 1);
		View v = row(list, 0);
		assertEquals(star.getUserName(), ((TextView) v.findViewById(R.id.tv_anchor_name)).getText().toString());
		list.performItemClick(v, 0, 0);
		// Leaving through the back button returns RESULT_OK with the chosen row's JSON, stored as
		// a string under CHOOSED_JSON.
		a.findViewById(R.id.iv_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject chosen = new JSONObject(shadowOf(a).getResultIntent().getStringExtra(ChooseFocusFanActivity.CHOOSED_JSON));
		assertEquals(star.getUserId(), chosen.getString("UserID"));
	}

	@Test
	public void myOwnEmptyFansListAsksMeToFollow() throws Exception {
		login(account("我"));
		FansBaseActivity a = Robolectric.buildActivity(FansBaseActivity.class).setup().get();
		// The empty prompt is checked straight after setup, without waiting on any load.
		assertEquals("还没有粉丝哦\n多多关注别的主播吧~", ((TextView) a.findViewById(R.id.empty_message)).getText().toString());
	}
}
