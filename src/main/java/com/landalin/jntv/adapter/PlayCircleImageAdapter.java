/*
 * Drives a ViewPager that loops endlessly over images listed in a JSON array. getCount reports
 * Integer.MAX_VALUE, and each page position is reduced modulo the real item count to pick an
 * entry's "Icon" URL. Each page is a fresh ImageView tagged with its URL, and the loader's
 * listener checks that tag before setting the bitmap, so a result for another URL is not applied.
 * The private QueryAudioT task looks up an audio or album record and opens the matching screen,
 * showing a progress dialog between onPreExecute and afterAll.
 */
package com.landalin.jntv.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;

import uk.co.senab.photoview.DisplayOptions;

public class PlayCircleImageAdapter extends PagerAdapter {
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private JSONArray mJsonArray;
			
	private ImageLoader mImageLoader;
	
	public PlayCircleImageAdapter(Context context, JSONArray jsonArray) {
		super();
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mJsonArray = jsonArray;
		
		mImageLoader = ImageLoader.getInstance();
	}
	
	public void setJsonArray(JSONArray jsonArray) {
		mJsonArray = jsonArray;
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager drop and rebuild every page on
		// notifyDataSetChanged, which setJsonArray relies on to show new data.
		return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}
	
	public int getRealCount() {
		return mJsonArray == null ? 0 : mJsonArray.length();
	}
	
	/**
	 * Returns null only when the array is empty or missing. With 3 items, position 7 maps to entry
	 * 7 % 3 = 1. A value without "://" is passed through Dynamic.getPhotoUrl. If reading "Icon"
	 * throws, the empty string stays and is passed through the same way.
	 */
	public String getItemURL(int position) {
		int realCount = getRealCount();
		String iconUrl = realCount > 0 ? "":null;
		if(realCount > 0) {
			int realPosition = position % realCount;
			try {
				iconUrl = mJsonArray.getJSONObject(realPosition).getString("Icon");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(iconUrl.indexOf("://") < 0){
				iconUrl = Dynamic.getPhotoUrl(iconUrl);
			}
		}
		return iconUrl;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = (ImageView) mLayoutInflater.inflate(R.layout.pager_item_image, container,false);
		ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		container.addView(image, lp);
		
		final String url = getItemURL(position);
		// The tag is the key that ImageLoadingListener compares against, so it must be set before
		// loading starts.
		image.setTag(url);
		if (url != null) {
			mImageLoader.loadImage(url, DisplayOptions.imageOptsMask(),
					new ImageLoadingListener(mContext, image, R.drawable.default_icon));
		}
		image.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return image;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object != null && object instanceof View) {
			container.removeView((View) object);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	class ImageLoadingListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
		private ImageView mView;
		private Bitmap mDefaultBitmap;
		
		public ImageLoadingListener(Context context, ImageView photo, int defaultIcon) {
			mView = photo;
			// The default bitmap is decoded once per listener, which means once per instantiated
			// page.
			mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(), defaultIcon);
		}
		
		public ImageLoadingListener(ImageView photo, Bitmap defaultBitmap) {
			mView = photo;
			mDefaultBitmap = defaultBitmap;
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (imageUri.equals(mView.getTag())) {
				mView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (imageUri.equals(mView.getTag())) {
				mView.setImageBitmap(mDefaultBitmap);
			}
			
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
	}
	
	private class QueryAudioT extends AsyncT {

		private Dialog mDialog;
		private String mTableName;
		
		public QueryAudioT(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = DialogUtil.createDialog(mContext, "");
			mDialog.show();
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			// params[1] is the table name and is kept for parseResultJSON and handleParsedResult.
			// params[0] is passed as the second argument to JNTV.queryByPrimarykey.
			mTableName = (String) params[1];
			
			return JNTV.queryByPrimarykey((String)params[1], (String)params[0]);
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			JSONObject resObj = response.optJSONObject("ResponseObject");
			if(resObj != null) {
				// Only "D_Audio" and "D_Album" yield a result. Any other table name, or a response
				// without "ResponseObject", gives null.
				if("D_Audio".equals(mTableName)) {
					return resObj.optJSONObject("D_Audio");
				} else if("D_Album".equals(mTableName)) {
					return resObj.optJSONObject("D_Album");
				}
			}
			return null;
		}

		@Override
		public void handleParsedResult(Object result) {
			try {
				// An audio record opens PlayingNoLiveActivity with a one-item Media list at index
				// 0. An album opens AlbumActivity with its "RowKey", "F_CRUser" and "Name". Any
				// exception, such as a missing field, ends the method without opening anything.
				if(result == null || !(result instanceof JSONObject)) {
					return;
				}
				JSONObject jsonObject = (JSONObject) result;
				if("D_Audio".equals(mTableName)) {
					ArrayList<Media> list = new ArrayList<Media>();
					Media media = Media.fromJSON(jsonObject);
					list.add(media);
					
					Intent intent = new Intent();
					intent.putExtra("media", list);
					intent.putExtra("index", 0);
					intent.setClass(mContext, PlayingNoLiveActivity.class);
					mContext.startActivity(intent);
				} else if("D_Album".equals(mTableName)) {
					Intent intent = new Intent(mContext, AlbumActivity.class);
					intent.putExtra("rowkey", jsonObject.getString("RowKey"));
					intent.putExtra("creator", jsonObject.getString("F_CRUser"));
					intent.putExtra("title", jsonObject.getString("Name"));
					mContext.startActivity(intent);
				} else if("D_Activity".equals(mTableName)) {
				}
			} catch (Exception e) {
			}
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			// mDialog is assigned only in onPreExecute, so this relies on that step having run
			// first.
			mDialog.cancel();
		}
		
	}

}
