/*
 * Backs a list of audio rows, each showing a cover, name, relative release time, author, counters,
 * a play/pause button and a collect toggle. The play button turns the whole data set into a Media
 * queue and passes it, with the row's position, to VLCTool through the shared
 * AudioServiceController. That controller also decides each row's icon by comparing its current
 * location with the row's media URL. The collect button sends a not-logged-in user to
 * LoginActivity. Otherwise it starts one AudioCollectAndCancelTask, kept in mAnchorFocusTask, and
 * mAnchorFocusCallback reads that same task back to learn the operation and row, flip the bean's
 * isOperated flag and redraw.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.content.Intent;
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

/**
 * @ClassName: RankAudioListAdapter
 * @Description: 声音列表适配器
 */
public class RankAudioListAdapter extends BaseAdapter {
    private Context mContext;
    private List<AudioBean> mArray;
    private LayoutInflater mLayoutInflater;
    /**
     * The collect or uncollect request currently in flight. The row click handlers set it, and
     * mAnchorFocusCallback reads its operation type and row index when it finishes.
     */
    private AudioCollectAndCancelTask mAnchorFocusTask;

    /**
     * Playback controller fetched once in the constructor. Used both to start playback and to pick
     * each row's play or pause icon.
     */
    private AudioServiceController mController;

