/*
 * Binds a list of private-message beans to comment-style rows that show the sender's avatar, name,
 * relative send time and text. Rows are recycled through a holder stored in the view's tag.
 * Tapping either the name or the avatar opens AnchorActivity for the message's creator. setData
 * replaces the list, appendData extends it, and both refresh the view.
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
import com.landalin.jntv.bean.PrivateMsgBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.view.CircleImageView;

import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.DisplayOptions;

public class MePrivateMsgAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<PrivateMsgBean> mList;
	
	/**
	 * Created once with the adapter and used as "now" for every row, so relative times are
	 * measured from when the adapter was built, not from when a row is drawn.
	 */
	private Date mDate = new Date();
	
	public MePrivateMsgAdapter(Context context) {
		mContext = context;
	}
	
	public void setData(List<PrivateMsgBean> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	/**
	 * If no list is held yet, the given list becomes the backing list. Otherwise addAll grows the
	 * list object that was first handed in, which the caller may still hold.
	 */
	public void appendData(List<PrivateMsgBean> list) {
		if (mList == null) {
			mList = list;
		} else {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public PrivateMsgBean getItem(int position) {
		// Only reached for positions below getCount, which stays zero until a list is set.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		if (convertView == null) {
			holder = new CommentHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_comment, parent, false);
			holder.photo = (CircleImageView) convertView.findViewById(R.id.iv_photo);
			holder.commenter = (TextView) convertView.findViewById(R.id.tv_commenter);
			holder.commented = (TextView) convertView.findViewById(R.id.tv_commented);
			holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		final PrivateMsgBean item = getItem(position);
		final String iconUrl = item.getCrUserIcon();
		String userName = item.getCrUserName();
		String time = item.getCrDate();
		String content = item.getContent();
		
		// Listeners are set again on each bind because a recycled row must open the user of the
		// item it now shows, not the one it was first built for.
		holder.commenter.setText(userName);
		holder.commenter.setTextColor(mContext.getResources().getColor(R.color.color_comment_user));
		holder.commenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AnchorActivity.class);
				String userId = item.getCrUser();
				intent.putExtra("userId", userId);
				mContext.startActivity(intent);
			}
		});
		
		holder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AnchorActivity.class);
				String userId = item.getCrUser();
				intent.putExtra("userId", userId);
				mContext.startActivity(intent);
			}
		});
		
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(iconUrl, "0.15"), holder.photo, DisplayOptions.photoOpts());
		
		holder.time.setText(Dynamic.formatReleaseTime(mDate, time));
		holder.content.setText(content);
		
		return convertView;
	}

}
