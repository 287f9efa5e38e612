/*
 * Reminder screen that shows a dialog saying a reserved program has started. Pressing the close
 * button or cancelling the dialog finishes the activity, so only the dialog is ever seen.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class AlarmalertActivity extends Activity{
	private static AlarmalertActivity alarmAlert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setTitle("闹钟响了!!").setMessage("预约的节目已经开始了!!")
		.setPositiveButton("关闭闹钟", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		}).show();
	}

	private static AlarmalertActivity getInstance(){
		return alarmAlert;
	}
}
