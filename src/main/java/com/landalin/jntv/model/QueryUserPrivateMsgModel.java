/*
 * Loads one page of private chat records between userId and talkerId on a background thread,
 * passing privateType and password on to JNTV.getPrivateMsg, and reports through a ModelCallback
 * on the UI thread. mIsTaskOver goes false in onPreExecute and true at the start of onPostExecute;
 * getStartRow returns the constructor's start row. On success ResponseObject is handed on. A
 * server error reaches onFail with a Toast, and a JSON parse failure sends the exception message.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询用户私聊记录
 **/
public class QueryUserPrivateMsgModel extends AsyncTask<Object, Void, Object> {

    private ModelCallback mCallback;
    private boolean mIsTaskOver = false;

    /**
     * Constants in this class; the constructor accepts any privateType string and does not compare
     * it with them.
     */
    public static final String TAG_TYPE_SIMPLE = "0";
    public static final String TAG_TYPE_DETAIL = "1";


    String userId;
    String talkerId;
    String privateType;
    /**
     * Kept only to be forwarded to getPrivateMsg; this class does not otherwise read or check it.
     */
    String password;
    int startRow;
    int endRow;

    public QueryUserPrivateMsgModel(ModelCallback callback, String userId, String talkerId, String privateType, String password, int startRow, int endRow) {
        this.mCallback = callback;
        this.userId = userId;
        this.talkerId = talkerId;
        this.privateType = privateType;
        this.password = password;
        this.startRow = startRow;
        this.endRow = endRow;
    }

    @Override
    protected void onPreExecute() {
        mIsTaskOver = false;
    }

    @Override
    protected Object doInBackground(Object... params) {
        /** 查询用户私聊记录 **/
        return JNTV.getPrivateMsg(userId, talkerId, privateType, password, startRow, endRow);
    }

    @Override
    protected void onPostExecute(Object result) {
        mIsTaskOver = true;
        // A null result means getPrivateMsg produced nothing; without a callback, no message or
        // Toast appears.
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
                    if (null != mCallback)
                        mCallback.onGetCorrectResult(r.optJSONObject("ResponseObject"));
                } else {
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

    public int getStartRow() {
        return this.startRow;
    }
}
