/*
 * Exercises the signed-in user's own lists: voices in VoiceActivity through MyVoiceFragment,
 * albums in AlbumListActivity through MyAlbumFragment, and the page counts of those screens and of
 * MyFragmentAlbumActivity. Before each test the shared player is stopped and PublishHelp.login
 * signs in. Rows are inserted on the StubServer and found in a list by RowKey through rowOf, which
 * waits for them to show. A long press opens a dialog: item 0 starts an edit screen for a result,
 * and item 1 deletes on the server after yes confirms. Results from edit and create screens are
 * fed back with receiveResult.
 */
package com.landalin.jntv.fragment;

import static com.landalin.jntv.PublishHelp.insert;
import static com.landalin.jntv.PublishHelp.login;
import static com.landalin.jntv.PublishHelp.waitFor;
import static com.landalin.jntv.PublishHelp.yes;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.AlbumListActivity;
import com.landalin.jntv.activity.CreateAlbumActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.ModifyAlbumActivity;
import com.landalin.jntv.activity.ModifyVoiceActivity;
import com.landalin.jntv.activity.MyFragmentAlbumActivity;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.activity.ReleaseActivity;
import com.landalin.jntv.activity.TemplateTabListActivity;
import com.landalin.jntv.activity.VoiceActivity;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import java.util.ArrayList;

import stubserver.StubServer;

