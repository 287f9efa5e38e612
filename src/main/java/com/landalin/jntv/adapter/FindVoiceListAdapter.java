/*
 * Binds a JSON array of audio items to list rows showing name, icon, release time, author and
 * counters, plus play/pause and favorite buttons. Playback goes through the shared
 * AudioServiceController, which receives the whole list as Media objects together with the tapped
 * position. The user's favorites are held in mSubscribeArray. QueryFansT fills it from the
 * constructor, a successful add extends it, a cancel prunes it at once, and a failed cancel
 * reloads it. Each change calls notifyDataSetChanged, so every row's favorite icon is recomputed
 * from that list.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.landalin.jntv.DataUtil.DateUtil;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.Model10;
import com.landalin.jntv.model.Model11;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.tablefield.IconCallback;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.VLCTool;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.Util;

import uk.co.senab.photoview.DisplayOptions;

public class FindVoiceListAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mArray;
	private LayoutInflater mLayoutInflater;
	private AudioServiceController mController;
	private ImageLoader mImageLoader;
	/**
	 * When non-null, the favorite button only reports its row position here, and none of the add
	 * or cancel logic runs.
	 */
	private IconCallback mIconCallback = null;
	/**
	 * Favorite records of the logged-in user. A record matches an item when its AudioID equals the
	 * item's RowKey.
	 */
	private JSONArray mSubscribeArray = new JSONArray();

	public FindVoiceListAdapter(Context context) {
		mContext = context;
		mController = AudioServiceController.getInstance();
		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
		// 从我的收藏列表获取我收藏的声音
		LoginUser loginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
		// Favorites load only for a logged-in user with a non-empty id. Otherwise the list stays
		// empty and every row shows the unsaved icon.
		if (loginUser != null && !TextUtils.isEmpty(loginUser.getUserId())) {
			new QueryFansT(context).execute(loginUser.getUserId());
		}
	}
	public void setIconCallback(IconCallback callback) {
		mIconCallback = callback;
	}

	public void setData(JSONArray audios) {
		mArray = audios;
		notifyDataSetChanged();
	}
	public JSONArray getData(){
		return mArray;
	}

	/**
	 * 追加音频
	 * 
	 * @param audios
	 */
	public void appendData(JSONArray audios) {
		// A null or empty batch changes nothing and triggers no refresh. Otherwise each entry is
		// appended in order, and the array is created on first use.
		if (audios != null && audios.length() > 0) {
			if (mArray == null) {
				mArray = new JSONArray();
			}
			for (int i = 0; i < audios.length(); i++) {
				JSONObject obj = audios.optJSONObject(i);
				mArray.put(obj);
			}
			notifyDataSetChanged();
		}
	}

	public void replace(int position, JSONObject item) {
		try {
			if (mArray != null) {
				// Android's JSONArray.put(index, value) overwrites in place and pads with nulls
				// past the end. A negative index throws JSONException, which is only logged, and
				// the refresh below still runs.
				mArray.put(position, item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		notifyDataSetChanged();
	}

	public void remove(int position) {
		if (mArray != null) {
			// Entries are compared by identity with the object at position, so every occurrence of
			// that instance is dropped: [A, B, A] with remove(0) becomes [B]. If position holds no
			// JSONObject, deleteObj is null and all non-object entries are removed instead.
			JSONObject deleteObj = mArray.optJSONObject(position);
			JSONArray newArray = new JSONArray();
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject obj = mArray.optJSONObject(i);
				if (obj != deleteObj) {
					newArray.put(obj);
				}
			}
			mArray = newArray;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// An out-of-range position or a non-object entry yields null, and getView then leaves the
		// row's content unbound.
		return mArray == null ? null : mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.find_listitem_audio, null);
			holder.audioIcon = (ImageView) convertView.findViewById(R.id.iv_audio_icon);
			holder.playPauseBtn = (ImageButton) convertView.findViewById(R.id.btn_play_pause);
			holder.audioName = (TextView) convertView.findViewById(R.id.tv_audio_name);
			holder.audioReleaseTime = (TextView) convertView.findViewById(R.id.tv_audio_release_time);
			holder.audioArtist = (TextView) convertView.findViewById(R.id.tv_audio_artist);
			holder.audioExtras = (TextView) convertView.findViewById(R.id.tv_audio_extras);
			holder.downloadAudiobtn = (RadioButton) convertView.findViewById(R.id.btn_download_audio);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject item = getItem(position);
		if (item != null) {
			String audioName = item.optString("Name");
			String iconUrl = Dynamic.getPhotoUrl(item.optString("Icon"));
			final String location = Dynamic.formURL(item.optString("FileGuid"));

			holder.audioName.setText(audioName);
			holder.audioIcon.setTag(iconUrl);
			mImageLoader.displayImage(iconUrl, holder.audioIcon, DisplayOptions.imageOpts());
			// The listener shows default_icon while loading or on failure. It applies a result
			// only if the view's tag still equals this URL, so a recycled row does not show
			// another item's image.
			mImageLoader.displayImage(iconUrl, holder.audioIcon, DisplayOptions.imageOpts(),
					new MyImageLoadingListener(holder.audioIcon));

			// Pause shows only when this item's FileGuid location is the controller's current
			// media and it is playing. A paused current item shows play.
			holder.playPauseBtn.setImageResource(isMediaPlaying(location) ? R.drawable.ic_suspend : R.drawable.ic_play);
			holder.playPauseBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						ArrayList<Media> list = new ArrayList<Media>();
						// The whole adapter list, not just this row, becomes Media objects, so the
						// controller gets a queue plus the tapped index. Any exception here, such
						// as from a non-object entry, silently skips playback.
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject item = mArray.getJSONObject(i);
							Media media = Media.fromJSON(item);
							list.add(media);
						}
						VLCTool.playPauseLiveMedia(mController, list, position);
					} catch (Exception e) {
					}
				}
			});
			holder.audioReleaseTime.setText(Dynamic.formatReleaseTime(new Date(), item.optString("F_CRDATE")));
			holder.audioArtist.setText("by " + item.optString("F_CRUserName"));
			long duration = 0;
			try {
				// Length is read as seconds and turned into milliseconds, so "75" becomes 75000.
				// An empty or non-numeric value makes parseLong throw and leaves 0.
				duration = Long.parseLong(item.optString("Length")) * 1000;
			} catch (Exception e) {
			}
			// The fields are separated by the ideographic space U+3000.
			holder.audioExtras.setText("播放:" + item.optString("PlayTimes") + "\u3000赞:"
					+ item.optString("PraiseTimes") + "\u3000评论:" + item.optString("CommentTimes")
					+ "\u3000时间:" + Util.millisToString(duration));

			// Computed at bind time, and the click handler below acts on this snapshot. It stays
			// current because every change to mSubscribeArray refreshes the list and rebinds the
			// rows.
			final boolean isSubscribed = hasSubscribed(item);
			if (isSubscribed) {
				holder.downloadAudiobtn.setBackgroundResource(R.drawable.ic_btn_save);
			} else {
				holder.downloadAudiobtn.setBackgroundResource(R.drawable.ic_btn_unsave);
			}

			holder.downloadAudiobtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mIconCallback != null) {
						mIconCallback.onIconClick(position);
					}else{
						if (isSubscribed) {
							// Cancel finds this item's favorite record and asks the server to
							// delete it by its RowKey. It drops the record locally at once,
							// without waiting for the reply. If the delete fails,
							// mCancelSubscribeCallback reloads the favorites to restore the true
							// state.
							JSONObject subscribeObject = null;
							int subIndex = 0;
							for (int i = 0; i < mSubscribeArray.length(); i++) {
								JSONObject subObject = mSubscribeArray.optJSONObject(i);
								if (subObject.optString("AudioID").equals(item.optString("RowKey"))) {
									subscribeObject = subObject;
									subIndex = i;
									break;
								}
							}
							Model11 queryAudioTask = new Model11(mCancelSubscribeCallback, "D_AudioFavor", subscribeObject.optString("RowKey"));
							queryAudioTask.execute();
							FileUtil.jsonRemove(subIndex, mSubscribeArray);
							FindVoiceListAdapter.this.notifyDataSetChanged();
						} else {
							// Adding requires a logged-in user. formFavorObject reads that user,
							// so it runs only after loginToDo returns true.
							if(LoginUtils.loginToDo(mContext)){
								Model10 queryAudioTask = new Model10(mSubscribeCallback,formFavorObject(item));
								queryAudioTask.execute();
							}
	
						}
					}

				}
			});
		}

		return convertView;
	}
	/**
	 * Scans the favorites linearly, and an empty list gives false.
	 */
	private boolean hasSubscribed(JSONObject audioObject) {
		boolean isSubscribe = false;
		if (mSubscribeArray != null && mSubscribeArray.length() != 0) {
			for (int i = 0; i < mSubscribeArray.length(); i++) {
				JSONObject subscribeObject = mSubscribeArray.optJSONObject(i);
				if (subscribeObject.optString("AudioID").equals(audioObject.optString("RowKey"))) {
					isSubscribe = true;
					break;
				}
			}
		}
		return isSubscribe;
	}

	/**
	 * Adds the D_AudioFavor record returned by the server to the local favorites, which turns this
	 * item's button to saved on the next bind. A failure changes nothing.
	 */
	private ModelCallback mSubscribeCallback = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object object) {
			System.out.println("" + object);
			Toast.makeText(JNTVApplication.getAppContext(), "收藏声音成功！", Toast.LENGTH_SHORT).show();
			JSONObject subOjbect = (JSONObject) object;
			mSubscribeArray.put(subOjbect.optJSONObject("D_AudioFavor"));
			notifyDataSetChanged();
		}

		@Override
		public void onFail(String failMsg) {
		}
	};

	private ModelCallback mCancelSubscribeCallback = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object object) {
			System.out.println("" + object);
			Toast.makeText(JNTVApplication.getAppContext(), "取消声音收藏成功！", Toast.LENGTH_SHORT).show();

		}

		// After a failed cancel the local removal may be wrong, so the full list is fetched again
		// when a user is logged in.
		@Override
		public void onFail(String failMsg) {
			LoginUser loginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
			if (loginUser != null && !TextUtils.isEmpty(loginUser.getUserId())) {
				new QueryFansT(mContext).execute(loginUser.getUserId());
			}
		}
	};

	/**
	 * Wraps the new favorite as {"D_AudioFavor": {...}}. The Audio* fields copy the item's id,
	 * name, icon, author and date, while F_CRUser, F_CRUserName and F_CRDATE describe the current
	 * user and moment. A logged-in user is required. A JSONException is logged and the object
	 * built so far is returned.
	 */
	public JSONObject formFavorObject(JSONObject albumObj) {
		JSONObject subscribeObject = new JSONObject();
		JSONObject itemObject = new JSONObject();
		try {
			itemObject.put("AudioID", albumObj.optString("RowKey"));
			itemObject.put("AudioName", albumObj.optString("Name"));
			itemObject.put("AudioIcon", albumObj.optString("Icon"));
			itemObject.put("AudioCRUser", albumObj.optString("F_CRUser"));
			itemObject.put("AudioCRUserName", albumObj.optString("F_CRUserName"));
			LoginUser loginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
			itemObject.put("F_CRUser", loginUser.getUserId());
			itemObject.put("F_CRUserName", loginUser.getUserName()); 
			itemObject.put("F_CRDATE", DateUtil.getCurrent());
			itemObject.put("AudioCRDate", albumObj.optString("F_CRDATE"));
            subscribeObject.put("D_AudioFavor", itemObject);    
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return subscribeObject;
	}
	private boolean isMediaPlaying(String mediaUrl) {
		String currentMedia = mController.getCurrentMediaLocation();
		return currentMedia != null && currentMedia.equals(mediaUrl) && mController.isPlaying();
	}

	private class ViewHolder {
		private ImageView audioIcon;
		private ImageButton playPauseBtn;
		private TextView audioName;
		private TextView audioReleaseTime;
		private TextView audioArtist;
		private TextView audioExtras;
		private RadioButton downloadAudiobtn;

	}

	/**
	 * Fetches the D_AudioFavor records whose F_CRUser is the given user id and replaces
	 * mSubscribeArray with them.
	 */
	private class QueryFansT extends AsyncT {

		public QueryFansT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String userId = (String) params[0];
			return JNTV.queryCommon("D_AudioFavor", "F_CRUser", userId, "F_CRDATE", "1", 0, Integer.MAX_VALUE);
		}

		@Override
		public void handleParsedResult(Object r) {
			// A null or non-array result keeps the previous favorites.
			if (r != null && r instanceof JSONArray) {
				mSubscribeArray = (JSONArray) r;
				notifyDataSetChanged();
			}
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// A missing ResponseObject or D_AudioFavor yields null.
			JSONObject resObj = r.optJSONObject("ResponseObject");
			return resObj != null ? resObj.optJSONArray("D_AudioFavor") : null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
		}
	}
	/**
	 * Each instance is tied to one row's ImageView and compares every callback's URI with that
	 * view's tag.
	 */
	private class MyImageLoadingListener implements ImageLoadingListener {

        private ImageView photo;
        private Bitmap defaultbitmap;

        private MyImageLoadingListener(ImageView photo) {
            super();
            this.photo = photo;
            // The placeholder bitmap is decoded each time a listener is created, which happens on
            // every bind.
            defaultbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_icon);
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            // A recycled view may already be waiting for a different URL, so the bitmap is applied
            // only when the tag still matches.
            if (arg0.equals(photo.getTag())) {
                photo.setImageBitmap(arg2);
            }
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            if (arg0.equals(photo.getTag())) {
                photo.setImageBitmap(defaultbitmap);
            }
        }

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
            // The placeholder replaces any earlier image while the new one loads.
            if (arg0.equals(photo.getTag())) {
                photo.setImageBitmap(defaultbitmap);
            }
        }
    }
}
