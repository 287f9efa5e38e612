/*
 * Runs the sharing flow under Robolectric. A bare activity asks ShareConstant to share the audio
 * being played, and the share list is built from the intent that call starts. The tests then tap
 * list rows and follow each started intent into the Tencent Weibo share and authorize screens. The
 * two Tencent grants are static account state, and each test sets them just before the step that
 * needs an account. Results pass between the separately built activities by hand through
 * receiveResult, and next() drives the main looper until the awaited intent appears.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.SocialSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.tool.ShareConstant;
import com.landalin.jntv.tool.ShareUtil;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Sharing: ShareListActivity (from ShareConstant), TencentWeiboShareActivity and TencentWeiboAuthorizeActivity. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

	/**
	 * Both grant calls are static, so clearing them before every test stops an account granted in
	 * one test from reaching the next.
	 */
	@Before
	public void noAccounts() {
		Tencent.grant(null, null, null, null);
		AuthHelper.grant(null, null);
	}

	/** The share list as a player opens it through ShareConstant. */
	private static ShareListActivity shareList() {
		// The player never shows anything itself; it only needs to be a real started activity so
		// that ShareConstant can launch the share list from it.
		Activity player = Robolectric.buildActivity(Activity.class).setup().get();
		byte[] cover = ShareUtil.bmpToByteArray(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), true);
		// The description passed here ("好听的故事") is the text the Weibo share screen is later
		// expected to prefill.
		ShareConstant.share2ThirdPlatformPlaying(player, cover, "http://www.audiohub.example/cover.png", "小兔子的梦",
				"好听的故事", "http://www.audiohub.example/share", "http://www.audiohub.example/a1.mp3", "小兔子的梦", "主播小红",
				"au1001", ShareConstant.SHARE_MEDIA_AUDIO);
		// The list is built from the intent ShareConstant started, so it receives exactly the
		// extras the app would send.
		return Robolectric.buildActivity(ShareListActivity.class, next(player)).setup().get();
	}

	@Test
	public void qqSharesCompleteOnlyForAGrantedAccount() {
		ShareListActivity a = shareList();
		ListView targets = (ListView) a.findViewById(R.id.lv_share);
		// With no QQ account granted, tapping row 1 must leave the list open.
		targets.performItemClick(null, 1, 0);
		assertFalse(a.isFinishing());
		Tencent.grant("openid", "token", "QQ用户", "");
		// Once an account is granted, tapping row 2 completes at once, shows the success toast and
		// finishes the list.
		targets.performItemClick(null, 2, 0);
		assertEquals(a.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void tencentWeiboShareIsAuthorisedFirstThenSent() {
		ShareListActivity a = shareList();
		((ListView) a.findViewById(R.id.lv_share)).performItemClick(null, 0, 0);
		// The list opened through the playing-share path, so the Weibo intent must carry shareType
		// "typePlay".
		Intent weibo = next(a);
		assertEquals("typePlay", weibo.getStringExtra("shareType"));
		TencentWeiboShareActivity share = Robolectric.buildActivity(TencentWeiboShareActivity.class, weibo).setup().get();
		// No Weibo account is granted yet, so creating the share screen shows this toast and
		// starts authorization for a result.
		assertEquals("请先授权", ShadowToast.getTextOfLatestToast());
		IntentForResult asked = shadowOf(share).getNextStartedActivityForResult();
		assertTrue("Android answers only a request code >= 0", asked.requestCode >= 0);
		Intent auth = asked.intent;
		// The grant must come before the authorize screen is built, since that screen decides its
		// result while it is being created.
		AuthHelper.grant("weibo-token", "微博用户");
		TencentWeiboAuthorizeActivity authorize = Robolectric.buildActivity(TencentWeiboAuthorizeActivity.class, auth)
				.setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(authorize).getResultCode());
		// The activities are built separately, so the share screen gets the authorization result
		// by hand, with the request's own intent.
		shadowOf(share).receiveResult(auth, Activity.RESULT_OK, null);
		assertEquals("微博用户", ((TextView) share.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("好听的故事", ((TextView) share.findViewById(R.id.edt_share_content)).getText().toString());
		share.findViewById(R.id.tv_send).performClick();
		assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	@Test
	public void refusedAuthorisationClosesTheShareScreen() {
		// This intent is built directly, without the share list, and uses the "typeNoPlay" path
		// with plain content.
		Intent weibo = new Intent().putExtra("shareType", "typeNoPlay").putExtra("content", "分享");
		TencentWeiboShareActivity share = Robolectric.buildActivity(TencentWeiboShareActivity.class, weibo).setup().get();
		// AuthHelper is still cleared, so the share screen starts authorization as soon as it is
		// created.
		Intent auth = next(share);
		TencentWeiboAuthorizeActivity authorize = Robolectric.buildActivity(TencentWeiboAuthorizeActivity.class, auth)
				.setup().get();
		// With no Weibo account granted, authorization ends as cancelled and shows the
		// login_cancel toast.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(authorize).getResultCode());
		assertEquals(authorize.getString(R.string.login_cancel), ShadowToast.getTextOfLatestToast());
		// Passing the cancellation back must close the share screen instead of leaving it waiting
		// for an account.
		shadowOf(share).receiveResult(auth, Activity.RESULT_CANCELED, null);
		assertTrue(share.isFinishing());
	}
}
