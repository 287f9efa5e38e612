/*
 * Runs a subclass's request on a background thread, then interprets the returned JSON on the UI
 * thread through a fixed sequence of hooks. doRequest produces the JSON, and onPostExecute checks
 * its ErrorCode: "0" marks the result OK, notifies the optional callback and passes
 * parseResultJSON's output to handleParsedResult. Any other code or a JSON error goes to failed,
 * and a null result is treated as a network failure. afterAll runs last whenever these steps
 * return normally.
 */
package com.landalin.jntv.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.DataUtil.OfflineListner;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncT extends AsyncTask<Object, Void, JSONObject> {

    public OfflineListner.OfflineCallback mCommonCallback;
    /**
     * Set only when the response ErrorCode is "0" and never reset, so callers can check it after
     * the task completes.
     */
    private boolean mIsResultOK = false;
    private Context mContext;

    public AsyncT(Context context) {
        mContext = context;
    }

    public void setCallback(OfflineListner.OfflineCallback callback) {
        this.mCommonCallback = callback;
    }

    public boolean isResultOK() {
        return mIsResultOK;
    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        return doRequest(params);
    }

    public abstract JSONObject doRequest(Object... params);

    public abstract Object parseResultJSON(JSONObject resJson);

    public abstract void handleParsedResult(Object result);

    public abstract String getErrorMessage();

    // finally
    public abstract void afterAll();

    /**
     * Empty hook that subclasses override to react to failures; it receives the server's
     * ErrorString, getErrorMessage(), or the fixed network message.
     */
    public void failed(String msg) {

    }

    @Override
    protected void onPostExecute(JSONObject r) {
    	
    	if (r != null)
    	{
	        try {
	        	
	            // getString also accepts a numeric ErrorCode, turning 0 into "0"; a missing key
	            // throws JSONException and lands in the catch below.
	            String resCode = r.getString("ErrorCode");
	            if ("0".equals(resCode))
	            {
                    mIsResultOK = true;	
	            	if (mCommonCallback != null) {
						// The callback sees the raw JSON before the subclass parses and handles
						// it.
						mCommonCallback.onGetCorrectResult(r);
					}
	                handleParsedResult(parseResultJSON(r));
	            }
	            else
	            {
	                String resMessage = r.getString("ErrorString");
	                failed(resMessage);
	            	toast(resMessage);
	            }
	
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        	failed(getErrorMessage());
	            
	        }
    	}
    	else
    	{
            failed("请检查网络设置，稍后再试~");
    	}

        afterAll();
    }

    private void toast(String message) {

        if (mContext != null) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }

    }
}
