/*
 * Loads one page of the focus or fans list, selected by focusType, for userId as seen by myId, on
 * a background thread, and reports through a ModelCallback. mIsTaskOver and getStartRow let the
 * caller tell whether the result has arrived and which start row it asked for. A malformed
 * response yields a fixed message here rather than the exception text.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询用户的粉丝和关注列表
 **/
public class QueryUserFansModel extends AsyncTask<Object, Void, Object> {

    private ModelCallback mCallback;
    private boolean mIsTaskOver = false;

    /**
     * Values for focusType, forwarded to getUserFansAndFocus without being checked against these
     * two.
     */
    public static final String FOCUS_TYPE_FOCUS = "0";
    public static final String FOCUS_TYPE_FANS = "1";

    String userId;
    String myId;
    String focusType;
    int startRow;
    /**
     * Forwarded with startRow as the requested row range; e.g. rows 0 to 20 are passed as 0 and
     * 20.
     */
    int endRow;

    public QueryUserFansModel(ModelCallback callback, String userId, String myId, String focusType, int startRow, int endRow) {
        this.mCallback = callback;
        this.userId = userId;
        this.myId = myId;
        this.focusType = focusType;
        this.startRow = startRow;
        this.endRow = endRow;

    }

    @Override
    protected void onPreExecute() {
        mIsTaskOver = false;
    }

    @Override
    protected Object doInBackground(Object... params) {
        /** 查询用户的粉丝和关注列表 **/
        return JNTV.getUserFansAndFocus(userId, myId, focusType, startRow, endRow);
    }

    @Override
    protected void onPostExecute(Object result) {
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
                    if (null != mCallback)
                        mCallback.onGetCorrectResult(r.optJSONObject("ResponseObject"));
                } else {

                    if (null != mCallback)
                        mCallback.onFail(r.getString("ErrorString"));
                    // If ErrorString is missing, getString throws before the Toast is shown, and
                    // the catch block sends the generic message instead.
                    Toast.makeText(JNTVApplication.getAppContext(), r.getString("ErrorString"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A malformed response still reaches onFail, with a generic message.
                e.printStackTrace();
                if (null != mCallback) {
                    mCallback.onFail("服务器数据出错，请稍后再试~");
                }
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
