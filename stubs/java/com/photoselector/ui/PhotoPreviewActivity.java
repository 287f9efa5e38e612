// Replacement for the photo selector library's preview screen (not served): pages through the
// "photos" extra (a List<PhotoModel>) from "position". "删除" drops the shown picture; leaving
// returns RESULT_OK with the remaining list in the "photos" extra.
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.DisplayOptions;

public class PhotoPreviewActivity extends Activity {
	private final ArrayList<PhotoModel> mPhotos = new ArrayList<PhotoModel>();
	private ViewPager mPager;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Object photos = getIntent().getSerializableExtra("photos");
		if (photos instanceof List) {
			mPhotos.addAll((List<PhotoModel>) photos);
		}
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		Button delete = new Button(this);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mPhotos.isEmpty()) {
					mPhotos.remove(mPager.getCurrentItem());
					mPager.getAdapter().notifyDataSetChanged();
				}
				if (mPhotos.isEmpty()) {
					finish();
				}
			}
		});
		root.addView(delete);
		mPager = new ViewPager(this);
		mPager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return mPhotos.size();
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PhotoPreviewActivity.this);
				container.addView(image);
				ImageLoader.getInstance().displayImage("file://" + mPhotos.get(position).getOriginalPath(), image,
						DisplayOptions.imageOpts());
				return image;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		root.addView(mPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		mPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	public void finish() {
		setResult(RESULT_OK, new Intent().putExtra("photos", new ArrayList<PhotoModel>(mPhotos)));
		super.finish();
	}
}
