/*
 * Runs the same delete request as Model11 but shows a progress dialog while it runs. The dialog is
 * created in the constructor from the given context, shown in onPreExecute, and dismissed at the
 * start of onPostExecute. Only after that is the reply handed to the ModelCallback as success or
 * failure.
 */
package com.landalin.jntv.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除某条数据，执行期间显示进度对话框
 * 
 * 输入参数：数据表名，数据唯一的键值
 * 
 */
public class Model11ProgressDialog extends AsyncTask<Object, Void, Object> {
	
	private String id;
	private String objName;
	
	private ModelCallback mCallback;
	private ProgressDialog mProgressDialog;
	
	public Model11ProgressDialog(Context context, ModelCallback callback, String tagName, String rowKey){
		this.mCallback = callback;
		this.objName = tagName;
		this.id = rowKey;
		// The dialog is built here, so the constructor must run on the UI thread with a context
		// that can show a dialog.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("删除中，请稍后~");
	}
	
	@Override
	protected void onPreExecute() {
		mProgressDialog.show();
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return JNTV.delete(objName, id, false);
	}

	@Override
	protected void onPostExecute(Object object) {
		// The dialog is closed before any callback or toast, and isShowing skips dismiss for a
		// dialog that was already closed, for example by the back key.
		if(mProgressDialog != null){
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
		if(object == null){
			String msg = "当前网络不可用，请设置网络";
			if(mCallback != null){
				mCallback.onFail(msg);
				Toast.makeText(JNTVApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
			}
		}else{
			JSONObject resultObject = (JSONObject) object;
			try {
				String ErrorCode = resultObject.getString("ErrorCode");
				if("0".equals(ErrorCode)){
					mCallback.onGetCorrectResult(resultObject.optJSONObject("ResponseObject"));
				}else{
					mCallback.onFail(resultObject.getString("ErrorString"));
					Toast.makeText(JNTVApplication.getAppContext(), resultObject.getString("ErrorString"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mCallback != null){
					mCallback.onFail(e.getMessage());
				}
			}
		}
	}

}
