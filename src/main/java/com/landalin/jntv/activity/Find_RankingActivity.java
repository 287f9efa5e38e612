/*
 * Shows a fixed nine-row ranking menu, three rows each for anchors, albums and audio, and opens a
 * matching list screen for the tapped row. Row labels, row icons and the switch in onItemClick all
 * rely on the same positions 0 to 8. The adapter draws the rows in groups of three. While the
 * screen is visible, the play-status icon is bound to AudioServiceViewAgency from onResume to
 * onStop.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.view.AudioServiceViewAgency;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

public class Find_RankingActivity extends NoTitleActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView mTitle;
    private ImageView mPlayStutus;
    private ListView mRankingList;
    /**
     * Bound in onResume and unbound in onStop, so it drives mPlayStutus only while the screen is
     * in use.
     */
    private AudioServiceViewAgency mAgency;

    /**
     * Index is the list position; onItemClick's cases and RANKING_ITEM_ICONS follow this order.
     */
    private static final String[] RANKING_ITEMS = { "热门主播", "推荐主播", "新晋主播",
            "热门专辑", "推荐专辑", "最新专辑", "热门声音", "推荐声音", "最新声音" };
    /**
     * Must have as many entries as RANKING_ITEMS, because getView indexes both arrays with the
     * same position.
     */
    private static final int[] RANKING_ITEM_ICONS = { R.drawable.ic_rmzb,
            R.drawable.ic_tjzb, R.drawable.ic_xjzb, R.drawable.ic_rmzj,
            R.drawable.ic_tjzj, R.drawable.ic_zxzj, R.drawable.ic_rmsy,
            R.drawable.ic_tjsy, R.drawable.ic_zxsy };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgency = new AudioServiceViewAgency();
        setContentView(R.layout.activity_find_ranking);

        mTitle = (TextView) findViewById(R.id.tv_num1_title);
        mTitle.setText("排行榜");
        mRankingList = (ListView) findViewById(R.id.lv_ranking);
        findViewById(R.id.iv_back).setOnClickListener(this);
        RankingAdapter adapter = new RankingAdapter(this);
        mRankingList.setAdapter(adapter);
        mRankingList.setOnItemClickListener(this);
        mPlayStutus = (ImageView) findViewById(R.id.tv_broadcast);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAgency.bind(mPlayStutus);
    }

    @Override
    protected void onStop() {
        mAgency.unbind();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        default:
            break;
        }

    }

    private class RankingAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        private RankingAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return RANKING_ITEMS.length;
        }

        @Override
        public String getItem(int position) {
            return RANKING_ITEMS[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick dispatches on the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches child views only for a new row; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.listitem_ranking_list, parent, false);
                holder = new ViewHolder();
                holder.space = convertView.findViewById(R.id.v_empty);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.divide = convertView.findViewById(R.id.view_divide);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Items are grouped by three: a gap before each new group, no divider after its last item
            if (position % 3 == 0 && position != 0) {
                AppUtils.setViewVisibility(holder.space,View.VISIBLE);
            } else {
                AppUtils.setViewVisibility(holder.space,View.GONE);
            }
            holder.name.setText(getItem(position));
            holder.icon.setImageResource(RANKING_ITEM_ICONS[position]);
            // Positions 2, 5 and 8 close a group. INVISIBLE hides their divider but keeps its
            // space, unlike the GONE used for the gap.
            if ((position + 1) % 3 == 0) {
                holder.divide.setVisibility(View.INVISIBLE);
            } else {
                holder.divide.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView icon;
            private TextView name;
            private View space;
            private View divide;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos,
            long id) {
        Intent intent;
        // Read on every tap; only the recommended rows (1, 4, 7) send this value as extra "02".
        String sCategoryList= ((JNTVApplication) getApplication()).getLoginUser()
                .getCategoryList();
        // Rows 0, 3 and 6 go through RedirectActivity helpers. The others pass a method name plus
        // ordered extras "01" to "04" to the list screen; for rows 5 and 8 the title comes from
        // RANKING_ITEMS.
        switch (pos) {
        case 0:
            RedirectActivity.rd2AnchorHotActivity(this);
            break;
        case 1:
            intent = new Intent(this, AnchorListActivity.class);
            intent.putExtra("title", "推荐主播");
            intent.putExtra("method", "getByCategory");
            intent.putExtra("01", "UserTable");
            intent.putExtra("02", sCategoryList);
            // Every list-screen row passes this same 0 and Integer.MAX_VALUE pair.
            intent.putExtra("03", 0);
            intent.putExtra("04", Integer.MAX_VALUE);
            startActivity(intent);
            break;
        case 2:
            intent = new Intent(this, AnchorListActivity.class);
            intent.putExtra("title", "新晋主播");
            intent.putExtra("method", "getLatestTop");
            intent.putExtra("01", "UserTable");
            intent.putExtra("02", "Lastest");
            intent.putExtra("03", 0);
            intent.putExtra("04", Integer.MAX_VALUE);
            startActivity(intent);
            break;
        case 3:
            RedirectActivity.rd2AlbumHotActivity(this);
            break;
        case 4:
            intent = new Intent(this, RecommendAlbumActivity.class);
            intent.putExtra("title", "推荐专辑");
            intent.putExtra("method", "getByCategory");
            intent.putExtra("01", "D_Album");
            intent.putExtra("02", sCategoryList);
            intent.putExtra("03", 0);
            intent.putExtra("04", Integer.MAX_VALUE);
            startActivity(intent);
            break;
        case 5:
            intent = new Intent(this, RecommendAlbumActivity.class);
            intent.putExtra("title", RANKING_ITEMS[pos]);
            intent.putExtra("method", "getLatestTop");
            intent.putExtra("01", "D_Album");
            intent.putExtra("02", "Lastest");
            intent.putExtra("03", 0);
            intent.putExtra("04", Integer.MAX_VALUE);
            startActivity(intent);
            break;
        case 6:
            RedirectActivity.rd2AudioHotActivity(this);
            break;
        case 7:
            intent = new Intent(this, RecommendAudioActivity.class);
            intent.putExtra("title", "推荐声音");
            intent.putExtra("method", "getByCategory");
            intent.putExtra("01", "D_Audio");
            intent.putExtra("02", sCategoryList);
            intent.putExtra("03", 0);
            intent.putExtra("04", Integer.MAX_VALUE);
            startActivity(intent);
            break;
        case 8:
            intent = new Intent(this, RecommendAudioActivity.class);
            intent.putExtra("title", RANKING_ITEMS[pos]);
            intent.putExtra("method", "getLatestTop");
            intent.putExtra("01", "D_Audio");
            intent.putExtra("02", "Lastest");
            intent.putExtra("03", 0);
            intent.putExtra("04", Integer.MAX_VALUE);
            startActivity(intent);

        default:
            break;
        }
    }

}
