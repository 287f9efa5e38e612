// Replacement for the photo selector library's picker screen (not served): a grid of the device's
// pictures (MediaStore), newest first; tapping one checks or unchecks it, up to the "key_max" extra
// (default 9). "完成" returns RESULT_OK with the checked ones as an ArrayList<PhotoModel> in the
// "photos" extra; back cancels.
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.DisplayOptions;

public class PhotoSelectorActivity extends Activity {
	private final List<PhotoModel> mPhotos = new ArrayList<PhotoModel>();
	private final ArrayList<PhotoModel> mChecked = new ArrayList<PhotoModel>();
	private int mMax;
	private Button mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mMax = getIntent().getIntExtra("key_max", 9);
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		loadPhotos();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mDone = new Button(this);
		mDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("photos", mChecked));
				finish();
			}
		});
		root.addView(mDone);
		final GridView grid = new GridView(this);
		grid.setNumColumns(3);
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return mPhotos.size();
			}

			public PhotoModel getItem(int position) {
				return mPhotos.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(PhotoSelectorActivity.this);
				int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 200;
				image.setLayoutParams(new AbsListView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				PhotoModel photo = getItem(position);
				image.setBackgroundColor(photo.isChecked() ? Color.rgb(0, 150, 136) : Color.TRANSPARENT);
				image.setPadding(6, 6, 6, 6);
				ImageLoader.getInstance().displayImage("file://" + photo.getOriginalPath(), image, DisplayOptions.imageOpts());
				return image;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(mPhotos.get(position));
				adapter.notifyDataSetChanged();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		showCount();
	}

	private void loadPhotos() {
		Cursor c = null;
		try {
			c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (c != null && c.moveToNext()) {
				mPhotos.add(new PhotoModel(c.getString(0)));
			}
		} catch (RuntimeException e) {
			// No readable picture store: the grid stays empty.
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void toggle(PhotoModel photo) {
		if (photo.isChecked()) {
			photo.setChecked(false);
			mChecked.remove(photo);
		} else if (mChecked.size() >= mMax) {
			Toast.makeText(this, "最多选择" + mMax + "张", Toast.LENGTH_SHORT).show();
		} else {
			photo.setChecked(true);
			mChecked.add(photo);
		}
		showCount();
	}

	private void showCount() {
		mDone.setText("完成(" + mChecked.size() + "/" + mMax + ")");
	}
}
