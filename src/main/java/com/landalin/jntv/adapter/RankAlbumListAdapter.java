/*
 * Lists albums with cover, name, creator, audio count and labels, creation time and a subscribe
 * toggle button. The list is set or extended from outside, and getView binds each row through a
 * cached holder, loading covers through the shared Volley image loader. A tap on the button sends
 * a logged-out user to LoginActivity. Otherwise it starts a single AudioCollectAndCancelTask
 * carrying the row's current state and position, and refuses with a toast while an earlier task is
 * still running. On success the callback flips the stored isOperated flag at that position and
 * redraws; on failure it only shows a toast.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.LoginActivity;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.model.AudioCollectAndCancelTask;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import libcore.io.VolleySingleton;

/**
 * 获取专辑列表适配器
 */
public class RankAlbumListAdapter extends BaseAdapter {
	private List<AlbumBean> mArray;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * At most one subscribe or cancel request runs at a time; the callback reads the request type
	 * and row index back from this field.
	 */
	private AudioCollectAndCancelTask mAnchorFocusTask;

	public RankAlbumListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(List<AlbumBean> arr) {
		mArray = arr;
		notifyDataSetChanged();
	}

	public List<AlbumBean> getData() {
		return mArray;
	}

	/**
	 * arr must not be null, because addAll would throw; a null backing list is first replaced by
	 * an empty one.
	 */
	public void appendData(List<AlbumBean> arr) {
		if (mArray == null) {
			mArray = new ArrayList<AlbumBean>();
		}
		mArray.addAll(arr);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.size();
	}

	@Override
	public AlbumBean getItem(int position) {
		// Throws if no list is set, but getCount is 0 then, so rows are not requested.
		return mArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumHolder holder;
		if (convertView == null) {
			holder = new AlbumHolder();
			convertView = mLayoutInflater.inflate(R.layout.lv_album, parent,
					false);
			holder.albumCover = (NetworkImageView) convertView
					.findViewById(R.id.iv_album_cover);
			holder.albumName = (TextView) convertView
					.findViewById(R.id.tv_album_name);
			holder.albumAuthor = (TextView) convertView
					.findViewById(R.id.tv_album_artist);
			holder.albumInfo = (TextView) convertView
					.findViewById(R.id.tv_album_info);
			holder.albumReleaseTime = (TextView) convertView
					.findViewById(R.id.tv_album_release_time);
			holder.focusAnchorBtn = (Button) convertView
					.findViewById(R.id.btn_download_audio);
			convertView.setTag(holder);
		} else {
			// 从tag中获取缓存视图
			holder = (AlbumHolder) convertView.getTag();
		}

		AlbumBean item = getItem(position);
		if (item != null) {
			String iconUrl = Dynamic.getPhotoUrl(item.getIcon());
			// The default is set before the URL so that a recycled view shows it until the new
			// cover arrives.
			holder.albumCover.setDefaultImageResId(R.drawable.default_icon);
			holder.albumCover.setImageUrl(iconUrl, VolleySingleton
					.getInstance(JNTVApplication.getAppContext())
					.getImageLoader());

			holder.albumName.setText(item.getName());
			holder.albumAuthor.setText(String.format("创建人:%s",
					item.getUserName()));
			holder.albumInfo.setText(String.format("声音数:%s  标签:%s",
					FileUtil.clearNull2Zero(item.getAudioNum()),
					item.getLabelList()));

			holder.albumReleaseTime
					.setText(Dynamic.formatReleaseTime(new Date(),
							item.getCreateDate()));

			// isOperated "1" marks a subscribed album; any other value, including null, counts as
			// not subscribed.
			final boolean isFocusAnchord = "1".equals(item.getIsOperated());
			final String albumId = item.getId();
			if (isFocusAnchord) {
				holder.focusAnchorBtn
						.setBackgroundResource(R.drawable.ic_btn_subscribe);
			} else {
				holder.focusAnchorBtn
						.setBackgroundResource(R.drawable.ic_btn_unsubscribe);
			}
			// The final copies let the click listener keep this row's state and position after
			// getView returns.
			final AlbumHolder finalHolder = holder;
			final int index = position;
			finalHolder.focusAnchorBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!LoginUtils.isSomeoneLogin(mContext)) {
								Intent intent = new Intent(mContext,
										LoginActivity.class);
								// 应用程序的上下文环境去启动活动时，必须为待启动的活动配置一个新的任务Task，而不能让它借助其他任务来运行。
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							} else {
								LoginUser loginUser = ((JNTVApplication) JNTVApplication
										.getAppContext()).getLoginUser();
								if (mAnchorFocusTask == null
										|| mAnchorFocusTask.isTaskOver()) {
									// The operation type is the current state: "1" on a subscribed
									// album asks to cancel, and "0" asks to subscribe, so a tap
									// requests the opposite of what the button shows.
									mAnchorFocusTask = new AudioCollectAndCancelTask(
											mAnchorFocusCallback,
											loginUser.getUserId(), isFocusAnchord ? "1"
													: "0", albumId, "album");
									// The position tells the callback which entry in mArray to
									// update.
									mAnchorFocusTask.setIndex(index);
									mAnchorFocusTask.execute();
								}else {
									Toast.makeText(
											JNTVApplication.getAppContext(),
											"请稍后，等待当前任务完成~", Toast.LENGTH_LONG)
											.show();
								}
							}
						}
					});
		}
		return convertView;
	}

	private class AlbumHolder {
		private NetworkImageView albumCover;

		private TextView albumName;

		private TextView albumAuthor;

		private TextView albumInfo;

		private TextView albumReleaseTime;

		private Button focusAnchorBtn;
	}

	ModelCallback mAnchorFocusCallback = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object object) {
			// The task's type says what was requested: "0" means a subscribe succeeded, so the
			// entry becomes "1"; otherwise it becomes "0". The index is looked up in mArray as it
			// is at callback time.
			if (mAnchorFocusTask != null) {
				boolean isAnchorFocus = "0".equals(mAnchorFocusTask
						.getOperateType());
				if (isAnchorFocus) {
					Toast.makeText(JNTVApplication.getAppContext(), "订阅专辑成功~",
							Toast.LENGTH_LONG).show();
					mArray.get(mAnchorFocusTask.getOperateIndex())
							.setIsOperated("1");
				} else {
					Toast.makeText(JNTVApplication.getAppContext(),
							"取消订阅专辑成功~", Toast.LENGTH_LONG).show();
					mArray.get(mAnchorFocusTask.getOperateIndex())
							.setIsOperated("0");
				}
				// Redraws so that the button background follows the new flag.
				notifyDataSetChanged();
			}
		}

		@Override
		public void onFail(String failMsg) {
			// On failure the stored flag is left unchanged, so the button keeps its old state.
			if (mAnchorFocusTask != null) {
				boolean isAnchorFocus = "0".equals(mAnchorFocusTask
						.getOperateType());
				if (isAnchorFocus) {
					Toast.makeText(JNTVApplication.getAppContext(),
							"订阅专辑失败，请稍后再试~", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(JNTVApplication.getAppContext(),
							"取消订阅专辑失败，请稍后再试~", Toast.LENGTH_LONG).show();
				}
			}
		}
	};
}
