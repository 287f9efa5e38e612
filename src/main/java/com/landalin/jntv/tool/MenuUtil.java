/*
 * Starts replay of a program only when its JSON has a non-empty SegmentID. Otherwise it shows a
 * toast and returns.
 */
package com.landalin.jntv.tool;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.task.QueryListenAudio;

import org.json.JSONObject;
import org.videolan.libvlc.Media;

/**
 * 回听统一处理函数
 *
 */
public class MenuUtil {

    /**
     * 回听
     */
    public static void reviewListener(Context context, JSONObject jsonObject, String date, Media media) {
        //没有SegmentID的节目不支持回听
        if (null == jsonObject || TextUtils.isEmpty(jsonObject.optString("SegmentID"))) {
            Toast.makeText(JNTVApplication.getAppContext(), "当前节目，暂不支持回听！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The task is built with the application context, while the caller's context, the program
        // JSON, the date and the media are passed as execute parameters.
        new QueryListenAudio(JNTVApplication.getAppContext()).execute(jsonObject, date, context, media);
    }
}
