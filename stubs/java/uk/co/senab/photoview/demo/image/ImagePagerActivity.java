// Replacement for the photo-view library's image pager screen (not served): pages through the
// image URLs of the "image_urls" extra (String[]), starting at "image_index", one image a page,
// loaded with universal-image-loader, with an "n/total" line.
package uk.co.senab.photoview.demo.image;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import uk.co.senab.photoview.DisplayOptions;

public class ImagePagerActivity extends Activity {
	private String[] mUrls;
	private TextView mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		String[] urls = getIntent().getStringArrayExtra("image_urls");
		mUrls = urls != null ? urls : new String[0];
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return mUrls.length;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(image);
				ImageLoader.getInstance().displayImage(mUrls[position], image, DisplayOptions.imageOpts());
				return image;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		root.addView(pager);
		mIndicator = new TextView(this);
		mIndicator.setTextColor(Color.WHITE);
		root.addView(mIndicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		int index = getIntent().getIntExtra("image_index", 0);
		index = Math.max(0, Math.min(index, mUrls.length - 1));
		pager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		mIndicator.setText(mUrls.length == 0 ? "" : (position + 1) + "/" + mUrls.length);
	}
}
