/*
 * Backs a drag-sortable list of titles split into a chosen group and an unchosen group, with one
 * header row between them. With n chosen titles, positions 0 to n-1 map to the chosen list and
 * position n is the header. Every later position maps into the unchosen list at position - n - 1;
 * getItem, getItemViewType and update all rely on this mapping. setData stores the lists, and
 * setDefault either restores the default groups or switches to the full editable view. update
 * moves one entry after a drag and then redraws.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DragListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<JSONObject> mCheckedTitles;
	private ArrayList<JSONObject> mUnCheckedTitles;
	/**
	 * The default groups are copied in by setData, so setDefault can restore them after the user's
	 * lists have been edited.
	 */
	private ArrayList<JSONObject> mDefaultTitles = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> mDefaultOthers = new ArrayList<JSONObject>();
	
    /**
     * True shows only the chosen rows; false also shows the header and the unchosen rows.
     */
    private boolean mIsDefault = true;
	
    public DragListAdapter(Context context) {
        this.context = context;
    }

    class ViewHolder {
        TextView titles;
        View divide; // 分隔线
    }

    /**
     * The chosen list is kept by reference, so setDefault and update change the caller's list. A
     * null or empty other list is replaced by a new one so update can insert into it. The default
     * lists are appended to, so each call adds to what earlier calls stored.
     */
    public void setData(ArrayList<JSONObject> checkedTitles, 
    		ArrayList<JSONObject> otherTitles, 
    		ArrayList<JSONObject> defaultTitles, 
    		ArrayList<JSONObject> defaultOthers) {
    	mCheckedTitles = checkedTitles;
    	if ((otherTitles == null) || (otherTitles.size() == 0)) {
    		mUnCheckedTitles = new ArrayList<JSONObject>();
    	} else {
            mUnCheckedTitles = otherTitles;
    	}
    	mDefaultTitles.addAll(defaultTitles);
    	mDefaultOthers.addAll(defaultOthers);
    }
    
    // 设置默认分组
    public void setDefault(boolean isDefault) {
    	// Restoring defaults edits the lists in place; passing false only changes which rows
    	// getCount exposes.
    	mIsDefault = isDefault;
    	if ((mDefaultTitles != null) && (mDefaultTitles.size() > 0)) {
	    	if (isDefault) { // 设置默认分组
	    		mCheckedTitles.clear();
	    		mCheckedTitles.addAll(mDefaultTitles);
	    		mUnCheckedTitles.clear();
	    		mUnCheckedTitles.addAll(mDefaultOthers);
	    	}
    	}
    	notifyDataSetChanged();
    }
    
    @Override
    public int getViewTypeCount() {
        // Type 0 is a title row; type 1 is the header between the groups.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Example: with 8 chosen titles, position 8 is the header.
        if (position == mCheckedTitles.size()) {
            type = 1;
        } 
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The view type decides the layout, and the list only hands back a recycled view of
            // the same type, so the tagged holder matches it.
            switch (getItemViewType(position)) {
            case 0:
                convertView = LayoutInflater.from(context).inflate(R.layout.drag_list_item, null);
                viewHolder.titles = (TextView) convertView.findViewById(R.id.drag_list_item_text);
                viewHolder.divide = convertView.findViewById(R.id.view_divide);
                convertView.setTag(viewHolder);
                break;
            case 1:
                convertView = LayoutInflater.from(context).inflate(R.layout.drag_list_item_class, null);
                viewHolder.titles = (TextView) convertView.findViewById(R.id.tv_class_title);
                viewHolder.divide = convertView.findViewById(R.id.class_divide);
                convertView.setTag(viewHolder);
                break;
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 调整分割线的位置
        if ((position == (getCheckedCount() - 1))
        		|| (position == (getCount() - 1))) {
        	viewHolder.divide.setVisibility(View.INVISIBLE);
        } else {
        	viewHolder.divide.setVisibility(View.VISIBLE);
        }
        // The header keeps its layout text; only title rows get a "Name".
        if (position != mCheckedTitles.size()) {
	        try {
				// The item is turned into a string and parsed into a fresh JSONObject before
				// "Name" is read.
				JSONObject jsonObject = new JSONObject(getItem(position) + "");
				viewHolder.titles.setText(jsonObject.optString("Name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        return convertView;
    }
    
    /**
     * Both indexes are list positions that count the header. Example with 8 chosen and 3 unchosen
     * titles: dragging position 2 to 10 removes chosen[2] and inserts it at unchosen index 10 - 8
     * - 1 = 1. A drag that starts on the header matches no branch and only redraws.
     */
    public void update(int startIndex, int endIndex) { 
    	int checkedSize = mCheckedTitles.size();
    	
    	  // A chosen title can't leave the chosen group while that group holds 6 or fewer; the
    	  // user gets a message instead.
    	  if ((startIndex < checkedSize) && (endIndex >= checkedSize) && (checkedSize <= 6)) {
    		  Toast.makeText(JNTVApplication.getAppContext(), "不能再少了！", 1).show();
    	  } else if ((startIndex < checkedSize) && (endIndex < checkedSize)) { // 已经选择拖拽已经选择
	          JSONObject items = mCheckedTitles.get(startIndex);
	          mCheckedTitles.remove(startIndex); 
	          mCheckedTitles.add(endIndex, items);
          } else if ((startIndex < checkedSize) && (endIndex == checkedSize)) { // 已经选择拖拽到未选区域的前面
              JSONObject items = mCheckedTitles.get(startIndex);
              mCheckedTitles.remove(startIndex);
              mUnCheckedTitles.add(0, items);
    	  } else if ((startIndex < checkedSize) && (endIndex > checkedSize)) { // 已经选择拖拽到未选区域
              JSONObject items = mCheckedTitles.get(startIndex);
              mCheckedTitles.remove(startIndex);
              mUnCheckedTitles.add(endIndex - checkedSize - 1, items);
          } else if ((startIndex > checkedSize) && (endIndex < checkedSize)) { // 未选区域拖拽到已经选择
        	  JSONObject items = mUnCheckedTitles.get(startIndex - checkedSize - 1);
              mUnCheckedTitles.remove(startIndex - checkedSize - 1);
              mCheckedTitles.add(endIndex, items);
          } else if ((startIndex > checkedSize) && (endIndex == checkedSize)) { // 未选择拖拽到未选择的前面
        	  JSONObject items = mUnCheckedTitles.get(startIndex - checkedSize - 1);
              mUnCheckedTitles.remove(startIndex - checkedSize - 1);
              mUnCheckedTitles.add(0, items);
          } else if ((startIndex > checkedSize) && (endIndex > checkedSize)) { //未选择拖拽到未选择
        	  JSONObject items = mUnCheckedTitles.get(startIndex - checkedSize - 1);
              mUnCheckedTitles.remove(startIndex - checkedSize - 1);
              mUnCheckedTitles.add(endIndex - checkedSize - 1, items);
          } 
    	  
          notifyDataSetChanged();
   }
    
    @Override
    public int getCount() {
        int count = 0;
        if (mIsDefault) {
        	// In default mode only the chosen rows are counted, so the header and unchosen rows
        	// are never requested.
        	count = mCheckedTitles.size();
        } else {
        	// The extra 1 is the header row.
        	count = mCheckedTitles.size() + mUnCheckedTitles.size() + 1;
        }
        return count;
    }
    
    public int getCheckedCount() {
    	return mCheckedTitles.size();
    }
    
    public ArrayList<JSONObject> getCheckedData() {
    	// Returns the live list that setData stored, not a copy.
    	return mCheckedTitles;
    }

    @Override
    public Object getItem(int position) {
        if (position < mCheckedTitles.size()) {
            return mCheckedTitles.get(position);
        } else if (position == mCheckedTitles.size()) {
            // The header has no data item.
            return null;
        } else {
            return mUnCheckedTitles.get(position - mCheckedTitles.size() - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
