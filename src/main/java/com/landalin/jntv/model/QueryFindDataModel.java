/*
 * Loads discover-page data for a set of category IDs and a user ID on a background thread and
 * returns it through a ModelJsonCallback. The constructor reduces the CategoryBean list to its
 * IDs, and JNTV.getFindData returns a ResponseBean. onPostExecute passes that bean's Gson response
 * object on when ErrorCode is "0", and isTaskOver reports whether onPostExecute has run.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.CategoryBean;
import com.landalin.jntv.bean.ResponseBean;
import com.landalin.jntv.interfaces.JNTV;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询发现页数据接口
 */
public class QueryFindDataModel extends AsyncTask<Object, Void, Object> {

    private ModelJsonCallback mCallback;
    /**
     * Cleared in onPreExecute and set at the start of onPostExecute; a cancelled task never runs
     * onPostExecute, so the flag stays false.
     */
    private boolean mIsTaskOver = false;

    private List<String> categoryList;
    private String userId;

    public QueryFindDataModel(ModelJsonCallback callback, List<CategoryBean> categoryBeenList, String userId) {
        this.mCallback = callback;
        this.categoryList = new ArrayList<String>();
        // A null or empty list leaves categoryList empty; beans with IDs "3" and "7" give ["3",
        // "7"], in that order.
        if (categoryBeenList != null && categoryBeenList.size() > 0) {
            for (int j = 0; j < categoryBeenList.size(); j++) {
                this.categoryList.add(categoryBeenList.get(j).getId());
            }

        }
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        mIsTaskOver = false;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return JNTV.getFindData(categoryList, userId);
    }

    @Override
    protected void onPostExecute(Object result) {

        mIsTaskOver = true;
        if (result == null) {
            String errMsg = "当前网络不可用，请设置网络";
            if (null != mCallback) {
                mCallback.onFail(errMsg);
            } else {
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

}
