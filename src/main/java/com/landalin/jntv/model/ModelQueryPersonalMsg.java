/*
 * Loads one page of a user's personal messages on a background thread, bounded by the start and
 * end rows given at construction, and reports on the UI thread through a ModelCallback. On success
 * the ResponseObject member is passed on. A null result or a non-zero ErrorCode goes to onFail,
 * with a Toast.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询个人消息(分页)
 */
public class ModelQueryPersonalMsg extends AsyncTask<Object, Void, Object> {

    private ModelCallback mCallback;

    private String userId;
    /**
     * startRow and endRow are forwarded unchanged to getPersonMsg; this class neither checks their
     * order nor converts them.
     */
    private int startRow;
    private int endRow;

    public ModelQueryPersonalMsg(ModelCallback callback, String userId, int startRow, int endRow) {
        this.mCallback = callback;
        this.userId = userId;
        this.startRow = startRow;
        this.endRow = endRow;

    }

    @Override
    protected Object doInBackground(Object... params) {
        /** 查询个人消息(分页) **/
        return JNTV.getPersonMsg(userId, startRow, endRow);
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
                    // ErrorCode is compared as a string, so "0" or a numeric 0 (coerced by
                    // getString) means success; any other value, e.g. "1", takes the failure
                    // branch.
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
