/*
 * Starts ShareListActivity with what to share. shareIntent sets the extras common to both ways,
 * and "shareType" tells them apart ("typePlay" or "typeNoPlay"). The playing way adds the music
 * fields, mediaId and mediaType to the same intent before starting it.
 */
package com.landalin.jntv.tool;

import android.app.Activity;
import android.content.Intent;

import com.landalin.jntv.activity.ShareListActivity;

/**
 * What is shared (the "mediaType" extra) and the two ways of opening ShareListActivity.
 */
public class ShareConstant {

	/**
	 * The values passed as mediaType to share2ThirdPlatformPlaying.
	 */
	public static final int SHARE_MEDIA_AUDIO = 1;
	public static final int SHARE_MEDIA_BROADCAST = 2;
	public static final int SHARE_MEDIA_USER = 3;

	/**
	 * Shares something playable: a page plus its music (musicUrl, musicTitle, musicAuthor).
	 */
	public static void share2ThirdPlatformPlaying(Activity activity, byte[] bitmapInByte, String imageUrl,
			String title, String content, String redirectUrl, String musicUrl, String musicTitle,
			String musicAuthor, String mediaId, int mediaType) {
		// The common extras come first, so this intent already carries the picture, title, text
		// and link when the music extras are added.
		Intent intent = shareIntent(activity, "typePlay", bitmapInByte, imageUrl, title, content, redirectUrl);
		intent.putExtra("musicUrl", musicUrl);
		intent.putExtra("musicTitle", musicTitle);
		intent.putExtra("musicAuthor", musicAuthor);
		intent.putExtra("mediaId", mediaId);
		intent.putExtra("mediaType", mediaType);
		activity.startActivity(intent);
	}

	/**
	 * Shares a page: picture, title, text and link.
	 */
	public static void share2ThirdPlatformNoPlay(Activity activity, byte[] bitmapInByte, String imageUrl,
			String title, String content, String redirectUrl) {
		activity.startActivity(shareIntent(activity, "typeNoPlay", bitmapInByte, imageUrl, title, content,
				redirectUrl));
	}

	/**
	 * Every extra is put even when its value is null. For example, bitmapInByte is null when
	 * ShareUtil.bmpToByteArray got no bitmap.
	 */
	private static Intent shareIntent(Activity activity, String shareType, byte[] bitmapInByte, String imageUrl,
			String title, String content, String redirectUrl) {
		Intent intent = new Intent(activity, ShareListActivity.class);
		intent.putExtra("shareType", shareType);
		intent.putExtra("bitmapInByte", bitmapInByte);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("redirectUrl", redirectUrl);
		return intent;
	}
}
