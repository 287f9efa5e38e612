/*
 * Asks the server through JNTV.unBindPhone to remove a user's phone binding, running the request
 * in the background and reporting on the UI thread through a ModelCallback. Every callback call on
 * a parsed response is null-checked here, so the task can run without a callback. In that case the
 * server's error Toast is still shown.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelUnbindPhoneTask extends AsyncTask<Object, Void, Object> {

    private ModelCallback mCallback;
    private String userId;

    public ModelUnbindPhoneTask(ModelCallback callback, String userId) {
        this.mCallback = callback;
        this.userId = userId;

    }

    @Override
    protected Object doInBackground(Object... params) {
        /** 解除绑定 **/
        return JNTV.unBindPhone(userId);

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
                // With ErrorCode "0", ResponseObject is passed on and may be null if the server
                // left it out.
                if ("0".equals(r.getString("ErrorCode"))) {
                    // 调取回调
                    if (null != mCallback)
                        mCallback.onGetCorrectResult(r.optJSONObject("ResponseObject"));
                } else {
                    // 调取回调
                    if (null != mCallback)
                        mCallback.onFail(r.getString("ErrorString"));

                    // Shown even when mCallback is null, so the user still sees the server's error
                    // text.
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
