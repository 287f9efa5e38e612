/*
 * Lets a user request a password-reset link by email. Tapping finish trims and checks the address,
 * then posts it inside a "json" form field. An ErrorCode of "0" in the reply shows a dialog whose
 * OK button closes it and leaves the screen. Any other reply, or a failed request, shows a toast
 * instead.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.landalin.jntv.tool.HttpUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPasswordByEmailFragment extends Fragment implements View.OnClickListener{

    private EditText etEmail;
    private Dialog mDialog;
    /**
     * Endpoint that receives the email address for the reset link.
     */
    private final static String CHANGE_Emial_PASSWORD = "http://www.service-host.example/EnterpriseServerREST/RESTfulService/send_email";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_getback_by_email, container, false);

        etEmail= (EditText) view.findViewById(R.id.et_email);

        // Built once per view and shown only after a successful reply.
        mDialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.popup_window_email,null);
        mDialog.setContentView(dialogView);
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(this);

        view.findViewById(R.id.btn_finish).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                mDialog.dismiss();
                // Leaves this screen once the user has confirmed the dialog.
                getActivity().onBackPressed();
                break;
            case R.id.btn_finish:{
                String mEmail = etEmail.getText().toString().trim();
                String strPattern ="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
                Pattern p = Pattern.compile(strPattern);
                Matcher m = p.matcher(mEmail);
                // The empty check comes first, so a blank field gets its own message rather than
                // the format message.
                if(TextUtils.isEmpty(mEmail)){
                    Toast.makeText(getActivity(),"邮箱不能为空",Toast.LENGTH_SHORT).show();
                }else if(!m.matches()){
                    Toast.makeText(getActivity(),"邮箱格式不正确",Toast.LENGTH_SHORT).show();
                }else{
                    emailChangePassword(mEmail);
                }
                break;
            }
        }
    }

    private void emailChangePassword(String email){
        RequestParams params = new RequestParams();
        JSONObject jsonObj = new JSONObject();
        try {
            // The server expects a single Email key inside the JSON string.
            jsonObj.put("Email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("json", jsonObj.toString());
        getHttp(CHANGE_Emial_PASSWORD, params);
    }

    public void getHttp(String urlString,RequestParams params) {
        HttpUtil.post(urlString, params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The reply can arrive after the fragment is detached, and without an activity
                // there is nothing to show a toast in.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "链接发送失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (getActivity() == null) {
                    return;
                }
                String errorCode = response.optString("ErrorCode");
                // Only "0" means success; for any other code the server's ErrorString is shown
                // unchanged.
                if ("0".equals(errorCode)){
                    mDialog.show();
                }else {
                    Toast.makeText(getActivity(), response.optString("ErrorString"), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
