/*
 * Robolectric tests exercise AnchorActivity against the stub server, creating fresh accounts
 * through SocialSupport and writing rows with JNTV.insertOrUpdate before the screen opens. open()
 * returns only once the header's nickname is filled, and the header is row 0 of refresh_list, with
 * feed posts below it once the news tab is chosen. Assertions read the header texts, toasts,
 * started intents, D_UserFans rows and the shared AudioServiceController. Because the order of
 * feed posts is not fixed, the feed tests pick rows by their content.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.SocialSupport.account;
import static com.landalin.jntv.activity.SocialSupport.login;
import static com.landalin.jntv.activity.SocialSupport.next;
import static com.landalin.jntv.activity.SocialSupport.row;
import static com.landalin.jntv.activity.SocialSupport.rows;
import static com.landalin.jntv.activity.SocialSupport.settle;
import static com.landalin.jntv.activity.SocialSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.fragment.AlbumListFragment;
import com.landalin.jntv.fragment.AudioListFragment;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tool.ShareConstant;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;
import uk.co.senab.photoview.demo.image.ImagePagerActivity;

/** AnchorActivity: an anchor's profile, following, messages, sharing, its lists and its feed. */
@RunWith(RobolectricTestRunner.class)
public class SocialAnchorTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	private static AnchorActivity open(String userId) {
		AnchorActivity a = Robolectric.buildActivity(AnchorActivity.class, new Intent().putExtra("userId", userId))
				.setup().get();
		// A non-empty nickname is the sign that the profile reply has been applied.
		TextView name = (TextView) header(a).findViewById(R.id.tv_nickname);
		waitUntil(() -> name.getText().length() > 0);
		return a;
	}

	private static View header(AnchorActivity a) {
		return row((ListView) a.findViewById(R.id.refresh_list), 0);
	}

	@Test
	public void profileShowsCountsAndFollowIsToggled() throws Exception {
		// The anchor and the signed-in fan are separate accounts, so following is allowed.
		LoginUser anchor = account("主播");
		login(account("粉丝"));
		AnchorActivity a = open(anchor.getUserId());
		View h = header(a);
		assertEquals(anchor.getUserName(), ((TextView) h.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("0", ((TextView) h.findViewById(R.id.tv_fans)).getText().toString());
		// A new account has no signature, so the default text is expected.
		assertEquals("该用户很懒，没有设置签名", ((TextView) h.findViewById(R.id.tv_signature)).getText().toString());
		RadioButton focus = (RadioButton) a.findViewById(R.id.rb_focus);
		focus.performClick();
		waitUntil(() -> "关注用户成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(focus.isChecked());
		// Following must add exactly one fan row keyed by the anchor's id.
		assertEquals(1, rows("D_UserFans", "UserID", anchor.getUserId()).length());
		// A second screen has to read the follow state back from the server, which proves it was
		// stored.
		RadioButton again = (RadioButton) open(anchor.getUserId()).findViewById(R.id.rb_focus);
		waitUntil(() -> again.isChecked());
		// Clicking the first screen's button again unfollows, and the fan row must be gone.
		focus.performClick();
		waitUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(focus.isChecked());
		assertEquals(0, rows("D_UserFans", "UserID", anchor.getUserId()).length());
	}

	@Test
	public void ownPageRefusesFollowAndMessageAndSignedOutGoesToLogin() throws Exception {
		LoginUser me = login(account("自己"));
		AnchorActivity a = open(me.getUserId());
		RadioButton focus = (RadioButton) a.findViewById(R.id.rb_focus);
		focus.performClick();
		// Refusals on one's own page are shown at once, so the toast is read without waiting.
		assertEquals("不能关注自己哦~", ShadowToast.getTextOfLatestToast());
		assertFalse(focus.isChecked());
		a.findViewById(R.id.tv_private_msg).performClick();
		assertEquals("不支持给自己发私信哦~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, rows("D_UserFans", "UserID", me.getUserId()).length());

		// An empty LoginUser counts as signed out, so both the message and follow actions must
		// route to LoginActivity.
		login(new LoginUser());
		a.findViewById(R.id.tv_private_msg).performClick();
		next(a, LoginActivity.class);
		focus.performClick();
		next(a, LoginActivity.class);
	}

	@Test
	public void privateMessageOpensTheChatWithTheAnchor() throws Exception {
		LoginUser anchor = account("主播");
		login(account("听众"));
		AnchorActivity a = open(anchor.getUserId());
		a.findViewById(R.id.tv_private_msg).performClick();
		Intent chat = next(a, PrivateMsgActivity.class);
		assertEquals(anchor.getUserId(), chat.getStringExtra("id"));
		assertEquals(anchor.getUserName(), chat.getStringExtra("name"));
	}

	@Test
	public void shareOpensTheShareListOnceTheAvatarIsLoaded() throws Exception {
		LoginUser anchor = account("主播");
		// Giving the anchor a Profile value provides an avatar to load, which sharing waits on.
		JNTV.insertOrUpdate(new JSONObject().put("UserTable",
				new JSONObject().put("RowKey", anchor.getUserId()).put("Profile", "f-cover1")));
		AnchorActivity a = open(anchor.getUserId());
		Intent[] share = new Intent[1];
		// Share is clicked repeatedly until it starts an activity, because it does nothing until
		// the avatar is loaded. The array carries the intent out of the lambda, which can only
		// capture effectively final locals.
		waitUntil(() -> {
			a.findViewById(R.id.tv_share).performClick();
			return (share[0] = shadowOf(a).getNextStartedActivity()) != null;
		});
		assertEquals(ShareListActivity.class.getName(), share[0].getComponent().getClassName());
		assertEquals("typeNoPlay", share[0].getStringExtra("shareType"));
		assertEquals(anchor.getUserName(), share[0].getStringExtra("title"));
		// The share link is the anchor share base URL followed by the user id.
		assertEquals(JNTV.ANCHORSHARE_BASEURL + anchor.getUserId(), share[0].getStringExtra("redirectUrl"));
		assertEquals(ShareConstant.SHARE_MEDIA_USER, share[0].getIntExtra("mediaType", 0));
	}

	@Test
	public void countsOpenTheAnchorsVoicesAlbumsFollowingFansAndCampaigns() throws Exception {
		LoginUser anchor = account("主播");
		AnchorActivity a = open(anchor.getUserId());
		View h = header(a);
		h.findViewById(R.id.ll_voice).performClick();
		// The voices page receives its fragment class and a per-tab Bundle carrying the anchor's
		// id.
		Intent voices = next(a, TemplateTabListActivity.class);
		Bundle tab = (Bundle) voices.getParcelableArrayListExtra("bundle_tab").get(0);
		assertEquals(anchor.getUserId(), tab.getString("userId"));
		assertEquals(AudioListFragment.class.getName(), voices.getStringArrayListExtra("fragments_tab").get(0));
		h.findViewById(R.id.ll_album).performClick();
		assertEquals(AlbumListFragment.class.getName(), next(a).getStringArrayListExtra("fragments_tab").get(0));
		h.findViewById(R.id.ll_focus).performClick();
		Intent following = next(a, AnchorListActivity.class);
		// Following and fans open the same list screen, told apart by anchor_type "0" and "1".
		assertEquals("0", following.getStringExtra("anchor_type"));
		h.findViewById(R.id.ll_fans).performClick();
		Intent fans = next(a);
		assertEquals(anchor.getUserId(), fans.getStringExtra("anchorId"));
		assertEquals("1", fans.getStringExtra("anchor_type"));
		a.findViewById(R.id.tv_more).performClick();
		// Campaigns are reached through the "more" dialog rather than the header.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_activity).performClick();
		Intent campaigns = next(a, FragmentContainer.class);
		assertEquals(anchor.getUserId(), campaigns.getStringExtra("userId"));
	}

	@Test
	public void feedPlaysTheForwardedAudioOpensItAndShowsPictures() throws Exception {
		AudioServiceController player = AudioServiceController.getInstance();
		// Loading an empty list resets the shared player, so isPlaying below reflects only this
		// test's click.
		player.loadMedia(new ArrayList<Media>(), 0, false);
		LoginUser anchor = account("主播");
		// The new audio's RowKey is read from the insert reply so that the opened player can be
		// matched to it.
		String audio = JNTV.insertOrUpdate(new JSONObject().put("D_Audio", new JSONObject().put("Name", "晚间新闻")
				.put("FileGuid", "f-audio1").put("F_SYZT", "2").put("F_CRUser", anchor.getUserId())))
				.getJSONObject("ResponseObject").getJSONObject("D_Audio").getString("RowKey");
		// Two posts are written: a forwarded audio (PublishType "1") and a picture post
		// (PublishType "2") whose GUIDs are comma-separated.
		JNTV.insertOrUpdate(new JSONObject().put("D_Dynamics", new JSONObject().put("PublishType", "1")
				.put("ForwardAudioID", audio).put("ForwardAudioGUID", "f-audio1").put("ForwardAudioName", "晚间新闻")
				.put("F_CRUser", anchor.getUserId())));
		JNTV.insertOrUpdate(new JSONObject().put("D_Dynamics", new JSONObject().put("PublishType", "2")
				.put("ForwardAudioGUID", "f-cover1, f-cover2").put("F_CRUser", anchor.getUserId())));
		AnchorActivity a = open(anchor.getUserId());
		ListView list = (ListView) a.findViewById(R.id.refresh_list);
		header(a).findViewById(R.id.news).performClick();
		// Rows 1 and 2 are the two posts under the header, so rows 1 and 2 always hold one post
		// each in some order.
		waitUntil(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 3); // the feed's loaded

		// The post order is not fixed, so the audio post is found by its layout id.
		int audioRow = row(list, 1).getId() == R.id.ll_item_audio ? 1 : 2;
		View item = row(list, audioRow);
		item.findViewById(R.id.iv_play).performClick();
		waitUntil(() -> player.isPlaying());
		// After playback starts, the audio's own lookup may still answer, and playback must
		// survive that reply with the same location.
		settle(); // the audio's own query answers
		assertTrue(player.isPlaying());
		assertEquals(Dynamic.formURL("f-audio1"), player.getCurrentMediaLocation());
		// Clicking the row itself, rather than its play button, must open the player screen for
		// that audio.
		list.performItemClick(item, audioRow, 0);
		Intent playing = next(a, PlayingNoLiveActivity.class);
		assertEquals(audio, ((Media) playing.getParcelableArrayListExtra("media").get(0)).getAudioId());

		// With rows 1 and 2, 3 - audioRow is the other post; for example, audioRow 2 gives row 1.
		row(list, 3 - audioRow).findViewById(R.id.image3).performClick();
		Intent viewer = next(a, ImagePagerActivity.class);
		assertArrayEquals(new String[] { Dynamic.getPhotoUrl("f-cover1"), Dynamic.getPhotoUrl("f-cover2") },
				viewer.getStringArrayExtra("image_urls"));
	}

	/** The URLs of the pictures a feed row shows, row by row. */
	private static List<String> pictures(View v) {
		List<String> l = new ArrayList<String>();
		// Walks the tree depth first in child order and collects only visible NetworkImageViews. A
		// hidden container hides its whole subtree, so pictures left in an unused slot do not
		// count.
		if (v.getVisibility() == View.VISIBLE && v instanceof NetworkImageView) {
			l.add(((NetworkImageView) v).getImageURL());
		} else if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				l.addAll(pictures(((ViewGroup) v).getChildAt(i)));
			}
		}
		return l;
	}

	@Test
	public void feedPicturesShowInOrderAndOnePictureAloneAlsoInARowOfFour() throws Exception {
		LoginUser anchor = account("主播");
		String[] four = { "f-p1", "f-p2", "f-p3", "f-p4" };
		JNTV.insertOrUpdate(new JSONObject().put("D_Dynamics", new JSONObject().put("PublishType", "2")
				.put("ForwardAudioGUID", String.join(", ", four)).put("F_CRUser", anchor.getUserId())));
		JNTV.insertOrUpdate(new JSONObject().put("D_Dynamics", new JSONObject().put("PublishType", "2")
				.put("ForwardAudioGUID", "f-p1").put("F_CRUser", anchor.getUserId())));
		AnchorActivity a = open(anchor.getUserId());
		ListView list = (ListView) a.findViewById(R.id.refresh_list);
		header(a).findViewById(R.id.news).performClick();
		waitUntil(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 3);
		// The single-picture post is found by its count text, which reads 1 picture in total, and
		// the four-picture post is then row 3 - one.
		int one = "共1张".equals(((TextView) row(list, 1).findViewById(R.id.tv_count)).getText().toString()) ? 1 : 2;
		View ofFour = row(list, 3 - one);
		List<String> urls = new ArrayList<String>();
		for (String p : four) {
			urls.add(Dynamic.getPhotoUrl(p));
		}
		assertEquals(urls, pictures(ofFour));
		assertEquals(urls.subList(0, 1), pictures(row(list, one)));
		// Rendering the single-picture post into the recycled four-picture view must leave only
		// one visible picture, so the leftover slots have to be hidden.
		assertEquals(urls.subList(0, 1), pictures(list.getAdapter().getView(one, ofFour, list)));
	}

	@Test
	public void feedTextAndPicturePostsShowTheirWords() throws Exception {
		LoginUser anchor = account("主播");
		JNTV.insertOrUpdate(new JSONObject().put("D_Dynamics", new JSONObject().put("PublishType", "0")
				.put("Content", "今天天气真好").put("F_CRUser", anchor.getUserId())));
		JNTV.insertOrUpdate(new JSONObject().put("D_Dynamics", new JSONObject().put("PublishType", "2")
				.put("Content", "两张照片配文字").put("ForwardAudioGUID", "f-p1, f-p2").put("F_CRUser", anchor.getUserId())));
		AnchorActivity a = open(anchor.getUserId());
		ListView list = (ListView) a.findViewById(R.id.refresh_list);
		header(a).findViewById(R.id.news).performClick();
		waitUntil(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 3);
		List<String> words = new ArrayList<String>();
		for (int i = 1; i <= 2; i++) {
			words.add(((TextView) row(list, i).findViewById(R.id.tv_content)).getText().toString());
		}
		// Sorting with a null comparator uses natural String order, so the check does not depend
		// on feed order.
		words.sort(null);
		assertEquals(Arrays.asList("两张照片配文字", "今天天气真好"), words);
	}
}
