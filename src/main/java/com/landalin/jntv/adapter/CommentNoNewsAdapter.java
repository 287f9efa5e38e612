/*
 * Binds a list of CommentBean objects to comment rows with avatar, clickable commenter name,
 * relative time and text. Rows reuse views through a holder, and each bind queues a Volley request
 * for the avatar whose result is applied only if the row still waits for that same URL. All
 * relative times are computed against one reference time taken in setData.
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

public class CommentNoNewsAdapter extends BaseAdapter {

    private Context mContext;
    private List<CommentBean> mArr;
    /**
     * Reference "now" for relative times; reset only in setData, so rows added by apendData are
     * still measured against the time of the last setData.
     */
    private Date mDate = new Date();

    public CommentNoNewsAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<CommentBean> arr) {
        this.mDate = new Date();
        // The list is kept by reference, and apendData later adds to this same list object.
        this.mArr = arr;
        this.notifyDataSetChanged();
    }

    /**
     * Creates the list on first use and skips a null batch, but notifies in both cases.
     */
    public void apendData(List<CommentBean> jsonArray) {
        if (mArr == null) {
            mArr = new ArrayList<CommentBean>();
        }
        if (jsonArray != null) {
            mArr.addAll(jsonArray);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArr == null ? 0 : mArr.size();
    }

    @Override
    public CommentBean getItem(int position) {
        return mArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches the four child views in the row's tag, so findViewById runs only when
        // a row is first inflated.
        H h;
        if (convertView == null) {
            h = new H();
            convertView = LayoutInflater
                    .from(JNTVApplication.getAppContext())
                    .inflate(R.layout.listitem_playing_comment, parent, false);
            h.icon = (CircleImageView) convertView.findViewById(R.id.iv_photo);
            h.name = (TextView) convertView.findViewById(R.id.tv_commenter);
            h.date = (TextView) convertView.findViewById(R.id.tv_comment_time);
            h.content = (TextView) convertView
                    .findViewById(R.id.tv_comment_content);
            convertView.setTag(h);
        } else {
            h = (H) convertView.getTag();
        }
        final CommentBean item = getItem(position);
        if (item != null) {
            final ImageView userIcon = h.icon;
            final String userIconUrl = Dynamic.getPhotoUrl(item.getUserIcon(), "0.15");
            // Marks which request this reused row is currently waiting for.
            userIcon.setTag(userIconUrl);
            // Width and height limits of 0 make Volley decode the bitmap at full size.
            ImageRequest imageRequest = new ImageRequest(userIconUrl,
                    new Response.Listener<Bitmap>() {

                        @Override
                        public void onResponse(Bitmap response) {
                            // Reference comparison works because the tag holds this exact String
                            // instance; rebinding the row to another item stores a different
                            // instance, so a stale response is dropped.
                            if (userIcon.getTag() != userIconUrl) {
                                return;
                            }
                            userIcon.setImageBitmap(response);

                        }

                    }, 0, 0, null, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (userIcon.getTag() != userIconUrl) {
                                return;
                            }
                            // On error the default avatar is shown, under the same check.
                            userIcon.setImageResource(R.drawable.default_anchor);
                        }
                    });
            VolleySingleton.getInstance(JNTVApplication.getAppContext())
                    .getRequestQueue().add(imageRequest);
            h.name.setText(item.getUserName());
            h.name.setTextColor(mContext.getResources().getColor(
                    R.color.color_comment_user));
            // A new listener is set on every bind so it captures the item now in the row, not the
            // one the row was first created for.
            h.name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AnchorActivity.class);
                    intent.putExtra("userId", item.getUserId());
                    mContext.startActivity(intent);

                }
            });
            h.date.setText(Dynamic.formatReleaseTime(mDate, item.getCrDate()));
            h.content.setText(item.getContent());
        }
        return convertView;
    }

    private class H {
        private CircleImageView icon;
        private TextView name;
        private TextView date;
        private TextView content;
    }

}
