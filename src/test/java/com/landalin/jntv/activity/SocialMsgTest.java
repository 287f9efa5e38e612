/*
 * Covers private messages: the conversation list, a single chat, the sent-letters fragment and
 * refresh broadcasts, all against the stub server. Messages are seeded as D_PrivateMsg rows
 * through send, which fills in both users and sets IsAtMe to "1". The screen is then built, its
 * list awaited with waitUntil, and clicks are checked through the intents they start. Row 0 of
 * each list is not a message, so messages start at index 1 and each count is one more than the
 * number of conversations or messages.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.SocialSupport.account;
import static com.landalin.jntv.activity.SocialSupport.login;
import static com.landalin.jntv.activity.SocialSupport.next;
import static com.landalin.jntv.activity.SocialSupport.row;
import static com.landalin.jntv.activity.SocialSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Private messages: MePrivateMsgActivity, PrivateMsgActivity and SentPrivateLetterFragment. */
@RunWith(RobolectricTestRunner.class)
public class SocialMsgTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/**
	 * Stores one message from one user to another directly on the server, with both ids and names
	 * filled in.
	 */
	private static void send(LoginUser from, LoginUser to, String content) throws Exception {
		JNTV.insertOrUpdate(new JSONObject().put("D_PrivateMsg", new JSONObject().put("F_CRUser", from.getUserId())
				.put("F_CRUserName", from.getUserName()).put("ToUserID", to.getUserId())
				.put("ToUserName", to.getUserName()).put("IsAtMe", "1").put("Content", content)));
	}

	/**
	 * Takes the ListView out of a PullToRefreshListView under any root, so activities (through the
	 * decor view) and fragments (through getView) share it.
	 */
	private static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	@Test
	public void conversationsAreListedAndOpenTheChat() throws Exception {
		LoginUser me = account("我"), friend = account("朋友");
		send(friend, me, "在吗");
		login(me);
		MePrivateMsgActivity a = Robolectric.buildActivity(MePrivateMsgActivity.class).setup().get();
		ListView list = list(a.getWindow().getDecorView(), R.id.pull_refresh_list);
		// One conversation plus the first row gives 2.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View v = row(list, 1);
		assertEquals("在吗", ((TextView) v.findViewById(R.id.tv_comment_content)).getText().toString());
		list.performItemClick(v, 1, 0);
		Intent chat = next(a, PrivateMsgActivity.class);
		// The chat intent carries the other user's id and name.
		assertEquals(friend.getUserId(), chat.getStringExtra("id"));
		assertEquals(friend.getUserName(), chat.getStringExtra("name"));
	}

	/** Opens the chat with the given user. */
	private static PrivateMsgActivity chat(LoginUser friend) {
		// Opens the chat with icon set to an empty string.
		return Robolectric.buildActivity(PrivateMsgActivity.class, new Intent()
				.putExtra("id", friend.getUserId()).putExtra("name", friend.getUserName()).putExtra("icon", ""))
				.setup().get();
	}

	@Test
	public void chatShowsTheHistorySendsButNotBlankAndOpensTheOtherUser() throws Exception {
		LoginUser me = account("我"), friend = account("朋友");
		send(friend, me, "第一句");
		send(me, friend, "第二句");
		login(me);
		PrivateMsgActivity a = chat(friend);
		ListView list = list(a.getWindow().getDecorView(), R.id.lv_private_message);
		// Two messages plus the first row gives 3. The history runs oldest first, so row 1 is the
		// friend's first message.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("第一句", ((TextView) row(list, 1).findViewById(R.id.tv_message)).getText().toString());
		EditText input = (EditText) a.findViewById(R.id.et_input);
		// Whitespace-only input is refused with a toast and nothing is sent.
		input.setText("  ");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入私信内容!", ShadowToast.getTextOfLatestToast());
		input.setText("第三句");
		a.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("", input.getText().toString());
		JSONArray sent = JNTV.queryCommon("D_PrivateMsg", "F_CRUser", me.getUserId(), "F_CRDATE", "1", 0, 10)
				.getJSONObject("ResponseObject").getJSONArray("D_PrivateMsg");
		assertEquals(2, sent.length());

		// The other user's photo on their message opens their AnchorActivity.
		row(list, 1).findViewById(R.id.iv_photo_other).performClick();
		Intent anchor = next(a, AnchorActivity.class);
		assertEquals(friend.getUserId(), anchor.getStringExtra("userId"));
	}

	@Test
	public void sentLettersAreListedAndOpenTheChat() throws Exception {
		LoginUser me = login(account("我")), friend = account("朋友");
		send(me, friend, "寄出的信");
		// Hosts the fragment in a bare FragmentActivity. executePendingTransactions runs the add
		// at once, so getView returns a view below.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SentPrivateLetterFragment letters = new SentPrivateLetterFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, letters).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = list(letters.getView(), android.R.id.list); // the fragment gives its list this id
		waitUntil(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(row(list, 1), 1, 0);
		// A sent letter opens the chat with its recipient.
		Intent chat = next(host, PrivateMsgActivity.class);
		assertEquals(friend.getUserId(), chat.getStringExtra("id"));
	}

	@Test
	public void aWrongStoredPasswordIsRefusedAndTheChatStaysEmpty() throws Exception {
		LoginUser me = account("我"), friend = account("朋友");
		send(friend, me, "悄悄话");
		// Logs in with my data but a different password. The chat then shows the password error
		// toast and keeps its list hidden.
		login(new LoginUser(new JSONObject(me.getUserJSON()), "wrong"));
		PrivateMsgActivity a = Robolectric.buildActivity(PrivateMsgActivity.class,
				new Intent().putExtra("id", friend.getUserId()).putExtra("name", friend.getUserName())).setup().get();
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.lv_private_message).getVisibility());
	}

	@Test
	public void aRefreshBroadcastShowsANewlyArrivedMessage() throws Exception {
		LoginUser me = account("我"), friend = account("朋友");
		send(friend, me, "第一句");
		login(me);
		PrivateMsgActivity a = chat(friend);
		ListView list = list(a.getWindow().getDecorView(), R.id.lv_private_message);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// A new message reaches the server, and the refresh_private_msg broadcast makes the open
		// chat reload it.
		send(friend, me, "新来的");
		a.sendBroadcast(new Intent("refresh_private_msg"));
		waitUntil(() -> list.getAdapter().getCount() == 3);
		String shown = "";
		// Joins rows 1 and 2 and checks that the new text is among them, without relying on which
		// row it lands in.
		for (int i = 1; i < 3; i++) {
			shown += ((TextView) row(list, i).findViewById(R.id.tv_message)).getText().toString();
		}
		assertEquals(true, shown.contains("新来的"));
	}

	@Test
	public void aRefreshBroadcastWhileTheSecondPageLoadsLeavesThatPageAppended() throws Exception {
		LoginUser me = login(account("我"));
		// Twenty-five conversations from distinct partners, so the first page shows 20 plus the
		// first row, a count of 21.
		for (int i = 0; i < 25; i++) {
			MainTestSupport.insert("D_PrivateMsg", new JSONObject().put("F_CRUser", "partner" + i)
					.put("F_CRUserName", "朋友" + i).put("ToUserID", me.getUserId()).put("IsAtMe", "1").put("Content", "你好"));
		}
		MePrivateMsgActivity a = Robolectric.buildActivity(MePrivateMsgActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() == 21 && !pull.isRefreshing());
		// pullUp starts loading the next page. The broadcast must not discard that page, so the
		// list ends at 21 plus the remaining 5, which is 26.
		pull.pullUp();
		a.sendBroadcast(new Intent(MePrivateMsgActivity.TAG_ACTION_REFRESH)); // arrives while rows 20.. load
		waitUntil(() -> !pull.isRefreshing());
		assertEquals(26, list.getAdapter().getCount());
	}
}
