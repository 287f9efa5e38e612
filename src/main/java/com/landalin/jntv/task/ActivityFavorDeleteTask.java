/*
 * Deletes one D_ActivityFavor row, keyed by the String given as the first execute argument, on a
 * background thread, then prints the reply.
 */
package com.landalin.jntv.task;

import android.os.AsyncTask;

import com.landalin.jntv.interfaces.JNTV;

/**
 * Deletes the activity favor.
 *
 */
public class ActivityFavorDeleteTask extends AsyncTask<Object, Void, Object>
{
	@Override
	protected Object doInBackground(Object... params) {
		String rowKey = (String)params[0];
		return JNTV.delete("D_ActivityFavor", rowKey, false);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// The reply is only printed to standard output; the caller gets nothing back.
		System.out.println("----------------result" + result);
	}
}
