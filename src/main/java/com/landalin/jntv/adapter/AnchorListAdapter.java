/*
 * Backs a list of anchors, filling one row per AnchorBean with a photo, name, audio and fan
 * counts, a verified mark and a follow button. setData replaces the shared mArray and appendData
 * extends it; each then calls notifyDataSetChanged so the list redraws. Tapping the follow button
 * either opens LoginActivity or starts an AudioCollectAndCancelTask held in mAnchorFocusTask. The
 * task's result arrives in mAnchorFocusCallback, which flips the row's isOperated flag at the
 * stored index and refreshes the list. Only one such task runs at a time per adapter.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

import libcore.io.VolleySingleton;

public class AnchorListAdapter extends BaseAdapter {
	/**
	 * Rows shown; it is null until setData or appendData is called, and getCount reports a null
	 * list as zero rows.
	 */
	List<AnchorBean> mArray;

	private LayoutInflater mLayoutInflater;

	private Context mContext;

	Context getContext() {
		return mContext;
	}

	public void setData(List<AnchorBean> arr) {
		this.mArray = arr;
		notifyDataSetChanged();
	}

	/**
	 * After a successful unfollow this is compared with the logged-in user's id to decide whether
	 * the row is removed.
	 */
	private String mAnchorId;
	public void setAnchorId(String anchorId){
		mAnchorId = anchorId;
	}
	
	public List<AnchorBean> getData() {
		return mArray;
	}

	/**
	 * arr must not be null; a null mArray is first replaced by an empty ArrayList so the items can
	 * be added.
	 */
	public void appendData(List<AnchorBean> arr) {
		if (mArray == null)
			mArray = new ArrayList<AnchorBean>();
		mArray.addAll(arr);
		notifyDataSetChanged();
	}

	public AnchorListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.size();
	}

	@Override
	public AnchorBean getItem(int position) {
		return mArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after setData or after a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VH holder;
		// Views are looked up once per inflated row and cached in its tag; recycled rows reuse the
		// cached VH, so bindViews must reset every view state, including the verify drawable.
		if (convertView == null) {
			holder = new VH();

			convertView = mLayoutInflater.inflate(R.layout.lv_anchor, parent,
					false);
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
		AnchorBean item = getItem(position);

		bindViews(holder, item, position);

		return convertView;
	}

	public class VH {
		public NetworkImageView anchorPhoto;
		public TextView anchorName;
		public TextView anchorInfo;
		public ImageButton focusAnchorBtn;
	}
	
	public void bindViews(VH holder, AnchorBean item, final int position) {

		// A null item skips binding, leaving a recycled row with its previous contents and
		// listener.
		if (item != null) {
			String iconUrl = Dynamic.getPhotoUrl(item.getIcon(), "0.15");
			// The default image is set before the URL so a placeholder shows while the photo loads
			// or if the load fails.
			holder.anchorPhoto.setDefaultImageResId(R.drawable.default_anchor);
			holder.anchorPhoto
					.setImageUrl(
							iconUrl,
							VolleySingleton.getInstance(
									JNTVApplication.getAppContext())
									.getImageLoader());
			holder.anchorName.setText(item.getName());
			holder.anchorInfo.setText(String.format("声音数:%s　粉丝数:%s",
					FileUtil.clearNull2Zero(item.getAudioNum()),
					FileUtil.clearNull2Zero(item.getFansNum())));

			final String anchorId = item.getId();
			// An isOperated value of "1" means the anchor is already followed. It is captured at
			// bind time and sent as operate type "1" (cancel) or "0" (follow).
			final boolean isFocusAnchord = "1".equals(item.getIsOperated());
			if (isFocusAnchord)
				holder.focusAnchorBtn.setImageResource(R.drawable.ic_btn_focus);
			else
				holder.focusAnchorBtn.setImageResource(R.drawable.ic_btn_unfocus);
			holder.focusAnchorBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!LoginUtils.isSomeoneLogin(mContext)) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} else {
						LoginUser loginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
						// While an earlier task is unfinished, a new one is refused, so the single
						// mAnchorFocusTask field and its index stay matched to the callback.
						if (mAnchorFocusTask != null && !mAnchorFocusTask.isTaskOver()) {
							Toast.makeText(JNTVApplication.getAppContext(), "请稍后，等待当前任务完成~", 1).show();
						} else {
							mAnchorFocusTask = new AudioCollectAndCancelTask(mAnchorFocusCallback,loginUser.getUserId(), 
									(isFocusAnchord ? "1" : "0"), anchorId, "anchor");
							// The row position is stored on the task so the callback can update
							// the right bean.
							mAnchorFocusTask.setIndex(position);
							mAnchorFocusTask.execute();
						}
					}
				}
			});
			
			boolean isV = "1".equals(item.getIsVerify());
			if (isV)
				holder.anchorName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.me_verify, 0);
			else
				holder.anchorName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
	
	private AudioCollectAndCancelTask mAnchorFocusTask;
	ModelCallback mAnchorFocusCallback = new ModelCallback() {
		@Override
		public void onGetCorrectResult(Object object) {
			if (mAnchorFocusTask != null) {
				// The operate type sent at click time picks the branch. "0" was a follow request,
				// so the bean becomes "1"; otherwise it was an unfollow and becomes "0".
				boolean isAnchorFocus = "0".equals(mAnchorFocusTask.getOperateType());
				if (isAnchorFocus) {
					Toast.makeText(JNTVApplication.getAppContext(), "关注主播成功~", 1).show();
					mArray.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("1");
				} else {
					Toast.makeText(JNTVApplication.getAppContext(), "取消关注主播成功~", 1).show();
					mArray.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("0");
					
					LoginUser loginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
					// After an unfollow, the row is also removed when the logged-in user's id
					// equals mAnchorId. The size check keeps remove from throwing if the list has
					// shrunk.
					if (loginUser != null && !TextUtils.isEmpty(loginUser.getUserId())
							&& loginUser.getUserId().equals(mAnchorId)) {
						if (mAnchorFocusTask.getOperateIndex() < mArray.size())
							mArray.remove(mAnchorFocusTask.getOperateIndex());
					}
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public void onFail(String failMsg) {
			// Failures only show a toast; the bean and the button image stay unchanged.
			if (mAnchorFocusTask != null) {
				boolean isAnchorFocus = "0".equals(mAnchorFocusTask.getOperateType());
				if (isAnchorFocus) {
					Toast.makeText(JNTVApplication.getAppContext(), "关注主播失败，请稍后再试~", 1).show();
				} else {
					Toast.makeText(JNTVApplication.getAppContext(), "取消关注主播失败，请稍后再试~", 1).show();
				}
			}
		}
	};
}
