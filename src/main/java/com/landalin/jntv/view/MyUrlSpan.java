package com.landalin.jntv.view;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.landalin.jntv.activity.AnchorActivity;

/**
 * A link in a text. "innerUser://<userId>" opens that user's page; any other URL opens as URLSpan does.
 */
public class MyUrlSpan extends URLSpan {
	private static final String INNER_USER = "innerUser://";

	public MyUrlSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		if (!getURL().startsWith(INNER_USER)) {
			super.onClick(widget);
			return;
		}
		Context context = widget.getContext();
		Intent intent = new Intent(context, AnchorActivity.class);
		intent.putExtra("userId", getURL().substring(INNER_USER.length()));
		context.startActivity(intent);
	}
}
