/*
 * Shows a ranked list of anchors from a JSON array and lets the user follow or unfollow each one
 * from its row. setData hands in the array, and getView binds the rank, avatar, name with sex and
 * verified badges, counts and a follow icon. It also wires the icon's click to start an
 * AudioCollectAndCancelTask. Only one such task is held at a time, in mOperateTask. Its callback
 * reads back the row index and operation type, flips that row's "IsOperated" flag in the shared
 * array and redraws the list.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.model.AudioCollectAndCancelTask;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class DRRankingDetailAdapter extends BaseAdapter {

    /**
     * The inflater and image loader are fetched once here; userId is the current user's id and is
     * passed to every follow task.
     */
    public DRRankingDetailAdapter(Context context, String userId) {
		mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mImageLoader = ImageLoader.getInstance();
        mUserId = userId;
	}
	
    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        private TextView number; // 名次
        private ImageView icon; // 头像
        private TextView title; // 用户名
        private TextView audioNum; // 声音数
        private TextView fansNum; // 粉丝数
        private TextView gradeNum; // 积分
        private ImageView focusStatus; // 关注情况
        private View divide;
    }

	private String mUserId;
    private JSONArray mArray;
    private LayoutInflater mLayoutInflater;
    /**
     * Holds only the most recent follow task; a new one replaces it only after isTaskOver()
     * returns true, and mCallback reads its index and type.
     */
    private AudioCollectAndCancelTask mOperateTask; // 当前操作
    private Context mContext;
    private ImageLoader mImageLoader;
    
    /**
     * Replaces the array reference without copying, so the callback later edits the caller's
     * objects in place.
     */
    public void setData(JSONArray arr) {
    	mArray = arr;
    	notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		// A null array yields an empty list rather than an error.
		return (mArray == null) ? 0 : mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.lv_drranking_detail, parent, false);
            viewHolder.number = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_photo);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.audioNum = (TextView) convertView.findViewById(R.id.tv_audio);
            viewHolder.fansNum = (TextView) convertView.findViewById(R.id.tv_fans);
            viewHolder.gradeNum = (TextView) convertView.findViewById(R.id.tv_grade);
            viewHolder.focusStatus = (ImageView) convertView.findViewById(R.id.iv_focus);
            viewHolder.divide = convertView.findViewById(R.id.view_divide);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // optJSONObject yields null for a non-object entry; such a row keeps whatever the recycled
        // view last showed, apart from the divider below.
        final JSONObject itemObject = getItem(position);
        if (null != itemObject) {
    		// Rank is one-based: position 0 shows "1".
    		viewHolder.number.setText(position+1+"");
	        String iconUrl = Dynamic.formURL(itemObject.optString("Profile"));
	        viewHolder.icon.setTag(iconUrl);
	        mImageLoader.loadImage(iconUrl, DisplayOptions.photoOpts(), 
	        		new ImageLoadingListener(mContext, viewHolder.icon, R.drawable.default_anchor));
            viewHolder.title.setText(itemObject.optString("UserName"));
            // A "Style" of "1" adds the verified badge to the right of the name.
            boolean isVerify = "1".equals(itemObject.optString("Style"));
            // Only "M" picks the male icon; any other or missing "Sex" value gets the female icon.
            if ("M".equals(itemObject.optString("Sex"))) {
	            if (isVerify) {
	            	viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(
	            			R.drawable.dr_male, 0, R.drawable.me_verify, 0);
	            } else {
	            	viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(
	            			R.drawable.dr_male, 0, 0, 0);
	            }
            } else {
	            if (isVerify) {
	            	viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(
	            			R.drawable.dr_female, 0, R.drawable.me_verify, 0);
	            } else {
	            	viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(
	            			R.drawable.dr_female, 0, 0, 0);
	            }            	
            }
            viewHolder.audioNum.setText("声音:\t" + FileUtil.clearNull2Zero(itemObject.optString("AudioCount")));
            viewHolder.fansNum.setText("粉丝:\t" + FileUtil.clearNull2Zero(itemObject.optString("FansCount")));
            viewHolder.gradeNum.setText("积分:\t" + FileUtil.clearNull2Zero(itemObject.optString("Score")));
            // "1" means the user already follows this anchor; any other value shows the unfollowed
            // icon.
            String focusString = itemObject.optString("IsOperated");
            if ("1".equals(focusString)) {
            	viewHolder.focusStatus.setImageResource(R.drawable.ic_btn_focus);
            } else {
            	viewHolder.focusStatus.setImageResource(R.drawable.ic_btn_unfocus);
            }
            viewHolder.focusStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is read when tapped, not when bound, so after the callback flips it
					// a second tap sends the opposite operation.
					String operType = itemObject.optString("IsOperated");
					// Any value other than "1", including a missing key, is sent as "0", which the
					// callback treats as a follow request.
					if (!"1".equals(operType))
						operType = "0";
					// Taps while a task is still running only show a wait message; Toast duration
					// 1 is LENGTH_LONG.
					if ((mOperateTask != null) && !mOperateTask.isTaskOver()) {
        				Toast.makeText(mContext, "当前任务还没有完成，请稍后 ~", 1).show();
            		} else {
            			mOperateTask = new AudioCollectAndCancelTask(mCallback, 
            					mUserId, operType, itemObject.optString("UserId"), "anchor");
        				// The row position travels with the task so the callback can find which
        				// array entry to update.
        				mOperateTask.setIndex(position);
        				mOperateTask.execute();
        			}
				}
			});
        }
        // Hides the divider under the last row only; every other row re-shows it, since a recycled
        // row may carry a hidden one.
        if (position == getCount()-1) {
        	viewHolder.divide.setVisibility(View.INVISIBLE);
        } else {
        	viewHolder.divide.setVisibility(View.VISIBLE);
        }
        return convertView;
	}
	
	/**
	 * Runs when the follow task succeeds. Example: the row at index 3 had "IsOperated" "0", so the
	 * task was sent with type "0"; here the toast reports a successful follow, the entry is set to
	 * "1", and notifyDataSetChanged redraws its icon as followed.
	 */
	ModelCallback mCallback = new ModelCallback() {

        @Override
        public void onGetCorrectResult(Object object) {
            
            // 这里做一些本地化数据的改变工作
            if (mOperateTask != null) {
                int index = mOperateTask.getOperateIndex();
                String operateType = mOperateTask.getOperateType();
                // The array may have been replaced or cleared by setData since the task started,
                // so a null array or entry is skipped.
                JSONObject jsonObject = (mArray == null) ? null : mArray.optJSONObject(index);
                toastInfo(mOperateTask.getOperateObject(), mOperateTask.getOperateType(), index);
                
                try {
                	String changeType = "0";
                	if (operateType.equals("0")) {
                		changeType = "1";
                	}
                	if (jsonObject != null) {
                		jsonObject.put("IsOperated", changeType);
                	}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Redraws even when no task is held.
            notifyDataSetChanged();
        }

        @Override
        public void onFail(String failMsg) {
            // nothing done.
        }
    };
    
    /**
     * Type "0" means a follow was sent, and anything else an unfollow; Toast duration 1 is
     * LENGTH_LONG.
     */
    public void toastInfo(String operateObject, String operateType, int index) {
        if (operateType.equals("0")) {
            Toast.makeText(mContext, "主播关注成功!", 1).show();
        } else {
            Toast.makeText(mContext, "取消关注主播成功!", 1).show();
        }
    }
}
