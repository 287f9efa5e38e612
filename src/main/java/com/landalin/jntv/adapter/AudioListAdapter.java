/*
 * Backs a list of audio entries: getView binds each AudioBean row and shows a pause or play icon
 * depending on whether the shared AudioServiceController is playing that entry's URL. It also
 * wires two buttons on each row. The play button hands the whole list, converted to Media, plus
 * the tapped index to VLCTool. The save button starts an AudioCollectAndCancelTask held in one
 * shared field, so only one save or unsave runs at a time. mAnchorFocusCallback then reads that
 * task's type and index to update or remove the row and redraw the list.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.LoginActivity;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.model.AudioCollectAndCancelTask;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.VLCTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import libcore.io.VolleySingleton;

import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.Util;

public class AudioListAdapter extends BaseAdapter {
    /**
     * Rows shown by the adapter; null until setData or appendData is called, and while null
     * getCount reports 0. The save callback changes entries in place and may remove one.
     */
    private List<AudioBean> mArray;
    private LayoutInflater mLayoutInflater;
    private AudioServiceController mController;
    private Context mContext;
    /**
     * One save/unsave task shared by every row; getView refuses to start another while this one is
     * not over, and the callback reads its operate type and index.
     */
    private AudioCollectAndCancelTask mAnchorFocusTask;
    // 主播id
    private String mAnchorId;

    public AudioListAdapter(Context context) {
        mContext = context;
        mController = AudioServiceController.getInstance();
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<AudioBean> arr) {
        mArray = arr;
        this.notifyDataSetChanged();
    }

    /**
     * Compared with the logged-in user id after a successful unsave: on a match the row is removed
     * instead of just being marked unsaved.
     */
    public void setAnchor(String id){
        mAnchorId = id;
    }

    public List<AudioBean> getData() {
        return mArray;
    }

    /**
     * Adds to the end of the current list, creating the list first when none was set, then
     * redraws.
     */
    public void appendData(List<AudioBean> arr) {
        if (mArray == null)
            mArray = new ArrayList<AudioBean>();
        mArray.addAll(arr);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArray == null ? 0 : mArray.size();
    }

    @Override
    public AudioBean getItem(int position) {
        return mArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in a ViewHolder tag; recycled rows
        // reuse the holder and only have their contents rebound below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater
                    .inflate(R.layout.lv_audio_hot, parent, false);
            holder.audioIcon = (NetworkImageView) convertView
                    .findViewById(R.id.iv_audio_icon);
            holder.playPauseBtn = (ImageButton) convertView
                    .findViewById(R.id.btn_play_pause);
            holder.audioName = (TextView) convertView
                    .findViewById(R.id.tv_audio_name);
            holder.audioReleaseTime = (TextView) convertView
                    .findViewById(R.id.tv_audio_release_time);
            holder.audioArtist = (TextView) convertView
                    .findViewById(R.id.tv_audio_artist);
            holder.audioExtras = (TextView) convertView
                    .findViewById(R.id.tv_audio_extras);
            holder.focusAnchorBtn = (RadioButton) convertView.findViewById(R.id.btn_download_audio);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AudioBean item = getItem(position);
        if (item != null) {
            String audioName = item.getName();
            String iconUrl = Dynamic.getPhotoUrl(item.getIcon());
            // The playback URL built from the guid is what isMediaPlaying compares against the
            // controller's current location.
            String location = Dynamic.formURL(item.getGuid());

            holder.audioName.setText(audioName);
            // Set before the URL so a recycled row shows the default icon, not the previous row's
            // image, while the new one loads.
            holder.audioIcon.setDefaultImageResId(R.drawable.default_icon);
            holder.audioIcon.setImageUrl(iconUrl, VolleySingleton.getInstance(JNTVApplication.getAppContext()).getImageLoader());
            holder.playPauseBtn
                    .setImageResource(isMediaPlaying(location) ? R.drawable.ic_suspend
                            : R.drawable.ic_play);

            holder.playPauseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Converts every entry, not just the tapped one, so VLCTool receives the
                        // full list and the tapped position within it.
                        ArrayList<Media> list = new ArrayList<Media>();
                        for (int i = 0; i < mArray.size(); i++) {
                            AudioBean item = mArray.get(i);
                            Media m = Media.fromAudioBean(item);
                            list.add(m);
                        }
                        VLCTool.playPauseLiveMedia(mController,list,position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            holder.audioReleaseTime.setText(Dynamic.formatReleaseTime(
                    new Date(), item.getCreateDate()));
            holder.audioArtist.setText("by " + item.getUserName());
            // The length string is treated as seconds and scaled to milliseconds for
            // millisToString; for example "95" becomes 95000 ms, while null or non-numeric text
            // falls back to 0.
            long length = 0;
            try {
                length = Long.parseLong(item.getLength()) * 1000;
            } catch (Exception e){
                length = 0;
            }
            holder.audioExtras.setText("播放:"
                    + FileUtil.clearNull2Zero(item.getPlayNum()) + "　赞:"
                    + FileUtil.clearNull2Zero(item.getGoodTime()) + "　评论:"
                    + FileUtil.clearNull2Zero(item.getCommentNum()) + "　时间:"
                    + Util.millisToString(length));

            // An isOperated value of "1" marks a saved entry; any other value, including null,
            // counts as unsaved.
            final boolean isCollectAudio = "1".equals(item.getIsOperated());
            final String audioId = item.getId();
            if (isCollectAudio) {
                holder.focusAnchorBtn.setBackgroundResource(R.drawable.ic_btn_save);
            } else {
                holder.focusAnchorBtn.setBackgroundResource(R.drawable.ic_btn_unsave);
            }

            holder.focusAnchorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users are sent to the login screen; FLAG_ACTIVITY_NEW_TASK is
                    // needed when mContext is not an Activity.
                    if (!LoginUtils.isSomeoneLogin(mContext)) {
                        Intent intent = new Intent(mContext,
                                LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        LoginUser loginUser = ((JNTVApplication) JNTVApplication
                                .getAppContext()).getLoginUser();
                        if (mAnchorFocusTask != null
                                && !mAnchorFocusTask.isTaskOver()) {
                            Toast.makeText(JNTVApplication.getAppContext(),
                                    "请稍后，等待当前任务完成~", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // The type sent is the current state, not the target: a saved entry
                            // sends "1" (unsave) and an unsaved one sends "0" (save), and the
                            // callback reads this back. The row position is stored on the task so
                            // the callback knows which entry to update.
                            mAnchorFocusTask = new AudioCollectAndCancelTask(
                                    mAnchorFocusCallback, loginUser.getUserId(),
                                    isCollectAudio ? "1" : "0", audioId, "audio");
                            mAnchorFocusTask.setIndex(position);
                            mAnchorFocusTask.execute();
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * 判断指定媒体是否正处于播放中
     */
    private boolean isMediaPlaying(String mediaUrl){
        String curMediaUrl = mController.getCurrentMediaLocation();
        if(curMediaUrl != null && curMediaUrl.equals(mediaUrl) && mController.isPlaying())
            return true;
        else
            return false;
    }

    private class ViewHolder {
        private NetworkImageView audioIcon;
        private ImageButton playPauseBtn;
        private TextView audioName;
        private TextView audioReleaseTime;
        private TextView audioArtist;
        private TextView audioExtras;
        private RadioButton focusAnchorBtn;
    }

    ModelCallback mAnchorFocusCallback = new ModelCallback() {
        @Override
        public void onGetCorrectResult(Object obj) {
            // Type "0" means the request was a save of an unsaved row, so success marks the entry
            // "1"; any other type was an unsave.
            if (mAnchorFocusTask != null) {
                boolean isAnchorFocus = "0".equals(mAnchorFocusTask
                        .getOperateType());
                if (isAnchorFocus) {
                    Toast.makeText(JNTVApplication.getAppContext(),
                            "收藏声音成功~", Toast.LENGTH_LONG).show();
                    mArray.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("1");
                } else {
                    Toast.makeText(JNTVApplication.getAppContext(),
                            "取消收藏声音成功~", Toast.LENGTH_LONG).show();
                    LoginUser user = ((JNTVApplication) JNTVApplication
                            .getAppContext()).getLoginUser();
                    // Removal happens only when a user is logged in with a non-empty id equal to
                    // mAnchorId; otherwise the entry just gets "0".
                    if(user != null && !TextUtils.isEmpty(user.getUserId()) && user.getUserId().equals(mAnchorId)) {
                        // 如果是自己收藏的声音在自己页面删除
                        mArray.remove(mAnchorFocusTask.getOperateIndex());
                    } else {
                        mArray.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("0");
                    }
                }
                // Redraw so the rows pick up the changed save flag or the removed entry.
                AudioListAdapter.this.notifyDataSetChanged();
            }
        }

        @Override
        public void onFail(String error) {
            // Failure leaves the data untouched and only reports which operation, save or unsave,
            // failed.
            if (mAnchorFocusTask != null) {
                boolean isAnchorFocus = "0".equals(mAnchorFocusTask
                        .getOperateType());
                if (isAnchorFocus) {
                    Toast.makeText(JNTVApplication.getAppContext(),
                            "收藏声音失败，请稍后再试~", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(JNTVApplication.getAppContext(),
                            "取消收藏声音失败，请稍后再试~", Toast.LENGTH_LONG).show();
                }
            }
        }
    };
}