/** My voices and my albums: list, open, edit on a long press, delete; and the pagers that hold them. */
@RunWith(RobolectricTestRunner.class)
public class PublishMineTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() throws Exception {
		// The player is a singleton, so stopping it keeps a playing state from an earlier test
		// from carrying over.
		AudioServiceController.getInstance().stop();
		login();
	}

	private static ListView list(FragmentActivity a, Class<? extends Fragment> type) {
		// Returns the list of the first attached fragment of the given type, and fails the test
		// when none is attached.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
			}
		}
		throw new AssertionError(type + " not shown");
	}

	/** The list row (header counted) of the item with the RowKey, once the list holds it. */
	private static int rowOf(ListView list, String key) throws Exception {
		// A one-element array lets the lambda record the row it found.
		int[] at = { -1 };
		waitFor(() -> {
			for (int i = 1; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				// Any item that is not an AudioBean is cast to AlbumBean, so a list holding other
				// types would throw here.
				String id = item instanceof AudioBean ? ((AudioBean) item).getId() : ((AlbumBean) item).getId();
				if (key.equals(id)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		return at[0];
	}

	private static void longPress(ListView list, int row, int choice) {
		// Passes the row as the position with id 0, then picks the dialog item and runs the work
		// posted to the main looper.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		ShadowLooper.idleMainLooper();
	}

	/** VoiceActivity reads is_me, and its base TemplateTabListActivity reads a (here empty) list of fragments. */
	private static Intent myVoices() {
		// An empty fragment list is passed because the base screen reads that extra.
		return new Intent().putExtra("is_me", true)
				.putStringArrayListExtra(TemplateTabListActivity.TAG_FRAGMNETS, new ArrayList<String>());
	}

	@Test
	public void myVoicesAreListedPlayedEditedAndDeleted() throws Exception {
		VoiceActivity a = Robolectric.buildActivity(VoiceActivity.class, myVoices()).setup().get();
		ListView list = list(a, MyVoiceFragment.class);
		waitFor(() -> list.getAdapter().getCount() > 1);
		// a voice published meanwhile shows once the release is broadcast
		String key = insert("D_Audio", new JSONObject().put("Name", "我的第一段录音").put("F_CRUser", "u1001")
				.put("F_SYZT", "1").put("FileGuid", "f-audio1")).getString("RowKey");
		// Only the release broadcast makes the list reload, so rowOf would keep waiting without
		// it.
		a.sendBroadcast(new Intent("com.landalin.jntv.activity.RELEASE_DYNAMIC"));
		int row = rowOf(list, key);

		list.performItemClick(null, row, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayingNoLiveActivity.class.getName(), play.getComponent().getClassName());
		ArrayList<Media> media = play.getParcelableArrayListExtra("media");
		assertEquals(key, media.get(play.getIntExtra("index", -1)).getAudioId());

		longPress(list, row, 0);
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ModifyVoiceActivity.class.getName(), edit.getComponent().getClassName());
		JSONObject json = new JSONObject(edit.getStringExtra("json"));
		assertEquals(key, json.getString("RowKey"));
		// The edited JSON that comes back replaces the item at the same row without a reload.
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK,
				new Intent().putExtra("json", json.put("Name", "改过的名字").toString()));
		assertEquals("改过的名字", ((AudioBean) list.getAdapter().getItem(row)).getName());

		longPress(list, row, 1);
		yes();
		waitFor(() -> "删除声音成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the delete, a lookup of the key returns ErrorCode "-1".
		assertEquals("-1", JNTV.queryByPrimarykey("D_Audio", key).getString("ErrorCode"));

		a.findViewById(R.id.btn_release_voice).performClick();
		Intent release = shadowOf(a).getNextStartedActivity();
		assertEquals(ReleaseActivity.class.getName(), release.getComponent().getClassName());
		assertEquals(ReleaseActivity.FROM_NEW_VOICE, release.getStringExtra(ReleaseActivity.FORWARD_PAGE));
	}

	@Test
	public void aFirstVoiceShowsWithItsPullIndicatorDone() throws Exception {
		((JNTVApplication) RuntimeEnvironment.getApplication())
				.setLoginUser(new LoginUser(new JSONObject().put("RowKey", "u-first-voice"), "123456"));
		VoiceActivity a = Robolectric.buildActivity(VoiceActivity.class, myVoices()).setup().get();
		ListView list = list(a, MyVoiceFragment.class);
		PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
		waitFor(() -> !pull.isShown()); // no voices yet
		String key = insert("D_Audio", new JSONObject().put("Name", "第一段").put("F_CRUser", "u-first-voice")
				.put("F_SYZT", "1").put("FileGuid", "f-audio1")).getString("RowKey");
		a.sendBroadcast(new Intent("com.landalin.jntv.activity.RELEASE_DYNAMIC"));
		rowOf(list, key);
		// After the first voice arrives, the pull view must be shown again and no longer
		// refreshing.
		waitFor(() -> pull.isShown() && !pull.isRefreshing());
	}

	@Test
	public void myAlbumsAreListedOpenedEditedAndDeleted() throws Exception {
		String key = insert("D_Album", new JSONObject().put("Name", "我的专辑").put("F_CRUser", "u1001")
				.put("F_CRUserName", "听友小明")).getString("RowKey");
		AlbumListActivity a = Robolectric.buildActivity(AlbumListActivity.class, new Intent().putExtra("userId", "u1001"))
				.setup().get();
		ListView list = list(a, MyAlbumFragment.class);
		int row = rowOf(list, key);

		list.performItemClick(null, row, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(key, open.getStringExtra("rowkey"));
		assertEquals("我的专辑", open.getStringExtra("title"));

		longPress(list, row, 0);
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ModifyAlbumActivity.class.getName(), edit.getComponent().getClassName());
		JSONObject json = new JSONObject(edit.getStringExtra("json"));
		assertEquals(key, json.getString("RowKey"));
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK,
				new Intent().putExtra("json", json.put("Name", "改名专辑").toString()));
		assertEquals("改名专辑", ((AlbumBean) list.getAdapter().getItem(row)).getName());

		longPress(list, row, 1);
		yes();
		waitFor(() -> "删除专辑成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("-1", JNTV.queryByPrimarykey("D_Album", key).getString("ErrorCode"));

		// an album made on the create screen shows when it returns
		String made = insert("D_Album", new JSONObject().put("Name", "刚建的专辑").put("F_CRUser", "u1001"))
				.getString("RowKey");
		a.findViewById(R.id.btn_release_album).performClick();
		Intent create = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CreateAlbumActivity.class.getName(), create.getComponent().getClassName());
		// A result with null data is enough: the list reloads and shows the album just inserted.
		shadowOf(a).receiveResult(create, Activity.RESULT_OK, null);
		rowOf(list, made);
	}

	@Test
	public void ownPagesShowTwoTabsOthersOne() {
		// Own voice and album pages show two tabs; for "u1002", which is not the signed-in user
		// here, AlbumListActivity shows one.
		ViewPager mine = (ViewPager) Robolectric.buildActivity(VoiceActivity.class, myVoices())
				.setup().get().findViewById(R.id.pager);
		assertEquals(2, mine.getAdapter().getCount());
		ViewPager albums = (ViewPager) Robolectric.buildActivity(AlbumListActivity.class,
				new Intent().putExtra("userId", "u1001")).setup().get().findViewById(R.id.pager);
		assertEquals(2, albums.getAdapter().getCount());
		ViewPager withSubscribed = (ViewPager) Robolectric.buildActivity(MyFragmentAlbumActivity.class,
				new Intent().putExtra("userId", "u1001")).setup().get().findViewById(R.id.pager);
		assertEquals(2, withSubscribed.getAdapter().getCount());
		ViewPager others = (ViewPager) Robolectric.buildActivity(AlbumListActivity.class,
				new Intent().putExtra("userId", "u1002")).setup().get().findViewById(R.id.pager);
		assertEquals(1, others.getAdapter().getCount());
	}
}
