/*
 * Shows a grid of audio entries, each with a cover, a name and a play button. Covers load through
 * the shared ImageLoader into MyImageLoadingListener, which draws the result only if the
 * ImageView's tag still matches the URL. The play icon shows whether VLCTool reports the entry's
 * media location as playing on the shared AudioServiceController. A click turns every entry in
 * mArray into a Media list and hands it with the row's position to playPauseLiveMedia.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.VLCTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import uk.co.senab.photoview.DisplayOptions;

public class VoiceAdapter extends BaseAdapter {
	private AudioServiceController mController;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	private JSONArray mArray;
	/**
	 * Number of grid columns, used only for sizing the cover.
	 */
	private final int mNumOfCulumns;

	private Context mContext;
	private int mImageSize = 0;

	public VoiceAdapter(Context context, int numOfCols) {
		mContext = context;
		mController = AudioServiceController.getInstance();

		mNumOfCulumns = numOfCols;

		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();

		// Truncated to an int. At density 2 this gives 30 px, so 720 px across 2 columns makes a
		// 360 - 30 = 330 px cover.
		int _15dp = (int) (context.getResources().getDisplayMetrics().density * 15);
		mImageSize = context.getResources().getDisplayMetrics().widthPixels / mNumOfCulumns - _15dp;
	}

	/**
	 * Replaces the array reference only; rows refresh on the next getView.
	 */
	public void setAudios(JSONArray arr) {
		mArray = arr;
	}

	/**
	 * Returns the same array the adapter reads from.
	 */
	public JSONArray getAudios() {
		return mArray;
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.griditem_voice, null);
			vh.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mImageSize, mImageSize);
			vh.photo.setLayoutParams(lp);
			vh.play = (ImageView) convertView.findViewById(R.id.iv_play);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		JSONObject audio = getItem(position);
		if (audio != null) {
			String mName = audio.optString("Name");
			String mCoverUrl = Dynamic.getPhotoUrl(audio.optString("Icon"));
			// This location is used only to test whether the entry is currently playing.
			final String mMediaLocation = Dynamic.formURL(audio.optString("FileGuid"));

			vh.name.setText(mName);
			// The tag must be set before loadImage, because the listener compares the finished URI
			// against it.
			vh.photo.setTag(mCoverUrl);
			// loadImage does not bind the view itself, so the listener sets the bitmap or the
			// fallback.
			mImageLoader.loadImage(mCoverUrl, DisplayOptions.musicOpts(), new MyImageLoadingListener(vh.photo));

			// The icon is fixed at bind time; a change in playback shows only when the row is
			// rebound.
			vh.play.setImageResource(VLCTool.isMediaPlaying(mController, mMediaLocation) ? R.drawable.ic_suspend
					: R.drawable.ic_play);

			vh.play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click rebuilds the whole list as Media and starts at this row's position.
					// Any exception, such as a malformed entry, is logged and told to the user, and
					// nothing is played because playPauseLiveMedia runs only after the loop finishes.
					try {
						ArrayList<Media> mMediaList = new ArrayList<Media>();
						if (mArray != null && mArray.length() > 0) {
							for (int i = 0; i < mArray.length(); i++) {
								JSONObject audio = mArray.getJSONObject(i);
								Media media = Media.fromJSON(audio);
								mMediaList.add(media);
							}
							// Indexes in mMediaList match mArray one to one, so the row's position
							// selects that row's media.
							VLCTool.playPauseLiveMedia(mController, mMediaList, position);
						}
					} catch (Exception e) {
						Log.e("VoiceAdapter", "Failed to build media list for playback", e);
						Toast.makeText(mContext, "播放失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		return convertView;
	}

	private class MyImageLoadingListener implements ImageLoadingListener {
		private Bitmap defaultbitmap;
		private ImageView photo;

		private MyImageLoadingListener(ImageView i) {
			photo = i;
			// A fresh default bitmap is decoded for each listener, which means once per bound row.
			defaultbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_icon);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (!imageUri.equals(photo.getTag()))   //判断如果下载完了 外部已经不是相同的图片 直接返回吧
				return;
			// On failure the cover falls back to default_icon.
			photo.setImageBitmap(defaultbitmap);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// For example, a cell recycled from row A to row B carries B's URL, so A's late result
			// is dropped here.
			if (!imageUri.equals(photo.getTag()))
				return;
			photo.setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}

	/**
	 * viewholder 声音
	 */
	private class ViewHolder {
		private ImageView photo;
		private TextView name;
		private ImageView play;
	}

}
