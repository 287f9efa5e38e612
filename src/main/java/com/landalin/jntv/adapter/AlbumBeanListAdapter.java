/*
 * Lists albums from a List of AlbumBean, showing cover, title, creator, audio count with labels,
 * release time and a subscribe toggle. When an IconCallback is set, each row's button passes its
 * position to it. Otherwise the button starts an AudioCollectAndCancelTask with operation "1" to
 * cancel or "0" to subscribe. The album id in progress is kept in mCurrentSubscribeAlbumId or
 * mCurrentCancelAlbumId; on success, the matching callback sets IsOperated on every row with that
 * id, redraws, then clears the id and the task. A new task of a kind starts only when no earlier
 * task of that kind is still running.
 */
package com.landalin.jntv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.DataUtil.DateUtil;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.model.AudioCollectAndCancelTask;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.tablefield.IconCallback;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadingListener;
import com.landalin.jntv.tool.LoginUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * listitem_album.xml
 */
public class AlbumBeanListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mLayoutInflater;
	/**
	 * User id passed to each subscribe and cancel task this adapter starts.
	 */
	private String mLoginUserid = "";
	/**
	 * One task per direction; a click is ignored while the task of its kind has not finished.
	 */
	private AudioCollectAndCancelTask mCancelTask = null;
	private AudioCollectAndCancelTask mSubscribeTask = null;

	private IconCallback mIconCallback = null;
	private ImageLoader mImageLoader;
	
	/**
	 * 订阅任务完成的回调函数 点击了订阅按钮，订阅成功
	 */
	private ModelCallback mSubscribeCallback = new ModelCallback() {

		// A failure leaves the row state, the pending album id and the task field unchanged.
		@Override
		public void onFail(String failMsg) {
		}

		@Override
		public void onGetCorrectResult(Object json) {
			Toast.makeText(JNTVApplication.getAppContext(), "订阅专辑成功！", Toast.LENGTH_SHORT).show();
			// Every row whose id equals the pending album id is marked subscribed, so duplicate
			// rows of one album switch together.
			for (int i = 0; i < mAlbumList.size(); i++) {
				String albumId = mAlbumList.get(i).getId();
				if (albumId.equals(mCurrentSubscribeAlbumId)) {
					mAlbumList.get(i).setIsOperated("1");
				}
			}
			notifyDataSetChanged();
			mCurrentSubscribeAlbumId = "";
			mSubscribeTask = null;
		}
	};
	/**
	 * 取消订阅任务完成的回调函数 点击了取消订阅按钮，取消成功
	 */
	private ModelCallback mCancelSubscribeCallback = new ModelCallback() {

		@Override
		public void onFail(String failMsg) {
		}

		@Override
		public void onGetCorrectResult(Object json) {
			Toast.makeText(JNTVApplication.getAppContext(), "取消订阅专辑成功！", Toast.LENGTH_SHORT).show();
			for (int i = 0; i < mAlbumList.size(); i++) {
				String albumId = mAlbumList.get(i).getId();
				if (albumId.equals(mCurrentCancelAlbumId)) {
					mAlbumList.get(i).setIsOperated("0");
				}
			}
			notifyDataSetChanged();
			mCancelTask = null;
			mCurrentCancelAlbumId = "";
		}
	};
	
	/**
	 * Id of the album whose subscribe or cancel task is running; set on click, compared in the
	 * callback, and reset to an empty string after success.
	 */
	private String mCurrentSubscribeAlbumId, mCurrentCancelAlbumId;
	// 数据源
	private List<AlbumBean> mAlbumList = null;

	public AlbumBeanListAdapter(Context context, String loginUserid) {
		mLoginUserid = loginUserid;
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
	}

	public void setIconCallback(IconCallback iconCallback) {
		mIconCallback = iconCallback;
	}

	/**
	 * 数据源setter方法
	 */
	public void setData(List<AlbumBean> pics) {
		mAlbumList = pics;
		notifyDataSetChanged();
	}

	/**
	 * Adds into the list last given to setData, or into a new list if none was set.
	 */
	public void appendData(List<AlbumBean> pics) {
		if (mAlbumList == null) {
			mAlbumList = new ArrayList<AlbumBean>();
		}
		mAlbumList.addAll(pics);
		notifyDataSetChanged();
	}

	/**
	 * 数据源条目数量
	 */
	@Override
	public int getCount() {
		return mAlbumList == null ? 0 : mAlbumList.size();
	}

	/**
	 * 返回对应条目的数据对象
	 */
	@Override
	public AlbumBean getItem(int position) {
		return mAlbumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 获取该条目相应的View对象 每一个节目
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.listitem_album, null);
			holder.albumCover = (ImageView) convertView.findViewById(R.id.iv_album_cover);
			holder.albumName = (TextView) convertView.findViewById(R.id.tv_album_name);
			holder.albumAuthor = (TextView) convertView.findViewById(R.id.tv_album_artist);
			holder.albumInfo = (TextView) convertView.findViewById(R.id.tv_album_info);
			holder.albumReleaseTime = (TextView) convertView.findViewById(R.id.tv_album_release_time);
			holder.downloadView = (Button) convertView.findViewById(R.id.btn_download_audio);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 每一个节目
		final AlbumBean item = getItem(position);
		if (item != null) {
			String albumCoverUrlBase = Dynamic.getPhotoUrl(item.getIcon());
			// String.valueOf turns a null base URL into the text "null"; the fixed scale parameter
			// is then appended.
			String albumCoverUrl = new StringBuilder(String.valueOf(albumCoverUrlBase)).append("&Scale=0.15").toString();
			holder.albumCover.setTag(albumCoverUrl);
			// 设置封面图片
			mImageLoader.loadImage(albumCoverUrl, DisplayOptions.musicOpts(),
					new ImageLoadingListener(holder.albumCover, FileUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.default_icon))));
			// 设置专辑标题
			holder.albumName.setText(item.getName());
			// 作者
			holder.albumAuthor.setText(String.format("创建人:%s", item.getUserName()));
			// 专辑信息
			holder.albumInfo.setText(String.format("声音数:%s  标签:%s", FileUtil.clearNull2Zero(item.getAudioNum()), item.getLabelList()));
			// 上传时间
			holder.albumReleaseTime.setText(Dynamic.formatReleaseTime(new Date(), item.getCreateDate()));
			// Captured at bind time, so a click acts on the state the row showed when it was
			// drawn, not on later changes.
			final boolean isSubscribed = hasSubscribed(item);
			if (isSubscribed) {// 如果已经订阅，按钮设置成取消订阅
				holder.downloadView.setBackgroundResource(R.drawable.ic_btn_subscribe);
			} else {// 显示订阅
				holder.downloadView.setBackgroundResource(R.drawable.ic_btn_unsubscribe);
			}
			// 当点击了订阅/取消订阅按钮时
			holder.downloadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 有回调函数时交给回调处理，否则直接订阅或取消订阅
					if (mIconCallback != null) {
						mIconCallback.onIconClick(position);
					}
					else if (isSubscribed) {
						// Cancelling skips the login check that subscribing goes through.
						if (mCancelTask == null || mCancelTask.isTaskOver()) {
							mCurrentCancelAlbumId = item.getId();
							mCancelTask = new AudioCollectAndCancelTask(mCancelSubscribeCallback, mLoginUserid, "1", item.getId(), "album");
							mCancelTask.execute();
						}
					} else {
						// loginToDo runs first, so when it returns false no task starts, even if
						// none is running.
						if (LoginUtils.loginToDo(mContext) && (mSubscribeTask == null || mSubscribeTask.isTaskOver())) {
							mCurrentSubscribeAlbumId = item.getId();
							mSubscribeTask = new AudioCollectAndCancelTask(mSubscribeCallback, mLoginUserid, "0", item.getId(), "album");
							mSubscribeTask.execute();
						}
					}
				}
			});
		}
		
		return convertView;
	}

	// 一个节目专辑，是否已订阅
	private boolean hasSubscribed(AlbumBean albumObject) {
		// Any non-blank value other than "0" counts as subscribed: null, "", "  " and " 0 " give
		// false, while "1" or "2" give true.
		String oo = albumObject.getIsOperated();
		if (oo != null && !"".equals(oo.trim()) && !"0".equals(oo.trim())) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * Builds {"D_AlbumSubscribe": {...}} from the album fields plus the logged-in user's id and
	 * the current date. mContext must be an Activity whose application is a JNTVApplication, or
	 * the casts throw. A JSONException is printed and the object built so far is returned.
	 */
	public JSONObject formSubscribeObject(AlbumBean item) {
		JSONObject json = new JSONObject();
		JSONObject subscribe = new JSONObject();
		try {
			subscribe.put("AlbumID", item.getId());
			subscribe.put("AlbumName", item.getName());
			subscribe.put("AlbumCRUser", item.getUserId());
			subscribe.put("AlbumIcon", item.getIcon());
			// 谁收藏的
			String F_CRUser = ((JNTVApplication) (((Activity) mContext).getApplication())).getLoginUser().getUserId();
			subscribe.put("F_CRUser", F_CRUser);
			subscribe.put("F_CRDATE", DateUtil.getCurrent());
			json.put("D_AlbumSubscribe", subscribe);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Item对应的view的节点类
	 */
	private class ViewHolder {
		private ImageView albumCover;// 专辑封面图片
		private TextView albumName;// 专辑标题
		private TextView albumAuthor;// 专辑作者
		private TextView albumInfo;// 专辑信息
		private TextView albumReleaseTime;// 专辑发布时间
		private Button downloadView;// 下载\订阅按钮
	}
}
