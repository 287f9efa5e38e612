/*
 * Callback invoked when the icon at a given position is clicked.
 */
package com.landalin.jntv.tablefield;

public interface IconCallback {
	public  void onIconClick(int position);
}
