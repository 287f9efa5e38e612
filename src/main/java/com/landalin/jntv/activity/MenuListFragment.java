/*
 * Lists the programs of one channel for one date, held in the fragment arguments, and lets the
 * user act on each program by its time. QueryProgramsT asks for D_Program rows matching the
 * channel id and the date's weekday, stamps each row with PlayDate, sorts them by begin time and
 * hands the same array to the adapter and to mJSONArray. Each row's button shows replay, live or
 * reservation state against the time of the last refresh. A click on an ended program goes to
 * MenuUtil.reviewListener, and a live one opens PlayProgramActivity. An upcoming one toggles a
 * DBReservation entry, and a new entry also sets an alarm and sends a broadcast.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.DataUtil.AlertUtil;
import com.landalin.jntv.bean.Reservation;
import com.landalin.jntv.db.DBReservation;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.MenuUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;

import uk.co.senab.photoview.DisplayOptions;

public final class MenuListFragment extends ListFragment {

	private MenuAdapter mAdapter;
	private String mMediaId;
	private String mDate;
	/**
	 * The same sorted array as the adapter's, so a click position indexes the row that was shown;
	 * it is null until the query returns.
	 */
	private JSONArray mJSONArray;

	/**
	 * Stores the channel id and the date as yyyy-MM-dd text; onCreateView reads both back before
	 * starting the query.
	 */
	public static MenuListFragment newInstance(String mediaId, final Date date) {
		final MenuListFragment f = new MenuListFragment();

		final Bundle b = new Bundle();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		b.putString("mediaId", mediaId);
		b.putString("date", sdf.format(date));
		f.setArguments(b);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mMediaId = getArguments().getString("mediaId");
		mDate = getArguments().getString("date");

		View view = inflater.inflate(R.layout.listitem_default, null);

		mAdapter = new MenuAdapter();
		setListAdapter(mAdapter);

		// A new query starts each time the view is created, and its result fills the adapter in
		// handleParsedResult.
		new QueryProgramsT(getActivity()).execute();

		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Media media = getActivity().getIntent().getParcelableExtra("media");

		Date currentTime = new Date();// 当前时间
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		JSONObject item = mJSONArray.optJSONObject(position);
		String code = item.optString("RowKey");// 节目编码
		String name = item.optString("Name");// 节目名称
		String startT = item.optString("F_BeginTime");// 开始时间
		String endT = item.optString("F_EndTime");// 结束时间
		Date startTime = new Date();
		Date endTime = new Date();
		// Times are parsed as mDate plus HH:mm, and an end earlier than its start means the
		// program crosses midnight; for example, 23:30 to 00:30 moves the end 24 hours on. If
		// parsing fails, both stay at the current time.
		try {
			startTime = mFormat.parse(mDate + " " + startT);
			endTime = mFormat.parse(mDate + " " + endT);
			if (endTime.getTime() < startTime.getTime()) {
				endTime = new Date(endTime.getTime() + 24L * 60 * 60 * 1000);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Ended programs go to replay, programs running now (start inclusive, end exclusive)
		// switch to live, and not-yet-started programs toggle a reservation.
		if (currentTime.getTime() > endTime.getTime() && getActivity() != null) {// 回听
			MenuUtil.reviewListener(getActivity(), item, mDate, media);
		} else if (currentTime.getTime() >= startTime.getTime() && currentTime.getTime() < endTime.getTime()) {
			// 切换为当前直播
			if (getActivity() != null) {
				if (getActivity() != null) {
					Intent intent = new Intent(getActivity(), PlayProgramActivity.class);
					intent.putExtra("return_by_press_live_in_menu", true);
					startActivity(intent);
				}

			}
		} else if (currentTime.getTime() < startTime.getTime()) {

			String userId = ((JNTVApplication) getActivity().getApplication()).getLoginUser().getUserId();
			DBReservation mReservation = new DBReservation(getActivity(), userId);
			// Any value other than -1 is treated as the id of an existing reservation for this
			// channel, program code and date, so the click cancels it.
			int reservedId = mReservation.isReservated(String.valueOf(mMediaId), String.valueOf(code), mDate);

			if (reservedId != -1) {// 取消预约
				mReservation.delete(reservedId + "");

				Toast.makeText(JNTVApplication.getAppContext(), "取消预约成功!", Toast.LENGTH_SHORT).show();
				((ViewHolder) v.getTag()).pButton.setImageResource(R.drawable.ic_yuyue);
			} else {// 预约
				Reservation reservation = new Reservation(mMediaId, code, name, startT, endT, mDate);
				reservation.setAudioId(code);
				reservation.setChannelObject(item + "");
				// A negative id from add counts as failure and returns before any alarm is set.
				long reservationId = mReservation.add(reservation);
				if (reservationId >= 0) {
					Context context = getActivity();
					if (context != null) {
						Toast.makeText(context, "该节目成功预约,闹铃已经设置成功！！！", Toast.LENGTH_SHORT).show();
					}
					((ViewHolder) v.getTag()).pButton.setImageResource(R.drawable.ic_yiyuyue);
				} else {
					return;
				}

				// The program code becomes the alarm request code when it parses as an integer;
				// otherwise the code stays 0.
				int reqCode = 0;
				try {
					reqCode = Integer.parseInt(code);
				} catch (Exception ex) {

				}
				Date startTimne = null;
				try {
					startTimne = mFormat.parse(mDate + " " + startT);
				} catch (Exception e) {

				}
				// The alarm, broadcast and list refresh happen only if the start time parses
				// again; the refresh also updates mNowTime for every row.
				if (startTimne != null) {
					AlertUtil.alertSet(getActivity(), reqCode, startTimne.getTime());
					Intent intent = new Intent("com.landalin.jntv.reservation_added");
					getActivity().sendBroadcast(intent);
					System.out.println("--------更新页面");
					mAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Opens a reservation store for the logged-in user when the adapter is built, and compares
	 * every row against mNowTime from the latest refresh.
	 */
	private class MenuAdapter extends BaseAdapter {

		private JSONArray mMenuList;
		private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String userId = ((JNTVApplication) getActivity().getApplication()).getLoginUser().getUserId();

		final DBReservation mReservation = new DBReservation(getActivity(), userId);
		private Date mNowTime;

		public void setData(JSONArray array) {
			mMenuList = array;

			notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			// Takes the current time once per refresh, so all rows drawn after it are judged
			// against the same moment.
			mNowTime = new Date();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mMenuList != null ? mMenuList.length() : 0;
		}

		@Override
		public JSONObject getItem(int position) {
			return mMenuList.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder h = null;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_menu, parent, false);
				h.pIcon = (ImageView) convertView.findViewById(R.id.iv_program_icon);
				h.pName = (TextView) convertView.findViewById(R.id.tv_program_name);
				h.pTime = (TextView) convertView.findViewById(R.id.tv_program_time);
				h.pButton = (ImageView) convertView.findViewById(R.id.tv_program_button);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}

			JSONObject item = getItem(position);

			String code = item.optString("RowKey");// 节目编码
			String name = item.optString("Name");// 节目名称
			String icon = item.optString("Icon");// 图标地址
			String startT = item.optString("F_BeginTime");// 开始时间
			String endT = item.optString("F_EndTime");// 结束时间
			String playDate = item.optString("PlayDate");

			ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(icon), h.pIcon, DisplayOptions.imageOpts());
			h.pName.setText(name);
			h.pTime.setText(startT + "-" + endT);// 显示开始和结束时间
			Date startTime = new Date();
			try {
				startTime = mFormat.parse(mDate + " " + startT);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date endTime = new Date();
			try {
				endTime = mFormat.parse(mDate + " " + endT);
				if (endTime.getTime() < startTime.getTime()) {
					endTime = new Date(endTime.getTime() + 24L * 60 * 60 * 1000);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The same three time windows as the click handler, so the icon matches the action a
			// tap will take.
			if (mNowTime.getTime() > endTime.getTime()) {// 节目已结束
				h.pButton.setImageResource(R.drawable.ic_huiting);// 回听
			} else if (mNowTime.getTime() >= startTime.getTime() && mNowTime.getTime() < endTime.getTime()) {
				// 正在直播
				h.pButton.setImageResource(R.drawable.ic_zhibo);
			} else if (mNowTime.getTime() < startTime.getTime()) {// 节目时间未到,是否预约
				// PlayDate was set to mDate in handleParsedResult, so this lookup uses the same
				// date as the click handler's reservation check.
				int reservedId = mReservation.isReservated(String.valueOf(mMediaId), String.valueOf(code), playDate);
				if (reservedId != -1) {// 已预约
					h.pButton.setImageResource(R.drawable.ic_yiyuyue);
				} else {
					h.pButton.setImageResource(R.drawable.ic_yuyue);
				}
			}
			return convertView;
		}
	}

	private class QueryProgramsT extends AsyncT {

		public QueryProgramsT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... param) {
			// Builds two conditions, on MediaID and WeekDay, and puts them in an array under
			// "and", so both must match.
			JSONObject p1 = new JSONObject();

			try {
				p1.put("column", "MediaID");
				p1.put("value", mMediaId);
				p1.put("operation", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject p2 = new JSONObject();

			try {
				p2.put("column", "WeekDay");
				// The weekday is derived from mDate, so the query selects programs by day of the
				// week rather than by calendar date.
				p2.put("value", FileUtil.convert2WeekInLocal(mDate));
				p2.put("operation", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONArray c = new JSONArray();
			c.put(p1);
			c.put(p2);

			JSONObject cObj = new JSONObject();
			try {
				cObj.put("and", c);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Rows 0 to Integer.MAX_VALUE are requested, so every matching program is asked for in
			// one call.
			return JNTV.queryCommonComplex("D_Program", cObj.toString(), "", "", 0, Integer.MAX_VALUE);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject resObj = r.optJSONObject("ResponseObject");
			// Returns null when ResponseObject is missing, and handleParsedResult then leaves the
			// list unchanged.
			return resObj != null ? resObj.optJSONArray("D_Program") : null;
		}

		@Override
		public void afterAll() {

		}

		@Override
		public void handleParsedResult(Object r) {
			if (r != null) {
				if (r instanceof JSONArray) {
					// Every row gets PlayDate set to mDate and the array is sorted on F_BeginTime,
					// so adapter positions and mJSONArray indexes match.
					JSONArray orderedArray = FileUtil.jsonArraySort(FileUtil.jsonArraySetSomeField((JSONArray) r, "PlayDate", mDate),
							"F_BeginTime", true);
					mAdapter.setData(orderedArray);
					mJSONArray = orderedArray;
				}
			}
		}

		@Override
		public String getErrorMessage() {
			return null;
		}
	}

	/**
	 * Stored as each row view's tag by getView and read back in onListItemClick to change pButton.
	 */
	class ViewHolder {
		private ImageView pIcon;
		private ImageView pButton;
		private TextView pName;
		private TextView pTime;
	}
}
