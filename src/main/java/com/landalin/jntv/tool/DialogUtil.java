package com.landalin.jntv.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Ready-made dialogs: notices, confirmations, progress and hot-line choosers.
 */
public class DialogUtil {

	public DialogUtil() {
	}

	/**
	 * A notice with a title, a message and one "确定" button that closes it.
	 */
	public static Dialog infoAudioStatusDialog(Context context, String title, String msg) {
		return infoAudioStatusDialog(context, title, msg, null);
	}

	/**
	 * As above; the button then also runs listener.
	 */
	public static Dialog infoAudioStatusDialog(Context context, String title, String msg,
			final View.OnClickListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = FileUtil.dip2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(18);
		layout.addView(titleView);
		TextView msgView = new TextView(context);
		msgView.setText(msg);
		msgView.setPadding(0, pad, 0, pad);
		layout.addView(msgView);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		layout.addView(ok);
		dialog.setContentView(layout);
		return dialog;
	}

	/**
	 * A spinning progress dialog showing msg; the caller shows and dismisses it.
	 */
	public static Dialog createDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setMessage(msg);
		return dialog;
	}

	public static Dialog createLoadingDialog(Context context) {
		return createDialog(context, "加载中...");
	}

	/**
	 * Asks msg and shows at once: okText runs listener, "取消" just closes.
	 */
	public static void oneOperationDialog(Context context, DialogInterface.OnClickListener listener, String msg,
			String okText) {
		oneOperationDialog(context, listener, msg, okText, "取消");
	}

	public static void oneOperationDialog(Context context, DialogInterface.OnClickListener listener, String msg,
			String okText, String cancelText) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(okText, listener)
				.setNegativeButton(cancelText, null).show();
	}

	/**
	 * The same question as oneOperationDialog, returned unshown.
	 */
	public static Dialog oneDialog(Context context, DialogInterface.OnClickListener listener, String msg,
			String okText) {
		return new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(okText, listener)
				.setNegativeButton("取消", null).create();
	}

	/**
	 * Chooser of a programme's HotLinePhone1/2 that dials the one picked; null when it has none.
	 */
	public static Dialog playCallDialog(Context context, JSONObject program) {
		return hotLineDialog(context, program, "HotLinePhone");
	}

	/**
	 * Chooser of the non-blank numbers under keyPrefix + "1" and + "2" of object. Picking one opens
	 * the dialer, or a toast when the device has none. Null when there is no number.
	 */
	static Dialog hotLineDialog(final Context context, JSONObject object, String keyPrefix) {
		ArrayList<String> hotLines = new ArrayList<String>();
		for (int i = 1; object != null && i <= 2; i++) {
			String hotLine = object.optString(keyPrefix + i).trim();
			if (!TextUtils.isEmpty(hotLine)) {
				hotLines.add(hotLine);
			}
		}
		if (hotLines.isEmpty()) {
			return null;
		}
		final String[] hotLineArray = hotLines.toArray(new String[hotLines.size()]);
		return new AlertDialog.Builder(context).setTitle("热线电话")
				.setItems(hotLineArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotLineArray[id]));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (FileUtil.isIntentAvailable(context, intent)) {
							context.startActivity(intent);
						} else {
							Toast.makeText(context, "当前设备不支持拨打电话!", Toast.LENGTH_SHORT).show();
						}
					}
				}).setCancelable(true).setNegativeButton(R.string.cancel, null).create();
	}
}
