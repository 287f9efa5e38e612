/*
 * Binds a fan/follow list row: photo, name and a follow toggle, using one of two key sets chosen
 * by the mode. Clicking the toggle sends a user who is not logged in to the login screen. If the
 * user is logged in and the mode is MODE_FOCUSED_BY_ME and the anchor is already followed, a
 * confirmation dialog appears that issues a FocusT request and drops the row from mArray. In any
 * other case the click issues FocusT directly, unless the anchor is the user.
 */
package com.landalin.jntv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.LoginActivity;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.task.FocusT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;

import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class FansAdapter extends AnchorJsonListAdapter {
	public static final int MODE_FOCUSED_BY_ME = 0;
	public static final int MODE_MY_FANS = 1;
	
	/**
	 * Starts at 0, which equals MODE_FOCUSED_BY_ME.
	 */
	private int mMode = 0;
	private Context mContext; 
	
	public FansAdapter(Context context) {
		super(context);
		mContext = context;
	}

	public void setMode(int mode) {
		mMode = mode;
	}
	
	@Override
	public void bindViews(final AnchorJsonListAdapter.VH holder, final JSONObject item, final int position) {
		if (item == null)
			return;

		// In MODE_FOCUSED_BY_ME the row uses the "User…" keys. Any other mode value uses the
		// "Fan…" keys.
		final String anchorIdKey = (mMode == MODE_FOCUSED_BY_ME) ? "UserID" : "FanID";
		String anchorPhotoKey = (mMode == MODE_FOCUSED_BY_ME) ? "UserIcon" : "FanIcon";
		String anchorNameKey = (mMode == MODE_FOCUSED_BY_ME) ? "UserName" : "FanName";

		// 头像
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(item.optString(anchorPhotoKey)),
				holder.anchorPhoto, DisplayOptions.photoOpts());
		// 姓名
		holder.anchorName.setText(item.optString(anchorNameKey));
		// focusAnchorBtn
		final String anchorId = item.optString(anchorIdKey);
		// The icon reflects hasFocused at bind time only and changes when the row is rebound.
		if (hasFocused(anchorId)) {
			holder.focusAnchorBtn.setImageResource(R.drawable.ic_btn_focus);
		} else {
			holder.focusAnchorBtn.setImageResource(R.drawable.ic_btn_unfocus);
		}
		View.OnClickListener clickListener = new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (!LoginUtils.isSomeoneLogin(getContext())) {
					Intent intent = new Intent(getContext(), LoginActivity.class);
					// NEW_TASK lets startActivity work when getContext() is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				} else {
					final LoginUser loginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();

					// Unfollowing needs confirmation only in MODE_FOCUSED_BY_ME. In the fans mode
					// a click on an already-followed anchor goes straight to FocusT.
					if (hasFocused(anchorId) && mMode == MODE_FOCUSED_BY_ME) {
						DialogUtil.oneOperationDialog(mContext, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// hasFocused is read again when the dialog is confirmed, so the
								// flag sent (1 if followed, 0 if not) reflects that moment.
								new FocusT(getContext()).execute(loginUser.getUserId(), anchorId,
										hasFocused(anchorId) ? 1 : 0);
								try {
									// position is the one captured when the row was bound. Any
									// exception here is printed and does not stop the request
									// already started.
									FileUtil.jsonRemove(position, mArray);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, "确定要取消对《" + item.optString("UserName") + "》的关注吗？", "确定");
					} else {
						// 自己不能关注自己
						if (loginUser != null && loginUser.getUserId().equals(anchorId)) {
							holder.focusAnchorBtn.setImageResource(R.drawable.ic_btn_unfocus);
							// A duration of 0 is Toast.LENGTH_SHORT.
							Toast.makeText(mContext, "不能关注自己哦~", 0).show();
						} else {
							new FocusT(getContext()).execute(loginUser.getUserId(), anchorId,
									hasFocused(anchorId) ? 1 : 0);
						}
					}
				}
			}
		};
		holder.focusAnchorBtn.setOnClickListener(clickListener);
	}

}
