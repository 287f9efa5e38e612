/*
 * Opens the web page named by the "path" extra and signs the user into it with their account
 * details sent as a POST form. onCreate sets up the WebView and starts GetUserInfo. Its background
 * step fetches the user record, and its result step either posts the URL-encoded form to the page
 * or, on any missing or failed data, shows a message and closes the activity. JavaScript alerts
 * from the page appear as native dialogs, and links open inside the same WebView.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanShopActivity extends Activity {

	private String mPathString;
	private WebView mWebView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_panshop);
        
        // The page is loaded only once the user record arrives; until then the WebView stays
        // blank.
        mPathString = getIntent().getStringExtra("path");
        
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        //支持放大缩小
        mWebView.getSettings().setBuiltInZoomControls(true);
        //设置WebView支持访问文件
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient(){
        
            // Shows page alerts as a native dialog that cannot be cancelled, so the user must
            // press the button. Calling result.confirm() there releases the page script waiting on
            // the alert, and returning true tells the WebView the alert was handled here.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result) {

                AlertDialog.Builder b2 = new AlertDialog.Builder(
                        PanShopActivity.this)
                        .setTitle("友情提示:")
                        .setMessage(message)
                        .setPositiveButton("ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        result.confirm();
                                    }
                                });
                b2.setCancelable(false);
                b2.create();
                b2.show();
                return true;
            }
   
        });
        
        mWebView.setWebViewClient(new WebViewClient() {
            
        
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        new GetUserInfo().execute();
	}
	
	/**
     * 获取用户账户信息
     * 
     */
    public class GetUserInfo extends AsyncTask<Object, Void, JSONObject>{
	    
	    private String mUserId;
	    
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Object... params) {
           LoginUser  user = ((JNTVApplication) getApplication()).getLoginUser();
            mUserId = user.getUserId();
            return JNTV.queryUserInfo(mUserId);
        }
        
        @Override
        protected void onPostExecute(JSONObject r) {
            super.onPostExecute(r);
            
            // Every failure path (null response, non-"0" ErrorCode, no ResponseObject, empty
            // UserTable, or a missing ErrorCode that makes getString throw) ends in goback.
            if (r != null) {
                try {
                    String resCode = r.getString("ErrorCode");
                    if("0".equals(resCode)) {
                        JSONObject responobject = r.optJSONObject("ResponseObject");
                        if (responobject != null) {
                            JSONArray usertable = responobject.optJSONArray("UserTable");
                            if(usertable != null && usertable.length() > 0) {
                                // Only the first row of UserTable is used; missing fields come
                                // back from optString as "", so they are sent as empty form
                                // values.
                                JSONObject userinfo = (JSONObject) usertable.opt(0);
                                String shopaccount = userinfo.optString("MallAccount");
                                String score = userinfo.optString("Score");
                                String email = userinfo.optString("Email");
                                String phone = userinfo.optString("Phone");
                                
                                // The body is an application/x-www-form-urlencoded string with
                                // each value encoded, for example a shop account "a b&c" becomes
                                // shop_user=a+b%26c.
                                mWebView.postUrl(mPathString,
                                        ("access_token=1&access_user="
                                        + encode(mUserId) + "&shop_user=" + encode(shopaccount)
                                        + "&access_points=" + encode(score)
                                        + "&access_mobile=" + encode(phone)
                                        + "&access_email=" + encode(email)).getBytes());
                                Log.v("PanShopActivity", shopaccount + "," + score + "," + email + "," + phone);
                            } else {
                                goback();
                            }
                            
                        } else {
                            goback();
                        }
                    } else {
                        goback();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    goback();
                }
            } else {
                goback();
            }
        }
	}
	
	/**
	 * 表单参数值的URL编码
	 */
	private static String encode(String value) {
	    if (value == null) {
	        return null;
	    }
	    try {
	        return URLEncoder.encode(value, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        return value;
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 处理个人信息获取失败时的返回处理
	 */
	
	public void goback () {
	    Toast.makeText(this, "个人信息获取失败", Toast.LENGTH_SHORT).show();
	    this.finish();
	}
}
