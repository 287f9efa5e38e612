/*
 * Drives the points screens end to end under Robolectric against a stub server. Each test logs in
 * a user with a chosen score through LibraryHelp, seeds rows in the stub's tables, builds an
 * activity and clicks its views. It then checks the next started Intent, toasts and dialogs, list
 * adapters or the stored rows. Server work finishes off the test thread, so results are polled
 * with await instead of being read at once. getNextStartedActivity consumes the Intent it returns,
 * so each click is checked before the next one.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.CommonPagerAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.DispatchAsyncTask;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Points: the points centre and its screens, score updates with the secret key, the bill, ranks, messages, tickets, the shop. */
@RunWith(RobolectricTestRunner.class)
public class CampaignPointsTest {

	@BeforeClass
	public static void server() {
		// Every test reads and writes the stub server's tables, so the server has to be up before
		// the first login of the class.
		StubServer.ensureStarted();
	}

	/**
	 * Consumes the next Intent the activity started and returns its target class name. With no
	 * pending start, getNextStartedActivity returns null and this throws, so call it only right
	 * after a click that starts a screen at once.
	 */
	private static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the Score from the stub's UserTable by the user's RowKey, not from the logged-in
	 * object, so it sees what server calls have written. Integer.parseInt throws if the field is
	 * empty.
	 */
	private static int score(JSONObject user) {
		return Integer.parseInt(row("UserTable", user.optString("RowKey")).optString("Score"));
	}

