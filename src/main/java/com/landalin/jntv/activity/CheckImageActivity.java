/*
 * Shows a local image file whose path arrives in the path extra. After a yes/no dialog, it deletes
 * that file and returns RESULT_OK with the starting intent, so the caller can tell which path was
 * removed.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.io.File;

public class CheckImageActivity extends NoTitleActivity implements View.OnClickListener {
    private String mPath;

    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = getIntent().getStringExtra("path");
        setContentView(R.layout.activity_check_image);
        mImageView = (ImageView)findViewById(R.id.iv_image);
        ((TextView)findViewById(R.id.tv_num1_title)).setText("图片");
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The title bar's broadcast view serves here as the remove button.
        findViewById(R.id.tv_broadcast).setOnClickListener(this);
        ImageLoader.getInstance().displayImage("file:///" + mPath, mImageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_broadcast:
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setMessage("确认要移除该图片吗？");
                b.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File f = new File(mPath);
                        // The file is removed from disk right away.
                        f.delete();
                        // The result carries the intent that started this activity, path extra
                        // included.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
                b.setNegativeButton("否", null);
                // Cancelable, so the back key dismisses the dialog just like the no button, which
                // has no listener and only closes it.
                b.setCancelable(true);
                b.show();
                break;
        }
    }
}
