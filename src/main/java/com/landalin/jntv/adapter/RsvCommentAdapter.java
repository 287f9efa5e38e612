/*
 * Lists comments other users left for the current user, each with an avatar, the commenter's name,
 * a fixed "评论了我" label, a relative time and the text. Tapping the name opens AnchorActivity with
 * that user's id. Avatars are fetched with a Volley ImageRequest on each bind. The target URL is
 * stored as a keyed tag on the ImageView, so replies arriving after the row was recycled are
 * ignored. All times are measured against one Date taken when the adapter is built.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.CommentBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.view.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import libcore.io.VolleySingleton;

public class RsvCommentAdapter extends BaseAdapter{
    private Context mContext;
    private List<CommentBean> mBeanList = null;
    /**
     * Taken once at construction, so every relative time is measured from adapter creation, not
     * from the moment a row is drawn.
     */
    private Date mDate = new Date();

    public RsvCommentAdapter(Context context){
        mContext = context;
    }

    public void setData(List<CommentBean> list){
        this.mBeanList = list;
        notifyDataSetChanged();
    }

    public void appendData(List<CommentBean> list){
        if(mBeanList == null) mBeanList = new ArrayList<CommentBean>();
        // A null list is tolerated: nothing is added, but the list still refreshes.
        if(list != null) mBeanList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBeanList == null ? 0 : mBeanList.size();
    }

    @Override
    public CommentBean getItem(int position) {
        // Requires data to be set; it is only reached for positions below getCount.
        return mBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0l;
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
            holder = (CommentHolder) convertView.getTag();
        }
        final CommentBean item = getItem(position);//得到评论实体类
        final String icon = Dynamic.getPhotoUrl(item.getUserIcon(), "0.15");
        final ImageView userIcon = holder.photo;
        // Records under key R.id.iv_photo which URL this view now wants. The listeners compare by
        // reference, so after the row is rebound, a reply for the earlier bind is dropped unless
        // both binds got the same String object.
        userIcon.setTag(R.id.iv_photo, icon);
        // Shows the placeholder while loading, so a recycled view does not keep showing the
        // previous row's avatar.
        userIcon.setImageResource(R.drawable.default_anchor);
        // Maximum width and height of 0 mean Volley applies no size limit when decoding.
        ImageRequest iRequest = new ImageRequest(icon, new Response.Listener<Bitmap>(){

            @Override
            public void onResponse(Bitmap bitamp) {
                if (userIcon.getTag(R.id.iv_photo) != icon) return;
                userIcon.setImageBitmap(bitamp);
            }
        }, 0, 0, null, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (userIcon.getTag(R.id.iv_photo) != icon) return;
                userIcon.setImageResource(R.drawable.default_anchor);
            }
        });
        // A new request is queued every time the row is bound.
        VolleySingleton.getInstance(JNTVApplication.getAppContext()).addToRequestQueue(iRequest);

        holder.commenter.setText(item.getUserName());//谁评论了我,得到用户名字
        holder.commenter.setTextColor(mContext.getResources().getColor(R.color.color_comment_user));
        holder.commenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AnchorActivity.class);
                // AnchorActivity receives the commenter's id under the key "userId".
                intent.putExtra("userId",item.getUserId());
                mContext.startActivity(intent);
            }
        });//谁
        holder.commented.setText("评论了我");//评论了我
        holder.commented.setTextColor(mContext.getResources().getColor(R.color.color_comment_normal));
        holder.time.setText(Dynamic.formatReleaseTime(mDate, item.getCrDate()));//评论时间
        holder.content.setText(item.getContent());//评论内容
        return convertView;
    }
}
