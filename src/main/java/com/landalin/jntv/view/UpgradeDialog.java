/*
 * An upgrade prompt dialog with an upgrade image, a decline image and a divider, inflated once in
 * the constructor. Click listeners are attached to the images as given. Neither click closes the
 * dialog on its own, so a listener that should close it must call dismiss.
 */
package com.landalin.jntv.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jialan.guangdian.view.R;

public class UpgradeDialog extends Dialog {
	private ImageView mUpgradeView;
	private ImageView mNotView;
	private View mDivideView;

	public UpgradeDialog(Context context) {
		super(context, R.style.CustomDialog);
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dia_upgrade, null);
		mUpgradeView = (ImageView) mView.findViewById(R.id.iv_upgrade);
		mNotView = (ImageView) mView.findViewById(R.id.iv_not);
		mDivideView = mView.findViewById(R.id.middle_divide);
		super.setContentView(mView);
	}

	/**
	 * 立即升级监听
	 * */
	public void setOnPositiveListener(View.OnClickListener listener) {
		mUpgradeView.setOnClickListener(listener);
	}

	/**
	 * 暂不升级监听
	 * */
	public void setOnNegativeListener(View.OnClickListener listener) {
		mNotView.setOnClickListener(listener);
	}

	/**
	 * 隐藏暂不升级按钮
	 * */
	public void hideNegativeView() {
		// The divider is hidden together with the decline image, so the layout shows only the
		// upgrade image.
		mNotView.setVisibility(View.GONE);
		mDivideView.setVisibility(View.GONE);
	}
}
