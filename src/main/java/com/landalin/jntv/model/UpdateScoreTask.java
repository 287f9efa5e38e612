/*
 * Updates a user's score in two requests. doRequest stores the user id, score code and message,
 * then fetches a per-user key response; parseResultJSON keeps its RandomCode and Score map and
 * starts ModifyScoreTask. That inner task reads the stored fields, sends the score encoded with
 * RandomCode, shows a toast on ErrorCode "0" and then calls any registered callback.
 */
package com.landalin.jntv.model;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.EncryptUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更新积分
 */
public class UpdateScoreTask extends AsyncT{

	public String updateGradeKey = "";
	public Map<String,String> keyScores = new HashMap<String,String>(); 

	private String mUpdateScoreCode = ""; //更新类型
	private String mUpdateScore = ""; // 分数
	private String mUserId = "";
	private String addGradeMsg = "";
	private UpdateScoreCallBack mUpdateScoreCallBack = null;
	

	public  UpdateScoreTask(Context context) {
		super(context);
	}

	/**
	 * Optional; when unset, results are only shown as a toast.
	 */
	public void setUpdateScoreCallBack(UpdateScoreCallBack ucb){
		mUpdateScoreCallBack = ucb;
	}

	@Override
	public JSONObject doRequest(Object... objects) {
		// objects must be three Strings in the order user id, score code, message; fewer throws
		// ArrayIndexOutOfBoundsException and other types throw ClassCastException.
		mUserId = (String) objects[0];
		mUpdateScoreCode = (String) objects[1];
		addGradeMsg = (String) objects[2];
		return JNTV.getUpdateScoreSecretKey(mUserId);
	}

	@Override
	public void handleParsedResult(Object parsedResult) {
		
	}

	@Override
	public Object parseResultJSON(JSONObject jsonObject) {
		updateGradeKey = jsonObject.optString("RandomCode");
		JSONObject JSONObjectScore = jsonObject.optJSONObject("Score");
		// Each Score entry is copied with its value as a string; a repeated key overwrites the
		// earlier one.
		Iterator<String> iterator = JSONObjectScore.keys();
		while (iterator.hasNext()){
		    String key = iterator.next();
		    String value = JSONObjectScore.optString(key);
		    keyScores.put(key, value);
		}
		// A fresh instance is needed because an AsyncTask can execute only once.
		new ModifyScoreTask().execute();
		return null;
	}

	@Override
	public void afterAll() {
		
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	private class ModifyScoreTask extends AsyncTask<Object, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			// With Score {"801":"5"} and code "801", mUpdateScore becomes "5".
			mUpdateScore = keyScores.get(mUpdateScoreCode);
			return JNTV.updateScore(mUserId, EncryptUtils.strEncode(mUpdateScore, updateGradeKey), mUpdateScoreCode,addGradeMsg);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			System.err.println(addGradeMsg+"---------result"+result+" "+mUpdateScoreCode);
			if(result.optString("ErrorCode").equals("0")){
				// Code "801" shows "-5分~" for a value of 5; any other code shows "+5分~"; the
				// duration 1 is Toast.LENGTH_LONG.
				if(mUpdateScoreCode.equals("801"))
					Toast.makeText(JNTVApplication.getAppContext(), "-" +mUpdateScore+"分~", 1).show();
				else
					Toast.makeText(JNTVApplication.getAppContext(), "+" +mUpdateScore+"分~", 1).show();
			}
			
			// Runs whatever the ErrorCode, passing the raw result and the score code.
			if(mUpdateScoreCallBack!=null){
				mUpdateScoreCallBack.onCallBack(result, mUpdateScoreCode);
			}
		}
	}

}
