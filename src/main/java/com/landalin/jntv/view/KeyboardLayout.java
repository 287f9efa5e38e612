package com.landalin.jntv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that tells when the soft keyboard opens (-3) or closes (-2), from how its height changes: the window
 * shrinks while the keyboard is up.
 */
public class KeyboardLayout extends RelativeLayout {
	private static final int KEYBOARD_SHOW = -3;
	private static final int KEYBOARD_HIDE = -2;

	private onKybdsChangeListener mListener;

	public interface onKybdsChangeListener {
		public void onKeyBoardStateChange(int state);
	}

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener == null || oldh == 0 || w != oldw) {
			return;
		}
		if (h < oldh) {
			mListener.onKeyBoardStateChange(KEYBOARD_SHOW);
		} else if (h > oldh) {
			mListener.onKeyBoardStateChange(KEYBOARD_HIDE);
		}
	}
}
