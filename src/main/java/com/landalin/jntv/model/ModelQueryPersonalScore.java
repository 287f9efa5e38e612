/*
 * Queries a user's grade ranking through JNTV.getGradeRanking on a background thread and hands the
 * ResponseObject, or an error message, to a ModelCallback on the UI thread. The user ID comes from
 * the constructor. The result takes one of three paths: no result, ErrorCode "0", or another code.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询评分排名
 */
public class ModelQueryPersonalScore extends AsyncTask<Object, Void, Object> {

    private ModelCallback mCallback;

    private String userId;

    public ModelQueryPersonalScore(ModelCallback callback, String userId) {
        this.mCallback = callback;
        this.userId = userId;

    }

    @Override
    protected Object doInBackground(Object... params) {
        /** 查询评分排名 **/
        return JNTV.getGradeRanking(userId);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result == null) {
            String errMsg = "当前网络不可用，请设置网络";
            if (null != mCallback) {
                mCallback.onFail(errMsg);
                Toast.makeText(JNTVApplication.getAppContext(), errMsg, Toast.LENGTH_SHORT).show();
            }
        } else {
            JSONObject r = (JSONObject) result;
            try {
                if ("0".equals(r.getString("ErrorCode"))) {
                    mCallback.onGetCorrectResult(r.optJSONObject("ResponseObject"));
                } else {
                    // ErrorString is read twice, once for onFail and once for the Toast; if it is
                    // missing, the first read throws and no Toast appears.
                    mCallback.onFail(r.getString("ErrorString"));
                    Toast.makeText(JNTVApplication.getAppContext(), r.getString("ErrorString"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A missing ErrorCode or ErrorString ends here and is reported through onFail.
                e.printStackTrace();
                if (null != mCallback)
                    mCallback.onFail(e.getMessage());
            }
        }
    }
}
