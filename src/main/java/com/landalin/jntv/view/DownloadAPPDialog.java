/*
 * Download progress dialog built from the dia_download_app layout under the CustomDialog style.
 * Callers push percentages through updateProgress and attach their own cancel handler to the close
 * icon. The views are looked up once in the constructor, so both methods can be used as soon as
 * the dialog exists.
 */
package com.landalin.jntv.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

public class DownloadAPPDialog extends Dialog{

	private ProgressBar mProgressBar;
	private ImageView mCancelView;
	private TextView mProgress;
	
	public DownloadAPPDialog(Context context) {
		super(context, R.style.CustomDialog);
		setCustomDialog();
	}

	private void setCustomDialog() {
		// Inflated with no parent, so the root's layout_ params from the XML are not applied.
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dia_download_app, null);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar1);
		mCancelView = (ImageView) mView.findViewById(R.id.iv_cancel);
		mProgress = (TextView) mView.findViewById(R.id.tv_num);
		super.setContentView(mView);
	}
	
	/**
	 * 更新进度条
	 * @param progress
	 */
	public void updateProgress(int progress){
		mProgressBar.setProgress(progress);
		// Shows the raw value with a percent sign, e.g. 42 becomes "42%"; the bar's maximum comes
		// from the layout.
		mProgress.setText(new StringBuilder().append(progress).append("%").toString());
	}
	
	/**
	 * 取消下载
	 */
	public void setOnNegativeListener(View.OnClickListener listener){
		// The dialog does not dismiss itself; the listener decides what cancel does.
		mCancelView.setOnClickListener(listener);
	}

}
