/*
 * Fetches grade ranking details for a user and a type string through JNTV.getGradeRankingDetail
 * off the UI thread, then reports through a ModelCallback. Both values are fixed at construction
 * and doInBackground ignores its params, so each instance serves one query; an AsyncTask can be
 * executed only once in any case.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询评分排名详情
 */
public class ModelQueryScoreTop extends AsyncTask<Object, Void, Object> {

    private ModelCallback mCallback;

    private String userId;
    /**
     * Passed unchanged as the second argument to getGradeRankingDetail; its value is not checked
     * here.
     */
    private String type;

    public ModelQueryScoreTop(ModelCallback callback, String userId, String type) {
        this.mCallback = callback;
        this.userId = userId;
        this.type = type;

    }

    @Override
    protected Object doInBackground(Object... params) {
        /** 查询评分排名详情 **/
        return JNTV.getGradeRankingDetail(this.userId, this.type);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result is read as lost connectivity, and the callback and a Toast receive the
        // same fixed message.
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
