/*
 * Shows the topic screen: it sets the title and puts a MultiCategoryListFragment into its single
 * container.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.fragment.MultiCategoryListFragment;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

public class Find_TopicActivity extends NoTitleFragmentActivity implements View.OnClickListener {
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_topic);
        mTitle = (TextView) findViewById(R.id.tv_num1_title);
        mTitle.setText("话题");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MultiCategoryListFragment cf = new MultiCategoryListFragment();
        ft.replace(R.id.fl_huati, cf);
        ft.commit();
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click goes back; only the back icon is registered with this listener.
        onBackPressed();
    }

}
