/*
 * Shows up to two anchor cards side by side, each with a photo, name, audio count and fan count,
 * and opens the anchor's page when a card is tapped. Sizes come from a 640-pixel design width
 * scaled to the screen width, so the context must be an Activity. init inflates the layout, sets
 * the padding, sizes both cards and builds one holder per card. setData then fills the holders and
 * keeps the list that onClick reads from.
 */
package com.landalin.jntv.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.adapter.PlayAnchor;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.DisplayOptions;

public class PlayAnchorLayout extends LinearLayout implements View.OnClickListener{
    private LinearLayout mAnchor0Layout,mAnchor1Layout;
    private ImageLoader mImageLoader;
    private int mImageSize = 0;
    private int mScreenWidth=0;
    private Context mContext;
    private List<PlayAnchor> mAnchors;
    private ViewHolder mAnchor0Holder,mAnchor1Holder;
    
    public PlayAnchorLayout(Context context) {
        super(context);
        this.init(context);
    }

    public PlayAnchorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /***
     * 初始化要展示数据的参数
     */
    private void init(Context context) {
        this.mContext = context;
        View.inflate(context, R.layout.play_anchor, this);
        // Padding is 30 design pixels scaled to the screen: a 720-pixel screen gives 720 * 30 /
        // 640 = 33 on each side.
        int marginLeft = FileUtil.getScreenWidth((Activity)mContext) * 30 / 640;
        LinearLayout allLayout = (LinearLayout) findViewById(R.id.ll_total);
        allLayout.setPadding(marginLeft, marginLeft, marginLeft, marginLeft);

        this.mImageLoader = ImageLoader.getInstance();
        this.mScreenWidth = FileUtil.getScreenWidth((Activity)context);
        this.mImageSize = this.getRealSize(100);
        
        this.mAnchor0Layout = (LinearLayout) findViewById(R.id.include_anchor0);
        
        LayoutParams anchor0LayoutParams=(LayoutParams) this.mAnchor0Layout.getLayoutParams();
        // Each card takes half of the width left after padding on both sides, for example (720 -
        // 66) / 2 = 327.
        anchor0LayoutParams.width=(mScreenWidth-2*marginLeft)/2;
        
        this.mAnchor1Layout = (LinearLayout) findViewById(R.id.include_anchor1);
        LayoutParams anchor1LayoutParams=(LayoutParams) this.mAnchor1Layout.getLayoutParams();
        anchor1LayoutParams.width=(mScreenWidth-2*marginLeft)/2;
        
        this.mAnchor0Layout.setOnClickListener(this);
        this.mAnchor1Layout.setOnClickListener(this);
        
        
        mAnchor0Holder = initAnchorParams(mAnchor0Layout);
        mAnchor1Holder = initAnchorParams(mAnchor1Layout);
    }

    /**
     * 给传入的ViewHolder赋值
     * */
	void setAnchorData(ViewHolder viewHolder,PlayAnchor anchor){
		// A null anchor leaves the card's views as they were. The photo is tagged with its URL and
		// loaded asynchronously, and a bitmap of the default anchor drawable is passed to the
		// loading listener.
		if(anchor != null ){
			String iconUrl = Dynamic.formURL(anchor.getIconGUID());
			String anchorName = anchor.getUserName();
			String audioNum = "声音："+anchor.getAudioNum();
			String fansNum ="粉丝："+anchor.getFansNum(); 
			viewHolder.name.setText(anchorName);
			viewHolder.audioNum.setText(audioNum);
			viewHolder.fansNum.setText(fansNum);
			viewHolder.photo.setTag(iconUrl);
			mImageLoader.loadImage(iconUrl, DisplayOptions.musicOpts(), 
                    new ImageLoadingListener(viewHolder.photo,
                            FileUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.default_anchor))));
		}
	}
	
    class ViewHolder {
        private ImageView photo;
        private TextView  name;
        private TextView  audioNum;
        private TextView  fansNum;
    }
    
    /**
     * Makes the photo a square of 100 design pixels, matches the text column's height to it, sets
     * the divider width to 20 design pixels and stores the holder as the card's tag.
     */
    ViewHolder initAnchorParams(View convertView){
        ViewHolder h = new ViewHolder();
        h.photo = (ImageView) convertView.findViewById(R.id.iv);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) h.photo.getLayoutParams();
        lp.width = mImageSize;
        lp.height = mImageSize;
        LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.ll_text);
        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams)ll.getLayoutParams();
        l.height = mImageSize;
        h.name = (TextView) convertView.findViewById(R.id.tv_name);
        h.audioNum = (TextView)convertView.findViewById(R.id.tv_audio);
        h.fansNum = (TextView)convertView.findViewById(R.id.tv_fans);
        View v = convertView.findViewById(R.id.view_divide);
        LinearLayout.LayoutParams l0 = (LinearLayout.LayoutParams)v.getLayoutParams();
        l0.width = this.getRealSize(20);
        convertView.setTag(h);
        return h;
    }
    
    
    /**
     * 传入值相对于640宽度换算到当前屏幕宽度的值
     */
    public int getRealSize(int relativeSize) {
        // Integer math truncates: on a 720-pixel screen, 100 becomes 72000 / 640 = 112.
        return this.mScreenWidth * relativeSize / 640;
    }

	public void setData(ArrayList<PlayAnchor> anchorList) {
		// Both cards are hidden first. Null or empty input therefore leaves both invisible while
		// keeping their space, one item shows only the first card, and two or more items show the
		// first two.
		mAnchor0Layout.setVisibility(View.INVISIBLE);
		mAnchor1Layout.setVisibility(View.INVISIBLE);
		if(anchorList!=null&&anchorList.size()>0){
			mAnchors = anchorList;
			mAnchor0Layout.setVisibility(View.VISIBLE);
			setAnchorData(mAnchor0Holder,anchorList.get(0));
			// The second anchor is shown when the list has two or more items. Items past the
			// second are not shown.
			if(anchorList.size()>=2){
				mAnchor1Layout.setVisibility(View.VISIBLE);
				setAnchorData(mAnchor1Holder,anchorList.get(1));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked card picks the anchor at its position in the list last passed to setData;
		// each card is visible only when that position exists in the list.
		PlayAnchor anchor = null;
		switch(v.getId()){
		case R.id.include_anchor0:
			anchor = mAnchors.get(0);
			break;
		case R.id.include_anchor1:
			anchor = mAnchors.get(1);
			break;
		}
		RedirectActivity.redirect2AnchorActivity(mContext, anchor.getUserId());
	}
    
}
