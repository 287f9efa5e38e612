/*
 * Builds a single result card from the fragment arguments: "result_type" selects an anchor, album
 * or audio layout, and "content_item" holds the item as JSON text. Each builder inflates a
 * list-item layout, starts the icon loading through ImageLoader and fills the text views with
 * optString, so missing fields show as empty strings. Any other result type leaves the view null,
 * and the fragment then has no UI.
 */
package com.landalin.jntv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.db.Dynamic;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.Util;

import uk.co.senab.photoview.DisplayOptions;

public class ItemFragment extends Fragment {

    JSONObject mShakedObject;
    ImageLoader mImageLoader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        View view = null;
        // The type must be present, because a switch on a null String throws a
        // NullPointerException.
        String resultType = getArguments().getString("result_type");
        try {
            // The item arrives as JSON text and is parsed once here; the builders read from this
            // object.
            mShakedObject = new JSONObject(getArguments().getString("content_item"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mImageLoader = ImageLoader.getInstance();

        // Only these three keys produce a view; the keys match the array names used in the
        // discovery response.
        switch (resultType) {
            case "UserTable":
                view = getAnchorItem(inflater, mShakedObject);
                break;
            case "D_Album":
                view = getAlbumItem(inflater, mShakedObject);
                break;
            case "D_Audio":
                view = getAudioItem(inflater, mShakedObject);
                break;
        }

        return view;
    }

    public View getAnchorItem(LayoutInflater inflater, JSONObject item) {
        // Inflated without a parent, so the layout_* attributes on the layout's root are not
        // applied at this point.
        View convertView = inflater.inflate(R.layout.listitem_anchor, null);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_anchor_photo);
        TextView title = (TextView) convertView.findViewById(R.id.tv_anchor_name);
        TextView simpleMsg = (TextView) convertView.findViewById(R.id.tv_anchor_info);
        ImageButton button = (ImageButton) convertView.findViewById(R.id.btn_focus_anchor);

        // ImageLoader fetches and sets the picture asynchronously, so the card can be shown before
        // its image arrives.
        mImageLoader.displayImage(Dynamic.getPhotoUrl(item.optString("Profile")), icon,
                DisplayOptions.imageOpts());
        title.setText(item.optString("UserName"));
        // Audio and fan counts are inserted as the raw strings from the item.
        simpleMsg.setText(String.format("声音数:%s　粉丝数:%s", item.optString("AudioCount"), item.optString("FansCount")));

        return convertView;
    }

    public View getAlbumItem(LayoutInflater inflater, JSONObject item) {
        View convertView = inflater.inflate(R.layout.listitem_album, null);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_album_cover);
        TextView title = (TextView) convertView.findViewById(R.id.tv_album_name);
        TextView byMsg = (TextView) convertView.findViewById(R.id.tv_album_artist);
        TextView simpleMsg = (TextView) convertView.findViewById(R.id.tv_album_info);
        TextView dateMsg = (TextView) convertView.findViewById(R.id.tv_album_release_time);
        RadioButton operatorIcon = (RadioButton) convertView.findViewById(R.id.btn_download_audio);

        mImageLoader.displayImage(Dynamic.getPhotoUrl(item.optString("Icon")), icon,
                DisplayOptions.imageOpts());
        title.setText(item.optString("Name"));
        // The artist and info lines are set only when the layout has an artist view; the info line
        // depends on that same check.
        if (byMsg != null) {
            byMsg.setText(String.format("创建人:%s", item.optString("F_CRUserName")));
            simpleMsg.setText(String.format("声音数:%s  标签:%s", item.optString("AudioCount"),
                    item.optString("Label")));
        }
        if (dateMsg != null) {
            // The creation date is formatted relative to the current time.
            dateMsg.setText(Dynamic.formatReleaseTime(new Date(), item.optString("F_CRDATE")));
        }
        // The album card and the audio card use the same button id but show different drawables.
        operatorIcon.setBackgroundResource(R.drawable.ic_btn_subscribe);

        return convertView;
    }

    public View getAudioItem(LayoutInflater inflater, JSONObject item) {
        View convertView = inflater.inflate(R.layout.listitem_audio, null);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_audio_icon);
        TextView title = (TextView) convertView.findViewById(R.id.tv_audio_name);
        TextView byMsg = (TextView) convertView.findViewById(R.id.tv_audio_artist);
        TextView simpleMsg = (TextView) convertView.findViewById(R.id.tv_audio_extras);
        TextView dateMsg = (TextView) convertView.findViewById(R.id.tv_audio_release_time);
        RadioButton operatorIcon = (RadioButton) convertView.findViewById(R.id.btn_download_audio);

        String audioName = item.optString("Name");
        String iconUrl = Dynamic.getPhotoUrl(item.optString("Icon"));
        mImageLoader.displayImage(iconUrl, icon, DisplayOptions.imageOpts());
        title.setText(audioName);
        // A missing artist view is reported on standard error, and the null check below then skips
        // it.
        if (byMsg == null) System.err.println("byMsg.TYPE_AUDIO is null");
        if (byMsg != null) {
            byMsg.setText("by " + item.optString("F_CRUserName"));
        }
        // Length is read as whole seconds and converted to milliseconds for Util.millisToString;
        // for example "95" becomes 95000. A missing or non-numeric value makes parseLong throw,
        // and the duration stays 0.
        long duration = 0;
        try {
            duration = Long.parseLong(item.optString("Length")) * 1000;
        } catch (Exception e) {}
        simpleMsg.setText("播放:" + item.optString("PlayTimes")+
                "　赞:" + item.optString("PraiseTimes")+
                "　评论:" + item.optString("CommentTimes")+
                "　时间:" + Util.millisToString(duration));
        if (dateMsg != null) {
            dateMsg.setText(Dynamic.formatReleaseTime(new Date(),  item.optString("F_CRDATE")));
        }
        // The audio card shows the save drawable where the album card shows the subscribe
        // drawable.
        operatorIcon.setBackgroundResource(R.drawable.ic_btn_save);

        return convertView;
    }
}
