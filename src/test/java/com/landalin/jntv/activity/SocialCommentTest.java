/*
 * Robolectric tests cover likes and comments: GoodActivity's given and received lists,
 * MeCommentActivity's sent and received tabs, and CommentActivity's list and posting box.
 * comment() writes D_Comment rows to the stub server, and tab() waits for the fragments, then
 * returns one fragment's inner ListView. rows() counts only data rows, and tap() clicks a row by
 * its text and returns the intent it starts. Loads are asynchronous, so each test waits for a row
 * count before asserting.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.SocialSupport.account;
import static com.landalin.jntv.activity.SocialSupport.login;
import static com.landalin.jntv.activity.SocialSupport.next;
import static com.landalin.jntv.activity.SocialSupport.row;
import static com.landalin.jntv.activity.SocialSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.fragment.RsvCommentFragment;
import com.landalin.jntv.fragment.SentCommentFragment;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;

import stubserver.StubServer;

/** Likes and comments: GoodActivity, MeCommentActivity with its two tabs, and CommentActivity. */
@RunWith(RobolectricTestRunner.class)
public class SocialCommentTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** A D_Comment row of from on subject (of objectType) owned by to: a like (type "1") or a comment ("2"). */
	private static void comment(LoginUser from, LoginUser to, String subject, String objectType, String type,
			String content) throws Exception {
		// The content is written as both the subject name and the comment text. Going by the
		// tests, ObjectType "1" marks a post, "2" an audio, "3" a programme and "4" a campaign.
		JNTV.insertOrUpdate(new JSONObject().put("D_Comment", new JSONObject().put("SubjectID", subject)
				.put("SubjectName", content).put("ObjectType", objectType).put("CommentType", type)
				.put("Content", content).put("F_CRUser", from.getUserId()).put("F_CRUserName", from.getUserName())
				.put("ToUserID", to.getUserId()).put("ToUserName", to.getUserName())));
	}

	private static ListView tab(FragmentActivity a, Class<?> fragment, int listId) {
		// The fragment list can be null until the first transaction commits, so it is awaited
		// before the loop.
		waitUntil(() -> a.getSupportFragmentManager().getFragments() != null);
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				// PullToRefreshListView wraps the real ListView, and getRefreshableView returns
				// that inner list.
				return ((PullToRefreshListView) f.getView().findViewById(listId)).getRefreshableView();
			}
		}
		throw new AssertionError(fragment + " not shown");
	}

	private static int rows(ListView list) {
		// Header and footer views are added through a HeaderViewListAdapter, so the wrapped
		// adapter's count is the number of data rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Clicks the row whose tv_comment_content is content and answers the activity it starts. */
	private static Intent tap(FragmentActivity a, ListView list, String content, Class<? extends Activity> opens) {
		// The loop starts at 1 because position 0 is the list's header.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			if (content.equals(((TextView) v.findViewById(R.id.tv_comment_content)).getText().toString())) {
				list.performItemClick(v, i, 0);
				return next(a, opens);
			}
		}
		throw new AssertionError(content + " not listed");
	}

	@Test
	public void likesGivenAndReceivedAreListedAndTheLikerOpens() throws Exception {
		LoginUser me = account("我"), friend = account("朋友");
		comment(friend, me, "d1", "1", "1", "我的动态");
		comment(me, friend, "d2", "1", "1", "朋友的动态");
		login(me);
		GoodActivity a = Robolectric.buildActivity(GoodActivity.class).setup().get();
		ListView sent = tab(a, SentGoodFragment.class, R.id.lv_list), got = tab(a, RsvGoodFragment.class, R.id.lv_list);
		// Each tab loads separately, so both counts are awaited together.
		waitUntil(() -> rows(sent) == 1 && rows(got) == 1);
		// A like the user gave shows the name of the person liked.
		assertEquals(friend.getUserName(), ((TextView) row(sent, 1).findViewById(R.id.tv_commented)).getText().toString());
		// Tapping the liker's name must open that user's anchor page.
		row(got, 1).findViewById(R.id.tv_commenter).performClick();
		Intent liker = next(a, AnchorActivity.class);
		assertEquals(friend.getUserId(), liker.getStringExtra("userId"));
	}

	@Test
	public void sentCommentsOpenThePostProgrammeAndCampaign() throws Exception {
		LoginUser me = account("我"), friend = account("朋友");
		comment(me, friend, "dyn-x", "1", "2", "评动态");
		comment(me, friend, "m1001", "3", "2", "评节目");
		comment(me, friend, "act1001", "4", "2", "评活动");
		login(me);
		MeCommentActivity a = Robolectric.buildActivity(MeCommentActivity.class).setup().get();
		ListView sent = tab(a, SentCommentFragment.class, R.id.pull_refresh_list);
		// All three sent comments must load before any of them is tapped.
		waitUntil(() -> rows(sent) == 3);
		Intent post = tap(a, sent, "评动态", DynamicDetailActivity.class);
		assertEquals("dyn-x", post.getStringExtra(DynamicDetailActivity.TAG_DYNAMIC_ROWKEY));
		Intent programme = tap(a, sent, "评节目", PlayProgramActivity.class);
		// The programme is resolved from the stub server's m1001 channel, whose FM name is
		// checked.
		assertEquals("城市之声", ((Media) programme.getParcelableArrayListExtra("media").get(0)).getFM());
		tap(a, sent, "评活动", ActivitySignUpDetail.class);
	}

	@Test
	public void receivedCommentsWithoutLikesOpenTheAudio() throws Exception {
		LoginUser me = account("我"), friend = account("朋友");
		comment(friend, me, "au1001", "2", "1", "赞声音");
		comment(friend, me, "au1001", "2", "2", "评声音");
		login(me);
		MeCommentActivity a = Robolectric.buildActivity(MeCommentActivity.class).setup().get();
		ListView got = tab(a, RsvCommentFragment.class, R.id.pull_refresh_list);
		waitUntil(() -> rows(got) > 0);
		// Waiting for the first nonzero count, then requiring exactly 1, shows that the like is
		// left out of the received comments.
		assertEquals(1, rows(got));
		Intent audio = tap(a, got, "评声音", PlayingNoLiveActivity.class);
		assertEquals("au1001", ((Media) audio.getParcelableArrayListExtra("media").get(0)).getAudioId());
	}

	@Test
	public void commentsOfASubjectAreListedAndOneIsPosted() throws Exception {
		LoginUser anchor = account("主播"), fan = account("听众");
		comment(fan, anchor, "au-c1", "2", "2", "第一条");
		comment(fan, anchor, "au-c1", "2", "1", "赞");
		// comment_type 2 is passed as an int extra and becomes the posted comment's ObjectType
		// "2".
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("publisher_id",
				anchor.getUserId()).putExtra("subject_id", "au-c1").putExtra("comment_type", 2)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_comment);
		// Only the comment is listed; the like on the same subject is not.
		waitUntil(() -> list.getAdapter().getCount() == 1);
		a.findViewById(R.id.btn_comment_send).performClick();
		// Sending is expected to route to LoginActivity before login(fan) is called.
		next(a, LoginActivity.class);
		login(fan);
		EditText input = (EditText) a.findViewById(R.id.et_comment);
		a.findViewById(R.id.btn_comment_send).performClick();
		// An empty input must be refused with the empty-comment string.
		assertEquals(a.getString(R.string.comment_input_empty), ShadowToast.getTextOfLatestToast());
		input.setText("第二条");
		a.findViewById(R.id.btn_comment_send).performClick();
		// After a successful post, the list reloads to two rows and the input box is cleared.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("", input.getText().toString());
		// The stored row is found by its text, which confirms it is addressed to the publisher and
		// typed from comment_type.
		JSONObject posted = JNTV.queryCommon("D_Comment", "Content", "第二条", "", "1", 0, 100)
				.getJSONObject("ResponseObject").getJSONArray("D_Comment").getJSONObject(0);
		assertEquals(anchor.getUserId(), posted.getString("ToUserID"));
		assertEquals("2", posted.getString("ObjectType"));
	}

	@Test
	public void aRefreshAfterMyOnlySentCommentIsDeletedEmptiesTheList() throws Exception {
		LoginUser me = account("我"), friend = account("朋友");
		comment(me, friend, "dyn-y", "1", "2", "删掉的评论");
		login(me);
		MeCommentActivity a = Robolectric.buildActivity(MeCommentActivity.class).setup().get();
		ListView sent = tab(a, SentCommentFragment.class, R.id.pull_refresh_list);
		waitUntil(() -> rows(sent) == 1);
		// The inner ListView's parent is the PullToRefreshListView that owns the pull gesture.
		PullToRefreshListView pull = (PullToRefreshListView) sent.getParent();
		// The initial refresh must end first, or the pull below would be ignored.
		waitUntil(() -> !pull.isRefreshing());
		// The comment is deleted on the server, behind the screen's back.
		JNTV.delete("D_Comment", JNTV.queryCommon("D_Comment", "F_CRUser", me.getUserId(), "", "1", 0, 100)
				.getJSONObject("ResponseObject").getJSONArray("D_Comment").getJSONObject(0).getString("RowKey"), false);
		pull.pullDown();
		// A refresh that returns no rows must clear the rows it had shown.
		waitUntil(() -> rows(sent) == 0);
	}
}
