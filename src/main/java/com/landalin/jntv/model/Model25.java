/*
 * Checks on a background thread whether a nickname is already taken for a user, through
 * JNTV.isNicknameRepeat, and reports on the UI thread through a ModelCallback. Both strings are
 * fixed at construction, and doInBackground ignores its params. onPostExecute sorts the outcome
 * into network failure, success or server error.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

public class Model25 extends AsyncTask<Object, Void, Object> {

    private ModelCallback mCallback;

    private String userId;
    private String nickname;

    public Model25(ModelCallback callback, String userId, String nickname) {
        this.mCallback = callback;
        this.userId = userId;
        this.nickname = nickname;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Runs off the UI thread; a null return is later treated as no network.
        return JNTV.isNicknameRepeat(userId, nickname);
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
            // On success this task passes on the whole response object, not its ResponseObject
            // member.
            JSONObject r = (JSONObject) result;
            try {
                // Android's getString coerces values, so a numeric ErrorCode of 0 reads as "0" and
                // counts as success.
                if ("0".equals(r.getString("ErrorCode"))) {
                    mCallback.onGetCorrectResult(r);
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
