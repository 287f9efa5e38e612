/*
 * Shows the signed-in user's exchange tickets in a list, or a no-data view when there are none.
 * onResume starts a QueryTickets request with type "0" each time the screen comes to the
 * foreground. Confirming the delete dialog starts the same task with type "1". The task and the
 * adapter share mTicketsArray: the task replaces it when a response holds a D_Ticket array, and
 * the adapter draws its rows from it. The task's afterAll step then chooses between the list and
 * the placeholder.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的兑换券列表
 */
public class MyExchangeTicketList extends Activity implements OnClickListener {
	private LayoutInflater mInflater;
	/**
	 * Shared between QueryTickets, which replaces it, and SampleListAdapter, which reads it; it
	 * stays null until some response contains a D_Ticket array.
	 */
	private JSONArray mTicketsArray;
	private String mUserId;
	
	private ListView mListView;
	private SampleListAdapter mAdapter;
	/**
	 * Placeholder shown in place of mListView whenever mTicketsArray is null or empty.
	 */
	private View mNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_exchangeticketlist);
		((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.myexchangeticket);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((ImageView)findViewById(R.id.qrcode)).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		mInflater = LayoutInflater.from(this);
		mNoData = findViewById(R.id.nodata);
		mListView = (ListView)findViewById(R.id.list);
		mListView.setVisibility(View.VISIBLE);
		mAdapter = new SampleListAdapter();
		mListView.setAdapter(mAdapter);
		
		// Read once here; onResume and the delete confirmation both pass it as the first request
		// parameter, and onResume always runs after onCreate, so it is set by then.
		LoginUser user = ((JNTVApplication)getApplication()).getLoginUser();
		mUserId = user.getUserId();
	}
	
	@Override
	protected void onResume() {
		// The query is repeated on every return to the foreground, not only on first start, so
		// coming back from QRCodeActivity refetches the list.
		super.onResume();
		
		//查询兑换的兑换券
		new QueryTickets(this).execute(mUserId, "0");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
				
			case R.id.delete:
				DialogUtil.oneOperationDialog(this,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The confirm button reruns the query with type "1"; the response
								// goes through the same parse, store and refresh steps as a normal
								// load.
								new QueryTickets(MyExchangeTicketList.this).execute(mUserId, "1");
							}
						}, 
						"确认删除所有过期兑换券？", "是", "否");
				break;
				
			case R.id.qrcode:
				Intent intent = new Intent(this, QRCodeActivity.class);
				startActivity(intent);
				break;
		}
	}
	
	/**
	 * Request task whose steps work in turn: doRequest fetches JSON, parseResultJSON extracts the
	 * ticket array, handleParsedResult stores it, and afterAll refreshes the views.
	 */
	public class QueryTickets extends AsyncT {
		private String mType;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		public QueryTickets(Context context) {
			super(context);
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			// The parameter order matches both execute calls: params[0] is the user id and
			// params[1] the type string.
			mType = (String)params[1];
			String userid = (String)params[0];
			return JNTV.getPersonTickets(userid, mType);
		}

		@Override
		public void handleParsedResult(Object result) {
			// A null or non-array result leaves mTicketsArray as it was, so the list keeps showing
			// its previous rows.
			if(result != null 
					&& result instanceof JSONArray) {
				mTicketsArray = (JSONArray)result;
			}
		}
		
		@Override
		public Object parseResultJSON(JSONObject response) {
			Object retData = null;
			// A missing ResponseObject and a missing D_Ticket array both give null, which
			// handleParsedResult then ignores.
			if (response.optJSONObject("ResponseObject") != null) {
				retData = response.optJSONObject("ResponseObject").optJSONArray("D_Ticket");
			}
			return retData;
		}
		
		@Override
		public String getErrorMessage() {
			return null;
		}
		
		@Override
		public void afterAll() {
			//处理相关上的刷新
			if(mTicketsArray == null || mTicketsArray.length() <= 0) {
				// A null or zero-length array hides the list and shows the placeholder.
				mListView.setVisibility(View.GONE);
				mNoData.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mNoData.setVisibility(View.GONE);
				// Only the non-empty branch notifies the adapter; getCount reads mTicketsArray
				// directly, so the new length is seen on redraw.
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Adapter backed directly by the activity's mTicketsArray, with no copy; a null array counts
	 * as zero rows.
	 */
	private class SampleListAdapter extends BaseAdapter {
		@Override
        public int getCount() {
	        return (mTicketsArray == null) ? 0 : mTicketsArray.length();
        }

		@Override
        public JSONObject getItem(int position) {
			return (mTicketsArray == null) ? null : mTicketsArray.optJSONObject(position);
        }

		@Override
        public long getItemId(int position) {
	        return position;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			// IsValid is read with optString, which returns an empty string when the field is
			// missing.
			JSONObject object = mTicketsArray.optJSONObject(position);
			String isValid = object.optString("IsValid");
			
			SimpleInfoViewHolder holder;
			// A recycled row already carries its holder in its tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_exchangeticket, null);
				holder = new SimpleInfoViewHolder();
				holder.view = (LinearLayout)convertView.findViewById(R.id.view);
				holder.exchangticketnumber = (TextView)convertView.findViewById(R.id.exchangticketnumber);
				holder.exchangedate = (TextView)convertView.findViewById(R.id.exchangedate);
				holder.activityname = (TextView)convertView.findViewById(R.id.activityname);
				holder.exchangecode = (TextView)convertView.findViewById(R.id.exchangecode);
				holder.exchangevaliddate = (TextView)convertView.findViewById(R.id.exchangevaliddate);
				convertView.setTag(holder);
			} else {
				holder = (SimpleInfoViewHolder)convertView.getTag();
			}
			
			if (object != null) {
				String exchangedateStr = object.optString("F_CRDATE");
				String exchangeStartStr = object.optString("F_BeginTime");
				String exchangeEndStr = object.optString("F_EndTime");
				// Each stored time is expected as yyyyMMddHHmmss. The exchange time loses its
				// seconds (yyyy.MM.dd HH:mm), and the validity range keeps only the date
				// (yyyy.MM.dd).
				SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat df2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
				SimpleDateFormat df3 = new SimpleDateFormat("yyyy.MM.dd");
				Date exchangedateDate = null;
				Date exchangestartDate = null;
				Date exchangeendDate = null;
				// Each time is parsed on its own. One that fails keeps null and is shown as the
				// server sent it.
				try {
					exchangedateDate = df1.parse(exchangedateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					exchangestartDate = df1.parse(exchangeStartStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					exchangeendDate = df1.parse(exchangeEndStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Row numbers are one-based: position 0 shows "1".
				holder.exchangticketnumber.setText(""+(position+1));
				holder.exchangedate.setText("兑换时间: "+(exchangedateDate == null ? exchangedateStr : df2.format(exchangedateDate)));
				holder.activityname.setText(object.optString("F_ExchangeActivityName"));
				holder.exchangecode.setText(object.optString("Code"));
				holder.exchangevaliddate.setText("使用有效期: "+(exchangestartDate == null ? exchangeStartStr : df3.format(exchangestartDate))+"-"+(exchangeendDate == null ? exchangeEndStr : df3.format(exchangeendDate)));
				// Only the exact string "0" selects the "n" background, text colour and number
				// badge; any other value, including an empty one, selects the "y" set.
				if (isValid.equals("0")) {
					holder.view.setBackgroundResource(R.drawable.ic_exchangeticketitemn);
					holder.exchangticketnumber.setTextColor(getResources().getColor(R.color.exchangeticketnumbern));
					holder.exchangticketnumber.setBackgroundResource(R.drawable.ic_exchangenumn);
				} else {
					holder.view.setBackgroundResource(R.drawable.ic_exchangeticketitemy);
					holder.exchangticketnumber.setTextColor(getResources().getColor(R.color.exchangeticketnumbery));
					holder.exchangticketnumber.setBackgroundResource(R.drawable.ic_exchangenumy);
				}
			}
			
			return convertView;
        }
	}
	
	/**
	 * Caches one row's views in that row's tag so recycled rows can be filled without new lookups.
	 */
	class SimpleInfoViewHolder {
		LinearLayout view;
		TextView exchangticketnumber;//兑换券number
		TextView exchangedate;
		TextView activityname;
		TextView exchangecode;
		TextView exchangevaliddate;
	}
}