	@Test
	public void thePointsCentreShowsTheTotalAndOpensItsScreens() throws Exception {
		// The login score and the grade extra are both 120, so the assertion holds whichever of
		// the two the screen shows.
		login("", 120);
		MyGradeActivity a = Robolectric.buildActivity(MyGradeActivity.class,
				new Intent().putExtra("grade", "120")).setup().get();
		assertEquals("120", text(a, R.id.tv_sum_grade));
		// Each pair is a clickable view and the screen it must start. The loop clicks them in
		// order and consumes each Intent before the next click.
		Object[][] links = { { R.id.tv_grade_make, MakeGradeActivity.class }, { R.id.tv_grade_ranking, DRRankingActivity.class },
				{ R.id.ll_my_msg, MyMsgActivity.class }, { R.id.ll_grade_exchange, MyExchangeTicketList.class },
				{ R.id.ll_grade_bill, GradeBillActivity.class } };
		for (Object[] l : links) {
			a.findViewById((Integer) l[0]).performClick();
			assertEquals(((Class<?>) l[1]).getName(), started(a));
		}
		// The shop link is checked apart from the table because it must also carry the market path
		// from resources as its path extra.
		a.findViewById(R.id.tv_grade_market).performClick();
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(PanShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(a.getString(R.string.path_market), shop.getStringExtra("path"));

		// Builds the earn screen directly to check its title, without going through a click.
		MakeGradeActivity earn = Robolectric.buildActivity(MakeGradeActivity.class).setup().get();
		assertEquals("赚积分", text(earn, R.id.tv_num1_title));
	}

	@Test
	public void myCampaignPointsAreFoundByMyPhone() throws Exception {
		// Random 11-digit number: 139 plus an 8-digit tail from 10000000 to 99999998, so rows left
		// in the shared stub by other runs rarely share this phone.
		String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
		JSONObject c = CampaignTest.campaign("3", 0);
		// The rival has 9 votes and this user has 5, which is why the rank expected below is 2.
		CampaignTest.entrant(c, "对手", 9, "");
		CampaignTest.entrant(c, "我", 5, phone);
		login(phone, 0);
		MyGradeActivity a = Robolectric.buildActivity(MyGradeActivity.class).setup().get();
		a.findViewById(R.id.ll_activity_grade).performClick();
		// The lookup by phone runs asynchronously, so the test waits until a screen has been
		// started before it consumes that Intent.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		MyActivityGradeActivity mine = Robolectric.buildActivity(MyActivityGradeActivity.class, i).setup().get();
		assertEquals(c.getString("Name"), text(mine, R.id.tv_name));
		assertEquals("5", text(mine, R.id.tv_grade));
		assertEquals("2", text(mine, R.id.tv_rank));

		// With an empty phone the toast is asserted without waiting, so this refusal happens on
		// the click itself, before any request.
		login("", 0);
		MyGradeActivity noPhone = Robolectric.buildActivity(MyGradeActivity.class).setup().get();
		noPhone.findViewById(R.id.ll_activity_grade).performClick();
		assertEquals("您没有参与活动，无法查看积分\n赶快去参加活动吧~", ShadowToast.getTextOfLatestToast());
		// This phone has no entrant row. The server lookup comes back empty, shown as a toast, and
		// no screen starts.
		login("13700000000", 0);
		MyGradeActivity notJoined = Robolectric.buildActivity(MyGradeActivity.class).setup().get();
		notJoined.findViewById(R.id.ll_activity_grade).performClick();
		await(() -> "未参加活动".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(notJoined).getNextStartedActivity());
	}

	/** A score update takes the one-time RandomCode first; the bill then lists it among the earned points. */
	@Test
	public void aScoreUpdateIsPaidWithTheSecretKeyAndTheBillShowsIt() throws Exception {
		// Starts from 100 points. The update adds 5 and one coffee ticket then takes 20, so the
		// stored score goes 100, 105, 85.
		JSONObject me = login("", 100);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Dispatches the score update from a plain activity. The result is awaited first on the
		// stored score, then on the toast.
		DispatchAsyncTask.disUpdateGrade(from, "601", "");
		await(() -> score(me) == 105);
		await(() -> "+5分~".equals(ShadowToast.getTextOfLatestToast()));
		// Called directly instead of through a screen. The score is asserted without waiting, so
		// this exchange completes before it returns.
		JNTV.exchangeTickets(me.getString("RowKey"), "EXCOFFEE", "1");
		assertEquals(85, score(me));

		// The bill's pager holds one list fragment per tab, read below as all, earned and spent.
		GradeBillActivity bill = Robolectric.buildActivity(GradeBillActivity.class).setup().get();
		CommonPagerAdapter tabs = (CommonPagerAdapter) ((ViewPager) bill.findViewById(R.id.viewpager)).getAdapter();
		ListView all = list(tabs.getItem(0)), earned = list(tabs.getItem(1));
		// Both lists fill asynchronously after setup, so their counts are polled together.
		await(() -> all.getAdapter().getCount() == 3 && earned.getAdapter().getCount() == 2);
		((ViewPager) bill.findViewById(R.id.viewpager)).setCurrentItem(2);
		// The third tab's fragment only gets a view once the pager moves to it and the main looper
		// runs its pending work.
		ShadowLooper.idleMainLooper();
		ListView spent = list(tabs.getItem(2));
		await(() -> spent.getAdapter().getCount() == 2);
		// The row at position 1 is checked: one ticket at 20 points shows as -20.
		View row = spent.getAdapter().getView(1, null, spent);
		assertEquals("-20", ((TextView) row.findViewById(R.id.tv_score)).getText().toString()); // one sign: the spend
	}

	/**
	 * Only valid once the fragment has a view; before that getView returns null and this throws.
	 */
	private static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(android.R.id.list);
	}

	@Test
	public void theExpertBoardShowsMyRanksAndEachTopList() throws Exception {
		JSONObject me = login("", 0);
		// Fifty audio rows credited to this user, all with F_SYZT 2, so the first row of the
		// detail list below is expected to be this user.
		for (int i = 0; i < 50; i++) {
			insert("D_Audio", new JSONObject().put("Name", "榜" + i).put("F_SYZT", "2").put("F_CRUser", me.getString("RowKey")));
		}
		DRRankingActivity a = Robolectric.buildActivity(DRRankingActivity.class).setup().get();
		ListView ranks = (ListView) a.findViewById(android.R.id.list);
		await(() -> ranks.getAdapter().getCount() == 7);
		assertEquals("1", ranks.getAdapter().getItem(4));
		// Clicking position 4 must start the detail for type 106 with the title at index 3 of
		// title_drb, so here the list position sits one above the array index.
		ranks.performItemClick(null, 4, 4);
		Intent top = shadowOf(a).getNextStartedActivity();
		assertEquals("106", top.getStringExtra(DRRankingDetail.TAG_TYPE));
		assertEquals(a.getResources().getStringArray(R.array.title_drb)[3], top.getStringExtra(DRRankingDetail.TAG_TITLE));

		DRRankingDetail detail = Robolectric.buildActivity(DRRankingDetail.class, top).setup().get();
		ListView best = (ListView) detail.findViewById(android.R.id.list);
		// The detail list fills asynchronously. Position 1 is the row clicked, and it opens
		// AnchorActivity with this user's RowKey as userId.
		await(() -> best.getAdapter().getCount() > 1);
		best.performItemClick(null, 1, 1);
		Intent anchor = shadowOf(detail).getNextStartedActivity();
		assertEquals(AnchorActivity.class.getName(), anchor.getComponent().getClassName());
		assertEquals(me.getString("RowKey"), anchor.getStringExtra("userId"));
	}

