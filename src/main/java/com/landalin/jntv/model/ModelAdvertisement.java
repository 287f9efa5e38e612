/*
 * Fetches advertisement data for one radio ID on a background thread and delivers it on the UI
 * thread through a ModelCallback. The ID is fixed at construction. onPostExecute splits the result
 * into no response, ErrorCode "0" success, or any other code, and shows a Toast for failures.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取广告
 */
public class ModelAdvertisement extends AsyncTask<Object, Void, Object> {

    private ModelCallback mCallback;
    private String mRadioID;

    public ModelAdvertisement(ModelCallback callback, String radioID) {
        this.mCallback = callback;
        this.mRadioID = radioID;

    }

    @Override
    protected Object doInBackground(Object... params) {
        /** 获取广告 **/
        return JNTV.getAdvertisement(this.mRadioID);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result from getAdvertisement is reported as a network failure; with no callback
        // set, nothing is shown at all.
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
                    // optJSONObject yields null when ResponseObject is missing or not an object,
                    // so the callback may receive null on success.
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
