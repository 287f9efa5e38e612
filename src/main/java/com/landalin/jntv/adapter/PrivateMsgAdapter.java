/*
 * Renders private messages or @-mentions from a JSONArray as comment-style rows, using one of four
 * display modes fixed when the adapter is built. setData replaces the array and appendData copies
 * new entries onto it; both redraw. getView picks the icon, name, time and content fields by mode:
 * received rows use the sender's F_CR fields, sent rows the recipient's ToUser fields, and mention
 * content may be a JSON string carrying CommentContent. Tapping the shown user's name opens
 * AnchorActivity with that user's id. Times are formatted relative to the moment the adapter was
 * created.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.view.CircleImageView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class PrivateMsgAdapter extends BaseAdapter {
	/**
	 * Mode codes 0 to 3 passed in as adapterType; received modes read the sender's fields, sent
	 * modes the recipient's.
	 */
	public static final int RSV_PRIVATE_MSG_TAG = 0;
	public static final int SENT_PRIVATE_MSG_TAG = RSV_PRIVATE_MSG_TAG + 1;
	public static final int RSV_AT_ME_TAG = RSV_PRIVATE_MSG_TAG + 2;
	public static final int SENT_AT_ME_TAG = RSV_PRIVATE_MSG_TAG + 3;
	
	private Context mContext;
	/**
	 * -1 matches no mode, so rows of such an adapter get no name, content or listener, and null
	 * icon and time are passed on.
	 */
	private int mAdapterType = -1;
	private JSONArray mJsonArray = null;
	/**
	 * Reference time for formatReleaseTime, fixed at construction, so relative times in a
	 * long-lived adapter are measured from then, not from the moment a row is drawn.
	 */
	private Date mDate = new Date();
	
	public PrivateMsgAdapter(Context context,int adapterType){
		mContext = context;
		mAdapterType = adapterType;
	}
	
	public void setData(JSONArray jsonArray){
		mJsonArray = jsonArray;
		notifyDataSetChanged();
	}
	
	/**
	 * Entries are copied into the existing array one by one through optJSONObject; a null argument
	 * only triggers a redraw.
	 */
	public void appendData(JSONArray jsonArray){
		if (mJsonArray == null){
			mJsonArray = new JSONArray();
		}
		if (jsonArray != null){
			for (int i = 0 ; i < jsonArray.length() ; i +=1){
				mJsonArray.put(jsonArray.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mJsonArray == null ? 0 : mJsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns null for an out-of-range position or a non-object entry rather than throwing.
		return mJsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JSONObject item;
		String iconUrl = null;
		String userName = null;
		String time = null;
		String content = null;
		CommentHolder holder;

		// The row is inflated without a parent, so the layout params on the root of
		// listitem_comment are not applied.
		if (convertView == null) {
			holder = new CommentHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_comment, null);
			holder.photo = (CircleImageView) convertView
					.findViewById(R.id.iv_photo);
			holder.commenter = (TextView) convertView
					.findViewById(R.id.tv_commenter);
			holder.commented = (TextView) convertView
					.findViewById(R.id.tv_commented);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_comment_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}

		item = getItem(position);

		// Only one case ever runs for a given adapter, since mAdapterType is set once in the
		// constructor.
		switch (mAdapterType) {
		case RSV_AT_ME_TAG:
			iconUrl = item.optString("F_CRUserIcon");
			userName = item.optString("F_CRUserName");
			time = item.optString("F_CRDATE");
			try {
				// Mention content is either plain text or a JSON object string. For example,
				// {"CommentContent":"hi"} shows hi, while hello shows as is. Any text containing a
				// brace is parsed, and a parse failure leaves content null.
				String contentString = item.optString("Content");
				if (contentString.contains("{")){
					JSONObject jsonObject = new JSONObject(contentString);
					content = jsonObject.optString("CommentContent");
				}else{
					content = contentString;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder.commenter.setText(userName);
			holder.commenter.setTextColor(mContext.getResources().getColor(
					R.color.color_comment_user));
			// A received mention reads as sender @me, with the sender's name as the highlighted,
			// clickable part.
			holder.commented.setText(" @我 ");
			holder.commented.setTextColor(mContext.getResources().getColor(
					R.color.color_comment_normal));
			holder.commenter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AnchorActivity.class);
					String userId = null;
					// The nested switch repeats the mode choice: received modes open the sender's
					// page via F_CRUser, sent modes open the recipient's page via ToUserID.
					switch (mAdapterType){
					case RSV_PRIVATE_MSG_TAG:
					case RSV_AT_ME_TAG:
						userId = item.optString("F_CRUser");
						break;
					case SENT_PRIVATE_MSG_TAG:
					case SENT_AT_ME_TAG:
						userId = item.optString("ToUserID");
						break;
					}
					intent.putExtra("userId", userId);
					mContext.startActivity(intent);
				}
			});
			break;
		case SENT_AT_ME_TAG:
			iconUrl = item.optString("ToUserIcon");
			userName = item.optString("ToUserName");
			time = item.optString("F_CRDATE");
			try {
				String contentString = item.optString("Content");
				if (contentString.contains("{")){
					JSONObject jsonObject = new JSONObject(contentString);
					content = jsonObject.optString("CommentContent");
				}else{
					content = contentString;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A sent mention reverses the order to me @ recipient, so the highlighted name and the
			// listener move to the commented view.
			holder.commenter.setText("我\t@");
			holder.commenter.setTextColor(mContext.getResources().getColor(
					R.color.color_comment_normal));
			holder.commented.setText(userName);
			holder.commented.setTextColor(mContext.getResources().getColor(
					R.color.color_comment_user));
			holder.commented.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AnchorActivity.class);
					String userId = null;
					switch (mAdapterType){
					case RSV_PRIVATE_MSG_TAG:
					case RSV_AT_ME_TAG:
						userId = item.optString("F_CRUser");
						break;
					case SENT_PRIVATE_MSG_TAG:
					case SENT_AT_ME_TAG:
						userId = item.optString("ToUserID");
						break;
					}
					intent.putExtra("userId", userId);
					mContext.startActivity(intent);
				}
			});
			break;
		case SENT_PRIVATE_MSG_TAG:
			iconUrl = item.optString("ToUserIcon");
			userName = item.optString("ToUserName");
			time = item.optString("F_CRDATE");
			// Private messages show content as stored, without the brace check done for mentions.
			content = item.optString("Content");
			// Private-message rows set only the commenter view; the commented view is not touched
			// in these cases.
			holder.commenter.setText(userName);
			holder.commenter.setTextColor(mContext.getResources().getColor(
					R.color.color_comment_user));
			holder.commenter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AnchorActivity.class);
					String userId = null;
					switch (mAdapterType){
					case RSV_PRIVATE_MSG_TAG:
					case RSV_AT_ME_TAG:
						userId = item.optString("F_CRUser");
						break;
					case SENT_PRIVATE_MSG_TAG:
					case SENT_AT_ME_TAG:
						userId = item.optString("ToUserID");
						break;
					}
					intent.putExtra("userId", userId);
					mContext.startActivity(intent);
				}
			});
			break;
		case RSV_PRIVATE_MSG_TAG:
			iconUrl = item.optString("F_CRUserIcon");
			userName = item.optString("F_CRUserName");
			time = item.optString("F_CRDATE");
			content = item.optString("Content");
			holder.commenter.setText(userName);
			holder.commenter.setTextColor(mContext.getResources().getColor(
					R.color.color_comment_user));
			holder.commenter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AnchorActivity.class);
					String userId = null;
					switch (mAdapterType){
					case RSV_PRIVATE_MSG_TAG:
					case RSV_AT_ME_TAG:
						userId = item.optString("F_CRUser");
						break;
					case SENT_PRIVATE_MSG_TAG:
					case SENT_AT_ME_TAG:
						userId = item.optString("ToUserID");
						break;
					}
					intent.putExtra("userId", userId);
					mContext.startActivity(intent);
				}
			});
			break;
		}
		
		// getPhotoUrl receives whichever icon field the mode read, or null when no case matched.
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(iconUrl),
				holder.photo, DisplayOptions.photoOpts());

		// time is replaced by a display string computed relative to mDate.
		time = Dynamic.formatReleaseTime(mDate, time);
		holder.time.setText(time);
		holder.content.setText(content);
		return convertView;
	}

}
