package com.landalin.jntv.tool;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown on a "get code" button: disabled and showing tickText with the seconds left, then
 * enabled again with finishText.
 */
public class TimeCount extends CountDownTimer {

	private Button mButton;
	private String mTickText;
	private String mFinishText;

	public TimeCount(long millisInFuture, long countDownInterval, Button button, String tickText, String finishText) {
		super(millisInFuture, countDownInterval);
		mButton = button;
		mTickText = tickText;
		mFinishText = finishText;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mButton.setEnabled(false);
		mButton.setText(mTickText + "(" + millisUntilFinished / 1000 + ")");
	}

	@Override
	public void onFinish() {
		mButton.setText(mFinishText);
		mButton.setEnabled(true);
	}
}
