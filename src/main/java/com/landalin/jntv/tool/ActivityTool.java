package com.landalin.jntv.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.CommentActivity;
import com.landalin.jntv.activity.ShareListActivity;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * The parts every campaign (D_Activity) screen shares: header, status marks, share, comment and
 * hot-line call.
 */
public class ActivityTool {

	/**
	 * Fills a campaign header: cover from Icon, organiser photo from F_CRUserIcon, Name ("未知"
	 * when missing) and how long ago F_CRDATE was.
	 */
	public static void setActivityOtherMsg(JSONObject act, ImageView cover, ImageView icon, TextView name,
			TextView date) {
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(act.optString("Icon")), cover,
				DisplayOptions.imageOpts());
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(act.optString("F_CRUserIcon")), icon,
				DisplayOptions.photoOpts());
		name.setText(act.optString("Name", "未知"));
		date.setText(Dynamic.formatReleaseTime(new Date(), act.optString("F_CRDATE")));
	}

	/**
	 * Marks a campaign by Status: "2" signing up (also marked new), "3" voting (also marked hot),
	 * "4" over. isNew may be null.
	 */
	public static void setActivitySmallIcon(String status, ImageView statusView, ImageView hot, ImageView isNew) {
		if ("3".equals(status)) {
			statusView.setImageResource(R.drawable.voting_icon);
		} else if ("4".equals(status)) {
			statusView.setImageResource(R.drawable.over_icon);
		} else {
			statusView.setImageResource(R.drawable.signup_icon);
		}
		hot.setImageResource(R.drawable.hot_icon);
		hot.setVisibility("3".equals(status) ? View.VISIBLE : View.GONE);
		if (isNew != null) {
			isNew.setImageResource(R.drawable.new_icon);
			isNew.setVisibility("2".equals(status) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Opens ShareListActivity for the campaign page, with cover as the picture.
	 */
	public static void share(Activity activity, Bitmap cover, JSONObject act) {
		String contentString = new StringBuilder(act.optString("Name")).append(" 很不错哦，推荐你关注！ (来自叮咚FM)").toString();
		Intent intent = new Intent(activity, ShareListActivity.class);
		intent.putExtra("shareType", "typeNoPlay");
		intent.putExtra("bitmapInByte", ShareUtil.bmpToByteArray(cover, false));
		intent.putExtra("imageUrl", Dynamic.getPhotoUrl(act.optString("Icon", "")));
		intent.putExtra("title", act.optString("Name"));
		intent.putExtra("content", contentString);
		intent.putExtra("redirectUrl", new StringBuilder(JNTV.ACTIVITY_BASEURL).append(act.optString("RowKey")).toString());
		activity.startActivity(intent);
	}

	/**
	 * Opens the comments of the campaign (comment_type 4).
	 */
	public static void comment(Activity activity, JSONObject act) {
		Intent i = new Intent(activity, CommentActivity.class);
		i.putExtra("subject_id", act.optString("RowKey"));
		i.putExtra("publisher_id", act.optString("F_CRUser"));
		i.putExtra("comment_type", 4);
		activity.startActivity(i);
	}

	/**
	 * Chooser of the campaign's HotLine1/2 that dials the one picked; nothing when both are blank.
	 */
	public static void callPhone(Activity activity, JSONObject act) {
		Dialog dialog = DialogUtil.hotLineDialog(activity, act, "HotLine");
		if (dialog != null) {
			dialog.show();
		}
	}
}
