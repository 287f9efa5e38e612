/*
 * Find-screen row that shows one category's audio items in a three-column grid, with a title bar
 * that opens that category. setData decides once per FindRowAudio whether item names need one line
 * or two, passes the list and that count to FindAudioAdapter, and marks the title invalid when the
 * list is empty. Tapping an item converts every audio in the adapter into a Media and starts
 * PlayingNoLiveActivity with the whole list and the tapped position.
 */
package com.landalin.jntv.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.adapter.FindAudioAdapter;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.FindRowAudio;
import com.landalin.jntv.tool.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.Media;

public class FindRowAudioLayout extends LinearLayout implements AdapterView.OnItemClickListener{

	public static final int COLUMN_TYPE_AUDIO = 0;//热门声音等

	private Context mContext;
	private FindItemTitleBar mTitleBar;
	private GridView mGridView;
	/**
	 * Shared by the grid and the adapter at init.
	 */
	private int mColumnNum = 3;
	private View mDivide;
	private FindAudioAdapter mAdapter;

	public FindRowAudioLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		
		View.inflate(context, R.layout.find_row_voice, this);
		mTitleBar = (FindItemTitleBar) findViewById(R.id.titlebar);
		mGridView = (GridView) findViewById(R.id.gv);
		mGridView.setNumColumns(mColumnNum);
		mGridView.setOnItemClickListener(this);
		mDivide = findViewById(R.id.list_divide);//分割线
		mAdapter = new FindAudioAdapter(context, mColumnNum);
		int marginWidth = (int) (FileUtil.getScreenWidth((Activity) context) * 0.03125f);
		
		//gridView的左右空隙宽度
		int itemWidth = marginWidth;
		// Half a unit of padding on each side of the grid, 11 for a unit of 22.
		mGridView.setPadding(itemWidth / 2, 0, itemWidth / 2, 0);
		
		LayoutParams divideParams = (LayoutParams) mDivide.getLayoutParams();
		divideParams.height = marginWidth / 2;
		
		mGridView.setAdapter(mAdapter);
	}
	
	/**
	 * 填充数据
	 * @param findRowAudio
	 * @param isLast //每个父容器的最后一条记录的下面无分割线
	 */
	public void setData(FindRowAudio findRowAudio, boolean isLast) {
		// A null argument is ignored and the previous content stays.
		if (findRowAudio != null) {
			List<AudioBean> audioList = findRowAudio.getAudioList();//获取声音列表
			// The count is cached on the FindRowAudio object and only computed while it is 0, so
			// later calls with the same object skip the scan.
			if(findRowAudio.getNameLine() == 0){//声音名称的行数为0,即未设置
				for (int j = 0; audioList != null && j < audioList.size(); j++) {
					AudioBean item = audioList.get(j);
					String audioName = item.getName();
					// Any name longer than 8 characters sets two lines and stops the scan; names
					// of 5 and 9 characters give 2, all names of 8 or fewer give 1, and a null or
					// empty list also ends at 1.
					if (audioName.length() > 8) {
						findRowAudio.setNameLine(2);
						break;
					}
				}
				if(findRowAudio.getNameLine() == 0){//遍历之后，若仍为0
					findRowAudio.setNameLine(1);
				}
			}
			
			mAdapter.setAudios(audioList, findRowAudio.getNameLine());
			
			boolean titlePerfect = true;
			// An empty or null list makes a tap on the title show a toast instead of opening the
			// category.
			if (audioList == null || audioList.size() == 0) {
				titlePerfect = false;
			}
			
			mTitleBar.setData(findRowAudio.getId(), findRowAudio.getName(), titlePerfect);

			// The last row of a container has no divider beneath it.
			if (isLast) {
				mDivide.setVisibility(View.GONE);
			} else {
				mDivide.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ArrayList<Media> list = new ArrayList<Media>();
		List<AudioBean> audioList = mAdapter.getAudios();
		// With no audios in the adapter the tap does nothing.
		if (audioList == null || audioList.size() <= 0) {
			return;
		}

		for (int i = 0; i < audioList.size(); i++) {
			AudioBean item = audioList.get(i);

			Media media = Media.fromAudioBean(item);
			list.add(media);
		}
		Intent intent = new Intent();
		intent.putExtra("media", list);
		// The list keeps adapter order, which matches grid order, so position points at the tapped
		// audio.
		intent.putExtra("index", position);
		intent.setClass(mContext, PlayingNoLiveActivity.class);
		mContext.startActivity(intent);
		
	}
}
