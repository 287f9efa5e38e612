/*
 * Lets the user pick and order home-page categories. A cached choice is read from disk, and
 * FindCategoryTask fetches all categories, keeps those with SuperCategory 1 and sorts them by
 * OrderNum. The result is split into chosen, unchosen and default lists for DragListAdapter. The
 * default checkbox starts checked, is unchecked when the loaded choice differs from the default,
 * and passes its state to the adapter. Once the list has an adapter, the save button, the back
 * arrow and the system back key all write the adapter's checked list and broadcast the change.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.DragListAdapter;
import com.landalin.jntv.bean.CategoryBean;
import com.landalin.jntv.fragment.FindFragment;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.FindUtil;
import com.landalin.jntv.view.DragListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DragListActivity extends Activity implements CompoundButton.OnCheckedChangeListener , View.OnClickListener{
	private DragListView mListView;
	private DragListAdapter mAdapter = null;
	private CheckBox mCheckDefault;
	private Button mSaveBtn;
	private ImageView mHelpView;
	
	/**
	 * Categories shown as chosen: the cached choice when one exists, otherwise the first
	 * FindFragment.DEFAULT_TAG_NUM sorted categories; setData replaces the whole list.
	 */
	private ArrayList<JSONObject> mChosedTitles = new ArrayList<JSONObject>();
	/**
	 * Sorted categories whose RowKey is not in the chosen list, or, with no cache, every category
	 * past the default count.
	 */
	private ArrayList<JSONObject> mUnChosedTitles = new ArrayList<JSONObject>();
	/**
	 * The first DEFAULT_TAG_NUM sorted categories form the default choice whether or not a cache
	 * exists; mDefaultOthers holds the rest.
	 */
	private ArrayList<JSONObject> mDefaultChosed = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> mDefaultOthers = new ArrayList<JSONObject>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.drag_list_activity);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		TextView text = (TextView) findViewById(R.id.tv_num1_title);
		text.setTextSize(20);
		text.setText("首页定制");
		mListView = (DragListView) findViewById(R.id.drag_list);
		mCheckDefault = (CheckBox) findViewById(R.id.ck_default);
		// Starts checked; parseResultJSON unchecks it when the loaded choice differs from the
		// default, and that change reaches the adapter through onCheckedChanged.
		mCheckDefault.setChecked(true);
		mCheckDefault.setOnCheckedChangeListener(this);
		findViewById(R.id.rl_default).setOnClickListener(this);
		findViewById(R.id.iv_help).setOnClickListener(this);
		mHelpView = (ImageView) findViewById(R.id.iv_help);
		mSaveBtn = (Button) findViewById(R.id.btn_button);
		mSaveBtn.setTextSize(16);
		mSaveBtn.setText("保存");
		// Enabled only in FindCategoryTask.afterAll, so nothing can be saved through this button
		// before the category request is done.
		mSaveBtn.setEnabled(false);
		findViewById(R.id.btn_button).setOnClickListener(this);
		mAdapter = new DragListAdapter(this);
		setData();
	}

	/**
	 * 读取本地缓存的分类数据
	 */
	@SuppressWarnings("unchecked")
    public ArrayList<JSONObject> loadInitData() {
        // Returns null when the cache file is missing or reading it fails; setData treats null and
        // an empty list alike.
        ArrayList<JSONObject> initPoiInfos = null;
        String initPoiString = "";
        ObjectInputStream in = null;

        try {
        	File file = FileUtil.getDiskCacheDir(this.getApplicationContext(), "category.obj");
        	if (!file.exists()) {
        		return null;
        	}

        	FileInputStream fileIn = new FileInputStream(file);
        	try {
        		in = new FileUtil.CacheObjectInputStream(fileIn);
        	} catch (IOException e) {
        		// If wrapping the stream fails, in is still null and the finally block would not
        		// close fileIn, so it is closed here before rethrowing.
        		fileIn.close();
        		throw e;
        	}
        	List<CategoryBean> tips = (List<CategoryBean>) in.readObject();
        	Gson gson = new Gson();
        	// The cached beans are turned into JSON text and back into JSONObjects so they have
        	// the same form as the server categories and can be matched by RowKey.
        	initPoiString = gson.toJson(tips);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!TextUtils.isEmpty(initPoiString)) {
            initPoiInfos = new ArrayList<JSONObject>();
            try {
                JSONArray jsonArray = new JSONArray(initPoiString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    initPoiInfos.add(jsonArray.optJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return initPoiInfos;
    }
	
	public void setData(){
		
		mChosedTitles = loadInitData();
		// A non-empty cache means a choice was saved before; this flag decides how
		// FindCategoryTask splits the categories.
		boolean hasDefault = mChosedTitles != null && mChosedTitles.size() > 0;
		
		new FindCategoryTask(this, hasDefault).execute();
	}
	
	  /**
     * 保存新标签，成功后发广播通知
     */
    private void saveSettingData(ArrayList<JSONObject> checkedList){
    	// On success the "user custom new label" broadcast goes out through the application
    	// context; on failure only a toast is shown, and the callers still finish the activity.
    	boolean savedSuccess = FindUtil.writeLabelData(checkedList);
    	if(savedSuccess){
    		Intent intentTemp = new Intent();
    		intentTemp.setAction("user custom new label");
    		JNTVApplication.getAppContext().sendBroadcast(intentTemp);
    	}else{
    		Toast.makeText(getApplicationContext(), "标签保存失败,请稍后再试~", Toast.LENGTH_LONG).show();
    	}
    	
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.btn_button:{
			// The adapter is attached only after parseResultJSON gets that far, so leaving before
			// the categories load writes nothing and the stored labels stay as they were.
			if (mListView.getAdapter() != null) {
				saveSettingData(mAdapter.getCheckedData());
			}
			this.finish();
			break;
		}
		case R.id.iv_help:{
			mHelpView.setVisibility(View.GONE);
			break;
		}
		case R.id.rl_default:{
			// Toggling goes through setChecked so onCheckedChanged passes the new state to the
			// adapter.
			mCheckDefault.setChecked(!mCheckDefault.isChecked());
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mListView.getAdapter() != null) {
			saveSettingData(mAdapter.getCheckedData());
		}
		super.onBackPressed();
	}
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		mAdapter.setDefault(checked);
		
	}
	
	
	private class FindCategoryTask extends AsyncT {
        /**
         * True when a cached choice exists; the cached mChosedTitles is then kept and only the
         * unchosen list comes from the server data.
         */
        boolean mHasDefault = false;
		public FindCategoryTask(Context context, boolean hasDefault) {
            super(context);
            mHasDefault = hasDefault;
        }

        @Override
		public JSONObject doRequest(Object... p) {
			return JNTV.queryWithKeyword("", "D_Category", "OrderNum", "0", 0,
					Integer.MAX_VALUE);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			try {
				JSONArray result = r.getJSONObject("ResponseObject").getJSONArray("D_Category");
                JSONArray allTypeNoOrder = new JSONArray();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject object = result.getJSONObject(i);
                    // Only categories with SuperCategory 1 are kept; any other value is dropped.
                    switch (object.getInt("SuperCategory")) {
				case 1:
                    allTypeNoOrder.put(object);
                    break;
                default:
                    break;
                }
                }
                // Sorted again locally; for example, OrderNum values 3, 1, 2 come out as 1, 2, 3.
                JSONArray allType = sortJsonArrayByNum( "OrderNum",allTypeNoOrder);

                if(mHasDefault){
                	for(int i = 0; i < allType.length(); i++){
    				    JSONObject jsonObject = allType.optJSONObject(i);

    				    // Default split by sorted position: if DEFAULT_TAG_NUM were 4, indices 0
    				    // to 3 would become default chosen and the rest default others.
    				    if (i<FindFragment.DEFAULT_TAG_NUM) {
    				    	mDefaultChosed.add(jsonObject);
    					} else {
    						mDefaultOthers.add(jsonObject);
    					}
                    	boolean isContain = false;

    					// Linear RowKey lookup in the cached choice. Server categories missing
    					// from it become unchosen, while cached entries no longer returned by the
    					// server stay chosen.
    					for (int j = 0; j < mChosedTitles.size(); j++) {
    						JSONObject title = mChosedTitles.get(j);
    						
    						if (jsonObject.optString("RowKey").equals(title.optString("RowKey"))) {
    							isContain = true;
    							break;
    						}
    					}
    					if (!isContain) {
    						mUnChosedTitles.add(jsonObject);
						}
				    }
                } else {
                	// loadInitData may have returned null, or an empty list, which is then filled
                	// in place.
                	if (mChosedTitles == null) {
                		mChosedTitles = new ArrayList<JSONObject>();
                	}
	                for(int i = 0; i < FindFragment.DEFAULT_TAG_NUM; i++){
	                	mChosedTitles.add(allType.optJSONObject(i));
	                	mDefaultChosed.add(allType.optJSONObject(i));
	                }
	                for(int i = FindFragment.DEFAULT_TAG_NUM; i < allType.length(); i++){
	                	mUnChosedTitles.add(allType.optJSONObject(i));
	                	mDefaultOthers.add(allType.optJSONObject(i));
	                }
                }

                mAdapter.setData(mChosedTitles, mUnChosedTitles, mDefaultChosed, mDefaultOthers);
                
                mListView.setAdapter(mAdapter);
                boolean isSimiar = false;
                // The choice counts as the default only with the same size and the same RowKey at
                // each position, so merely reordering the default categories also clears the
                // checkbox.
                if (mDefaultChosed.size() == mChosedTitles.size()) {
                	isSimiar = true;
    				for(int i = 0; i < mDefaultChosed.size(); i++){
    					JSONObject def = mDefaultChosed.get(i);
    					JSONObject temp = mChosedTitles.get(i);
					    if (def != null && def.optString("RowKey") != null
					    		&& !def.optString("RowKey").equals(temp.optString("RowKey"))) {
							isSimiar = false;
							break;
					    }
    				}
    			} else {
    				isSimiar = false;
    			}
                
                if (isSimiar) {
                	// The checkbox is already checked here, so setChecked would not fire the
                	// listener; the adapter is told directly.
                	mAdapter.setDefault(true);
				} else {
					// Unchecking fires onCheckedChanged, which calls mAdapter.setDefault(false).
					mCheckDefault.setChecked(false);
				}
            }catch (JSONException e) {
                e.printStackTrace();
			}
			
			return null;
		}

		@Override
		public void handleParsedResult(Object r) {
			
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			// Enables the save button; onClick still saves only if the adapter was attached.
			mSaveBtn.setEnabled(true);
		}

	}

	
	/**
	 * Orders JSONObjects by the integer value of the named field, returning -1, 0 or 1. The field
	 * must hold a decimal integer string, because Integer.valueOf throws NumberFormatException
	 * otherwise.
	 */
	public class JsonComparator implements Comparator<JSONObject> {
	    String orderName = "";

        JsonComparator(String name) {
	        this.orderName = name;
	    }

	    @Override
	    public int compare(JSONObject lhs, JSONObject rhs) {

	        Integer json1 = Integer.valueOf(lhs.optString(orderName));
            Integer json2 = Integer.valueOf(rhs.optString(orderName));

	        // Values are compared as numbers, so an OrderNum of "9" sorts before "10".
	        return json1.compareTo(json2) < 0 ? -1 : json1
	                .compareTo(json2) > 0 ? 1 : 0;
	    }
	}
	
	/**
	 * 按照Json对象中某个属性的数值从小到大对JsonArray排序
	 * @param orderName：排序依据的属性
	 * @param jsonArray：待排序的json数组
	 * @return 排序后的新数组
	 */
	protected JSONArray sortJsonArrayByNum( String orderName, JSONArray jsonArray) {
	    // Copied into a list because JSONArray has no sort; the input array is left unchanged and
	    // a new array is returned.
	    List<JSONObject> jsons = new ArrayList<JSONObject>();
	    for (int i = 0; i < jsonArray.length(); i++) {
	        JSONObject obj = jsonArray.optJSONObject(i);
            jsons.add(obj);
	    }
	    JsonComparator mComparator = new JsonComparator(orderName);
		// Collections.sort is stable, so categories with equal OrderNum keep the order in which
		// the server returned them.
		Collections.sort(jsons, mComparator);
		JSONArray result = new JSONArray();
		for (int i = 0; i < jsons.size(); i++) {
	        JSONObject obj = jsons.get(i);
            result.put(obj);
		}
		return result;
	}
	
	
}
