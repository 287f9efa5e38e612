/*
 * Lists the user's personal messages 20 at a time, on top of an inherited title-and-list screen
 * that supplies mStartRow, mData, mAdapter and mUserId. loadMore sets the start row and runs
 * ModelQueryPersonalMsg; the callback puts the D_Msg array into both the adapter and mData.
 * Tapping a row opens MyMsgDetail with that message's title and text.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.landalin.jntv.adapter.MyMsgAdapter;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.ModelQueryPersonalMsg;
import com.landalin.jntv.tool.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMsgActivity extends TempleteTitleListActivityOld {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String setTitle() {
		return "我的消息";
	}

	@Override
	public BaseAdapter setAdapter() {
		return new MyMsgAdapter(this);
	}

	@Override
	public void loadMore(boolean append) {
		// A fresh load resets to row 0; an append moves forward one page of 20.
		if(!append) {
			mStartRow = 0;
		} else {
			mStartRow += 20;
		}
		// Requests rows mStartRow to mStartRow+20; the second page, for example, asks for 20 to
		// 40.
		ModelQueryPersonalMsg task = new ModelQueryPersonalMsg(callback, mUserId, mStartRow, mStartRow+20);
		task.execute();
	}
	ModelCallback callback = new ModelCallback() {
		@Override
		public void onGetCorrectResult(Object object) {
			JSONObject result;
			try {
				result = new JSONObject("" + object);
				JSONArray pArray = result.optJSONArray("D_Msg");
				// The first page, or a load when nothing is held yet, replaces the data; later
				// pages are appended to the adapter and joined into mData.
				if(mStartRow == 0 || mData == null) {
					((MyMsgAdapter)mAdapter).setData(pArray);
					mData = pArray;
				} else {
					((MyMsgAdapter)mAdapter).appendData(pArray);
					List<JSONArray> jsonArrayList = new ArrayList<>();
					jsonArrayList.add(pArray);
					jsonArrayList.add(mData);
					mData = FileUtil.jsonArrayJoin(jsonArrayList);
				}
				onRefreshOnComplete();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String failMsg) {
			// Undoes the page step from loadMore so that a retry asks for the same page again.
			if(mStartRow > 0) {
				mStartRow -= 20;
			}
			onRefreshOnComplete();

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position) {
		// The position is shifted by one before indexing mData, so list position 1 maps to the
		// first message.
		JSONObject itemObject = mData.optJSONObject(position - 1);
		Intent intent = new Intent(this, MyMsgDetail.class);
		intent.putExtra(MyMsgDetail.TAG_TITLE, itemObject.optString("Title"));
		intent.putExtra(MyMsgDetail.TAG_DETAIL, itemObject.optString("Message"));
		startActivity(intent);
	}
}
