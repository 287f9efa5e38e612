/*
 * Shows the logged-in user's saved program reservations in a list and lets the user cancel one by
 * tapping it. A private adapter loads its rows from DBReservation, and each new adapter re-reads
 * the database. A receiver that is active between onResume and onPause turns minute ticks and the
 * reservation-added broadcast into handler message 0, which redraws the list. Confirming the
 * cancel dialog posts message 1 with the reservation to delete. While drawing rows, the adapter
 * deletes reservations whose program has ended and asks the handler to redraw.
 */
package com.landalin.jntv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.bean.Reservation;
import com.landalin.jntv.db.DBReservation;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.DialogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class MySubFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private ColumnAdapter mAdapter;
	private DBReservation mReservation;
	/**
	 * The receiver does no list work itself; it only posts message 0, so the rebuild runs in
	 * handleMessage.
	 */
	private BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) || "com.landalin.jntv.reservation_added".equals(intent.getAction())) {
				mHandle.sendEmptyMessage(0);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.layout_not_paging_list_with_empty, null);
		mListView = (ListView) root.findViewById(R.id.lv_list);
		TextView emptyMessage = (TextView) root.findViewById(R.id.empty_message);
		emptyMessage.setText("还没有预约节目哦，赶快行动吧!");
		// The user id scopes which reservations DBReservation reads and deletes.
		String userId = ((JNTVApplication) getActivity().getApplication()).getLoginUser().getUserId();
		mReservation = new DBReservation(getActivity(), userId);
		mAdapter = new ColumnAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The row is looked up by the tapped position when it is tapped, before the user confirms.
		final Reservation reservation = mAdapter.getItem(position);
		DialogUtil.oneOperationDialog(getActivity(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = reservation;
				mHandle.sendMessage(msg);
			}
		}, "确定要取消预约吗？", "确定");
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter infi = new IntentFilter();
		infi.addAction(Intent.ACTION_TIME_TICK);
		infi.addAction("com.landalin.jntv.reservation_added");
		// It is registered here and released in onPause, so ticks refresh the list only while the
		// fragment is resumed.
		getActivity().registerReceiver(mTimeTickReceiver, infi);
		// Rebuilding on resume shows reservations added or expired while the fragment was paused.
		refreshUI();
	}

	/**
	 * A new adapter re-queries the database; the ListView is hidden when the query returns no
	 * rows.
	 */
	private void refreshUI() {
		mAdapter = new ColumnAdapter();
		mListView.setAdapter(mAdapter);
		if (mAdapter.getCount() <= 0) {
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mTimeTickReceiver);
	}

	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both cases fall through to refreshUI below, so a cancelled reservation disappears
			// from the list right away.
			switch (msg.what) {
				case 0:
					refreshUI();
					break;
				case 1:
					Reservation reservation = (Reservation) msg.obj;
					// DBReservation.delete takes the id as a string, so the numeric id is
					// concatenated with "".
					mReservation.delete(reservation.getId() + "");
					mAdapter = new ColumnAdapter();
					break;
			}
			refreshUI();
		}
	};

	private class ColumnAdapter extends BaseAdapter {

		/**
		 * The pattern parses playDate joined to a start or end time with a space, so times must be
		 * in "HH:mm" form.
		 */
		private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		private Date mDate = new Date();
		private List<Reservation> mlList = null;

		public ColumnAdapter() {
			mlList = mReservation.find();
			notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			// The "now" used to sort rows into ended, upcoming or live is captured at construction
			// and on each notify, so every row in one pass is compared against the same instant.
			mDate = new Date();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list from the database counts as empty rather than failing.
			return mlList != null ? mlList.size() : 0;
		}

		@Override
		public Reservation getItem(int position) {
			return mlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_menu, null);

				h.pIcon = (ImageView) convertView.findViewById(R.id.iv_program_icon);
				h.pName = (TextView) convertView.findViewById(R.id.tv_program_name);
				h.pTime = (TextView) convertView.findViewById(R.id.tv_program_time);
				h.pButton = (ImageView) convertView.findViewById(R.id.tv_program_button);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			final Reservation item = getItem(position);
			try {
				// The channel is stored as JSON, and its "Icon" field becomes the image URL; bad
				// JSON leaves whatever icon the recycled view already had.
				JSONObject jsonObject = new JSONObject(item.getChannelObject());
				ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(jsonObject.optString("Icon")), h.pIcon,
						DisplayOptions.imageOpts());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			h.pName.setText(item.getAudioName());
			h.pTime.setText(item.getPlayDate() + " " + item.getStartTime() + "-" + item.getEndTime());
			Date startDate;
			try {
				startDate = mFormat.parse(item.getPlayDate() + " " + item.getStartTime());
			} catch (ParseException e) {
				e.printStackTrace();
				// An unparseable start time falls back to the current moment.
				startDate = new Date();
			}
			Date endDate;
			try {
				endDate = mFormat.parse(item.getPlayDate() + " " + item.getEndTime());
				// For an overnight program, e.g. start 23:30 and end 00:30 on the same playDate,
				// the end parses earlier than the start, so 24 hours are added and it ends at
				// 00:30 the next day.
				if (endDate.getTime() < startDate.getTime()) {
					endDate = new Date(endDate.getTime() + 24L * 60 * 60 * 1000);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				endDate = new Date();
			}
			// Reservations whose program has already ended are removed
			if (mDate.getTime() >= endDate.getTime()) {
				mReservation.delete(item.getId() + "");
				// The row is deleted while it is being drawn, so message 0 rebuilds the adapter to
				// drop it from the list.
				mHandle.sendEmptyMessage(0);
			} else if (mDate.getTime() < startDate.getTime()) {
				// A program that has not started shows the reserved icon; one between its start
				// and end shows the live icon.
				h.pButton.setImageResource(com.jialan.guangdian.view.R.drawable.ic_yiyuyue);
			} else {
				h.pButton.setImageResource(com.jialan.guangdian.view.R.drawable.ic_zhibo);
			}

			return convertView;
		}

		private class ViewHolder {
			private ImageView pButton;
			private TextView pTime;
			private TextView pName;
			private ImageView pIcon;
		}
	}

}
