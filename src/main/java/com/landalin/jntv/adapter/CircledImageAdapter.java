/*
 * Feeds a ViewPager with an endlessly looping banner built from a list of ScrollBean entries, and
 * turns a tap on a banner into navigation. Every pager position is folded onto the list with a
 * modulo, so getCount, getItemURL and the click handler all share that mapping over the current
 * mDataList. A tap either starts an activity, opens a web page, or starts a background query
 * (QueryAudioT or Model12) whose result then starts the matching screen. setData swaps the list
 * and, through getItemPosition, forces the live pages to be rebuilt.
 */
package com.landalin.jntv.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.bean.ScrollBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.Model12;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;

import java.util.ArrayList;
import java.util.List;

import libcore.io.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;

public class CircledImageAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference and read at call time, so a list replaced through setData changes what
     * pages show and what they open on click.
     */
    private List<ScrollBean> mDataList;

    public CircledImageAdapter(Context context, List<ScrollBean> dataList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mDataList = dataList;
    }

    public void setData(List<ScrollBean> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Returning POSITION_NONE for every page makes the ViewPager destroy and re-instantiate all
     * live pages after notifyDataSetChanged, which is how data passed to setData reaches pages
     * that already exist.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Reports Integer.MAX_VALUE whenever a list is set, even an empty one, so the pager keeps
     * scrolling; real indexes come from getRealCount and a modulo, and a null list gives zero
     * pages.
     */
    @Override
    public int getCount() {
        // 无限循环滚动
        return mDataList != null ? Integer.MAX_VALUE : 0;
    }

    public int getRealCount() {
        return (mDataList == null) ? 0 : mDataList.size();
    }

    /**
     * Folds a pager position onto the list, e.g. 3 items and position 7 give index 1. A value
     * containing "://" is used as a full URI; anything else is a stored photo key expanded by
     * Dynamic.getPhotoUrl. Returns null for an empty or null list or a null icon, and the page
     * then gets no image request.
     */
    public String getItemURL(int position) {
        int realCount;
        if ((realCount = this.getRealCount()) > 0) {
            position = position % realCount;
            String res = mDataList.get(position).getRecommandIcon();
            if (res != null) {
                if (res.indexOf("://") >= 0) {// 本地或网络资源
                    return res;
                } else {
                    return Dynamic.getPhotoUrl(res);
                }
            }
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        NetworkImageView imageView = (NetworkImageView) mLayoutInflater
                .inflate(R.layout.pager_item_image, container, false);
        ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
        lp.width = ViewPager.LayoutParams.MATCH_PARENT;
        lp.height = ViewPager.LayoutParams.MATCH_PARENT;
        container.addView(imageView, lp);
        String url = getItemURL(position);
        if (url != null) {
            imageView.setImageUrl(url,
                    VolleySingleton.getInstance(mContext).getImageLoader());
            imageView.setDefaultImageResId(R.drawable.default_activity_cover);
        }
        // The count is recomputed at click time rather than captured, so a tap after setData
        // resolves against the current list; position is the raw pager position and is folded
        // again here.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int realCount = (mDataList == null) ? 0 : mDataList.size();
                if (realCount > 0) {
                    int realPosition = position % realCount;
                    ScrollBean object = mDataList.get(realPosition);
                    if (object != null) {
                        String typeID = object.getTypeID();
                        String meidaID = object.getMeidaID();
                        // typeID is trimmed before each comparison, so " 1 " matches "1". Types 1
                        // and 2 look up the banner's media ID in the D_Audio or D_Album table; a
                        // type other than 0, 1, 2, 3, 4 or 6 does nothing.
                        if ("0".equals(typeID.trim())) {
                            // 类型为数字0 说明为主播
                            Intent intent = new Intent(mContext,
                                    AnchorActivity.class);
                            intent.putExtra("userId", meidaID);
                            mContext.startActivity(intent);
                        } else if ("1".equals(typeID.trim())) {
                            // 类型为数字 1 说明为声音
                            new QueryAudioT(mContext).execute(meidaID,
                                    "D_Audio");
                        } else if ("2".equals(typeID.trim())) {
                            // 类型为数字 2 说明为专辑
                            new QueryAudioT(mContext).execute(meidaID,
                                    "D_Album");
                        } else if ("3".equals(typeID.trim())) {
                            // 类型为数字 3 暂无点击事件
                            Toast.makeText(mContext, "亲，还没有添加点击事件哦，敬请期待~",
                                    Toast.LENGTH_LONG).show();
                        } else if ("4".equals(typeID.trim())) {
                            // 类型为数字 4 说明为线下活动
                            Model12 model = new Model12(mQueryActivity,
                                    "D_Activity", meidaID);
                            // Model12 reports back to mQueryActivity, which turns the returned
                            // activity record into navigation.
                            model.execute();
                        } else if ("6".equals(typeID.trim())) {
                            // 类型为数字 6 说明为自动跳转网页
                            String redirectUrl = object.getUrl();
                            String pageTitle = object.getTitle();
                            if (!TextUtils.isEmpty(redirectUrl)) {
                                RedirectActivity.re2WebPage(mContext, pageTitle,
                                        redirectUrl);
                            }
                        }

                    }
                }
            }
        });
        return imageView;
    }

    /**
     * Callback for the type 4 lookup: the result's string form is parsed as a JSON object and
     * passed to RedirectActivity.redirect2Activity; if parsing fails the stack trace is printed
     * and null is passed on. Failures only go to standard error.
     */
    ModelCallback mQueryActivity = new ModelCallback() {

        @Override
        public void onGetCorrectResult(Object object) {
            JSONObject activityObject = null;
            try {
                activityObject = new JSONObject(object + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RedirectActivity
                    .redirect2Activity(mContext, activityObject);
        }

        @Override
        public void onFail(String failMsg) {
            System.err.println(failMsg);
        }
    };

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page is the view itself (see isViewFromObject), so it is removed from the container
        // directly.
        if (object != null && object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Universal Image Loader listener bound to one ImageView; results are applied only while the
     * view's tag still equals the requested URI, so a view reassigned to another URI ignores late
     * results.
     */
    class ImageLoadingListener implements
            com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

        private ImageView mView;
        private Bitmap mDefaultBitmap;

        public ImageLoadingListener(Context context, ImageView photo,
                int defalutIcon) {
            this.mView = photo;
            this.mDefaultBitmap = BitmapFactory.decodeResource(
                    context.getResources(), defalutIcon);
        }

        public ImageLoadingListener(ImageView photo, Bitmap defaultBitmap) {
            this.mView = photo;
            this.mDefaultBitmap = defaultBitmap;
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            if (imageUri.equals(this.mView.getTag())) {
                // Scales the loaded bitmap to screen width by half the screen width, a 2:1 frame
                // such as 1080 × 540; the casts require mContext to be an Activity.
                this.mView.setImageBitmap(FileUtil.matrixCompressBitmap(bitmap,
                        FileUtil.getScreenWidth((Activity) mContext), FileUtil
                                .getScreenWidth((Activity) mContext) / 2));
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
            if (imageUri.equals(this.mView.getTag())) {
                this.mView.setImageBitmap(mDefaultBitmap);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    }

    // 查询音频或专辑信息
    private class QueryAudioT extends AsyncT {
        private Dialog mDialog;
        /**
         * Table name from the second execute argument; set in doRequest and read by
         * parseResultJSON and handleParsedResult to pick the JSON key and the screen to open.
         */
        private String mTableName;

        public QueryAudioT(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up until afterAll cancels it.
            mDialog = DialogUtil.createDialog(mContext, "");
            mDialog.show();
        }

        @Override
        public JSONObject doRequest(Object... params) {
            // params[0] is the record ID and params[1] the table name, matching the execute calls
            // in the click handler.
            this.mTableName = (String) params[1];
            return JNTV.queryByPrimarykey((String) params[1],
                    (String) params[0]);
        }

        @Override
        public Object parseResultJSON(JSONObject result) {
            // Expects the record under ResponseObject.<table>; returns null if either level is
            // missing or the table is neither D_Audio nor D_Album.
            JSONObject resObj = result.optJSONObject("ResponseObject");
            JSONObject object = null;
            if (resObj != null) {
                if ("D_Audio".equals(mTableName)) {
                    object = resObj.optJSONObject("D_Audio");
                } else if ("D_Album".equals(mTableName)) {
                    object = resObj.optJSONObject("D_Album");
                }
            }
            return object;
        }

        @Override
        public void handleParsedResult(Object result) {
            try {
                if (result != null && result instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) result;
                    if ("D_Audio".equals(mTableName)) {
                        // An audio record becomes a one-element Media list with start index 0, so
                        // the player opens on that single track.
                        ArrayList<Media> list = new ArrayList<Media>();
                        Media media = Media.fromJSON(jsonObject);
                        list.add(media);
                        Intent intent = new Intent();
                        intent.putExtra("media", list);
                        intent.putExtra("index", 0);
                        intent.setClass(mContext, PlayingNoLiveActivity.class);
                        mContext.startActivity(intent);
                    } else if ("D_Album".equals(mTableName)) {
                        // getString throws when RowKey, F_CRUser or Name is absent; the catch
                        // below swallows it and no screen opens.
                        Intent intent = new Intent(mContext, AlbumActivity.class);
                        intent.putExtra("rowkey",
                                jsonObject.getString("RowKey"));
                        intent.putExtra("creator",
                                jsonObject.getString("F_CRUser"));
                        intent.putExtra("title", jsonObject.getString("Name"));
                        mContext.startActivity(intent);
                    } else if ("D_Activity".equals(mTableName)) {
                        // 线下活动
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public void afterAll() {
            // Closes the dialog created in onPreExecute, so onPreExecute must have run before
            // this.
            mDialog.cancel();
        }

    }
}