	@Test
	public void myMessagesOpenTheirDetail() throws Exception {
		JSONObject me = login("", 0);
		// A unique title, so the detail check matches this test's message and no other.
		String title = unique("通知");
		insert("D_Msg", new JSONObject().put("RUserId", me.getString("RowKey")).put("Title", title).put("Message", "积分到账")
				.put("Date", "20991231000000"));
		MyMsgActivity a = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		await(() -> list.getAdapter().getCount() > 1);
		// Position 1 is the row clicked. The detail screen gets the message through the started
		// Intent and shows its title and body.
		list.performItemClick(null, 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		MyMsgDetail detail = Robolectric.buildActivity(MyMsgDetail.class, i).setup().get();
		assertEquals(title, text(detail, R.id.tv_title));
		assertEquals("积分到账", text(detail, R.id.tv_detail));
	}

	@Test
	public void myMessagesPageUp() throws Exception {
		JSONObject me = login("", 0);
		// Twenty-three messages for this user. The first page stops at 20 adapter items, and
		// pulling up loads more.
		for (int i = 0; i < 23; i++) {
			insert("D_Msg", new JSONObject().put("RUserId", me.getString("RowKey")).put("Title", "页" + i).put("Date", "20991231000000"));
		}
		MyMsgActivity a = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
		await(() -> a.mAdapter.getCount() == 20);
		((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).pullUp();
		await(() -> a.mAdapter.getCount() > 20); // and the messages to everybody
	}

	@Test
	public void aCheckedTicketCodeExchangesPointsForTickets() throws Exception {
		// Starts with 50 points. The code check must report this score and a rate of 20 per
		// ticket.
		JSONObject me = login("", 50);
		MyExchangeTicketList tickets = Robolectric.buildActivity(MyExchangeTicketList.class).setup().get();
		tickets.findViewById(R.id.qrcode).performClick();
		QRCodeActivity check = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(tickets).getNextStartedActivity())
				.setup().get();
		// An empty code is refused on the click, so that toast is asserted without waiting.
		// Unknown and valid codes need the server and are awaited.
		check.findViewById(R.id.btn_ticket_check).performClick();
		assertEquals("兑换券码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) check.findViewById(R.id.et_ticket_code)).setText("NOSUCHCODE");
		check.findViewById(R.id.btn_ticket_check).performClick();
		await(() -> "无效的兑换码".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) check.findViewById(R.id.et_ticket_code)).setText("EXCOFFEE");
		check.findViewById(R.id.btn_ticket_check).performClick();
		await(() -> shadowOf(check).peekNextStartedActivity() != null);
		Intent i = shadowOf(check).getNextStartedActivity();
		assertEquals("50", i.getStringExtra("Score"));
		assertEquals("20", i.getStringExtra("Rate"));

		MyExchangeTicket exchange = Robolectric.buildActivity(MyExchangeTicket.class, i).setup().get();
		// Two adds at 20 each make userscore show 40. Exchanging then leaves 50 - 40 = 10, both
		// stored and on screen, with one D_Ticket row per ticket.
		exchange.findViewById(R.id.add).performClick();
		exchange.findViewById(R.id.add).performClick(); // a third would cost 60 of 50 points
		assertEquals("40", text(exchange, R.id.userscore));
		exchange.findViewById(R.id.tv_exchange).performClick();
		await(() -> score(me) == 10 && "10".equals(text(exchange, R.id.score)));
		assertEquals(2, rows("D_Ticket", "UserId", me.getString("RowKey")).length());

		// Reuses the Intent with Score set to 10. With that balance the exchange is refused in a
		// dialog, and the stored score stays 10.
		MyExchangeTicket poor = Robolectric.buildActivity(MyExchangeTicket.class, i.putExtra("Score", "10")).setup().get();
		poor.findViewById(R.id.tv_exchange).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您的积分余额不足，不能参与兑换，谢谢参与！", ((TextView) d.findViewById(R.id.info)).getText().toString());
		assertEquals(10, score(me));
	}

	@Test
	public void myTicketsAreListedAndTheExpiredOnesDeleted() throws Exception {
		JSONObject me = login("", 0);
		// One ticket has long ended and one ends far ahead. The delete action must remove only the
		// ended one, leaving one row in the store and one in the list.
		for (String end : new String[] { "20200101000000", "20991231235959" }) {
			insert("D_Ticket", new JSONObject().put("UserId", me.getString("RowKey")).put("Code", unique("T"))
					.put("F_ExchangeActivityName", "咖啡兑换券").put("F_BeginTime", "20200101000000").put("F_EndTime", end));
		}
		MyExchangeTicketList a = Robolectric.buildActivity(MyExchangeTicketList.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		await(() -> list.getAdapter().getCount() == 2);
		a.findViewById(R.id.delete).performClick();
		// The delete asks first, and confirm answers that prompt before the list can shrink.
		confirm();
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, rows("D_Ticket", "UserId", me.getString("RowKey")).length());
		TextView left = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.exchangticketnumber);
		// The remaining row's ticket number uses the colour for a ticket that is still valid.
		assertEquals(a.getResources().getColor(R.color.exchangeticketnumbery), left.getCurrentTextColor()); // still valid
	}

