package com.landalin.jntv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the seek-time text above the player's seek bar.
 */
public class PlaySeekbarGroup extends FrameLayout {

	public PlaySeekbarGroup(Context context) {
		super(context);
	}

	public PlaySeekbarGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
