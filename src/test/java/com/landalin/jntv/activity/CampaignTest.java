/*
 * Exercises the campaign screens under Robolectric against a stub server. Campaign and entrant
 * rows are written straight into its D_Activity and D_ActivityUser tables, and each screen is
 * built with the campaign JSON in its Intent. Tests click through sign-up, voting, favouring and
 * comments, then check the started Intent, dialogs, toasts and stored rows. A campaign's Status
 * picks the page it opens: 2 the sign-up page, 3 voting, 4 the finished page. campaign and entrant
 * are package-visible and are also used by CampaignPointsTest, and server work is polled with
 * await.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.LibraryHelp.await;
import static com.landalin.jntv.activity.LibraryHelp.confirm;
import static com.landalin.jntv.activity.LibraryHelp.insert;
import static com.landalin.jntv.activity.LibraryHelp.login;
import static com.landalin.jntv.activity.LibraryHelp.row;
import static com.landalin.jntv.activity.LibraryHelp.rows;
import static com.landalin.jntv.activity.LibraryHelp.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.landalin.jntv.adapter.CommonPagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Campaigns: the new and hot lists, sign-up, voting, a finished campaign with its comments, the campaigns one joined. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/**
	 * Writes one campaign with a unique name and brief, a sign-up window already open and ending
	 * far ahead, and the hot line the tests later find in the phone dialog. Generated entrants get
	 * 0, 10, 20 ... votes, so with 9 of them the top one has 80.
	 */
	static JSONObject campaign(String status, int entrants) throws Exception {
		JSONObject c = insert("D_Activity", new JSONObject().put("Name", unique("活动")).put("Icon", "f-cover1")
				.put("Brief", unique("介绍")).put("Status", status).put("SignUpStartTime", "2024-01-01 00:00:00")
				.put("SignUpEndTime", "2099-12-31 00:00:00").put("HotLine1", "0531-1234567").put("F_CRUser", "u1002")
				.put("F_CRUserName", "主播小红"));
		for (int i = 0; i < entrants; i++) {
			entrant(c, unique("参赛者"), i * 10, "");
		}
		return c;
	}

	/**
	 * Adds one entrant row that copies the campaign's RowKey, Name and Status. Votes are stored as
	 * a string, and the phone goes to ActivityUserContactInfo, which the points lookup by phone
	 * reads. The returned object carries the RowKey the tests use to read the row back.
	 */
	static JSONObject entrant(JSONObject c, String name, int votes, String phone) throws Exception {
		return insert("D_ActivityUser", new JSONObject().put("ActivityID", c.getString("RowKey"))
				.put("ActivityName", c.getString("Name")).put("ActivityUserID", unique("e")).put("ActivityUserName", name)
				.put("ActivityUserContactInfo", phone).put("Status", c.getString("Status")).put("VoteCount", "" + votes));
	}

	/**
	 * Every campaign page reads its campaign from the jsonObject extra as a JSON string.
	 */
	private static Intent with(Class<?> screen, JSONObject c) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("jsonObject", c.toString());
	}

	/**
	 * Builds each row's view and matches the text under nameId. Rows with no view or no such
	 * TextView are skipped, so they never match. Returns -1 when nothing matches, which lets the
	 * awaits keep polling.
	 */
	private static int rowOf(AdapterView<?> list, int nameId, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView t = row == null ? null : (TextView) row.findViewById(nameId);
			if (t != null && name.equals(t.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Tab 0 is the newest list and tab 1 the hot list. The fragment must already have a view, so
	 * this is called after setup.
	 */
	private static ListView tabList(Find_CampaignListActivity a, int tab) {
		Fragment f = ((CommonPagerAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter()).getItem(tab);
		return (ListView) f.getView().findViewById(android.R.id.list);
	}

	@Test
	public void newAndHotCampaignsOpenTheirPageByStatus() throws Exception {
		// One campaign for each status, to map each to its page, plus a hot campaign whose 9
		// entrants give it the most votes.
		JSONObject signing = campaign("2", 0), voting = campaign("3", 0), over = campaign("4", 0), hot = campaign("2", 9);
		Find_CampaignListActivity a = Robolectric.buildActivity(Find_CampaignListActivity.class).setup().get();
		ListView latest = tabList(a, 0);
		// Waits until the finished campaign shows up past position 0.
		await(() -> rowOf(latest, R.id.tv_name, over.optString("Name")) > 0);
		Object[][] expect = { { signing, ActivitySignUpDetail.class }, { voting, ActivityVoting.class }, { over, ActivityOver.class } };
		for (Object[] e : expect) {
			JSONObject c = (JSONObject) e[0];
			int row = rowOf(latest, R.id.tv_name, c.getString("Name"));
			// Each click must open the page for that Status and hand it the same campaign, checked
			// by RowKey in the jsonObject extra.
			latest.performItemClick(null, row, row);
			Intent open = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), open.getComponent().getClassName());
			assertEquals(c.getString("RowKey"), new JSONObject(open.getStringExtra("jsonObject")).getString("RowKey"));
		}
		ListView hottest = tabList(a, 1);
		await(() -> hottest.getAdapter().getCount() > 1);
		// The hot campaign is expected at position 1, the first row after position 0.
		assertEquals(1, rowOf(hottest, R.id.tv_name, hot.getString("Name")));
	}

	private static ActivitySignUpDetail signUpPage(JSONObject c) throws Exception {
		// Waits until both lookups have run, so the sign-up button acts on whether this user has
		// joined.
		ActivitySignUpDetail a = Robolectric.buildActivity(ActivitySignUpDetail.class, with(ActivitySignUpDetail.class, c))
				.setup().get();
		await(() -> a.queryActivityUserTask.isTaskOver() && a.queryUserMsgTask.isTaskOver());
		return a;
	}

	@Test
	public void aUserWithAPhoneSignsUpAndCancels() throws Exception {
		// A bound phone lets the sign-up go through: after confirming, one entrant row holds the
		// user's RowKey and that phone.
		JSONObject me = login("13900001234", 0), c = campaign("2", 0);
		ActivitySignUpDetail a = signUpPage(c);
		a.findViewById(R.id.iv_sign_up).performClick();
		assertEquals("您确认报名参加本活动吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		await(() -> "报名成功！".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray joined = rows("D_ActivityUser", "ActivityID", c.getString("RowKey"));
		assertEquals(1, joined.length());
		assertEquals(me.getString("RowKey"), joined.getJSONObject(0).getString("ActivityUserID"));
		assertEquals("13900001234", joined.getJSONObject(0).getString("ActivityUserContactInfo"));

		// The same button now offers to cancel, and confirming deletes the row.
		a.findViewById(R.id.iv_sign_up).performClick();
		assertEquals("您已报名，是否要取消报名本活动？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		await(() -> "取消报名成功~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows("D_ActivityUser", "ActivityID", c.getString("RowKey")).length());
	}

	@Test
	public void signingUpNeedsALoginAndABoundPhone() throws Exception {
		JSONObject c = campaign("2", 0);
		((JNTVApplication) RuntimeEnvironment.getApplication()).setLoginUser(null);
		// Signed out, the click starts LoginActivity. That start is recorded on the application,
		// not on this activity.
		ActivitySignUpDetail out = Robolectric.buildActivity(ActivitySignUpDetail.class, with(ActivitySignUpDetail.class, c))
				.setup().get();
		out.findViewById(R.id.iv_sign_up).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		login("", 0);
		ActivitySignUpDetail a = signUpPage(c);
		// Logged in without a phone, the prompt asks to bind one. Confirming opens
		// BindAccountsActivity flagged bind_for_activity, and no entrant row is written.
		a.findViewById(R.id.iv_sign_up).performClick();
		assertEquals("您的帐号还未绑定手机号，请先绑定手机号！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		Intent bind = shadowOf(a).getNextStartedActivity();
		assertEquals(BindAccountsActivity.class.getName(), bind.getComponent().getClassName());
		assertTrue(bind.getBooleanExtra("bind_for_activity", false));
		assertEquals(0, rows("D_ActivityUser", "ActivityID", c.getString("RowKey")).length());
	}

	@Test
	public void aCampaignIsFavouredOrUnfavouredWhenItsPageCloses() throws Exception {
		JSONObject me = login("", 0), c = campaign("2", 0);
		ActivityController<ActivitySignUpDetail> page = Robolectric.buildActivity(ActivitySignUpDetail.class,
				with(ActivitySignUpDetail.class, c)).setup();
		// The favour is written only when the page closes, so the tick is followed by pause, stop
		// and destroy before the row is awaited.
		page.get().findViewById(R.id.ckbx_focus).performClick();
		page.pause().stop().destroy();
		await(() -> favours(me).length() == 1);
		assertEquals(c.getString("RowKey"), favours(me).getJSONObject(0).getString("ActivityID"));

		ActivityController<ActivityVoting> voting = Robolectric.buildActivity(ActivityVoting.class,
				with(ActivityVoting.class, c)).setup();
		CheckBox box = (CheckBox) voting.get().findViewById(R.id.ckbx_focus);
		// On the voting page the box is ticked once the existing favour loads asynchronously.
		// Unticking it and then closing the page removes the row.
		await(box::isChecked);
		box.performClick();
		voting.pause().stop().destroy();
		await(() -> favours(me).length() == 0);

		ActivityController<ActivityOver> over = Robolectric.buildActivity(ActivityOver.class, with(ActivityOver.class, c)).setup();
		// The finished page favours the same way, bringing the count back to 1.
		over.get().findViewById(R.id.ckbx_focus).performClick();
		over.pause().stop().destroy();
		await(() -> favours(me).length() == 1);
	}

	/** Unticking a favoured campaign holds when its page comes back to the front before it closes. */
	@Test
	public void anUntickedFavourStaysUntickedAfterTheResume() throws Exception {
		JSONObject me = login("", 0), c = campaign("2", 0);
		// Repeated for each page type: favour and close, reopen, untick, then pause and resume
		// before closing. The box must stay unticked across the resume, and the write on close
		// must delete the favour.
		Class<?>[] pages = { ActivityOver.class, ActivitySignUpDetail.class, ActivityVoting.class };
		for (Class<?> type : pages) {
			ActivityController<? extends Activity> page = Robolectric.buildActivity(type.asSubclass(Activity.class), with(type, c)).setup();
			page.get().findViewById(R.id.ckbx_focus).performClick();
			page.pause().stop().destroy();
			await(() -> favours(me).length() == 1);
			page = Robolectric.buildActivity(type.asSubclass(Activity.class), with(type, c)).setup();
			CheckBox box = (CheckBox) page.get().findViewById(R.id.ckbx_focus);
			await(box::isChecked);
			box.performClick();
			page.pause().resume();
			// AccountTestSupport.drain() runs before the check. The simple name labels which page
			// failed.
			AccountTestSupport.drain();
			assertFalse(type.getSimpleName(), box.isChecked());
			page.pause().stop().destroy();
			await(() -> favours(me).length() == 0);
		}
	}

	@Test
	public void aSignedOutUserTickingAFinishedCampaignIsAskedToSignIn() throws Exception {
		((JNTVApplication) RuntimeEnvironment.getApplication()).setLoginUser(null);
		// With no user, ticking on the finished page sends the user to LoginActivity, started
		// through the application.
		ActivityOver a = Robolectric.buildActivity(ActivityOver.class, with(ActivityOver.class, campaign("4", 0))).setup().get();
		a.findViewById(R.id.ckbx_focus).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	private static JSONArray favours(JSONObject me) {
		// Favour rows created by this user, across all campaigns.
		return rows("D_ActivityFavor", "F_CRUser", me.optString("RowKey"));
	}

	@Test
	public void theSignUpPageSharesCommentsAndCallsTheHotLine() throws Exception {
		JSONObject c = campaign("2", 0);
		ActivitySignUpDetail a = Robolectric.buildActivity(ActivitySignUpDetail.class, with(ActivitySignUpDetail.class, c))
				.setup().get();
		// The share redirect must end with the campaign's RowKey. Comments open with comment_type
		// 4 and the RowKey as subject_id, and the phone link lists HotLine1 as the dialog's first
		// item.
		a.findViewById(R.id.tv_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("redirectUrl").endsWith(c.getString("RowKey")));
		a.findViewById(R.id.tv_comment).performClick();
		Intent comment = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(4, comment.getIntExtra("comment_type", 0));
		assertEquals(c.getString("RowKey"), comment.getStringExtra("subject_id"));
		a.findViewById(R.id.tv_phone).performClick();
		assertEquals("0531-1234567", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
	}

	@Test
	public void votingShowsTheEntrantsAndAVoteIsCounted() throws Exception {
		login("", 0);
		// The entrant starts with 7 votes, so one vote must make both the stored count and the
		// label 8.
		JSONObject c = campaign("3", 0), star = entrant(c, unique("歌手"), 7, "");
		ActivityVoting a = Robolectric.buildActivity(ActivityVoting.class, with(ActivityVoting.class, c)).setup().get();
		GridView grid = (GridView) a.findViewById(android.R.id.list);
		// The grid fills asynchronously. The cell is found by the entrant's name, wherever the
		// vote order puts it.
		await(() -> rowOf(grid, R.id.tv_num_name, star.optString("ActivityUserName")) >= 0);
		int cell = rowOf(grid, R.id.tv_num_name, star.getString("ActivityUserName"));
		grid.performItemClick(null, cell, cell);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityProductionDetail.class.getName(), open.getComponent().getClassName());

		ActivityProductionDetail detail = Robolectric.buildActivity(ActivityProductionDetail.class, open).setup().get();
		detail.findViewById(R.id.btn_vote).performClick();
		await(() -> "8".equals(row("D_ActivityUser", star.optString("RowKey")).optString("VoteCount")));
		await(() -> ((TextView) detail.findViewById(R.id.tv_production_votes)).getText().toString().equals("票数：8"));
		// After voting the button is disabled, so it cannot be pressed again from this screen.
		assertFalse(detail.findViewById(R.id.btn_vote).isEnabled());
	}

	@Test
	public void theVotingGridPagesUpAndRefreshesDown() throws Exception {
		// 23 entrants: the first load shows 20, pulling up adds the other 3, and pulling down goes
		// back to the first 20 and ends the refresh.
		JSONObject c = campaign("3", 23);
		ActivityVoting a = Robolectric.buildActivity(ActivityVoting.class, with(ActivityVoting.class, c)).setup().get();
		PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid);
		await(() -> pull.getRefreshableView().getAdapter().getCount() == 20);
		pull.pullUp();
		await(() -> pull.getRefreshableView().getAdapter().getCount() == 23);
		pull.pullDown();
		await(() -> pull.getRefreshableView().getAdapter().getCount() == 20 && !pull.isRefreshing());
	}

	@Test
	public void onlyAVotingCampaignTakesVotesAndOnlyFromAUser() throws Exception {
		JSONObject over = campaign("4", 0), voting = campaign("3", 0);
		// The detail screen takes the entrant in jsonObject and its campaign in activityObject.
		// With a status 4 campaign the vote button starts disabled.
		Intent closed = new Intent(RuntimeEnvironment.getApplication(), ActivityProductionDetail.class)
				.putExtra("jsonObject", entrant(over, "甲", 1, "").toString()).putExtra("activityObject", over.toString());
		assertFalse(Robolectric.buildActivity(ActivityProductionDetail.class, closed).setup().get().findViewById(R.id.btn_vote)
				.isEnabled());

		((JNTVApplication) RuntimeEnvironment.getApplication()).setLoginUser(null);
		// Signed out on a voting campaign, pressing vote starts LoginActivity, and the stored
		// count stays 1.
		JSONObject e = entrant(voting, "乙", 1, "");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityProductionDetail.class)
				.putExtra("jsonObject", e.toString()).putExtra("activityObject", voting.toString());
		Robolectric.buildActivity(ActivityProductionDetail.class, open).setup().get().findViewById(R.id.btn_vote).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", row("D_ActivityUser", e.getString("RowKey")).getString("VoteCount"));
	}

	@Test
	public void aFinishedCampaignShowsResultsReviewAndItsComments() throws Exception {
		JSONObject me = login("", 0), c = campaign("4", 0);
		// The 3-vote entrant is inserted before the 9-vote one. Showing 9 first therefore shows
		// the results are ordered by votes, not by insertion.
		JSONObject second = entrant(c, unique("第二"), 3, ""), first = entrant(c, unique("第一"), 9, "");
		ActivityOver a = Robolectric.buildActivity(ActivityOver.class, with(ActivityOver.class, c)).setup().get();
		GridView results = (GridView) page(a, ActivityResultFragment.class).findViewById(R.id.gv_result);
		await(() -> results.getAdapter().getCount() == 2);
		assertEquals(0, rowOf(results, R.id.tv_num_name, first.getString("ActivityUserName")));
		assertEquals(1, rowOf(results, R.id.tv_num_name, second.getString("ActivityUserName")));
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		// The second pager page only gets a view after the pager moves to it and the main looper
		// runs; its text must be the campaign's Brief.
		ShadowLooper.idleMainLooper();
		assertEquals(c.getString("Brief"), ((TextView) page(a, ActivityReviewFragment.class).findViewById(R.id.tv_review)).getText().toString());

		// The finished page has the same phone and share actions as the sign-up page.
		a.findViewById(R.id.tv_phone).performClick();
		assertEquals("0531-1234567", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		a.findViewById(R.id.tv_share).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("redirectUrl").endsWith(c.getString("RowKey")));
		a.findViewById(R.id.tv_comment).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		// An empty comment is refused at once. A non-empty one is saved with ObjectType 4, the
		// campaign as SubjectID and the user as F_CRUser, after which the list holds one item.
		comments.findViewById(R.id.btn_comment_send).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) comments.findViewById(R.id.et_comment)).setText("精彩的比赛");
		comments.findViewById(R.id.btn_comment_send).performClick();
		ListView list = (ListView) comments.findViewById(R.id.lv_comment);
		await(() -> list.getAdapter().getCount() == 1);
		JSONObject saved = rows("D_Comment", "SubjectID", c.getString("RowKey")).getJSONObject(0);
		assertEquals("4", saved.getString("ObjectType"));
		assertEquals("精彩的比赛", saved.getString("Content"));
		assertEquals(me.getString("RowKey"), saved.getString("F_CRUser"));
	}

	@Test
	public void aFinishedCampaignKeepsResultsAndReviewWhenRecreated() throws Exception {
		JSONObject c = campaign("4", 0), first = entrant(c, unique("第一"), 9, "");
		ActivityController<ActivityOver> over = Robolectric.buildActivity(ActivityOver.class, with(ActivityOver.class, c)).setup();
		// recreate tears the activity down and builds a new one from its saved state. Both pages
		// must still show the results and the Brief afterwards.
		ActivityOver a = over.recreate().get();
		GridView results = (GridView) page(a, ActivityResultFragment.class).findViewById(R.id.gv_result);
		await(() -> results.getAdapter().getCount() == 1);
		assertEquals(0, rowOf(results, R.id.tv_num_name, first.getString("ActivityUserName")));
		assertEquals(c.getString("Brief"), ((TextView) page(a, ActivityReviewFragment.class).findViewById(R.id.tv_review)).getText().toString());
	}

	/** The page of ActivityOver's pager of that type. */
	private static View page(ActivityOver a, Class<?> type) {
		// Searches only the fragments the manager holds now. A page the pager has not created yet
		// is not found, and the method throws AssertionError.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + type);
	}

	@Test
	public void theCampaignsAUserJoinedOpenByStatus() throws Exception {
		// The campaign is created before login. The user joins it through a row written straight
		// into D_ActivityUser, with no phone or votes.
		JSONObject voting = campaign("3", 0), me = login("", 0);
		insert("D_ActivityUser", new JSONObject().put("ActivityID", voting.getString("RowKey"))
				.put("ActivityName", voting.getString("Name")).put("ActivityUserID", me.getString("RowKey")));
		// FragmentContainer builds the joined list from the userId extra and shows the title extra
		// in its header.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FragmentContainer.class).putExtra("title", "活动")
				.putExtra("userId", me.getString("RowKey"));
		FragmentContainer a = Robolectric.buildActivity(FragmentContainer.class, i).setup().get();
		assertEquals("活动", ((TextView) a.findViewById(R.id.tv_num1_title)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.lv_joined);
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals(voting.getString("Name"), list.getAdapter().getItem(0));
		// The start after the click happens asynchronously, so it is awaited. The campaign's
		// status 3 leads to ActivityVoting with the same RowKey.
		list.performItemClick(null, 0, 0);
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityVoting.class.getName(), open.getComponent().getClassName());
		assertEquals(voting.getString("RowKey"), new JSONObject(open.getStringExtra("jsonObject")).getString("RowKey"));
	}
}