    public RankAudioListAdapter(Context context){
        mContext = context;
        mController=AudioServiceController.getInstance();
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference. A null list is allowed and simply shows zero rows.
     */
    public void setData(List<AudioBean> arr){
        this.mArray = arr;
        this.notifyDataSetChanged();
    }

    public List<AudioBean> getData(){
        return mArray;
    }

    /**
     * Creates the backing list on the first call; otherwise the list given to setData is extended
     * in place. arr must not be null, because ArrayList.addAll rejects null.
     */
    public void appendData(List<AudioBean> arr){
        if(this.mArray == null) this.mArray = new ArrayList<AudioBean>();
        this.mArray.addAll(arr);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArray ==null ? 0 : mArray.size();
    }

    @Override
    public AudioBean getItem(int i) {
        // Returns null when no data is set; getView checks for that before binding.
        return mArray == null ? null:mArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0l;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        AudioHolder holder = null;
        // A recycled row keeps its AudioHolder in the view tag, so the findViewById lookups run
        // only when a row is first inflated.
        if(convertView == null){
            holder = new AudioHolder();
            convertView = mLayoutInflater.inflate(R.layout.lv_audio, viewGroup, false);
            holder.audioIcon = (NetworkImageView)convertView.findViewById(R.id.iv_audio_icon);
            holder.playPauseBtn = (ImageButton)convertView.findViewById(R.id.btn_play_pause);
            holder.audioName = (TextView)convertView.findViewById(R.id.tv_audio_name);
            holder.audioReleaseTime = (TextView) convertView.findViewById(R.id.tv_audio_release_time);
            holder.audioArtist = (TextView) convertView.findViewById(R.id.tv_audio_artist);
            holder.audioExtras = (TextView) convertView.findViewById(R.id.tv_audio_extras);
            holder.focusAnchorBtn = (RadioButton) convertView.findViewById(R.id.btn_download_audio);//下载，目前用作收藏声音

            convertView.setTag(holder);
        }else{
            holder = (AudioHolder)convertView.getTag();
        }

        AudioBean ab = getItem(position);
        if(ab != null){
            String name = ab.getName();
            String icon = Dynamic.getPhotoUrl(ab.getIcon(), "0.15");
            // This URL is the value isMediaPlaying compares with the controller's current media
            // location.
            final String mediaUrl = Dynamic.formURL(ab.getGuid());
            holder.audioName.setText(name);

            holder.audioIcon.setDefaultImageResId(R.drawable.default_icon);
            holder.audioIcon.setImageUrl(icon, VolleySingleton.getInstance(JNTVApplication.getAppContext()).getImageLoader());
            // The icon reflects playback state only at bind time. It changes when the list is
            // rebound, for example after notifyDataSetChanged.
            holder.playPauseBtn.setImageResource(isMediaPlaying(mediaUrl) ? R.drawable.ic_suspend : R.drawable.ic_play);
            holder.playPauseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The queue is built from all of mArray in list order, so position indexes
                        // the same item in medias. Any exception is only printed, and playback
                        // stays as it was.
                        ArrayList<Media> medias = new ArrayList<Media>();
                        for(int i=0;i<mArray.size();i++){
                            AudioBean audioBean = mArray.get(i);
                            Media media = Media.fromAudioBean(audioBean);
                            medias.add(media);
                        }
                        VLCTool.playPauseLiveMedia(mController,medias,position);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            String time = Dynamic.formatReleaseTime(new Date(), ab.getCreateDate());//何时创建
            holder.audioReleaseTime.setText(time);//发表于
            String artist = "by "+ab.getUserName();//谁创建
            holder.audioArtist.setText(artist);//by
            long lTime = 0l;
            // The length is read as seconds and turned into milliseconds, so "95" becomes 95000 ms
            // for Util.millisToString. A null or non-numeric length leaves 0.
            try{ lTime = Long.parseLong(ab.getLength()) * 1000l; }catch(Exception e){}

            String extras = "播放:"+FileUtil.clearNull2Zero(ab.getPlayNum())+"　赞:"+FileUtil.clearNull2Zero(ab.getGoodTime())+
                    "　评论:"+FileUtil.clearNull2Zero(ab.getCommentNum())+"　时间:"+ Util.millisToString(lTime);//附加信息
            holder.audioExtras.setText(extras);//附加信息
            // Only the exact string "1" counts as collected; null or any other value shows the
            // uncollected icon.
            final boolean isFocusAnchord = "1".equals(ab.getIsOperated());//1表示已收藏

            final String anchorId = ab.getAudioId();
            if(isFocusAnchord){
                holder.focusAnchorBtn.setBackgroundResource(R.drawable.ic_btn_save);
            }else{
                holder.focusAnchorBtn.setBackgroundResource(R.drawable.ic_btn_unsave);
            }

            holder.focusAnchorBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A user who is not logged in gets the login screen and no request is sent.
                    if(!LoginUtils.isSomeoneLogin(mContext)){
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        // Needed so startActivity works when mContext is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }else{
                        LoginUser loginUser = ((JNTVApplication)JNTVApplication.getAppContext()).getLoginUser();
                        // Only one request may run at a time; a second tap meanwhile just shows a
                        // wait toast.
                        if(mAnchorFocusTask != null && !mAnchorFocusTask.isTaskOver()){
                            Toast.makeText(JNTVApplication.getAppContext(), "请稍后，等待当前任务完成~", Toast.LENGTH_LONG).show();
                        }else{
                            // Sends "1" (cancel) for a collected row and "0" (collect) otherwise.
                            // For example, a row with isOperated "0" sends "0", and on success the
                            // callback sets it to "1".
                            mAnchorFocusTask = new AudioCollectAndCancelTask(mAnchorFocusCallback, loginUser.getUserId(), isFocusAnchord?"1":"0", anchorId,"audio");
                            // The position stored here is how the callback finds the bean to
                            // update, through getOperateIndex.
                            mAnchorFocusTask.setIndex(position);
                            mAnchorFocusTask.execute();
                        }
                    }
                }
            });
        }
        return convertView;
    }

    private class AudioHolder{
        private NetworkImageView audioIcon;//封面
        private ImageButton playPauseBtn;//播放暂停
        private TextView audioName;//名称
        private TextView audioReleaseTime;//何时发表
        private TextView audioArtist;//谁
        private TextView audioExtras;//附加信息 播放、赞、评论、时间等
        private RadioButton focusAnchorBtn;
    }

    ModelCallback mAnchorFocusCallback = new ModelCallback(){
        @Override
        public void onGetCorrectResult(Object callback) {
            if(mAnchorFocusTask != null){
                // Type "0" means the finished request was a collect, so success marks the row "1";
                // otherwise it marks it "0".
                boolean isAnchorFocus = "0".equals(mAnchorFocusTask.getOperateType());
                if(isAnchorFocus){
                    Toast.makeText(JNTVApplication.getAppContext(), "收藏声音成功~", Toast.LENGTH_LONG).show();
                    mArray.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("1");//1表示已收藏
                }else{
                    Toast.makeText(JNTVApplication.getAppContext(), "取消收藏声音成功~", Toast.LENGTH_LONG).show();
                    mArray.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("0");
                }

                // Redraws the rows so the changed flag shows as the saved or unsaved background.
                notifyDataSetChanged();
            }
        }

        @Override
        public void onFail(String desc) {
            // On failure the bean's flag is left unchanged and only a toast is shown.
            if(mAnchorFocusTask != null){
                boolean isAnchorFocus = "0".equals(mAnchorFocusTask.getOperateType());
                if(isAnchorFocus){
                    Toast.makeText(JNTVApplication.getAppContext(), "收藏声音失败，请稍后再试~", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(JNTVApplication.getAppContext(), "取消收藏声音失败，请稍后再试~", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * True only when the controller's current location equals path and it is playing. The current
     * track while paused yields false, so its row shows the play icon.
     */
    private boolean isMediaPlaying(String path) {
        String mrl = mController.getCurrentMediaLocation();
        return mrl != null && mrl.equals(path) && mController.isPlaying();
    }
}
