/*
 * Feeds a list view with the items the current user has liked, one row per CommentBean. setData
 * swaps in a new list and appendData adds to it, and both refresh the view. getView reuses row
 * views through a CommentHolder stored as the view tag. It fills each row with the liked user's
 * icon and name, the object type, a relative time and the subject text after emoji conversion;
 * tapping the name opens AnchorActivity for that user.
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
import com.juning.li.emotions.EmojiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.bean.CommentBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.view.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.DisplayOptions;

/*
 * 显示我赞过的列表的Adapter
 */
public class SentGoodAdapter extends BaseAdapter
{
    /**
     * Created once with the adapter, so every row's relative time is measured from when the
     * adapter was built, not from when the row is drawn.
     */
    private Date mDate = new Date();
    private Context mContext;
    private List<CommentBean> mList;
    private EmojiUtils mEmojiUtils;
    
    public SentGoodAdapter(Context context)
    {
    	this.mContext = context;
    	mEmojiUtils=EmojiUtils.getInstance(mContext);
    }
    
    public void setData(List<CommentBean> list)
    {
    	// The caller's list is stored as is, so a later appendData adds into that same list
    	// object.
    	this.mList = list;
    	notifyDataSetChanged();
    }
    
    public void appendData(List<CommentBean> list)
    {
         // A null list is replaced by an empty one first, so appendData also works before any
         // setData call.
         if (mList == null)
         {
        	 mList = new ArrayList<CommentBean>();
         }
         if (mList != null)
         {
        	 mList.addAll(list);
         }
         notifyDataSetChanged();
    }

	@Override
	public int getCount()
	{
		return (null == mList) ? 0 : mList.size();
	}

	@Override
	public CommentBean getItem(int position)
	{
		// Only called for positions below getCount, which is 0 while mList is null.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CommentHolder holder;
		if(null == convertView)
		{
			holder = new CommentHolder();
			// Inflated with no parent, and only when there is no recycled view to reuse.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_sent_good, null);
			holder.photo = (CircleImageView) convertView.findViewById(R.id.iv_photo);
			holder.commenter = (TextView) convertView.findViewById(R.id.tv_commenter);
			holder.commented = (TextView) convertView.findViewById(R.id.tv_commented);
			holder.what = (TextView) convertView.findViewById(R.id.tv_comment_what);
			holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CommentHolder) convertView.getTag();
		}
		final CommentBean item = getItem(position);
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(item.getToUserIcon(), "0.15"),
				holder.photo, DisplayOptions.photoOpts());
		holder.commenter.setText("我赞了");
		// Colours and texts are set again on every bind because a recycled row may still hold
		// another item's values.
		holder.commenter.setTextColor(mContext.getResources().getColor(R.color.color_comment_normal));
		holder.commented.setText(item.getToUserName());
		holder.commented.setTextColor(mContext.getResources().getColor(R.color.color_comment_user));
		// A new listener is attached on each bind so that a recycled row opens the user of its
		// current item, not of an earlier one.
		holder.commented.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, AnchorActivity.class);
				intent.putExtra("userId", item.getToUserId());
				mContext.startActivity(intent);
			}
		});
		holder.what.setText("的" + Dynamic.getObjectType(item.getObjectType()));
		holder.time.setText(Dynamic.formatReleaseTime(mDate, item.getCrDate()));

		FileUtil.setTextContent(holder.content, mEmojiUtils.convert(mContext, item.getSubjectName()));
		return convertView;
	}

}
