/*
 * Lets the user switch a stop timer on or off and pick its length in minutes; the timer state
 * itself lives in the application object. The switch drives everything. Checking it starts a
 * Handler loop that redraws the remaining time and the list every 500 ms. Unchecking it stops the
 * loop, hides the views and closes the stop time. Picking a row replaces the stop time with that
 * many minutes, and each row shows a mark when it equals the running timer's length.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

import droid.juning.li.tools.activity.NoTitleActivity;

import org.videolan.vlc.Util;

public class ClockStopActivity extends NoTitleActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private TextView mTimeTextView;
	private CheckBox mClockSwitch;
	private MyAdapter mAdapter;
	private JNTVApplication app;
	private ListView mListViewTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (JNTVApplication) getApplication();
		setContentView(R.layout.activity_clock_stop);
		((TextView) findViewById(R.id.tv_num1_title)).setText("定时");

		mTimeTextView = (TextView) findViewById(R.id.tv_time);

		mClockSwitch = (CheckBox) findViewById(R.id.tgbtn);

		mClockSwitch.setOnCheckedChangeListener(this);

		findViewById(R.id.iv_back).setOnClickListener(this);

		mListViewTime = (ListView) findViewById(R.id.lv_time);
		mListViewTime.setOnItemClickListener(this);
		mAdapter = new MyAdapter();
		mListViewTime.setAdapter(mAdapter);
		// This runs after the listener is attached, so if it changes the box's state,
		// onCheckedChanged runs and, for a running clock, starts the refresh loop and shows the
		// list.
		mClockSwitch.setChecked(app.isClockRunning());

	}

	@Override
	protected void onDestroy() {
		// Stops the refresh loop so that no further tick reaches this activity once it is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// refreshes the remaining time every 500 ms while the clock runs
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clears any pending tick first, so only one tick is queued at a time even if
			// sendEmptyMessage was called while a tick was already waiting.
			removeCallbacksAndMessages(null);
			if (app.isClockRunning()) {
				long now = System.currentTimeMillis();
				// Remaining time is start plus length minus now. For example, a 30-minute clock
				// started 20 minutes ago leaves 600,000 ms.
				long timingStopTime = app.getClockStart() + app.getClockDistance() - now;
				if (timingStopTime < 0) {
					mTimeTextView.setVisibility(View.INVISIBLE);
					// Once time has run out, unchecking the switch goes through onCheckedChanged,
					// which calls closeStopTime and hides the list.
					mClockSwitch.setChecked(false);
				}else{
					mTimeTextView.setVisibility(View.VISIBLE);
					mTimeTextView.setText(Util.millisToString(timingStopTime));
				}
				
			} else {
				mTimeTextView.setVisibility(View.INVISIBLE);
			}
			mAdapter.notifyDataSetChanged();
			sendEmptyMessageDelayed(0, 500);
		}
	};

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String time = mAdapter.getItem(position);
		int timingTime = Integer.parseInt(time);
		// The old stop time is closed before the new length is set. Picking "30" sets 30 * 60 *
		// 1000 = 1,800,000 ms.
		app.closeStopTime();
		app.setStopTime(timingTime * 60 * 1000);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!isChecked){
			mHandler.removeCallbacksAndMessages(null);
			mListViewTime.setVisibility(View.INVISIBLE);
			mTimeTextView.setVisibility(View.INVISIBLE);
			app.closeStopTime();
		}else{
			mHandler.sendEmptyMessage(0);
			mListViewTime.setVisibility(View.VISIBLE);
		}
	}

	private class MyAdapter extends BaseAdapter {

		private final String[] STOP_TIME;

		public MyAdapter() {
			// Row strings come from a resource array and must be whole minute counts, because
			// onItemClick parses them with Integer.parseInt.
			STOP_TIME = getResources().getStringArray(R.array.test_clock_times);
		}

		@Override
		public int getCount() {
			return STOP_TIME.length;
		}

		@Override
		public String getItem(int position) {
			return STOP_TIME[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ClockStopActivity.this).inflate(
						R.layout.listitem_clock_stop, null);
				holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.timeImageView = (ImageView) convertView.findViewById(R.id.iv_select_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String item = getItem(position);
			holder.timeTextView.setText(new StringBuilder(item).append("分钟").toString());
			// The cast applies to getClockDistance() before the divisions, so 1,800,000 ms becomes
			// "30" and matches the row whose text is "30".
			String curClockDis = String.valueOf((int) app.getClockDistance() / 1000 / 60);

			holder.timeImageView.setVisibility((app.isClockRunning() && item.equals(curClockDis)) ? View.VISIBLE
					: View.INVISIBLE);

			return convertView;
		}

		private class ViewHolder {
			TextView timeTextView;
			ImageView timeImageView;
		}
	}
}
