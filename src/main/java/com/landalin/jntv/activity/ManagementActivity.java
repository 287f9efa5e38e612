/*
 * Shows a fixed menu as an expandable list. The adapter's arrays define one untitled group holding
 * five string-resource rows. Every group is expanded on creation, and group clicks are consumed so
 * the groups cannot collapse. The rows hide their toggle and do nothing when clicked. The back
 * icon calls onBackPressed.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

public class ManagementActivity extends Activity implements OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_management);
        // The adapter is built first because its group count drives the expand loop below.
        MyAdapter adapter = new MyAdapter();
        ((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.management);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.expandable_lv);
        expandableListView.setAdapter(adapter);
        // The listener returns true, which consumes the click so an expanded group never
        // collapses.
        expandableListView.setOnGroupClickListener(new ParentClickListener());
        // 遍历所有group,将所有项设置成默认展开
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * 当Activity 退出前调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class ParentClickListener implements OnGroupClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    }

    private class MyAdapter extends BaseExpandableListAdapter {
        /**
         * getGroupCount uses this length, so childTitles must have at least this many rows.
         */
        private String[] groupTitles = {""};
        /**
         * String resource ids indexed [group][child]; each row length is that group's child count.
         */
        int[][] childTitles = {
                {
                        R.string.push_management, R.string.private_management, R.string.voice_management,
                        R.string.topic_management, R.string.activity_management
                }
        };
        private int[] icons = new int[]{
                com.photoselector.R.drawable.ic_launcher, com.photoselector.R.drawable.ic_launcher,
                com.photoselector.R.drawable.ic_launcher, com.photoselector.R.drawable.ic_launcher,
                com.photoselector.R.drawable.ic_launcher
        };

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            // The holder stored as the view tag lets a recycled row skip the findViewById lookups.
            ChildHolder holder = null;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = LayoutInflater.from(ManagementActivity.this).inflate(R.layout.listitem_setting, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tbnSwitch = (CheckBox) convertView.findViewById(R.id.btn_toggle);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // The text comes from a string resource id. Any left-over compound drawable is
            // cleared, padding is set in pixels, and the toggle is made INVISIBLE, which keeps its
            // space in the layout.
            holder.title.setText(childTitles[groupPosition][childPosition]);
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.title.setPadding(64, 16, 0, 16);
            holder.tbnSwitch.setVisibility(View.INVISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupId) {
            // The parameter is used directly as a group position into childTitles.
            return childTitles[groupId].length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return groupTitles.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder = null;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = LayoutInflater.from(ManagementActivity.this).inflate(R.layout.listitem_group, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // Group rows show the single empty title.
            holder.title.setText(groupTitles[position]);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false keeps child rows from being selected by the list.
            return false;
        }

        private class GroupHolder {
            TextView title;
        }

        private class ChildHolder {
            TextView title;
            CheckBox tbnSwitch;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; other views are ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
