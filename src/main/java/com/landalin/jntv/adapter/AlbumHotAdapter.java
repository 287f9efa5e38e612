/*
 * Lists hot albums from a List of AlbumBean, loading covers through Volley's NetworkImageView and
 * showing a subscribe toggle on each row. A click sends a logged-out user to LoginActivity.
 * Otherwise, if no earlier task is running, it starts one AudioCollectAndCancelTask with operation
 * "1" to cancel or "0" to subscribe, plus the row position. mAnchorFocusCallback reads the
 * operation type and index back from that task field to toast the outcome; on success it also
 * flips IsOperated on the row and redraws.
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

public class AlbumHotAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<AlbumBean> mArray;
	
	private Context mContext;
	
	private AudioCollectAndCancelTask mAnchorFocusTask;
	
	public AlbumHotAdapter(Context context) {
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
	
	public void appendData(List<AlbumBean> arr) {
		// A null or empty page is ignored, so it triggers no redraw.
		if (arr == null || arr.size() <= 0) {
			return;
		}
		if (mArray == null) {
			mArray = new ArrayList<AlbumBean>();
		}
		mArray.addAll(arr);
		notifyDataSetChanged();
	}
	
	public void remove(int position) {
		// Does nothing when there is no data.
		if (mArray == null || mArray.size() <= 0) {
			return;
		}
		mArray.remove(position);
		notifyDataSetChanged();
		return ;
	}
	
	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.lv_album_hot, parent, false);
			holder.albumCover = (NetworkImageView) convertView.findViewById(R.id.iv_album_cover);
			holder.albumName = (TextView) convertView.findViewById(R.id.tv_album_name);
			holder.albumAuthor = (TextView) convertView.findViewById(R.id.tv_album_artist);
			holder.albumInfo = (TextView) convertView.findViewById(R.id.tv_album_info);
			holder.albumReleaseTime = (TextView) convertView.findViewById(R.id.tv_album_release_time);
			holder.focusAnchorBtn = (Button) convertView.findViewById(R.id.btn_download_audio);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final AlbumBean item = getItem(position);
		if (item != null) {
			// 设置封面图片
			String albumCoverUrlBase = Dynamic.getPhotoUrl(item.getIcon());
			// The default icon is set before the URL so that it shows while the cover loads.
			holder.albumCover.setDefaultImageResId(R.drawable.default_icon);
			holder.albumCover.setImageUrl(albumCoverUrlBase, VolleySingleton.getInstance(JNTVApplication.getAppContext()).getImageLoader());
			
			VolleySingleton.getInstance(mContext).getImageLoader();
			
			// 设置专辑标题
			holder.albumName.setText(item.getName());
			// 作者
			holder.albumAuthor.setText(String.format("创建人:%s", item.getUserName()));
			// 专辑信息
			holder.albumInfo.setText(String.format("声音数:%s  标签:%s", FileUtil.clearNull2Zero(item.getAudioNum()), item.getLabelList()));
			// 上传时间
			holder.albumReleaseTime.setText(Dynamic.formatReleaseTime(new Date(), item.getChangeDate()));
			// Only the exact value "1" counts as subscribed here; any other value, including null,
			// shows the subscribe state.
			final boolean isFocusAnchord = "1".equals(item.getIsOperated());
			// The task is keyed by getAlbumId rather than getId.
			final String albumId = item.getAlbumId();
			
			if (isFocusAnchord) {
				holder.focusAnchorBtn.setBackgroundResource(R.drawable.ic_btn_subscribe);
			}
			else {
				holder.focusAnchorBtn.setBackgroundResource(R.drawable.ic_btn_unsubscribe);
			}
			
			holder.focusAnchorBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!LoginUtils.isSomeoneLogin(mContext)) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} else {
						LoginUser user = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
						// One task at a time across all rows; while it runs, further clicks only
						// show a wait toast.
						if(mAnchorFocusTask != null && !mAnchorFocusTask.isTaskOver()){
							Toast.makeText(JNTVApplication.getAppContext(), "请稍后，等待当前任务完成~", Toast.LENGTH_LONG).show();
						}
						else {
							// "1" asks to cancel an existing subscription and "0" asks to
							// subscribe, matching the button state captured when the row was
							// bound.
							mAnchorFocusTask = new AudioCollectAndCancelTask(
									mAnchorFocusCallback, user.getUserId(), isFocusAnchord?"1":"0", albumId, "album");
							// The row position goes onto the task; the callback picks the row to
							// update by the task's getOperateIndex.
							mAnchorFocusTask.setIndex(position);
							mAnchorFocusTask.execute();
						}
					}
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder {
		private NetworkImageView albumCover;// 专辑封面图片
		private TextView albumName;//专辑标题
		private TextView albumAuthor;//专辑作者
		private TextView albumInfo;//专辑信息
		private TextView albumReleaseTime;//专辑发布时间
		private Button focusAnchorBtn;//下载\订阅按钮
	}
	
	ModelCallback mAnchorFocusCallback = new ModelCallback() {
		
		@Override
		public void onGetCorrectResult(Object object) {
			if(mAnchorFocusTask != null) {
				// Operation type "0" means the finished task was a subscribe, so the row becomes
				// "1"; otherwise it was a cancel and the row becomes "0". The duration 1 passed to
				// Toast equals Toast.LENGTH_LONG.
				boolean isAnchorFocus = "0".equals(mAnchorFocusTask.getOperateType());
				if(isAnchorFocus) {
					Toast.makeText(JNTVApplication.getAppContext(), "订阅专辑成功~", 1).show();
					mArray.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("1");
				}
				else {
					Toast.makeText(JNTVApplication.getAppContext(), "取消订阅专辑成功~", 1).show();
					mArray.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("0");
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public void onFail(String failMsg) {
			// A failure only shows a toast; the row state stays as drawn, so the button still
			// offers the same action.
			if (mAnchorFocusTask != null) {
				boolean isAnchorFocus = "0".equals(mAnchorFocusTask
						.getOperateType());
				if (isAnchorFocus) {
					Toast.makeText(JNTVApplication.getAppContext(),
							"订阅专辑失败，请稍后再试~", 1).show();
				} else {
					Toast.makeText(JNTVApplication.getAppContext(),
							"取消订阅专辑失败，请稍后再试~", 1).show();
				}
			}
		}
	};
	
}
