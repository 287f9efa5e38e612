/*
 * Renders one social feed entry from a JSON object: author avatar and name, action text,
 * emoji-converted body, release time formatted against the current date, an optional media block,
 * a line of likes and a list of comments. setData is the entry point. It splits the entry's
 * D_Comment array into likes (CommentType 1) and replies (CommentType 2 or 3), which mAllComments,
 * mZanData and mCommentData then hold as shared state. Clicks start background tasks (ZanT,
 * UnZanT, DeleteDynamicT, Model12) whose result handlers edit those arrays and redraw the like
 * line or comment list; deleting the whole entry is only announced through a broadcast. The click
 * handlers read mData and mLoginUser, so setData must run before the user interacts with the view.
 */
package com.landalin.jntv.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.juning.li.emotions.EmojiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.adapter.CommentAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.Model12;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.VLCTool;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import uk.co.senab.photoview.DisplayOptions;
import uk.co.senab.photoview.demo.image.ImagePagerActivity;

public class News extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, ReplyDialog.OnCommentListener {
    /**
     * Broadcast action names. Of the two, only ACTION_DELETE_DYNAMIC is sent here, and it carries
     * the deleted entry's RowKey as an extra.
     */
    public static final String ACTION_RELEASE_DYNAMIC = "com.landalin.jntv.activity.RELEASE_DYNAMIC";
    public static final String ACTION_DELETE_DYNAMIC = "com.landalin.jntv.activity.DELETE_DYNAMIC";

    private Context mContext;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    /**
     * The entry being shown, null until setData runs. UnZanT and DeleteDynamicT replace its
     * D_Comment array after a deletion, so a later rebind of the same object does not bring the
     * removed row back.
     */
    private JSONObject mData;
    /**
     * All comment rows of the entry, likes and replies together. Deletions filter this array, and
     * mZanData and mCommentData are split out of it by CommentType.
     */
    private JSONArray mAllComments;
    private EmojiUtils mEmojiUtils;
    private CommentAdapter mCommentAdapter;
    private ListView mCommentList;
    private TextView mName, mAction, mTextContent, mReleaseTime, mZan;
    private FrameLayout mMediaContent;
    private ImageButton mCommentBtn;
    private ReplyDialog mReplyDialog;
    private PopupWindow mPopup;

    /**
     * Reference time passed to the release-time formatter; it is reset on every setData.
     */
    private Date mDate = new Date();
    private LoginUser mLoginUser;
    private CircleImageView mPhoto;
    /**
     * Like rows (CommentType 1) and reply rows (CommentType 2 or 3), both rebuilt from
     * mAllComments by setData.
     */
    private JSONArray mZanData;
    private JSONArray mCommentData;

    private Button mDeleteDynamic;

    /**
     * Takes the playback controller as well, so the audio play button can show whether this
     * entry's audio is playing. The other constructors leave mController null until setPlayControl
     * is called.
     */
    public News(Context context,AudioServiceController controller) {
        super(context);
        mContext = context;
        mController = controller;
        initial();
    }

    public News(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initial();
    }

    public News(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initial();
    }

    public News(Context context) {
        super(context);
        mContext = context;
        initial();
    }

    /**
     * Shared audio controller. When it is null, the play button always shows the play icon, and a
     * tap only runs the audio lookup without starting playback.
     */
    private AudioServiceController mController;

    public void setPlayControl(AudioServiceController mController){
        this.mController = mController;
    }

