/*
 * Shows an icon and an intro text for a channel or a program, chosen by the title extra. The back
 * button, the back key and a rightward fling over the scroll view all send the user to
 * PlayProgramActivity. The play status view in the title bar is bound to an AudioServiceViewAgency
 * while the activity is resumed and unbound on pause. The fling listener is a field initialised at
 * construction, so it already exists when onCreate builds the GestureDetector from it.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.landalin.jntv.view.OnGestureListener;

import droid.juning.li.tools.activity.NoTitleActivity;

import uk.co.senab.photoview.DisplayOptions;

public class ChannelDetailActivity extends NoTitleActivity implements
        View.OnClickListener, View.OnTouchListener {

    public static final String ICON_URL = "iconurl";
    public static final String TITLE_NAME = "title";

    /**
     * Values of the title extra: "0" selects the channel wording, and any other non-empty value,
     * not only "1", selects the program wording.
     */
    public static final String NAME_CHANNEL = "0";
    public static final String NAME_PROGRAM = "1";
    public static final String INTRO_MSG = "introMsg";

    private String titleName;
    private ImageView mPlayStatus;
    private AudioServiceViewAgency mAgency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgency = new AudioServiceViewAgency();
        setContentView(R.layout.activity_channel_detail);
        ImageView icon = (ImageView)findViewById(R.id.iv_icon);

        titleName = getIntent().getStringExtra(TITLE_NAME);
        String iconUrl = getIntent().getStringExtra(ICON_URL);

        String introMsg = getIntent().getStringExtra(INTRO_MSG);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // With no title extra, the title and the label keep their layout text.
        if (!TextUtils.isEmpty(titleName)) {
            TextView title = (TextView)findViewById(R.id.tv_num1_title);
            title.setText(titleName.equals(NAME_CHANNEL)?"频道详情":"节目详情");
            TextView label = (TextView)findViewById(R.id.tv_intro_name);
            label.setText(titleName.equals(NAME_CHANNEL)?"频道介绍":"节目介绍");
        }
        
        // The icon extra goes through Dynamic.getPhotoUrl before it is loaded.
        ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(iconUrl), icon,
                DisplayOptions.imageOpts());
        TextView simpleIntro = (TextView)findViewById(R.id.tv_simple_intro);
        // An intro of "{}" counts as empty, so the empty message is shown instead of the text.
        if (TextUtils.isEmpty(introMsg) || introMsg.equals("{}")) {
            simpleIntro.setVisibility(View.INVISIBLE);
            ((TextView)findViewById(R.id.empty_message)).setText("暂时没有相关信息!");
        } else {
            LinearLayout emptyLayout = (LinearLayout)findViewById(R.id.ll_empty);
            emptyLayout.setVisibility(View.INVISIBLE);
            simpleIntro.setText(introMsg);
        }
        mPlayStatus = (ImageView)findViewById(R.id.tv_broadcast);
        findViewById(R.id.scrollview).setOnTouchListener(this);
        mFlingDetector = new GestureDetector(this, mFlingListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bound on every resume and unbound on every pause, so the agency holds the status view
        // only while the activity is in the foreground.
        mAgency.bind(mPlayStatus);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAgency.unbind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dispatch2PlayActivity();
                break;
        }

    }

    /**
     * Opens the player with a slide-in from the left; it does not finish this activity itself.
     */
    public void dispatch2PlayActivity() {
        Intent intent = new Intent(this, PlayProgramActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private GestureDetector mFlingDetector;

    // a rightward fling returns to the player
    OnGestureListener mFlingListener = new OnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // Needs a rightward move of more than 50 pixels and a horizontal speed above 50 pixels
            // per second; e.g. a move from x 100 to x 180 at 300 px/s triggers it, while a
            // leftward fling gives a negative difference and never does.
            if (e2.getX() - e1.getX() > 50
                    && Math.abs(velocityX) > 50) {
                dispatch2PlayActivity();
            }
            return false;
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // performClick runs for every touch event before the event reaches the fling detector,
        // whose result becomes the return value.
        v.performClick();
        return mFlingDetector.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Starts the player first, then lets the default handling finish this activity.
        dispatch2PlayActivity();
        super.onBackPressed();
    }
}
