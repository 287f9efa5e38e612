/*
 * Resets an account password by phone number and SMS code. The get-code button checks the number
 * and starts two tasks at once: QueryUserIdT stores the matching account id in mUserId, and
 * SendPhoneCodeT requests the SMS code. When the code reply is parsed and an id is already known,
 * SendPhoneCodeT shows a notice dialog and starts a countdown on the button. The finish button
 * validates phone, code and both password fields, then posts them with mUserId through
 * ChangePhonePasswdT under a wait dialog. A reply with ErrorCode "0" closes the screen; other
 * replies show a toast.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;
import com.landalin.jntv.tool.TimeCount;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPasswordByPhoneFragment extends Fragment implements View.OnClickListener {

    private Button btnGetCode;
    private Button btnFinish;
    private EditText etPhone;
    private EditText etCode;
    private EditText etNewPwd1;
    private EditText etNewPwd2;
    /**
     * Id of the account that owns the entered phone number. It stays empty until QueryUserIdT
     * finds one, and it is sent with the reset request.
     */
    private String mUserId;
    private ProgressDialog mProgress;
    private Dialog mDialog;
    /**
     * Wait dialog for the reset request. It is null whenever it is not shown, which lets
     * showProgress avoid stacking dialogs.
     */
    private Dialog mLoginingDialog;
    /**
     * Countdown on the get-code button, created anew each time a code is sent.
     */
    private TimeCount mTimeCount;
    private final static String CHANGE_PHONE_PASSWORD = "https://www.service-host.example/RESTfulService/change_phonepass";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_getback_by_phone, container, false);
        etPhone = (EditText) view.findViewById(R.id.et_phone);
        etCode = (EditText) view.findViewById(R.id.et_phone_code);
        etNewPwd1 = (EditText) view.findViewById(R.id.et_new_password);
        etNewPwd2 = (EditText) view.findViewById(R.id.et_new_password2);

        btnGetCode = (Button) view.findViewById(R.id.btn_phone_code);
        btnGetCode.setOnClickListener(this);

        btnFinish = (Button) view.findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(this);

        mProgress = new ProgressDialog(getActivity());
        // Shown while the code request runs and dismissed in afterAll.
        mProgress.setCancelable(true);

        mDialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        // Reuses the email popup layout, replacing its title, text and button label for the SMS
        // notice.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.popup_window_email, null);
        mDialog.setContentView(dialogView);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        tvTitle.setText("请查收短信");
        TextView tvInfo = (TextView) dialogView.findViewById(R.id.tv_info);
        tvInfo.setText("短信验证码已发送到该手机，注意请查收");
        Button mButton = (Button) dialogView.findViewById(R.id.btn_ok);
        mButton.setText("知道了");
        mButton.setOnClickListener(this);
        // Reset for each new view so that an id from an earlier screen is not reused.
        mUserId = "";

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so it no longer updates the button after the fragment is gone.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_finish: {
                String mPhone = etPhone.getText().toString().trim();
                String mNewPwd = etNewPwd1.getText().toString().trim();
                String mNewPwd2 = etNewPwd2.getText().toString().trim();
                String mCode = etCode.getText().toString().trim();

                // Allows only letters, digits and underscore. The pattern also matches an empty
                // string, which is why emptiness is checked before it.
                Pattern pattern = Pattern.compile("([0-9]|[a-z]|[A-Z]|[_])*");
                Matcher matcher = pattern.matcher(mNewPwd);
                if (TextUtils.isEmpty(mPhone)) {
                    Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(mCode)) {
                    Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(mNewPwd)) {
                    Toast.makeText(getActivity(), "请输入新的密码", Toast.LENGTH_SHORT).show();
                }else if(!mNewPwd.equals(mNewPwd2)){
                    Toast.makeText(getActivity(), "两次输入的密码不相同", Toast.LENGTH_SHORT).show();
                    etNewPwd1.setText("");
                    etNewPwd2.setText("");
                }else if(!matcher.matches()){
                    Toast.makeText(getActivity(), "密码不能包含特殊字符", Toast.LENGTH_SHORT).show();
                    etNewPwd1.setText("");
                    etNewPwd2.setText("");
                }else {
                    // mUserId is sent as it stands, which is empty if no account was found for the
                    // number.
                    phoneChangePassword(mPhone, mUserId, mNewPwd, mCode);
                }
                break;
            }
            case R.id.btn_phone_code: {
                String mPhone = etPhone.getText().toString().trim();
                getCode(mPhone);
                break;
            }
            case R.id.btn_ok:
                mDialog.dismiss();
                break;
        }
    }
    private void phoneChangePassword(String phone,String id,String password,String code ) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Phone", phone);
            jsonObj.put("UserId", id);
            jsonObj.put("UserPwd", password);
            jsonObj.put("Code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("json", jsonObj.toString()));
        // The form carries one "json" field holding phone, user id, new password and code. The
        // task receives the URL and this list as its two parameters.
        new ChangePhonePasswdT().execute("https://www.service-host.example/App/servlet/ChangePhonePassService", params);
    }

    public void getCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (FileUtil.isMobileNumber(phone)) {
            mUserId = "";
            new QueryUserIdT(getActivity()).execute(phone);
            new SendPhoneCodeT(getActivity()).execute(phone);
        } else {
            Toast.makeText(getActivity(), "请输入正确的手机号!", Toast.LENGTH_SHORT).show();
        }
    }

    private class SendPhoneCodeT extends AsyncT {

        public SendPhoneCodeT(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
        }

        @Override
        public JSONObject doRequest(Object... params) {
            String mobileNumber = (String) params[0];
            return JNTV.sendPhoneCode(mobileNumber);
        }

        @Override
        public void handleParsedResult(Object resultObject) {
        }

        @Override
        public Object parseResultJSON(JSONObject resultJSON) {
            // The notice dialog and countdown start only if QueryUserIdT has already stored an id
            // when this reply is parsed.
            if (!TextUtils.isEmpty(mUserId)) {
                mDialog.show();
                String timeOut = resultJSON.optJSONObject("ResponseObject").optString("TimeOut");
                // If the reply has no TimeOut, the countdown lasts 90 seconds.
                if (TextUtils.isEmpty(timeOut)) {
                    timeOut = "90";
                }
                // TimeOut is in seconds: "90" becomes 90000 ms, counted down in 1000 ms ticks.
                int validateInMS = Integer.parseInt(timeOut);
                mTimeCount = new TimeCount(validateInMS * 1000, 1000, btnGetCode,//验证码按钮
                        "重新发送", "再次获取验证码");    //文字说明
                mTimeCount.start();//开启计时器
            }

            // Returns null, so there is nothing for handleParsedResult to use; all the work
            // happens in this method.
            return null;
        }

        @Override
        public String getErrorMessage() {
            return "发送手机验证码失败";
        }

        @Override
        public void afterAll() {
            mProgress.dismiss();
        }
    }

    private class QueryUserIdT extends AsyncT {

        public QueryUserIdT(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {

            String mobileNumber = params[0].toString().trim();
            // Looks up UserTable by Phone and asks only for the UserId column, rows 0 to 1.
            return JNTV.queryCommon("UserTable", "Phone", mobileNumber, "UserId", "0", 0, 1);
        }

        @Override
        public void handleParsedResult(Object resultObject) {
        }

        @Override
        public Object parseResultJSON(JSONObject resultJSON) {
            JSONArray jsonUser;
            try {
                String uId = "";
                jsonUser = resultJSON.optJSONObject("ResponseObject").getJSONArray("UserTable");
                // If several rows come back, the last row's id is kept, and it replaces mUserId
                // only when it is non-empty.
                for (int i = 0; i < jsonUser.length(); i++) {
                    JSONObject jsonUserInfo = jsonUser.getJSONObject(i);
                    uId = jsonUserInfo.get("UserId").toString().trim();
                }
                if (!TextUtils.isEmpty(uId)) {
                    mUserId = uId;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public void afterAll() {
            // Tells the user when no account matches the number.
            if (TextUtils.isEmpty(mUserId)){
                Toast.makeText(getActivity(), "不存在该手机号注册的用户", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void showProgress() {
        // Creates and shows a dialog only if none exists, so repeated calls show a single dialog.
        if (mLoginingDialog == null) {
            mLoginingDialog = DialogUtil.createDialog(getActivity(), "请稍候...");
            mLoginingDialog.show();
        }
    }

    private void hideProgress() {
        if (mLoginingDialog != null) {
            if (mLoginingDialog.isShowing()) {
                mLoginingDialog.cancel();
            }
            // Clearing the field lets the next showProgress call build a fresh dialog.
            mLoginingDialog = null;
        }
    }

    /**
     * Posts form params and reads the reply the same way ChangePhonePasswdT does: "0" shows a
     * success toast and leaves the screen, and any other code shows ErrorString.
     */
    public void getHttp(String urlString, RequestParams params) {
        HttpUtil.post(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(getActivity(), "设置密码失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String errorCode = response.optString("ErrorCode");
                if ("0".equals(errorCode)) {
                    Toast.makeText(getActivity(), "重置密码成功！！", Toast.LENGTH_LONG).show();
                    getActivity().onBackPressed();
                } else {
                    Toast.makeText(getActivity(), response.optString("ErrorString"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class ChangePhonePasswdT extends AsyncTask<Object,Void,JSONObject>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected JSONObject doInBackground(Object... params) {
            String url=(String)params[0];
            // params[0] is the URL and params[1] is the name-value list built by
            // phoneChangePassword.
            List<NameValuePair> postParameters=(List<NameValuePair>)params[1];
            // Runs on the AsyncTask background thread; the result is handed to onPostExecute on
            // the main thread.
            return JNTV.sdoPost(url, postParameters);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The wait dialog is removed before the attachment check so it never stays on screen.
            hideProgress();
            if (getActivity() == null) {
                return;
            }
            // A null result is treated as failure and gets a generic toast.
            if (result == null){
                Toast.makeText(getActivity(), "操作失败！", Toast.LENGTH_LONG).show();
            }else {
                String errorCode = result.optString("ErrorCode");
                // ErrorCode "0" means the password was reset and the screen is closed; any other
                // code shows the server's ErrorString.
                if ("0".equals(errorCode)) {
                    Toast.makeText(getActivity(), "重置密码成功！！", Toast.LENGTH_LONG).show();
                    getActivity().onBackPressed();
                } else {
                    Toast.makeText(getActivity(), result.optString("ErrorString"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