    /**
     * Recomputes the play/pause icon after playback changes elsewhere, by asking VLCTool whether
     * the URL built from ForwardAudioGUID is the media now playing. mPlayBtn is assigned only for
     * PublishType 1 or 5, so a null button means there is nothing to update.
     */
    public void refreshPlayBtnStatus(){
        if(mPlayBtn != null){
            if (mController != null) {
                mPlayBtn.setImageResource(VLCTool.isMediaPlaying(mController,
                        Dynamic.formURL(mData.optString("ForwardAudioGUID")))?R.drawable.ic_suspend:R.drawable.ic_play);
            }else{
                mPlayBtn.setImageResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * Inflates the item layout once and wires the listeners that do not depend on the entry.
     * setData fills these views later, so construction never touches mData.
     */
    private void initial() {
        mInflater = LayoutInflater.from(getContext());
        mImageLoader = ImageLoader.getInstance();
        mEmojiUtils = EmojiUtils.getInstance(getContext());
        mReplyDialog = new ReplyDialog(getContext());

        // Inflated without a parent, so the layout root's own layout params are not applied, and
        // addView gives it FrameLayout defaults.
        View v = mInflater.inflate(R.layout.layout_news_item, null);
        mPhoto = (CircleImageView) v.findViewById(R.id.iv_photo);
        mName = (TextView) v.findViewById(R.id.tv_name);
        mAction = (TextView) v.findViewById(R.id.tv_action);
        mTextContent = (TextView) v.findViewById(R.id.tv_text_content);
        mMediaContent = (FrameLayout) v.findViewById(R.id.fl_media_content);
        mReleaseTime = (TextView) v.findViewById(R.id.tv_release_time);
        mDeleteDynamic = (Button) v.findViewById(R.id.btn_delete_dynamic);
        mDeleteDynamic.setOnClickListener(this);

        mCommentBtn = (ImageButton) v.findViewById(R.id.btn_comment);
        mCommentBtn.setOnClickListener(this);
        mZan = (TextView) v.findViewById(R.id.tv_zan);
        // LinkMovementMethod makes the clickable user spans built by getZanSequence respond to
        // taps.
        mZan.setMovementMethod(LinkMovementMethod.getInstance());
        mCommentList = (ListView) v.findViewById(R.id.lv_comment);
        mCommentAdapter = new CommentAdapter(getContext());
        mCommentList.setAdapter(mCommentAdapter);
        mCommentList.setOnItemClickListener(this);
        addView(v);
    }

    /**
     * Returns the RowKey of the login user's like on this entry, which UnZanT needs to delete it.
     * Returns null when that user has no like here or when likes or the user are unset. Only the
     * first match is returned.
     */
    private String hasZan() {
        if (mZanData != null && mLoginUser != null) {
            for (int i = 0; i < mZanData.length(); i++) {
                JSONObject obj = mZanData.optJSONObject(i);
                if (mLoginUser.getUserId().equals(obj.optString("F_CRUser"))) {
                    return obj.optString("RowKey");
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // One handler for the delete button, the comment button, both popup buttons and the audio
        // card registered in setData, dispatched by view id.
        switch(v.getId()){
        case R.id.btn_delete_dynamic:
            AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
            ab.setMessage("确定要删除该条动态吗？");
            ab.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // true marks a whole-entry delete, so DeleteDynamicT targets D_Dynamics and
                    // sends a broadcast instead of editing the local lists.
                    new DeleteDynamicT(getContext()).execute(mData.optString("RowKey"),true);
                }
            });
            ab.setNegativeButton("否", null);
            ab.setCancelable(true);
            ab.show();
            break;
        case R.id.btn_comment:
            // The like/comment popup is built on the first tap and reused. Its content is measured
            // with no constraints so the window can be sized to fit it exactly.
            if (mPopup == null) {
                View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_zan, null);
                popupView.findViewById(R.id.btn_do_zan).setOnClickListener(this);
                popupView.findViewById(R.id.btn_do_comment).setOnClickListener(this);
                popupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED));
                mPopup = new PopupWindow(popupView, popupView.getMeasuredWidth(), popupView.getMeasuredHeight());
                // The background drawable, together with focusable and outside-touchable, lets a
                // tap outside the popup or the back key dismiss it.
                mPopup.setBackgroundDrawable(new ColorDrawable(0));
                mPopup.setFocusable(true);
                mPopup.setOutsideTouchable(true);
            }
            if (!mPopup.isShowing()) {
                // The label is set on every show because the user's like can change between taps.
                TextView zanText = (TextView) mPopup.getContentView().findViewById(R.id.tv_zan_text);
                if (hasZan() != null) {
                    zanText.setText("取消");
                } else {
                    zanText.setText(R.string.do_zan);
                }
                // Places the popup to the left of the button with an 8px gap, centred on it
                // vertically. Example: a 200x60 popup and a 40px-high button give xoffset -208 and
                // yoffset -(60 - 20/2) = -50. The popup top then sits 50px above the button's
                // bottom, which is 10px above its top, so both centres line up.
                int xoffset = ((mPopup.getWidth()+8) * (-1));
                int yoffset = (mPopup.getHeight() - Math.abs(mCommentBtn.getHeight() - mPopup.getHeight()) / 2) * (-1);

                mPopup.showAsDropDown(mCommentBtn, xoffset, yoffset);
            }
            break;
        case R.id.ll_audio_total:
            // Runs a D_Audio lookup whose result opens the playing page. It only starts when the
            // entry has a ForwardAudioID and no earlier lookup is still running, so repeated taps
            // cannot start parallel lookups.
            if(mData!=null&& !TextUtils.isEmpty(mData.optString("ForwardAudioID"))&&
                    (mQueryAudioMsgTask==null||mQueryAudioMsgTask.isTaskOver())){
                mQueryAudioMsgTask = new Model12(itemQueryAudioCallback,"D_Audio",mData.optString("ForwardAudioID"));
                mQueryAudioMsgTask.execute();
            }
            break;
        case R.id.btn_do_zan:
            // Without a login user, the tap only closes the popup.
            if (mLoginUser != null) {
                String zanRowkey = hasZan();
                if (zanRowkey != null) {// 取消赞
                    new UnZanT(getContext()).execute(zanRowkey);
                } else {// 添加赞
                    // The argument order must match ZanT.doRequest: entry RowKey; liker id, name
                    // and photo; entry author id, name and icon; then the entry content, which
                    // becomes SubjectName.
                    new ZanT(getContext()).execute(mData.optString("RowKey"), mLoginUser.getUserId(), mLoginUser.getUserName(),
                            mLoginUser.getUserPhoto(), mData.optString("F_CRUser"), mData.optString("F_CRUserName"),
                            mData.optString("F_CRUserIcon"), mData.optString("Content"));
                }
            }
            mPopup.dismiss();
            break;
        case R.id.btn_do_comment:
            // A comment on the entry itself. It differs from the reply in onItemClick by passing
            // "2" instead of "3" and an empty key in place of a parent comment's RowKey.
            mReplyDialog.setCommentListener(this);
            mReplyDialog.setData(mData.optString("RowKey"), mLoginUser.getUserId(), mLoginUser.getUserName(),
                    mLoginUser.getUserPhoto(), "1", "2", "", mData.optString("F_CRUser"), mData.optString("F_CRUserName"),
                    mData.optString("F_CRUserIcon"));
            mReplyDialog.show();
            mPopup.dismiss();
            break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping your own comment offers to delete it. Tapping anyone else's opens a reply to
        // that commenter, tied to the same entry through SubjectID and to the tapped comment
        // through its RowKey.
        final JSONObject item = mCommentAdapter.getItem(position);
        if (mLoginUser.getUserId().equals(item.optString("F_CRUser"))) {
            final String rowkey = item.optString("RowKey");
            AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
            ab.setMessage("确定要删除该条回复吗？");
            ab.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // false makes DeleteDynamicT delete from D_Comment and remove the row from the
                    // local lists.
                    new DeleteDynamicT(getContext()).execute(rowkey,false);
                }
            });
            ab.setNegativeButton("否", null);
            ab.setCancelable(true);
            ab.show();
        } else {
            mReplyDialog.setCommentListener(this);
            mReplyDialog.setData(item.optString("SubjectID"), mLoginUser.getUserId(), mLoginUser.getUserName(),
                    mLoginUser.getUserPhoto(), "1", "3", item.optString("RowKey"), item.optString("F_CRUser"),
                    item.optString("F_CRUserName"), item.optString("F_CRUserIcon"));
            mReplyDialog.show();
        }
    }

    @Override
    public void onCommentSent(JSONObject commentData) {
        if (commentData != null) {
            mAllComments.put(commentData);
            mCommentData.put(commentData);
            setComments(mCommentData);
        }
    }

    /**
     * Avatar load callback. It applies a result only while the view's tag still equals the
     * requested URI, so a late load for a previously bound entry cannot overwrite the current
     * avatar. A failed load falls back to default_icon, which is decoded once per listener.
     */
    private class MyImageLoadingListener implements ImageLoadingListener {
        private Bitmap defaultbitmap;
        private CircleImageView photo;

        private MyImageLoadingListener(CircleImageView photo) {
            this.photo = photo;
            defaultbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_icon);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (imageUri.equals(photo.getTag()))
                photo.setImageBitmap(defaultbitmap);

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (imageUri.equals(photo.getTag()))
                photo.setImageBitmap(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }

    public CircleImageView getPhotoView() {
        return mPhoto;
    }

    /**
     * Binds one entry: refreshes the login user and reference time, fills the header views, picks
     * the media block by PublishType, then rebuilds the like and comment lists. With null data,
     * the previous content stays on screen.
     */
    public void setData(JSONObject data) {
        mLoginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
        mDate = new Date();
        mData = data;
        if (mData != null) {
            final String userId = mData.optString("F_CRUser");
            final String userName = mData.optString("F_CRUserName");
            final String userIcon = mData.optString("F_CRUserIcon");
            OnClickListener l = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AnchorActivity.class);
                    intent.putExtra("userId", userId);
                    getContext().startActivity(intent);
                }
            };

            mName.setText(userName);
            // The tag is set before loading so MyImageLoadingListener can tell this request apart
            // from older ones.
            getPhotoView().setTag(Dynamic.getPhotoUrl(userIcon));
            mImageLoader.displayImage(Dynamic.getPhotoUrl(userIcon), getPhotoView(), DisplayOptions.photoOpts(), new MyImageLoadingListener(
                    getPhotoView()));
            mPhoto.setOnClickListener(l);
            mName.setOnClickListener(l);
            setAction(Dynamic.getAction(mData.optString("HandleType", "0")));
            setTextContent(mEmojiUtils.convert(getContext(), mData.optString("Content")));
            setReleaseTime(Dynamic.formatReleaseTime(mDate, mData.optString("F_CRDATE")));

            // The delete button appears only on entries the logged-in user wrote.
            if(mLoginUser.getUserId().equals(userId)){
                mDeleteDynamic.setVisibility(View.VISIBLE);
            }else{
                mDeleteDynamic.setVisibility(View.GONE);
            }

            // A missing PublishType becomes 0, which reaches the default branch and hides the
            // media area.
            int mediaType = Integer.parseInt(mData.optString("PublishType", "0"));
            switch (mediaType) {
            case 1:
            case 5:
                // Audio card with a cover, a title and a play button. The card's root gets this
                // view's onClick, so its taps go through the same id switch.
                View view = mInflater.inflate(R.layout.listitem_news_1, null);
                ImageView coverView = (ImageView) view.findViewById(R.id.iv_audio_cover);
                String coverUrl = Dynamic.getPhotoUrl(mData.optString("ForwardAudioIcon"));
                mImageLoader.displayImage(coverUrl, coverView, DisplayOptions.imageOpts());
                mPlayBtn = (ImageButton) view.findViewById(R.id.btn_play_pause);
                if (mController != null) {
                    mPlayBtn.setImageResource(VLCTool.isMediaPlaying(mController,
                            Dynamic.formURL(mData.optString("ForwardAudioGUID")))?R.drawable.ic_suspend:R.drawable.ic_play);
                }else{
                    mPlayBtn.setImageResource(R.drawable.ic_play);
                }
                // The play button looks up the audio record by ForwardAudioID and passes it to
                // playQueryAudioCallback, which toggles playback. The running-task check prevents
                // overlapping lookups.
                mPlayBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mData!=null&& !TextUtils.isEmpty(mData.optString("ForwardAudioID"))&&
                                (mQueryAudioMsgTask==null||mQueryAudioMsgTask.isTaskOver())){
                            mQueryAudioMsgTask = new Model12(playQueryAudioCallback,"D_Audio",mData.optString("ForwardAudioID"));
                            mQueryAudioMsgTask.execute();
                        }
                    }
                });
                TextView content = (TextView) view.findViewById(R.id.tv_content);
                content.setText(mData.optString("ForwardAudioName"));
                view.setOnClickListener(this);
                setMediaContent(view);
                break;
            case 2:
                // Thumbnails 72dp square, spaced 8px apart.
                setMediaContent(getMediaImages(getContext(), mData, 72, 8));
                break;
            // Types 3 and 4 show no media, so the media area is cleared and hidden.
            case 3:
            case 4:
                setMediaContent(null);
                break;
            default:
                setMediaContent(null);
                break;
            }

            // A missing D_Comment becomes an empty array, so later appends in onCommentSent and
            // ZanT have an array to write to.
            mAllComments = data.optJSONArray("D_Comment");
            if (mAllComments == null) {
                mAllComments = new JSONArray();
            }
            mZanData = new JSONArray();
            mCommentData = new JSONArray();
            // Rows with any other CommentType remain only in mAllComments.
            if (mAllComments != null && mAllComments.length() > 0) {
                for (int i = 0; i < mAllComments.length(); i++) {
                    JSONObject obj = mAllComments.optJSONObject(i);
                    String commentType = obj.optString("CommentType");
                    if ("1".equals(commentType)) {
                        mZanData.put(obj);
                    } else if ("2".equals(commentType) || "3".equals(commentType)) {
                        mCommentData.put(obj);
                    }
                }
            }

            setZan(getZanSequence());
            setComments(mCommentData);
        }
    }

    public void setName(CharSequence name) {
        mName.setText(name);
    }

    public void setAction(CharSequence action) {
        mAction.setText(action);
    }

    public void setTextContent(CharSequence content) {
        // Empty content hides the view completely instead of leaving a blank line.
        AppUtils.setViewVisibility(mTextContent, TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        mTextContent.setText(content);
    }

    public void setReleaseTime(CharSequence releaseTime) {
        mReleaseTime.setText(releaseTime);
    }

    public void setZan(CharSequence zan) {
        // With no likes the sequence is empty, so the like line is hidden.
        AppUtils.setViewVisibility(mZan, TextUtils.isEmpty(zan) ? View.GONE : View.VISIBLE);
        mZan.setText(zan);
    }

    //获取动态图片对象
    private static String[] getImageContent(JSONObject data) {
        // Image keys are read from ForwardAudioGUID as a comma-separated list, and each key is
        // trimmed. Example: "a, b,c" gives [a, b, c].
        String[] splitted = data.optString("ForwardAudioGUID").split(",");
        String[] images = new String[splitted.length];
        for (int i = 0; i < splitted.length; i++) {
            images[i] = splitted[i].trim();
        }
        return images;
    }

    /**
     * Builds the thumbnail grid for image entries. height is a dp size converted to a square
     * column width in pixels; space is passed to the grid as pixel spacing.
     */
    public static View getMediaImages(final Context context, JSONObject data, int height, int space) {
        View imageView = null;
        final String[] images = getImageContent(data);
        if (images != null && images.length > 0) {
            float density = context.getResources().getDisplayMetrics().density;
            int columnWidth = (int) (density * height);
            NoScrollGridView gv = new NoScrollGridView(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            gv.setLayoutParams(lp);
            gv.setStretchMode(NoScrollGridView.NO_STRETCH);
            gv.setColumnWidth(columnWidth);
            // Exactly four images use two columns, forming a 2x2 block; any other count uses three
            // columns. Example: five images lay out as a row of 3 and a row of 2.
            if (images.length == 4) {
                gv.setNumColumns(2);
            } else {
                gv.setNumColumns(3);
            }
            gv.setHorizontalSpacing(space);
            gv.setVerticalSpacing(space);
            gv.setSelector(new ColorDrawable(0));

            gv.setAdapter(new DynamicImageAdapter(context, images, columnWidth));
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter loads thumbnails with getPhotoUrl plus an extra "0.3" argument.
                    // The viewer instead gets URLs built without that argument, listed in the same
                    // order so position still matches.
                    String[] imageUrls = new String[images.length];
                    for (int i = 0; i < images.length; i++) {
                        imageUrls[i] = Dynamic.getPhotoUrl(images[i]);
                    }
                    imageBrower(context, position, imageUrls);
                }
            });
            imageView = gv;
        }
        return imageView;
    }

    private static void imageBrower(Context context, int position, String[] urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // NEW_TASK is needed because this static helper may receive a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    /**
     * Grid adapter of square ImageViews mImageSize pixels wide. Views are reused through
     * convertView, and each getView call starts the image load for the new position.
     */
    public static class DynamicImageAdapter extends BaseAdapter {
        private Context mContext;
        private int mImageSize;
        private ImageLoader mImageLoader = ImageLoader.getInstance();
        private String[] mImageUrls;

        public DynamicImageAdapter(Context context, String[] images, int imageSize) {
            mContext = context;
            mImageUrls = images;
            mImageSize = imageSize;
        }

        @Override
        public int getCount() {
            return mImageUrls == null ? 0 : mImageUrls.length;
        }

        @Override
        public String getItem(int position) {
            return mImageUrls[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ImageView iv = new ImageView(mContext);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mImageSize, mImageSize);
                iv.setLayoutParams(lp);
                convertView = iv;
            }
            String imageGuid = getItem(position);
            mImageLoader.displayImage(Dynamic.getPhotoUrl(imageGuid, "0.3"), (ImageView) convertView, DisplayOptions.imageOpts());
            return convertView;
        }

    }

    /**
     * Joins the names of users who liked the entry into one sequence of user links separated by ",
     * ". Example: likes from A and B give "A, B", with a link on each name. With no likes it
     * returns an empty builder, which setZan hides.
     */
    private CharSequence getZanSequence() {
        if (mZanData.length() >= 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (int i = 0; i < mZanData.length(); i++) {
                JSONObject obj = mZanData.optJSONObject(i);
                String zanUserId = obj.optString("F_CRUser");
                String zanUserName = obj.optString("F_CRUserName");
                builder.append(Dynamic.getUserlink(zanUserName, zanUserId));
                if (i < mZanData.length() - 1) {
                    builder.append(", ");
                }
            }
            return builder;
        }
        return null;
    }

    /**
     * Clears any media block left by an earlier setData, because the view may be rebound to a
     * different entry.
     */
    public void setMediaContent(View v) {
        mMediaContent.removeAllViews();
        if (v != null) {
            AppUtils.setViewVisibility(mMediaContent, View.VISIBLE);
            mMediaContent.addView(v);
        } else {
            AppUtils.setViewVisibility(mMediaContent, View.GONE);
        }
    }

    /**
     * Non-empty data goes into the shared adapter and the list is shown. Null or empty data hides
     * the list but leaves the adapter's previous rows in place.
     */
    public void setComments(JSONArray comment) {
        if (comment != null && comment.length() > 0) {
            mCommentAdapter.applyData(comment);
            mCommentAdapter.notifyDataSetChanged();
            mCommentList.setAdapter(mCommentAdapter);
            AppUtils.setViewVisibility(mCommentList, View.VISIBLE);
        } else {
            AppUtils.setViewVisibility(mCommentList, View.GONE);
        }
    }

    /**
     * Creates a like row on the server. When the response carries the stored D_Comment object,
     * that object is appended locally and the like line redrawn. The server's row is kept rather
     * than the request, because it carries the RowKey that UnZanT later deletes by.
     */
    private class ZanT extends AsyncT {

        public ZanT(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            try {
                JSONObject obj = new JSONObject();
                JSONObject row = new JSONObject();
                row.put("SubjectID", (String) params[0]);
                row.put("F_CRUser", (String) params[1]);
                row.put("F_CRUserName", (String) params[2]);
                row.put("F_CRUserIcon", (String) params[3]);
                row.put("F_CRDATE", "");
                row.put("ObjectType", "1");
                row.put("CommentType", "1");
                row.put("ToUserID", (String) params[4]);
                row.put("ToUserName", (String) params[5]);
                row.put("ToUserIcon", (String) params[6]);
                row.put("SubjectName", (String) params[7]);
                obj.put("D_Comment", row);
                return JNTV.insertOrUpdate(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void handleParsedResult(Object result) {

        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public Object parseResultJSON(JSONObject json) {
            // The result must sit under ResponseObject.D_Comment; any other shape leaves local
            // state unchanged.
            JSONObject tmp = json.optJSONObject("ResponseObject");
            if (tmp != null && tmp.optJSONObject("D_Comment") != null) {
                JSONObject newZan = tmp.optJSONObject("D_Comment");
                if (newZan != null) {
                    mAllComments.put(newZan);
                    mZanData.put(newZan);
                    setZan(getZanSequence());
                }
            }
            return null;
        }

        @Override
        public void afterAll() {

        }
    }

    /**
     * Deletes one like by RowKey. It then rebuilds mZanData and mAllComments without that row,
     * writes the filtered array back into mData's D_Comment and redraws the like line. mRowKey is
     * stored in doRequest because parseResultJSON needs it.
     */
    private class UnZanT extends AsyncT {

        private String mRowKey;

        public UnZanT(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            mRowKey = (String) params[0];
            return JNTV.delete("D_Comment", mRowKey, false);
        }

        @Override
        public void handleParsedResult(Object result) {

        }

        @Override
        public String getErrorMessage() {
            return "取消赞失败";
        }

        @Override
        public Object parseResultJSON(JSONObject json) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < mZanData.length(); i++) {
                JSONObject o = mZanData.optJSONObject(i);
                if (!mRowKey.equals(o.optString("RowKey"))) {
                    a.put(o);
                }
            }
            mZanData = a;

            a = new JSONArray();
            for (int i = 0; i < mAllComments.length(); i++) {
                JSONObject o = mAllComments.optJSONObject(i);
                if (!mRowKey.equals(o.optString("RowKey"))) {
                    a.put(o);
                }
            }
            try {
                mData.put("D_Comment", a);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mAllComments = a;
            setZan(getZanSequence());
            return null;
        }

        @Override
        public void afterAll() {

        }
    }


    /**
     * Deletes either the whole entry (D_Dynamics) or one comment (D_Comment), chosen by the
     * Boolean second parameter. For a comment, the row is filtered out of mAllComments, mData and
     * mCommentData, and the list is redrawn. For the entry, no local state changes; an
     * ACTION_DELETE_DYNAMIC broadcast with the RowKey lets a receiver remove it.
     */
    private class DeleteDynamicT extends AsyncT {
        private String mRowkey;
        private boolean mIsDynamic = false;

        public DeleteDynamicT(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            mRowkey = (String) params[0];
            // The second argument must be a Boolean; callers pass the literals true or false,
            // which are autoboxed.
            mIsDynamic = (Boolean)params[1];
            return JNTV.delete(mIsDynamic?"D_Dynamics":"D_Comment",mRowkey,false);
        }

        @Override
        public void handleParsedResult(Object result) {

        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public Object parseResultJSON(JSONObject json) {
            if(!mIsDynamic){
                JSONArray a = new JSONArray();
                for (int i = 0; i < mAllComments.length(); i++) {
                    JSONObject o = mAllComments.optJSONObject(i);
                    if (!mRowkey.equals(o.optString("RowKey"))) {
                        a.put(o);
                    }
                }
                try {
                    mData.put("D_Comment",a);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAllComments = a;
                a = new JSONArray();
                for (int i = 0; i < mCommentData.length(); i++) {
                    JSONObject o = mCommentData.optJSONObject(i);
                    if (!mRowkey.equals(o.optString("RowKey"))) {
                        a.put(o);
                    }
                }
                mCommentData = a;

                setComments(mCommentData);
            }else{
                Intent intent = new Intent(ACTION_DELETE_DYNAMIC);
                intent.putExtra("RowKey",mRowkey);
                getContext().sendBroadcast(intent);
            }
            return null;
        }

        @Override
        public void afterAll() {

        }
    }

    /**
     * Assigned only when an audio card is bound. refreshPlayBtnStatus checks it for null to skip
     * entries without an audio card.
     */
    ImageButton mPlayBtn;
    /**
     * The most recent audio lookup. Its isTaskOver state gates new lookups from both the play
     * button and the card.
     */
    private Model12 mQueryAudioMsgTask;

    /**
     * Parses the looked-up audio record (its string form, read as JSON) into a one-item Media list
     * and toggles playback at index 0. Without a controller the result is dropped, and parse
     * errors are only logged.
     */
    ModelCallback playQueryAudioCallback = new ModelCallback() {
        @Override
        public void onGetCorrectResult(Object s) {
            try {
                Media mm = Media.fromJSON(new JSONObject(s+""));
                ArrayList<Media> playMedia = new ArrayList<Media>();
                playMedia.add(mm);
                if(mController!=null){
                    VLCTool.playPauseLiveMedia(mController,playMedia,0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(String r) {
        }
    };
    /**
     * Parses the record the same way as playQueryAudioCallback, but opens the playing page for the
     * single item instead of toggling playback, so it works without a controller.
     */
    ModelCallback itemQueryAudioCallback = new ModelCallback() {
        @Override
        public void onGetCorrectResult(Object s) {
            try {
                Media m = Media.fromJSON(new JSONObject(s+""));
                ArrayList<Media> mediaArray = new ArrayList<Media>();
                mediaArray.add(m);
                RedirectActivity.redirect2PlayingNoLiveActivity2(mContext, mediaArray, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(String r) {
        }
    };

}
