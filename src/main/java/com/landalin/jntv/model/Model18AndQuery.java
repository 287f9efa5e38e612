/*
 * Runs a paged query through JNTV.queryCommonComplex whose filter is an "and" list of per-column
 * conditions, each tagged with operation "1". setData must be called before execute. It turns the
 * map into the filter JSON string and stores the table, sort and row settings that doInBackground
 * reads. On success the reply's ResponseObject goes to the ModelCallback, and isTaskOver reports
 * when the result has been handled.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复合查询,多个and条件进行查询
 * 
 * 输入参数：键值对
 * 
 */
public class Model18AndQuery extends AsyncTask<Object, Void, Object> {
	private String objName;
	private String orderField;
	private String orderAsc;
	private String filterString;
	private int startRow;
	private int endoRow;
	/**
	 * Also false for a task never executed, and set true at the start of onPostExecute.
	 */
	private boolean mTaskOver = false;
	
	private ModelCallback mCallback;
	
	public Model18AndQuery(ModelCallback callback){
		this.mCallback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		mTaskOver = false;
	}

	public void setData(Map<String, String> valueMap,String objName,String orderField,
			String orderAsc,int startRow,int endoRow){
		// Each map entry becomes one condition object in an array under "and". For example,
		// {"A":"x","B":"y"} gives
		// {"and":[{"column":"A","value":"x","operation":"1"},{"column":"B","value":"y","operation":"1"}]},
		// with elements in the map's iteration order.
		JSONObject jsStringsObject = new JSONObject();
		JSONArray andArray = new JSONArray();

		Iterator<String> iterator = valueMap.keySet().iterator();
		try {
			while(iterator.hasNext()){
				String value = iterator.next();
				JSONObject objJson = new JSONObject();
				objJson.put("column", value);
				// A null map value removes the value key from that condition, since org.json put
				// with null removes the mapping.
				objJson.put("value", valueMap.get(value));
				objJson.put("operation","1");
				andArray.put(objJson);
			}
			jsStringsObject.put("and", andArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Concatenating with "" calls toString, so filterString holds the JSON text. An empty map
		// gives {"and":[]}, and a null map throws NullPointerException at keySet before any field
		// is set.
		this.filterString = jsStringsObject+"";
		this.objName = objName;
		this.orderField = orderField;
		this.orderAsc = orderAsc;
		this.startRow = startRow;
		this.endoRow = endoRow;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Reads the fields written by setData, so without that call every string is null and both
		// rows are 0.
		return JNTV.queryCommonComplex(objName, filterString, orderField, orderAsc, startRow, endoRow);
		
	}
	
	@Override
	protected void onPostExecute(Object object) {
		mTaskOver = true;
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
	
	public boolean isTaskOver(){
		return mTaskOver;
	}
}
