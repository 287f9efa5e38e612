/*
 * Lists likes other users gave the current user's content. Each row reuses the comment row layout
 * with an avatar, a clickable name that opens AnchorActivity, a "赞了我的" label plus the liked
 * object's type, a relative time and the liked subject's name with emoji codes converted. Avatars
 * go through Universal Image Loader instead of the manual Volley requests used by the comment
 * adapters. All times are measured against one Date taken at construction.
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

public class RsvGoodAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Emoji converter fetched once; it turns the codes in subject names into displayable text.
     */
    private EmojiUtils mEmojiUtils;
    private List<CommentBean> mList;
    /**
     * Fixed reference time, so relative times stay the same across redraws.
     */
    private Date mDate = new Date();

    public RsvGoodAdapter(Context context){
        mContext = context;
        mEmojiUtils = EmojiUtils.getInstance(mContext);
    }

    public void setData(List<CommentBean> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    public void appendData(List<CommentBean> list){
        if(mList == null) mList = new ArrayList<CommentBean>();
        // A null list is tolerated and only triggers a refresh.
        if(list != null) mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0:mList.size();
    }

    @Override
    public CommentBean getItem(int position) {
        // Requires data to be set; called only for positions below getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so the list relies on positions.
        return 0l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder commentHolder = null;
        if(convertView == null){
            commentHolder = new CommentHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_comment, null);
            commentHolder.photo = (CircleImageView) convertView.findViewById(R.id.iv_photo);
            commentHolder.commenter = (TextView) convertView.findViewById(R.id.tv_commenter);
            commentHolder.commented = (TextView) convertView.findViewById(R.id.tv_commented);
            commentHolder.what = (TextView) convertView.findViewById(R.id.tv_comment_what);
            commentHolder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            commentHolder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);

            convertView.setTag(commentHolder);
        }else{
            commentHolder = (CommentHolder) convertView.getTag();
        }
        final CommentBean item = getItem(position);
        String icon = Dynamic.getPhotoUrl(item.getUserIcon(), "0.15");
        // ImageLoader keeps track of which URL each ImageView currently wants, so no manual tag
        // check is needed for recycled rows.
        ImageLoader.getInstance().displayImage(icon, commentHolder.photo, DisplayOptions.photoOpts());
        commentHolder.commenter.setText(item.getUserName());
        commentHolder.commenter.setTextColor(mContext.getResources().getColor(R.color.color_comment_user));
        commentHolder.commenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,AnchorActivity.class);
                // The liker's id is passed to AnchorActivity under the key "userId".
                intent.putExtra("userId",item.getUserId());
                mContext.startActivity(intent);
            }
        });
        // Dynamic.getObjectType turns the bean's object type code into the label appended here.
        commentHolder.commented.setText("赞了我的"+Dynamic.getObjectType(item.getObjectType()));//赞了我的img、视频、声音、活动、tv
        commentHolder.commented.setTextColor(mContext.getResources().getColor(R.color.color_comment_normal));
        commentHolder.time.setText(Dynamic.formatReleaseTime(mDate,item.getCrDate()));
        // The liked subject's name, not comment text, is passed through the emoji converter before
        // being set.
        FileUtil.setTextContent(commentHolder.content, mEmojiUtils.convert(mContext, item.getSubjectName()));//会解析表情
        return convertView;
    }
}
