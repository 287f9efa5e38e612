/*
 * Grid adapter that shows audio items in square cells, each with a cover image, a title, a
 * shortened album name and a play/pause button. The constructor derives the margin, the cell size
 * and the title text size once from the screen width and the column count. setAudios replaces the
 * list and refreshes the grid. Tapping a play button turns the whole current list into Media
 * objects and hands them, with the tapped position, to the shared AudioServiceController through
 * VLCTool.
 */
package com.landalin.jntv.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadingListener;
import com.landalin.jntv.tool.VLCTool;

import java.util.ArrayList;
import java.util.List;

import libcore.io.VolleySingleton;

import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

public class FindAudioAdapter extends BaseAdapter {

    public final static String TAG = FindAudioAdapter.class.getSimpleName();
    private Context mContext;
    private AudioServiceController mController;
    private List<AudioBean> audioList;
    /**
     * Column count fixed at construction; the cell size below is derived from it and never
     * recomputed.
     */
    private final int mNumOfCulumns;
    private int mImageSize = 0;
    private int mMarginWidth = 0;
    private int mTitleLineMum = 1;
    private LayoutInflater mLayoutInflater;

    private final int audio_textsize_sp;

    ImageLoadingListener.OnLoaderFinished mLoaderFished = new ImageLoadingListener.OnLoaderFinished() {
        @Override
        public void onLoaderFailed() {

        }
        @Override
        public void onLoaderFinished() {

        }
    };

    public FindAudioAdapter(Context context, int NumOfCulumns) {
        this.mContext = context;
        this.mController = AudioServiceController.getInstance();
        this.mNumOfCulumns = NumOfCulumns;
        mLayoutInflater = LayoutInflater.from(context);
        // Margin is 3.125% of the screen width, truncated; a 720px screen gives 22.5, stored as
        // 22.
        mMarginWidth = (int)(FileUtil.getScreenWidth((Activity) mContext)*0.03125f);
        // Total width minus one leading margin, split per column, minus each cell's own margin:
        // with 720px and 3 columns, (720 - 22) / 3 = 232 and 232 - 22 = 210px per side.
        mImageSize = (FileUtil.getScreenWidth((Activity) mContext) - mMarginWidth)
                / mNumOfCulumns - mMarginWidth;
        audio_textsize_sp = calculateTextSize();
    }


    // Largest text size (in dp) at which the sample string fits inside one grid cell.
    public int calculateTextSize(){
        TextPaint paint = new TextPaint();
        // One pixel is added because the loop decrements before measuring, so the first size tried
        // is exactly 13dp in pixels.
        int textsize = FileUtil.dip2px(mContext, 13) + 1;
        do {
            textsize--;
            paint.setTextSize(textsize);
            Rect bounds = new Rect();
            String textString = "我是中国人我中国";
            paint.getTextBounds(textString, 0, textString.length(), bounds);
            // The sample must be narrower than the cell minus half a margin; with the 210px cell
            // and 22px margin that limit is 199px.
            if (bounds.width() < (mImageSize - mMarginWidth/2)) {
                break;
            }
        }while (true);
        // The pixel size found is converted back with px2dip because TextView.setTextSize is not
        // given a pixel unit.
        textsize =  FileUtil.px2dip(mContext, textsize);
        return textsize;
    }

    /**
     * The new line count is read only when a cell is inflated, so recycled cells keep the line
     * count they were created with.
     */
    public void setAudios(List<AudioBean> arr, int titleLineNum) {
        this.audioList = arr;
        this.mTitleLineMum = titleLineNum;
        notifyDataSetChanged();
    }

    public List<AudioBean> getAudios() {
        return audioList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the grid makes no getItem calls before setAudios has
        // supplied data.
        return audioList == null ? 0 : audioList.size();
    }

    @Override
    public AudioBean getItem(int position) {
        return audioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Sizing, line count, text size and padding are applied only when a cell is first
        // inflated; recycled cells get their holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.gv_audio_find, parent, false);
            holder.photo = (NetworkImageView) convertView.findViewById(R.id.iv_photo);
            holder.textBg = (ImageView) convertView.findViewById(R.id.iv_bg_text);
            // One params object sizes both the photo and the text background to the same square.
            RelativeLayout.LayoutParams lp  = new RelativeLayout.LayoutParams(mImageSize, mImageSize);
            holder.photo.setLayoutParams(lp);
            holder.textBg.setLayoutParams(lp);
            holder.play = (ImageView) convertView.findViewById(R.id.iv_play);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.name.setLines(mTitleLineMum);
            holder.name.setTextSize(audio_textsize_sp);
            holder.name.setPadding(mMarginWidth / 2, mMarginWidth, 0, mMarginWidth);
            holder.album = (TextView) convertView.findViewById(R.id.tv_album_name);
            holder.album.setPadding(mMarginWidth * 9 / 20, 0, mMarginWidth / 2, mMarginWidth / 2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AudioBean item = getItem(position);
        if (item != null) {
            String name = item.getName();
            String albumAllName = item.getAlbumName();
            String albumName = albumAllName;
            // Album names longer than nine characters are cut to their first nine; a
            // twelve-character name shows only its first nine.
            if(albumAllName.length() > 9){
                albumName = albumAllName.substring(0, 9);
            }
            String photoUrl = Dynamic.getFindPhotoUrl(item.getIcon());
            String location = Dynamic.formURL(item.getGuid());
            holder.name.setText(FileUtil.newLineFindAudio(name, 8));
            holder.album.setText(albumName);
            holder.photo.setImageUrl(photoUrl, VolleySingleton.getInstance(JNTVApplication.getAppContext()).getImageLoader());
            holder.photo.setDefaultImageResId(R.drawable.default_icon);
            // The item's stream location, built from its guid, is checked against the controller;
            // a match shows the suspend icon, anything else shows the play icon.
            if (VLCTool.isMediaPlaying(mController, location)) {
                holder.play.setImageResource(R.drawable.ic_suspend);
            } else {
                holder.play.setImageResource(R.drawable.ic_play);
            }
            // A new listener is set on each bind so that a recycled cell captures its current
            // position.
            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole list is converted, not only the tapped item, so the position
                    // passed below indexes into the same order as the adapter; an empty or null
                    // list makes the tap do nothing.
                    ArrayList<Media> audioMediaArr = new ArrayList<Media>();
                    if (audioList != null && audioList.size() > 0) {
                        for (int i = 0; i < audioList.size(); i++) {
                            AudioBean channelBean = audioList.get(i);
                            Media mediaWrapper = Media.fromAudioBean(channelBean);
                            audioMediaArr.add(mediaWrapper);
                        }
                        VLCTool.playPauseLiveMedia(mController, audioMediaArr, position);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Holds the child views found on inflation so rebinding skips findViewById.
     */
    private class ViewHolder {
        private ImageView textBg;
        private NetworkImageView photo;
        private ImageView play;
        private TextView name;
        private TextView album;
    }

}
