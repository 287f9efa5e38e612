/*
 * Shows hot anchors in lv_anchor_hot rows with a photo, a name with an optional verified badge,
 * audio and fan counts, and a follow toggle. getView inflates or reuses a row and then hands it to
 * bindViews, which fills the views and installs the click listener. Follow and unfollow go through
 * the login check, a single task field that blocks overlapping requests, and an
 * AudioCollectAndCancelTask of type "anchor". mAnchorFocusCallback then flips the row's isOperated
 * flag by the stored index and refreshes the list, without ever removing rows.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.LoginActivity;
import com.landalin.jntv.bean.AnchorBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.model.AudioCollectAndCancelTask;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;

import java.util.List;

import libcore.io.VolleySingleton;

public class AnchorHotAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Holds the caller's list itself, so appends and flag changes act on that same list.
	 */
	List<AnchorBean> mAnchorList;
	private AudioCollectAndCancelTask mAnchorFocusTask;
	private Context mContext;

	public AnchorHotAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(List<AnchorBean> anchorList) {
		this.mAnchorList = anchorList;
		notifyDataSetChanged();
	}
	
	public List<AnchorBean> getData() {
		return this.mAnchorList;
	}

	/**
	 * Null or empty input is ignored; a non-empty append needs setData to have supplied a list
	 * first, because none is created here.
	 */
	public void appendData(List<AnchorBean> arr) {
		if (arr == null || arr.size() == 0) {
			return;
		}
		
		mAnchorList.addAll(arr);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mAnchorList == null) ? 0 : mAnchorList.size();
	}

	@Override
	public AnchorBean getItem(int position) {
		return mAnchorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH holder = null;
		if (convertView == null) {
			holder = new VH();
			convertView = mLayoutInflater.inflate(R.layout.lv_anchor_hot,
					parent, false);
			holder.anchorPhoto = (NetworkImageView) convertView
					.findViewById(R.id.iv_anchor_photo);
			holder.anchorName = (TextView) convertView
					.findViewById(R.id.tv_anchor_name);
			holder.anchorInfo = (TextView) convertView
					.findViewById(R.id.tv_anchor_info);
			holder.focusAnchorBtn = (ImageButton) convertView
					.findViewById(R.id.btn_focus_anchor);
			convertView.setTag(holder);
		} else {
			holder = (VH) convertView.getTag();
		}

		final AnchorBean item = getItem(position);
		bindViews(holder, item, position);
		return convertView;
	}

	public class VH {
		public NetworkImageView anchorPhoto;
		public TextView anchorName;
		public TextView anchorInfo;
		public ImageButton focusAnchorBtn;
	}

	/**
	 * Fills one row from an item and wires its follow button; the photo URL is built before the
	 * null check on item.
	 */
	public void bindViews(final VH holder, AnchorBean item, final int position) {
		String iconUrl = Dynamic.getPhotoUrl(item.getIcon());
		if (item != null) {
			holder.anchorPhoto.setDefaultImageResId(R.drawable.default_anchor);
			holder.anchorPhoto.setImageUrl(iconUrl, VolleySingleton.getInstance(JNTVApplication.getAppContext()).getImageLoader());
			holder.anchorName.setText(item.getName());
			holder.anchorInfo.setText(String.format("声音数:%s　粉丝数:%s",
					FileUtil.clearNull2Zero(item.getAudioNum()),
					FileUtil.clearNull2Zero(item.getFansNum())));
			
			// The follow request targets the anchor's user id rather than the bean's own id.
			final String anchorId = item.getUserId();
			final boolean isFocusAnchord = "1".equals(item.getIsOperated());
			// Both branches set the icon, so a recycled row never keeps another anchor's follow
			// state.
			if (isFocusAnchord) {
				holder.focusAnchorBtn.setImageResource(R.drawable.ic_btn_focus);
			} else {
				holder.focusAnchorBtn
						.setImageResource(R.drawable.ic_btn_unfocus);
			}
			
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
						// Only one follow request runs at a time across all rows; taps made
						// meanwhile just show a toast.
						if (mAnchorFocusTask != null
								&& mAnchorFocusTask.isTaskOver() == false) {
							Toast.makeText(JNTVApplication.getAppContext(),
									"请稍后，等待当前任务完成~", Toast.LENGTH_LONG)
									.show();
						} else {
							// The operate type is "1" to unfollow and "0" to follow, matching the
							// flag; for example, a followed anchor sends "1", and the callback
							// then clears the flag to "0".
							mAnchorFocusTask = new AudioCollectAndCancelTask(
									mAnchorFocusCallback, loginUser.getUserId(),
									isFocusAnchord ? "1" : "0", anchorId,
									"anchor");
							mAnchorFocusTask.setIndex(position);
							mAnchorFocusTask.execute();
						}
					}
				}
			});
			
			//设置姓名后面修饰图片
			boolean isV =  "1".equals(item.getIsVerify());
			// The badge is drawn to the right of the name; passing all zeros clears a badge left
			// over from a recycled row.
			if (isV) {
				holder.anchorName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.me_verify, 0);
			} else {
				holder.anchorName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}

	/**
	 * Type and index come from the task, not from the row, because the row may have been rebound
	 * by the time the result arrives.
	 */
	ModelCallback mAnchorFocusCallback = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object object) {
			if (mAnchorFocusTask != null) {
				boolean isAnchorFocus = "0".equals(mAnchorFocusTask
						.getOperateType());
				if (isAnchorFocus) {
					Toast.makeText(JNTVApplication.getAppContext(), "关注主播成功~",
							Toast.LENGTH_LONG).show();
					mAnchorList.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("1");
				} else {
					Toast.makeText(JNTVApplication.getAppContext(), "取消关注主播成功~",
							Toast.LENGTH_LONG).show();
					mAnchorList.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("0");
				}
				// Rebinding redraws the follow icon from the updated flag.
				notifyDataSetChanged();
			}
		}

		@Override
		public void onFail(String failMsg) {
			// Failure leaves the flag as it was and only shows a follow or unfollow failure toast.
			if (mAnchorFocusTask != null) {
				boolean isAnchorFocus = "0".equals(mAnchorFocusTask
						.getOperateType());
				if (isAnchorFocus) {
					Toast.makeText(JNTVApplication.getAppContext(),
							"关注主播失败，请稍后再试~", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(JNTVApplication.getAppContext(),
							"取消关注主播失败，请稍后再试~", Toast.LENGTH_LONG).show();
				}
			}
		}

	};
}
