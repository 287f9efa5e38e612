/*
 * Drives the social feed end to end against a stub server. Each test seeds posts or comments
 * through JNTV, logs in an account, builds the real screen with Robolectric and clicks views as a
 * user would. waitUntil then polls until the UI has caught up, and assertions check both the
 * screen and rows queried back from the server. post, comments, newsTab, news, popup, text and
 * detail are the shared setup steps. The feed tests treat row 0 as a header holding the release
 * button, so posts start at row 1, newest first.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.SocialSupport.account;
import static com.landalin.jntv.activity.SocialSupport.login;
import static com.landalin.jntv.activity.SocialSupport.next;
import static com.landalin.jntv.activity.SocialSupport.row;
import static com.landalin.jntv.activity.SocialSupport.settle;
import static com.landalin.jntv.activity.SocialSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.view.News;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import java.util.ArrayList;

import stubserver.StubServer;
import uk.co.senab.photoview.demo.image.ImagePagerActivity;

/** The feed: NewsFragment, a post (view/News with ReplyDialog) and DynamicDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {

	/**
	 * Runs once per class so the stub server is up before any JNTV call in these tests.
	 */
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/**
	 * Stamps the caller's JSONObject in place with the author's id and name. It stores the row as
	 * a D_Dynamics record and returns the RowKey the server assigned, which tests pass to detail
	 * or look up again.
	 */
	private static String post(LoginUser by, JSONObject row) throws Exception {
		row.put("F_CRUser", by.getUserId()).put("F_CRUserName", by.getUserName());
		return JNTV.insertOrUpdate(new JSONObject().put("D_Dynamics", row)).getJSONObject("ResponseObject")
				.getJSONObject("D_Dynamics").getString("RowKey");
	}

	private static JSONArray comments(String subject, String type) throws Exception {
		// ANDs an equality match on SubjectID with one on CommentType. In these tests type "1" is
		// what a like creates and type "2" is a written comment.
		String filter = "{\"and\":[{\"column\":\"SubjectID\",\"value\":\"" + subject + "\",\"operation\":\"1\"},"
				+ "{\"column\":\"CommentType\",\"value\":\"" + type + "\",\"operation\":\"1\"}]}";
		// Reads the first 100 matching rows from offset 0, which is more than any test creates.
		return JNTV.queryCommonComplex("D_Comment", filter, "", "", 0, 100).getJSONObject("ResponseObject")
				.getJSONArray("D_Comment");
	}

	/** The feed list of the News tab, opened as a user does. */
	private static ListView newsTab(MainActivity main) {
		// Opens the tab by clicking its button, so the fragment is created along the same path the
		// app uses.
		main.findViewById(R.id.btn_news).performClick();
		return (ListView) news(main).getView().findViewById(R.id.refresh_list);
	}

	private static NewsFragment news(MainActivity main) {
		// Finds the NewsFragment among the attached support fragments. If the tab was never
		// attached, the loop ends and the throw turns that into a test failure.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NewsFragment) {
				return (NewsFragment) f;
			}
		}
		throw new AssertionError("no news tab");
	}

	/**
	 * The latest PopupWindow shown in the application, which here is the like and comment popup
	 * opened by btn_comment.
	 */
	private static android.widget.PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the detail screen for one RowKey. It returns only once the author name is filled in,
	 * which marks the post as loaded.
	 */
	private static News detail(String rowKey) {
		DynamicDetailActivity a = Robolectric.buildActivity(DynamicDetailActivity.class,
				new Intent().putExtra(DynamicDetailActivity.TAG_DYNAMIC_ROWKEY, rowKey)).setup().get();
		News news = (News) a.findViewById(R.id.view_news);
		waitUntil(() -> text(news, R.id.tv_name).length() > 0);
		return news;
	}

	@Test
	public void newsTabShowsTheFeedAndRefreshesAfterAPostThroughReleaseNews() throws Exception {
		LoginUser me = login(account("我"));
		post(me, new JSONObject().put("Content", "旧的动态").put("PublishType", "0"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = newsTab(main);
		// Waits for more than the header row and for the seeded post at row 1 before clicking
		// anything.
		waitUntil(() -> feed.getAdapter().getCount() > 1 && "旧的动态".equals(text(row(feed, 1), R.id.tv_text_content)));
		row(feed, 0).findViewById(R.id.tv_release).performClick();
		// next(main) supplies the intent the release click produced, and the release screen is
		// built from it.
		ReleaseNewsActivity release = Robolectric.buildActivity(ReleaseNewsActivity.class, next(main)).setup().get();
		((EditText) release.findViewById(R.id.et_input)).setText("新的动态");
		release.findViewById(R.id.btn_button).performClick();
		// Checks the same ListView without reopening the tab, so the new post must reach the top
		// of the open feed.
		waitUntil(() -> "新的动态".equals(text(row(feed, 1), R.id.tv_text_content)));
		assertEquals(me.getUserName(), text(row(feed, 1), R.id.tv_name));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		LoginUser me = login(account("我"));
		// Eleven posts, one more than the ten the first page holds, so a second page exists.
		for (int i = 0; i < 11; i++) {
			post(me, new JSONObject().put("Content", "动态" + i).put("PublishType", "0"));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = newsTab(main);
		// The list wraps its adapter with header views, so post counts are read from the wrapped
		// adapter.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) feed.getAdapter();
		waitUntil(() -> adapter.getWrappedAdapter().getCount() == 10);
		feed.setSelection(feed.getCount() - 1);
		waitUntil(() -> feed.getLastVisiblePosition() == feed.getCount() - 1);
		// Calls the fragment's scroll listener by hand with the last row visible, which triggers
		// its end-of-list load.
		news(main).onScrollStateChanged(feed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // as the list does
		waitUntil(() -> adapter.getWrappedAdapter().getCount() > 10);
		// Newest first: index 10, the eleventh item and the first on the second page, is the
		// earliest post, made when i was 0.
		assertEquals("动态0", ((JSONObject) adapter.getWrappedAdapter().getItem(10)).getString("Content"));
	}

	@Test
	public void myPostIsDeletedAndLeavesTheFeedAndAnAuthorOpens() throws Exception {
		// The other user's post is made first, so it is older and sits below mine at row 2.
		LoginUser other = account("别人");
		post(other, new JSONObject().put("Content", "别人的动态").put("PublishType", "0"));
		LoginUser me = login(account("我"));
		String mine = post(me, new JSONObject().put("Content", "要删的动态").put("PublishType", "0"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = newsTab(main);
		waitUntil(() -> feed.getAdapter().getCount() > 2 && "要删的动态".equals(text(row(feed, 1), R.id.tv_text_content)));
		View others = row(feed, 2);
		// On another user's post the delete button stays hidden.
		assertEquals(View.GONE, others.findViewById(R.id.btn_delete_dynamic).getVisibility());
		others.findViewById(R.id.tv_name).performClick();
		// Tapping the author's name opens AnchorActivity with that author's id as userId.
		Intent author = next(main, AnchorActivity.class);
		assertEquals(other.getUserId(), author.getStringExtra("userId"));

		// Deleting my own post needs the confirmation dialog's positive button.
		row(feed, 1).findViewById(R.id.btn_delete_dynamic).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once my post is gone, the other user's post moves up to row 1.
		waitUntil(() -> "别人的动态".equals(text(row(feed, 1), R.id.tv_text_content)));
		// The test expects ErrorCode "-1" from a lookup of the deleted RowKey, which shows the
		// record is gone on the server too.
		assertEquals("-1", JNTV.queryByPrimarykey("D_Dynamics", mine).getString("ErrorCode"));
	}

	@Test
	public void detailShowsThePostWithItsCommentsAndPlaysItsAudio() throws Exception {
		// Puts the shared player into a known state with an empty list, so the later isPlaying and
		// location checks reflect only this test's click.
		AudioServiceController player = AudioServiceController.getInstance();
		player.loadMedia(new ArrayList<Media>(), 0, false);
		LoginUser anchor = account("主播");
		// PublishType "1" with the forward audio fields makes an audio post. Its GUID is what the
		// player should end up on.
		String key = post(anchor, new JSONObject().put("Content", "新歌").put("PublishType", "1")
				.put("ForwardAudioID", "au1001").put("ForwardAudioGUID", "f-audio1").put("ForwardAudioName", "小兔子的梦"));
		// One type "2" comment tied to the post by SubjectID, so the detail comment list should
		// hold exactly one row.
		JNTV.insertOrUpdate(new JSONObject().put("D_Comment", new JSONObject().put("SubjectID", key)
				.put("CommentType", "2").put("ObjectType", "1").put("Content", "好听").put("F_CRUser", "u1001")));
		login(account("我"));
		News news = detail(key);
		assertEquals("新歌", text(news, R.id.tv_text_content));
		assertEquals(1, ((ListView) news.findViewById(R.id.lv_comment)).getAdapter().getCount());
		news.findViewById(R.id.btn_play_pause).performClick();
		waitUntil(() -> player.isPlaying());
		// formURL turns the GUID into the media location the player must report.
		assertEquals(Dynamic.formURL("f-audio1"), player.getCurrentMediaLocation());
	}

	@Test
	public void postIsLikedAndUnliked() throws Exception {
		String key = post(account("主播"), new JSONObject().put("Content", "求赞").put("PublishType", "0"));
		LoginUser me = login(account("我"));
		News news = detail(key);
		// btn_comment opens a popup that holds both the like and the comment actions.
		news.findViewById(R.id.btn_comment).performClick();
		popup().getContentView().findViewById(R.id.btn_do_zan).performClick();
		// After a like, tv_zan shows the liker's name and one type "1" row exists on the server.
		waitUntil(() -> text(news, R.id.tv_zan).equals(me.getUserName()));
		assertEquals(1, comments(key, "1").length());
		news.findViewById(R.id.btn_comment).performClick();
		View popup = popup().getContentView();
		assertEquals("取消", text(popup, R.id.tv_zan_text));
		popup.findViewById(R.id.btn_do_zan).performClick();
		waitUntil(() -> news.findViewById(R.id.tv_zan).getVisibility() == View.GONE);
		// Cancelling hides tv_zan and removes the type "1" row.
		assertEquals(0, comments(key, "1").length());
	}

	@Test
	public void aLikeTakenBackInTheFeedStaysGoneWhenTheRowIsBoundAgain() throws Exception {
		post(account("主播"), new JSONObject().put("Content", "赞了又取消").put("PublishType", "0"));
		login(account("我"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = newsTab(main);
		waitUntil(() -> feed.getAdapter().getCount() > 1 && "赞了又取消".equals(text(row(feed, 1), R.id.tv_text_content)));
		// Keeps references to the row view and its tv_zan, so both waits watch the same views.
		View news = row(feed, 1), zan = news.findViewById(R.id.tv_zan);
		// Like and then unlike, waiting for tv_zan to turn visible and then gone after each tap.
		for (int visibility : new int[] { View.VISIBLE, View.GONE }) {
			news.findViewById(R.id.btn_comment).performClick();
			popup().getContentView().findViewById(R.id.btn_do_zan).performClick();
			waitUntil(() -> zan.getVisibility() == visibility);
		}
		// Asks for row 1 afresh. The cancelled like must stay hidden in the newly bound view
		// instead of returning from stale list data.
		assertEquals(View.GONE, row(feed, 1).findViewById(R.id.tv_zan).getVisibility());
	}

	@Test
	public void commentIsPostedNotWhenBlankAndMyOwnIsDeleted() throws Exception {
		String key = post(account("主播"), new JSONObject().put("Content", "说两句").put("PublishType", "0"));
		login(account("我"));
		News news = detail(key);
		news.findViewById(R.id.btn_comment).performClick();
		// btn_do_comment opens the reply dialog, which is then picked up as the latest dialog.
		popup().getContentView().findViewById(R.id.btn_do_comment)
				.performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		// Sending with an empty box keeps the dialog open and stores nothing. settle lets pending
		// work run before both checks.
		reply.findViewById(R.id.btn_reply).performClick();
		settle();
		assertTrue(reply.isShowing());
		assertEquals(0, comments(key, "2").length());
		((EditText) reply.findViewById(R.id.et_reply)).setText("说得好");
		reply.findViewById(R.id.btn_reply).performClick();
		ListView list = (ListView) news.findViewById(R.id.lv_comment);
		// The comment list becomes visible once it holds the one new comment.
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
		assertEquals("说得好", comments(key, "2").getJSONObject(0).getString("Content"));

		// Tapping my own comment asks to delete it. Confirming empties the list, which then hides,
		// and removes the server row.
		list.performItemClick(row(list, 0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getVisibility() == View.GONE);
		assertEquals(0, comments(key, "2").length());
	}

	@Test
	public void aTappedPictureOpensTheViewerAtIt() throws Exception {
		// PublishType "2" is a picture post. ForwardAudioGUID holds a comma-separated list of
		// picture ids, here two with a space after the comma.
		String key = post(account("摄影"), new JSONObject().put("Content", "两张照片").put("PublishType", "2")
				.put("ForwardAudioGUID", "f-cover1, f-cover2"));
		login(account("我"));
		News news = detail(key);
		// The picture grid is the first child of the media frame.
		GridView pictures = (GridView) ((ViewGroup) news.findViewById(R.id.fl_media_content)).getChildAt(0);
		assertEquals(2, pictures.getAdapter().getCount());
		// Taps position 1, the second picture.
		pictures.performItemClick(null, 1, 0);
		Intent viewer = next((Activity) news.getContext());
		// The viewer intent carries the tapped index as image_index.
		assertEquals(1, viewer.getIntExtra("image_index", 0));
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, viewer).setup().get();
		ViewGroup root = (ViewGroup) pager.findViewById(android.R.id.content);
		// The pager labels its position as index plus one over the count, so index 1 of 2 shows
		// "2/2".
		assertEquals("2/2", ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).getText().toString());
	}

	@Test
	public void aRowReboundFromAPicturePostToAType3PostShowsNoPicture() throws Exception {
		LoginUser me = login(account("我"));
		// The picture post is made first and the PublishType "3" post second, so the text-only
		// post is row 1 and the picture post row 2.
		post(me, new JSONObject().put("Content", "有图").put("PublishType", "2").put("ForwardAudioGUID", "f-cover1"));
		post(me, new JSONObject().put("Content", "无图").put("PublishType", "3"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = newsTab(main);
		waitUntil(() -> feed.getAdapter().getCount() > 2 && "无图".equals(text(row(feed, 1), R.id.tv_text_content)));
		// Row 2 shows the picture post with its media frame visible.
		View recycled = row(feed, 2);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.fl_media_content).getVisibility());
		// Rebinds that same view to position 1 as a recycled convertView. The frame must be hidden
		// again, not left over from the picture post.
		feed.getAdapter().getView(1, recycled, feed);
		assertEquals("无图", text(recycled, R.id.tv_text_content));
		assertEquals(View.GONE, recycled.findViewById(R.id.fl_media_content).getVisibility());
	}
}
