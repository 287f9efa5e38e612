/*
 * Queries ranked hot data on a background thread, such as anchors, albums or audio over a week,
 * month, year or in total, and returns the Gson response object through a ModelJsonCallback. The
 * object and period names are the public constants, passed to queryHotData together with a row
 * range and a user ID. mIsTaskOver and getStartRow let the caller check whether a result arrived
 * and which start row the task was built with.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.ResponseBean;
import com.landalin.jntv.interfaces.JNTV;

/**
 * 查询各种热点数据
 */
public class QueryHotMsgModel extends AsyncTask<Object, Void, Object> {

    private ModelJsonCallback mCallback;
    private boolean mIsTaskOver = false;

    /**
     * 查询的是主播信息
     **/
    public static final String OBJ_ANCHOR = "UserTable";
    /**
     * 查询的是专辑信息
     **/
    public static final String OBJ_ALBUM = "D_Album";
    /**
     * 查询的是音频信息
     **/
    public static final String OBJ_AUDIO = "D_Audio";

    /**
     * 查询过去一周的
     **/
    public static final String STYLE_WEEK = "Week";
    /**
     * 查询过去一个月的
     **/
    public static final String STYLE_MONTH = "Month";
    /**
     * 查询过去一年的
     **/
    public static final String STYLE_YEAR = "Year";
    /**
     * 查询积累总共的
     **/
    public static final String STYLE_TOTAL = "Total";


    String objectName;
    String style;

    int startRow;
    int endRow;
    String userId;

    public QueryHotMsgModel(ModelJsonCallback callback, String objectName, String style, int startRow, int pageSize, String userId) {
        this.mCallback = callback;
        this.objectName = objectName;
        this.style = style;
        this.startRow = startRow;
        // The pageSize argument is stored as endRow and sent as the fourth queryHotData argument;
        // e.g. startRow 20 with pageSize 10 sends 20 and 10.
        this.endRow = pageSize;
        this.userId = userId;

    }

    @Override
    protected void onPreExecute() {
        mIsTaskOver = false;
    }

    @Override
    protected Object doInBackground(Object... params) {
        /** 查询各种热点数据 **/
        return JNTV.queryHotData(objectName, style, startRow, endRow, userId);
    }

    @Override
    protected void onPostExecute(Object result) {

        mIsTaskOver = true;
        if (result == null) {
            String errMsg = "当前网络不可用，请设置网络";
            if (null != mCallback) {
                mCallback.onFail(errMsg);
            } else {
                // Without a callback, this Toast is the only sign of failure; with a callback, the
                // Toast is skipped.
                Toast.makeText(JNTVApplication.getAppContext(), errMsg, Toast.LENGTH_SHORT).show();
            }

        } else {

            ResponseBean r = (ResponseBean) result;
            if ("0".equals(r.getErrorCode()) && mCallback != null) {
                mCallback.onGetCorrectResult(r.getResponseObject());
            } else {
                if (mCallback != null) {
                    mCallback.onFail(r.getErrorString());
                    Toast.makeText(JNTVApplication.getAppContext(), r.getErrorString(), Toast.LENGTH_SHORT).show();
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
