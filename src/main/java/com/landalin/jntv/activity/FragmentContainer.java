/*
 * Shows a JoinedActivityFragment for the user named by the "userId" extra. The screen title comes
 * from the "title" extra, and the play-status view is hidden.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

import droid.juning.li.tools.AppUtils;

public class FragmentContainer extends FragmentActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contain_fragment);
        findViewById(R.id.iv_back).setOnClickListener(this);
        String title = getIntent().getStringExtra("title");
        String userId = getIntent().getStringExtra("userId");
        ((TextView) findViewById(R.id.tv_num1_title)).setText(title);
        AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        JoinedActivityFragment joinedActivityFragment = new JoinedActivityFragment();
        // The target user is set before the fragment is added, so it is in place when the fragment
        // is attached.
        joinedActivityFragment.setTargetUserId(userId);
        ft.replace(R.id.fl_fragment, joinedActivityFragment);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        // Any click goes back; only the back icon is registered with this listener.
        onBackPressed();
    }
}
