/*
 * Binds a list of album beans to lv_album rows, each showing a cover, name, creator, audio count
 * with labels, release time and a subscribe toggle. Data comes in through setData or appendData,
 * and getView reuses rows through a holder stored in each view's tag. Tapping the toggle either
 * opens LoginActivity when nobody is logged in or starts an AudioCollectAndCancelTask of type
 * "album". The single mAnchorFocusTask field blocks a second request until the first is over. The
 * task reports to mAnchorFocusCallback, which flips the row's flag by the stored index, may drop
 * the row, and refreshes the list.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

public class AlbumListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<AlbumBean> mArray;
	private Context mContext;
	/** 订阅专辑任务 */
	private AudioCollectAndCancelTask mAnchorFocusTask;
	/**
	 * Owner id for the listed albums; when it equals the logged-in user's id, a successful
	 * unsubscribe also removes the album from the list.
	 */
	private String mAnchorId;

	public AlbumListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, so later appends and removals change that same list.
	 */
	public void setData(List<AlbumBean> arr) {
		this.mArray = arr;
		notifyDataSetChanged();
	}

	public void setAnchorId(String anchorId) {
		this.mAnchorId = anchorId;
	}

	public List<AlbumBean> getData() {
		return this.mArray;
	}

	/**
	 * Creates a list on demand so appending works before setData; arr must not be null, since
	 * addAll would throw.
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
		// A null list counts as empty, so the view shows no rows before data arrives.
		return (mArray == null) ? 0 : mArray.size();
	}

	@Override
	public AlbumBean getItem(int position) {
		return mArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AlbumHolder holder = null;
		// Inflating only when no recycled view is offered and caching the child lookups in the tag
		// avoids repeated findViewById calls while scrolling.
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
			holder = (AlbumHolder) convertView.getTag();
		}

		final AlbumBean item = getItem(position);
		if (item != null) {
			String iconUrl = Dynamic.getPhotoUrl(item.getIcon(), "0.15");
			// The default image stays visible until the network image loads, and also when loading
			// fails.
			holder.albumCover.setDefaultImageResId(R.drawable.default_icon);
			holder.albumCover.setImageUrl(iconUrl, VolleySingleton.getInstance(JNTVApplication.getAppContext()).getImageLoader());
			holder.albumName.setText(item.getName());
			holder.albumAuthor.setText(String.format("创建人:%s", item.getUserName()));
			// A null audio count is shown as zero and an empty label list as "无".
			holder.albumInfo.setText(String.format("声音数:%s  标签:%s",
					FileUtil.clearNull2Zero(item.getAudioNum()),
					TextUtils.isEmpty(item.getLabelList()) ? "无" : item
							.getLabelList()));
			// Release time is formatted relative to the moment the row is bound.
			holder.albumReleaseTime.setText(Dynamic.formatReleaseTime(
					new Date(), item.getCreateDate()));
			
			// "1" means already subscribed; both branches set the background because a recycled
			// view may still show another row's state.
			final boolean isFocusAnchord = "1".equals(item.getIsOperated());
			final String albumId = item.getId();
			if (isFocusAnchord) {
				holder.focusAnchorBtn
						.setBackgroundResource(R.drawable.ic_btn_subscribe);
			} else {
				holder.focusAnchorBtn
						.setBackgroundResource(R.drawable.ic_btn_unsubscribe);
			}
			
			// The listener is replaced on every bind, so a recycled view acts on the current
			// position, album id and flag.
			holder.focusAnchorBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!LoginUtils.isSomeoneLogin(mContext)) {
						Intent intent = new Intent(mContext,
								LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} else {
						LoginUser loginUser = ((JNTVApplication) JNTVApplication
								.getAppContext()).getLoginUser();
						// While a task is unfinished, further taps only show a toast.
						if (mAnchorFocusTask != null
								&& mAnchorFocusTask.isTaskOver() == false) {
							Toast.makeText(JNTVApplication.getAppContext(),
									"请稍后，等待当前任务完成~", Toast.LENGTH_LONG)
									.show();
						} else {
							// The operate type is "1" to cancel and "0" to subscribe: an item with
							// isOperated "1" sends "1", and the callback then takes the cancel
							// branch. The index is stored so the callback can find the row.
							mAnchorFocusTask = new AudioCollectAndCancelTask(
									mAnchorFocusCallback, loginUser.getUserId(),
									isFocusAnchord ? "1" : "0", albumId,
									"album");
							mAnchorFocusTask.setIndex(position);
							mAnchorFocusTask.execute();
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

	/**
	 * The callback reads the operate type and index back from the task, because the row's views
	 * may have been rebound to another item meanwhile.
	 */
	ModelCallback mAnchorFocusCallback = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object object) {
			if (mAnchorFocusTask != null) {
				boolean isAnchorFocus = "0".equals(mAnchorFocusTask
						.getOperateType());
				if (isAnchorFocus) {
					Toast.makeText(JNTVApplication.getAppContext(), "订阅专辑成功~",
							Toast.LENGTH_LONG).show();
					mArray.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("1");
				} else {
					Toast.makeText(JNTVApplication.getAppContext(), "取消订阅专辑成功~",
							Toast.LENGTH_LONG).show();
					mArray.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("0");
					LoginUser loginUser = ((JNTVApplication)JNTVApplication.getAppContext()).getLoginUser();
					//当前登录用户即该主播时，取消订阅后从列表删除该专辑
					if (loginUser != null && !TextUtils.isEmpty(loginUser.getUserId()) && loginUser.getUserId().equals(mAnchorId)) {
						// Removal uses the same stored index, so it hits the tapped album only
						// while the list order is unchanged since the tap.
						mArray.remove(mAnchorFocusTask.getOperateIndex());
					}
				}
				// Redrawing the rows rebinds the button background from the updated flag.
				notifyDataSetChanged();
			}
		}

		@Override
		public void onFail(String failMsg) {
			// On failure the row's flag is left unchanged and only a toast in subscribe or cancel
			// wording is shown.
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
