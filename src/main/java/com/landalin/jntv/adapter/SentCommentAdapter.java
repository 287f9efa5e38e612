/*
 * Lists comments the current user has sent. Each row shows the commented user's avatar, a fixed
 * "我评论了" label, that user's name, a relative time and the comment text. The colors are swapped
 * relative to RsvCommentAdapter, so the highlighted name is now the target user's. Avatars are
 * loaded with a Volley ImageRequest on every bind. Each request is checked against the ImageView's
 * plain tag, so replies for recycled rows are ignored.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.CommentBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.view.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import libcore.io.VolleySingleton;

public class SentCommentAdapter extends BaseAdapter {
    public static final String TYPE_SEND_COMMENT = "0";
    private Context mContext;
    /**
     * Fixed reference time for the relative timestamps, taken when the adapter is built.
     */
    private Date mDate = new Date();

    private List<CommentBean> mBeanList;

    public SentCommentAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Only swaps in the list. Unlike appendData it does not call notifyDataSetChanged, so the rows
     * change only when the caller triggers a refresh.
     */
    public void setData(List<CommentBean> jsonArray){
        this.mBeanList = jsonArray;
    }

    public void appendData(List<CommentBean> jsonArray){
        if(mBeanList == null) mBeanList = new ArrayList<CommentBean>();
        // A null list adds nothing but still refreshes.
        if(jsonArray != null) mBeanList.addAll(jsonArray);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBeanList == null ? 0:mBeanList.size();
    }

    @Override
    public CommentBean getItem(int position) {
        // Requires data to be set; reached only for positions below getCount.
        return mBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder = null;
        if(convertView == null){
            holder = new CommentHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_comment, parent,false);
            holder.photo = (CircleImageView)convertView.findViewById(R.id.iv_photo);
            holder.commenter = (TextView)convertView.findViewById(R.id.tv_commenter);
            holder.commented = (TextView)convertView.findViewById(R.id.tv_commented);
            holder.time = (TextView)convertView.findViewById(R.id.tv_comment_time);
            holder.content = (TextView)convertView.findViewById(R.id.tv_comment_content);

            convertView.setTag(holder);
        }else{
            holder = (CommentHolder)convertView.getTag();
        }
        CommentBean item = getItem(position);
        final ImageView userIcon = holder.photo;
        // Uses the target user's icon (getToUserIcon), not the sender's, because the sender is
        // always the current user.
        final String icon = Dynamic.getPhotoUrl(item.getToUserIcon(), "0.15");
        // Uses the view's single untagged slot to record the wanted URL. The listeners compare by
        // reference, so a reply from an earlier bind of a recycled row is dropped.
        userIcon.setTag(icon);
        // Resets to the placeholder first, so a recycled view does not show the previous avatar
        // while loading.
        userIcon.setImageResource(R.drawable.default_anchor);
        ImageRequest request = new ImageRequest(icon, new Response.Listener<Bitmap>(){

            @Override
            public void onResponse(Bitmap bitamp) {
                if(userIcon.getTag() != icon) return;
                userIcon.setImageBitmap(bitamp);
            }
        }, 0, 0, null, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError arg0) {
                if(userIcon.getTag() != icon) return;
                userIcon.setImageResource(R.drawable.default_anchor);
            }
        });
        // Adds straight to the shared request queue; one request is queued every time the row
        // binds.
        VolleySingleton.getInstance(JNTVApplication.getAppContext()).getRequestQueue().add(request);
        holder.commenter.setText("我评论了");//谁评论了
        // Here the label is in the normal color and the target name in the user color, the reverse
        // of RsvCommentAdapter.
        holder.commenter.setTextColor(mContext.getResources().getColor(R.color.color_comment_normal));
        String commentObject = item.getToUserName();//被评论的用户
        holder.commented.setText(commentObject);
        holder.commented.setTextColor(mContext.getResources().getColor(R.color.color_comment_user));
        // Measured against mDate, so "time ago" values do not advance while the adapter lives.
        holder.time.setText(Dynamic.formatReleaseTime(mDate, item.getCrDate()));//评论何时
        holder.content.setText(item.getContent());//评论内容
        return convertView;
    }
}
