/*
 * Shows a compose screen for posting shared content to Tencent Weibo. onCreate reads the share
 * payload from the intent extras and checks the SDK's stored access token. If there is no token,
 * it opens the authorization activity for a result; a successful result fills the screen, and
 * anything else closes it. Send picks a post type from the "shareType" extra: a picture post with
 * the bitmap, or a music post with an image URL and track details. Both append the redirect URL
 * and a fixed suffix to the text. The SDK callback shows the outcome and closes the screen only on
 * success.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ShareUtil;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/**
 * 腾讯微博分享页
 */
public class TencentWeiboShareActivity extends Activity implements View.OnClickListener {

	private TextView mNickName; // 保存用户名
	private EditText mShareContentText; // 保存分享内容
	private ImageView mDeleteIcon;
	private ImageView mShareImageView;

	/**
	 * Decoded from the "bitmapInByte" extra, falling back to a bundled drawable; the delete icon
	 * sets it to null.
	 */
	private Bitmap SHARE_BITMAP;
	/**
	 * Used only by the music post, while the picture post uses SHARE_BITMAP instead; the delete
	 * icon clears both.
	 */
	private String SHARE_BITMAP_PATH;
	private String SHARE_CONTENT;
	private String SHARE_REDIRECT_URL;
	private String SHARE_MUSIC_URL;
	private String SHARE_MUSIC_TITLE;
	private String SHARE_MUSIC_AUTHOR;
	private String SHARE_BIG_TYPE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tencentweibo_share);

		// 设置监听
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		
		// 初始化页面装载控件
		mNickName = (TextView) findViewById(R.id.tv_name);
		mShareContentText = (EditText)findViewById(R.id.edt_share_content);
		mShareImageView = (ImageView) findViewById(R.id.iv_share_image);
		mDeleteIcon = (ImageView) findViewById(R.id.iv_image_delete);
		mDeleteIcon.setOnClickListener(this);

		// 以下获取该Activity相关参数
		SHARE_BIG_TYPE = getIntent().getExtras().getString("shareType");
		byte[] bitmapByte = getIntent().getExtras().getByteArray("bitmapInByte");
		// A missing or zero-length byte array falls back to the ic_dingdong drawable, so a picture
		// post always has a bitmap unless the user deletes it.
		if (bitmapByte != null && bitmapByte.length != 0) {
			SHARE_BITMAP = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
		} else {
			SHARE_BITMAP = ShareUtil.drawableToBitmap(getResources().getDrawable(R.drawable.ic_dingdong));
		}
		SHARE_BITMAP_PATH = getIntent().getStringExtra("imageUrl");
		SHARE_CONTENT = getIntent().getStringExtra("content");
		SHARE_REDIRECT_URL = getIntent().getStringExtra("redirectUrl");
		SHARE_MUSIC_URL = getIntent().getStringExtra("musicUrl");
		SHARE_MUSIC_AUTHOR = getIntent().getStringExtra("musicAuthor");
		SHARE_MUSIC_TITLE = getIntent().getStringExtra("musicTitle");
	
		// 根据本地是否有令牌判断是否被授权
		String tencentWeiboAcessToken = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
		// Both a missing token and an empty token count as not authorized.
		if (tencentWeiboAcessToken == null || "".equals(tencentWeiboAcessToken)) {
			Toast.makeText(this, "请先授权", Toast.LENGTH_SHORT).show();
			// Request code 2 is not checked in onActivityResult; any result there is treated as
			// the answer from this authorization screen.
			startActivityForResult(new Intent(this,TencentWeiboAuthorizeActivity.class), 2);
		} else { 
			setData();
		}
	}

	/**
	 * 设置相关参数
	 */
	private void setData() {

		// The nickname is read from the same persistent store that holds the access token.
		String nicName = Util.getSharePersistent(getApplicationContext(), "NICK");
		mNickName.setText(nicName);
		// A null content extra leaves the field empty, and the cursor then goes to position 0.
		mShareContentText.setText(SHARE_CONTENT);
		mShareImageView.setImageBitmap(SHARE_BITMAP);

		// 设置焦点，并将光标移至分享文字内容末尾
		mShareContentText.setSelection(mShareContentText.getText().length());
	
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_cancel:
			onBackPressed();
			break;
		case R.id.tv_send:
			// Any shareType other than these two sends nothing, but the keyboard is still hidden.
			if(SHARE_BIG_TYPE.equals("typeNoPlay")){
				share2TencentWeiboNoPlay(SHARE_BITMAP, mShareContentText.getText().toString(), SHARE_REDIRECT_URL);
			} else if (SHARE_BIG_TYPE.equals("typePlay")){
				share2TencentWeiboPlay(SHARE_BITMAP_PATH, mShareContentText.getText().toString(),
							SHARE_REDIRECT_URL, SHARE_MUSIC_URL, SHARE_MUSIC_TITLE, SHARE_MUSIC_AUTHOR);
			}
			FileUtil.hideKeyboard(this, mShareContentText);
			break;
		case R.id.iv_image_delete:
			// Only the image is removed; the share text and the redirect URL are still sent.
			mShareImageView.setVisibility(View.GONE);
			mDeleteIcon.setVisibility(View.GONE);
			SHARE_BITMAP = null;
			SHARE_BITMAP_PATH = null;
			break;
		}
	}

	/**
	 * 分享含有播放功能的音乐
	 * @param imageUrl
	 * @param content
	 * @param redirectUrl
	 * @param musicUrl
	 * @param musicTitle
	 * @param musicAuthor
	 */
	private void share2TencentWeiboPlay(String imageUrl, String content, String redirectUrl, String musicUrl, String musicTitle, String musicAuthor) {
		// The token is read again at send time. If it is missing, authorization runs again and a
		// successful result calls setData, which resets the text field to SHARE_CONTENT.
		String tencentWeiboAcessToken = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
		if (tencentWeiboAcessToken != null && !"".equals(tencentWeiboAcessToken)) {

			AccountModel account = new AccountModel(tencentWeiboAcessToken);
			WeiboAPI weiboApi = new WeiboAPI(account);
			// String.format turns a null redirect URL into the text "null" in the appended suffix.
			String url = redirectUrl;
			// 分享文字部分
			content = content + String.format(" %s (分享自叮咚FM @叮咚FM)", url);

			// Passes the image URL rather than the bitmap, together with the music URL, title and
			// author.
			weiboApi.reAddWeibo(getApplicationContext(), content, imageUrl, null, musicUrl, musicTitle, musicAuthor, new TencentWeiboCallBack(), null, 0x04);
		} else {
			Toast.makeText(this, "请先授权", Toast.LENGTH_SHORT).show();
			startActivityForResult(new Intent(this,TencentWeiboAuthorizeActivity.class), 2);
		}
	}
	
	/**
	 * 分享不含有播放功能的图片
	 * @param bitmap
	 * @param content
	 * @param redirectUrl
	 */
	private void share2TencentWeiboNoPlay(Bitmap bitmap, String content, String redirectUrl) {
		String tencentWeiboAcessToken = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
		if (tencentWeiboAcessToken != null && !"".equals(tencentWeiboAcessToken)) {

			AccountModel account = new AccountModel(tencentWeiboAcessToken);
			WeiboAPI weiboApi = new WeiboAPI(account);
			String url = redirectUrl;
			// 分享文字部分
			content = content + String.format(" %s (分享自叮咚FM @叮咚FM)", url);

			// Uploads the bitmap itself; the bitmap is null if the user deleted the image.
			weiboApi.addPic(getApplicationContext(), content, "json", 0.0, 0.0, bitmap, 0x00,0x00, new TencentWeiboCallBack(), null, 0x04);
		} else {
			Toast.makeText(this, "请先授权", Toast.LENGTH_SHORT).show();
			startActivityForResult(new Intent(this,TencentWeiboAuthorizeActivity.class), 2);
		}
	}

	/**
	 * 授权页返回后，授权成功则显示分享内容，否则关闭本页
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including the user backing out of authorization, closes
		// this share page.
		if (resultCode == RESULT_OK) {
			setData();
		}else {
			finish();
		}
	}

	/**
	 * 腾讯微博回调类
	 */
	private class TencentWeiboCallBack implements HttpCallback {
		/**
		 * Runs when the SDK request finishes; a null result is ignored and the screen stays open.
		 */
		@Override
		public void onResult(Object object) {
			// An expired result shows the SDK's error message. A successful one shows a toast and
			// finishes. Any other failure shows a toast and keeps the page open so the user can
			// send again.
			if (object != null) {
				ModelResult result = (ModelResult) object;
				if (result.isExpires()) {
					Toast.makeText(TencentWeiboShareActivity.this, result.getError_message(), Toast.LENGTH_SHORT).show();
				} else {
					if (result.isSuccess()) {
						Toast.makeText(TencentWeiboShareActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(TencentWeiboShareActivity.this, R.string.share_fail, Toast.LENGTH_SHORT).show();
						// Also prints the SDK error message to standard error.
						System.err.println("--------------------" + ((ModelResult) object).getError_message());
					}
				}
			}
		}
	}

}
