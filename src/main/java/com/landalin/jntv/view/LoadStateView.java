/*
 * A loading panel with a spinning image that can switch to a failure message panel, and that can
 * be hidden once loading finishes. The constructor inflates nothing, so the four child views must
 * come from the layout that declares this view; they are looked up, and the rotation is started,
 * in onFinishInflate.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

public class LoadStateView extends RelativeLayout {

	private RelativeLayout mLoadingTotalView;
	private LinearLayout mFailTotalView;
	private ImageView mRotateView;
	private TextView mFailResonView;

	public LoadStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mLoadingTotalView = (RelativeLayout) findViewById(R.id.dialog_view);
		mFailTotalView = (LinearLayout) findViewById(R.id.ll_empty);
		mRotateView = (ImageView) findViewById(R.id.img);
		mFailResonView = (TextView) findViewById(R.id.empty_message);

		mFailResonView.setText("请检查网络设置");
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.load_animation);
		mRotateView.startAnimation(hyperspaceJumpAnimation);
	}

	/**
	 * Swaps the loading panel for the failure panel and replaces the default network hint with the
	 * given text.
	 */
	public void showError(String errorMsg) {
		mFailResonView.setText(errorMsg);
		mFailTotalView.setVisibility(View.VISIBLE);
		mLoadingTotalView.setVisibility(View.GONE);
	}

	/**
	 * Hides the whole view but keeps its space in the parent layout.
	 */
	public void loadFinished() {
		setVisibility(View.INVISIBLE);
	}
}
