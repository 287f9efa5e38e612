/*
 * Builds one mixed feed list from six data lists: rows of FindRowAudio with five list sections
 * inserted at fixed positions 2, 3, 6, 7 and 10. getCount decides how many sections appear, and
 * getItem maps each position to either a row or a whole list. getItemViewType then chooses one of
 * four row layouts. setData replaces all six lists at once and redraws; until it runs, the list is
 * empty.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.landalin.jntv.bean.ActivityBean;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.AnchorBean;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.FindRowAudio;
import com.landalin.jntv.bean.SubjectBean;
import com.landalin.jntv.view.FindHotAudioLayout;
import com.landalin.jntv.view.FindRowActivityLayout;
import com.landalin.jntv.view.FindRowAudioLayout;
import com.landalin.jntv.view.FindRowSubjectLayout;

import java.util.List;

public class FindAdapter extends BaseAdapter {

	private Context mContext;

	private List<FindRowAudio> mFindRowAudio;

	private List<AudioBean> mHotAudioList;

	private List<AlbumBean> mHotAlbumList;

	private List<AnchorBean> mHotAnchorList;

	private List<SubjectBean> mTopicList;

	private List<ActivityBean> mActivityList;

	/**
	 * Section titles keyed by list position. getView reads them only for the type-1 positions 2, 6
	 * and 10.
	 */
	private SparseArray<String> mHotTitles = new SparseArray<String>();

	public FindAdapter(Context context) {
		mHotTitles.put(2, "热门专辑");
		mHotTitles.put(3, "热门专题");
		mHotTitles.put(6, "热门声音");
		mHotTitles.put(7, "热门活动");
		mHotTitles.put(10, "热门主播");

		mContext = context;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mFindRowAudio != null && mFindRowAudio.size() > 0) {
			// Rows plus the list sections whose preceding row slots are filled. The page is empty
			// whenever there are no rows, even if other lists are set.
			int rows = mFindRowAudio.size();
			// A section appears only once the rows before it exist. For example, 5 rows give 4
			// sections and 9 positions: rows 0 and 1, lists at 2 and 3, rows 2 and 3 at 4 and 5,
			// lists at 6 and 7, and row 4 at 8.
			int sections = rows >= 6 ? 5 : rows >= 4 ? 4 : rows >= 2 ? 2 : 0;
			count = rows + sections;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		// Each section position shifts later rows back by the number of sections before it.
		// Positions 4 and 5 map to rows 2 and 3, positions 8 and 9 to rows 4 and 5, and anything
		// from 11 on to position minus 5.
		switch (position) {
		case 0:
		case 1:
			obj = mFindRowAudio.get(position);
			break;
		case 2:
			obj = mHotAlbumList;
			break;
		case 3:
			obj = mTopicList;
			break;
		case 4:
		case 5:
			obj = mFindRowAudio.get(position - 2);
			break;
		case 6:
			obj = mHotAudioList;
			break;
		case 7:
			obj = mActivityList;
			break;
		case 8:
		case 9:
			obj = mFindRowAudio.get(position - 4);
			break;
		case 10:
			obj = mHotAnchorList;
			break;
		default:
			// Position 11 is row 6, the first row after all five sections.
			obj = mFindRowAudio.get(position - 5);
			break;
		}
		return obj;
	}

	public void setData(List<FindRowAudio> findRowAudio, List<AudioBean> hotAudioList, List<AlbumBean> hotAlbumList,
			List<AnchorBean> hotAnchorList, List<SubjectBean> topicList, List<ActivityBean> activityList) {
		mFindRowAudio = findRowAudio;
		mHotAudioList = hotAudioList;
		mHotAlbumList = hotAlbumList;
		mHotAnchorList = hotAnchorList;
		mTopicList = topicList;
		mActivityList = activityList;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the four values 0 to 3 returned by getItemViewType. The list only passes back
		// a convertView of the same type, which keeps the casts in getView valid.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		Object obj = getItem(position);
		// Rows are detected by type, so any other position maps to a list section even when that
		// list is null. Position 3 gets the subject layout, 7 the activity layout, and 2, 6 and 10
		// the hot list layout.
		if (obj instanceof FindRowAudio) {
			return 0;
		}
		if (position == 3) {
			return 2;
		}
		if (position != 7) {
			return 1;
		}
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean isLast = false;
		// The final position, whether a row or a section, is told it is last. For example, with 5
		// rows that is position 8.
		if (position == getCount() - 1) {
			isLast = true;
		}
		if (convertView == null) {
			// New views are created only when the list has none to recycle; otherwise convertView
			// already has the layout for this type.
			switch (getItemViewType(position)) {
			case 0:
				convertView = new FindRowAudioLayout(mContext);
				break;
			case 1:
				convertView = new FindHotAudioLayout(mContext);
				break;
			case 2:
				convertView = new FindRowSubjectLayout(mContext);
				break;
			case 3:
				convertView = new FindRowActivityLayout(mContext);
				break;
			}
		}

		switch (getItemViewType(position)) {
		case 0:
			((FindRowAudioLayout) convertView).setData((FindRowAudio) getItem(position), isLast);
			break;
		case 1:
			((FindHotAudioLayout) convertView).setData(mHotTitles.get(position), 
					(List) getItem(position), isLast);
			break;
		case 2:
			((FindRowSubjectLayout) convertView).setData((List<SubjectBean>) getItem(position), isLast);
			break;
		case 3:
			((FindRowActivityLayout) convertView).setData((List<ActivityBean>) getItem(position), isLast);
			break;
		}
		return convertView;
	}
}
