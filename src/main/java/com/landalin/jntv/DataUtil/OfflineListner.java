/*
 * Caches JSON responses under a caller-chosen key in the private "offline" SharedPreferences file
 * and reads them back later. OfflineCallback writes only while HttpUtil.getConnectedType reports
 * something other than -1. readOffData is true only when it reports -1 and the key is already
 * stored. A caller therefore checks readOffData before using returnOffData.
 */
package com.landalin.jntv.DataUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.tool.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineListner {

	public class OfflineCallback {
		private String mKeyTag;

		public OfflineCallback(String keyTag) {
			mKeyTag = keyTag;
		}

		public void onGetCorrectResult(JSONObject jsonObject) {
			if (HttpUtil.getConnectedType(JNTVApplication.getAppContext()) != -1) {
				SharedPreferences mSharedPreferences = JNTVApplication.getAppContext()
						.getSharedPreferences("offline", Context.MODE_PRIVATE);
				Editor editor = mSharedPreferences.edit();
				// Stores the object's string form, so the whole response is replaced on each
				// successful result.
				editor.putString(mKeyTag, jsonObject + "");
				editor.commit();
			}
		}

	}

	public static boolean readOffData(String keyTag) {
		boolean canAndNeedRead = false;

		if (!TextUtils.isEmpty(keyTag)) {
			SharedPreferences sp = JNTVApplication.getAppContext().getSharedPreferences("offline", Context.MODE_PRIVATE);
			if ((HttpUtil.getConnectedType(JNTVApplication.getAppContext()) == -1) && (sp.contains(keyTag))) {
				canAndNeedRead = true;
			}
		}

		return canAndNeedRead;
	}

	public static JSONObject returnOffData(String keyTag) {
		JSONObject dataSource = null;
		String offData = JNTVApplication.getAppContext().getSharedPreferences("offline", Context.MODE_PRIVATE)
				.getString(keyTag, "");
		try {
			dataSource = new JSONObject(offData);
		} catch (JSONException e) {
			e.printStackTrace();
			dataSource = new JSONObject();
		}
		return dataSource;
	}
}
