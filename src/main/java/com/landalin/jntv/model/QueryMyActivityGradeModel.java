/*
 * Queries the activity grades tied to a phone number through JNTV.getMyActivityGrade on a
 * background thread and reports to a ModelCallback on the UI thread. mIsTaskOver is cleared in
 * onPreExecute and set first in onPostExecute, so isTaskOver returns true only once onPostExecute
 * has begun, whatever the outcome. Callback calls are null-checked; a null result with no callback
 * shows nothing.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询我的活动评分
 **/
public class QueryMyActivityGradeModel extends AsyncTask<Object, Void, Object> {

    private ModelCallback mCallback;
    private boolean mIsTaskOver = false;

    /**
     * The only query input; it is sent unchanged and is not checked for null or format here.
     */
    private String phoneNum;

    public QueryMyActivityGradeModel(ModelCallback callback, String phoneNum) {
        this.mCallback = callback;

        this.phoneNum = phoneNum;
    }

    @Override
    protected void onPreExecute() {
        mIsTaskOver = false;
    }

    @Override
    protected Object doInBackground(Object... params) {
        /** 查询我的活动评分 **/
        return JNTV.getMyActivityGrade(phoneNum);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Set before any callback runs, so a callback that reads isTaskOver already sees true.
        mIsTaskOver = true;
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
                    // 调取回调
                    if (null != mCallback)
                        mCallback.onGetCorrectResult(r.optJSONObject("ResponseObject"));
                } else {
                    // 调取回调
                    if (null != mCallback)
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

    public boolean isTaskOver() {
        return mIsTaskOver;
    }
}
