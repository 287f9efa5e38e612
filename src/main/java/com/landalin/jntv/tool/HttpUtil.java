package com.landalin.jntv.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Network state and form posts through one shared AsyncHttpClient.
 */
public class HttpUtil {

	private static AsyncHttpClient sClient = new AsyncHttpClient();

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * The ConnectivityManager type of the connected network (1 is Wi-Fi), or -1 when there is none.
	 */
	public static int getConnectedType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	/**
	 * Posts params to url as a form; the handler gets the JSON answer.
	 */
	public static void post(String url, RequestParams params, JsonHttpResponseHandler handler) {
		sClient.post(url, params, handler);
	}

	/**
	 * Tells the user the phone is not on Wi-Fi and offers the Wi-Fi settings.
	 */
	public static void setWiFiDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("当前不是WiFi网络，是否去设置WiFi？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (FileUtil.isIntentAvailable(context, intent)) {
							context.startActivity(intent);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
