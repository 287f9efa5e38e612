/*
 * Shows campaign entries from a JSONArray, one row per JSON object. Row sizes come from the screen
 * width. They are computed once in the constructor and applied when a row is first inflated.
 * Content binding is handed to ActivityTool, which receives the object plus the row's views.
 */
package com.landalin.jntv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.tool.ActivityTool;
import com.landalin.jntv.tool.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignListAdapter extends BaseAdapter{

	private JSONArray mArray;
	private Context mContext;

    /**
     * About 1/32 of the screen width; for example, 640 px gives a 20 px margin.
     */
    private int mMarginWidth = 0;
    /**
     * Cover height keeps a 280:640 ratio to the screen width; for example, 1080 px gives
     * 1080*280/640 = 472 after integer division.
     */
    private int mActivityHeight = 0;
	/**
	 * The context must be an Activity, because it is cast to one to read the screen width.
	 */
	public CampaignListAdapter(Context context){
		mArray = new JSONArray();
		mContext = context;
        mMarginWidth = (int)(FileUtil.getScreenWidth((Activity)context) * 0.03125f);
        mActivityHeight = FileUtil.getScreenWidth((Activity)context) * 280 / 640;
	}

	public void setData(JSONArray jsonArray){
		mArray = jsonArray;
		this.notifyDataSetChanged();
	}

    /**
     * Appends one object, creating the array first if setData left it null.
     */
    public void appendData(JSONObject jsonObject){
        if (mArray == null){
            mArray = new JSONArray();
        }
        mArray.put(jsonObject);
        this.notifyDataSetChanged();
    }

    /**
     * A null array adds nothing but still triggers a redraw.
     */
    public void appendData(JSONArray jsonArray){
        if(mArray == null){
            mArray = new JSONArray();
        }

        if(jsonArray != null){
            for(int i = 0; i< jsonArray.length(); i++) {
                mArray.put(jsonArray.optJSONObject(i));
            }
        }

        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject yields null for an out-of-range index or a non-object entry, and getView
		// then leaves that row unbound.
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_fragment_campaign, parent, false);
			holder = new ViewHolder();
            holder.isNew = (ImageView) convertView.findViewById(R.id.iv_new);
            holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.iconView = (ImageView) convertView.findViewById(R.id.civ_user_icon);

            // Margins and cover height are set only on inflation because recycled rows keep their
            // layout params; the new badge sits twice the margin from the top.
            RelativeLayout.LayoutParams post_params = (RelativeLayout.LayoutParams)holder.coverView.getLayoutParams();
            post_params.setMargins(mMarginWidth, mMarginWidth, mMarginWidth, 0);
            post_params.height = mActivityHeight;
            RelativeLayout.LayoutParams new_params = (RelativeLayout.LayoutParams)holder.isNew.getLayoutParams();
            new_params.setMargins(mMarginWidth, mMarginWidth * 2, 0, 0);

            LinearLayout msg_layout = (LinearLayout) convertView.findViewById(R.id.ll_msg_campaign);
            LinearLayout.LayoutParams msg_params = (LinearLayout.LayoutParams)msg_layout.getLayoutParams();
            msg_params.setMargins(mMarginWidth, 0, mMarginWidth, 0);

			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.hot = (ImageView) convertView.findViewById(R.id.iv_hot);
			holder.status = (ImageView) convertView.findViewById(R.id.iv_status);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject object = getItem(position);
		if(object != null){
			ActivityTool.setActivityOtherMsg(object, holder.coverView, holder.iconView, holder.nameView, holder.dateView);

			// A missing Status is treated as "2" before the status, hot and new icons are chosen.
			String strStatus = object.optString("Status", "2");
			ActivityTool.setActivitySmallIcon(strStatus, holder.status, holder.hot, holder.isNew);
		}
		return convertView;
	}

	private class ViewHolder{
        private ImageView coverView;
		private ImageView iconView;
		private TextView nameView;
		private TextView dateView;

		private ImageView hot;
        private ImageView isNew;
		private ImageView status;
	}
}