	@Test
	public void aTicketWithoutABeginTimeIsListedWithItsEndDate() throws Exception {
		JSONObject me = login("", 0);
		// No F_BeginTime, so the validity line shows an empty start, then the end time cut to
		// year.month.day.
		insert("D_Ticket", new JSONObject().put("UserId", me.getString("RowKey")).put("Code", unique("T"))
				.put("F_ExchangeActivityName", "咖啡兑换券").put("F_EndTime", "20991231235959"));
		MyExchangeTicketList a = Robolectric.buildActivity(MyExchangeTicketList.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		await(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("使用有效期: -2099.12.31", ((TextView) row.findViewById(R.id.exchangevaliddate)).getText().toString());
	}

	@Test
	public void anExchangedTicketShowsTheDayItWasExchanged() throws Exception {
		JSONObject me = login("", 20);
		// Exchanging through JNTV creates the ticket with today as its exchange time. The row's
		// date line must start with today's date in yyyy.MM.dd.
		JNTV.exchangeTickets(me.getString("RowKey"), "EXCOFFEE", "1");
		MyExchangeTicketList a = Robolectric.buildActivity(MyExchangeTicketList.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		await(() -> list.getAdapter().getCount() == 1);
		String today = new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.exchangedate)).getText().toString().startsWith("兑换时间: " + today));
	}

	@Test
	public void theShopOpensForAKnownUserOnly() throws Exception {
		login("", 30);
		// The page's address is only passed along; the test watches what the screen logs and
		// whether it finishes.
		Intent i = new Intent().putExtra("path", "http://www.shop.example/mall/login").putExtra("title", "积分商城");
		PanShopActivity shop = Robolectric.buildActivity(PanShopActivity.class, i).setup().get();
		// The page is posted the account, points, phone and e-mail, which the screen then logs.
		await(() -> !ShadowLog.getLogsForTag("PanShopActivity").isEmpty());
		// With this login only the points are set, so the four comma-joined fields read ,30,, with
		// the other three empty.
		assertEquals(",30,,", ShadowLog.getLogsForTag("PanShopActivity").get(0).msg);
		assertFalse(shop.isFinishing());

		((JNTVApplication) RuntimeEnvironment.getApplication()).setLoginUser(null);
		// With no logged-in user the screen finishes itself and toasts that it could not get the
		// profile.
		PanShopActivity nobody = Robolectric.buildActivity(PanShopActivity.class, i).setup().get();
		await(nobody::isFinishing);
		assertEquals("个人信息获取失败", ShadowToast.getTextOfLatestToast());
	}
}
