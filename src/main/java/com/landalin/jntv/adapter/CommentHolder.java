package com.landalin.jntv.adapter;

import android.widget.TextView;

import com.landalin.jntv.view.CircleImageView;

/**
 * The views of a comment, like or message row.
 */
public class CommentHolder {
	public CircleImageView photo;
	public TextView commenter;
	public TextView commented;
	public TextView what;
	public TextView time;
	public TextView content;
}
