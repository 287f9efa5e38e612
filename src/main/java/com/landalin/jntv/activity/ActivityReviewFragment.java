package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.db.Dynamic;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * Highlights of a finished campaign: its closing picture (EndActivityIconGuid) and its
 * description.
 */
public class ActivityReviewFragment extends Fragment {

	private JSONObject mActivityObject;

	public ActivityReviewFragment() {
	}

	public ActivityReviewFragment(JSONObject activityObject) {
		Bundle args = new Bundle();
		args.putString("activityObject", activityObject.toString());
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			mActivityObject = new JSONObject(getArguments().getString("activityObject"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		View view = inflater.inflate(R.layout.fragment_activity_review, container, false);
		ImageView picture = (ImageView) view.findViewById(R.id.iv_review);
		String pictureGuid = mActivityObject.optString("EndActivityIconGuid");
		if (TextUtils.isEmpty(pictureGuid)) {
			picture.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(pictureGuid), picture,
					DisplayOptions.photoOpts());
		}
		((TextView) view.findViewById(R.id.tv_review)).setText(mActivityObject.optString("Brief"));
		return view;
	}
}
