/*
 * Shows the downloads still in progress, loaded from DBDownload, and keeps them current from two
 * broadcasts. Progress updates from the download service replace rows by code and drop finished
 * ones, and loss of connectivity marks every row paused. Clicking a row opens a dialog whose
 * buttons set the bean's status and route through modifyDownloadQueue. That method broadcasts the
 * command to the service and, for deletes, also removes the row from the list and the database.
 * mDownloadingList is shared by the adapter, both receivers and the delete paths; it is assigned
 * in onCreateView, after onCreate has registered the receivers, which onDestroy unregisters.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.db.DBDownload;
import com.landalin.jntv.db.DownloadBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.HttpUtil;

import droid.juning.li.tools.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public final class DownloadingListFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private ImageLoader mImageLoader;

    private ListView mListView;

    /**
     * Rows on screen, in the order the database query returned them; null if that query returned
     * null. Both the delete path and the progress receiver synchronize on this object.
     */
    private List<DownloadBean> mDownloadingList;

    private MyAdapter mAdapter;

    private ConnectionChangeReceiver mNetworkReceiver;
    /**
     * Receives per-task progress broadcasts from the download service, from onCreate until
     * onDestroy.
     */
    private ScheduleBroadcastReceiver myReciver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered on the activity in onCreate, so they can fire before
        // onCreateView has loaded the list.
        myReciver = new ScheduleBroadcastReceiver();
        IntentFilter itfilter = new IntentFilter(
                "com.landalin.jntv.activity.DownloadService.SCHEDULE_UPDATE");
        getActivity().registerReceiver(myReciver, itfilter);

        // 注册监听
        mNetworkReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mNetworkReceiver, filter);

        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * 删除所有
     */
    public void deleteAll() {
        // Queries the database again rather than reading mDownloadingList, so the confirmation
        // covers every stored downloading row.
        final List<DownloadBean> listAll = getDownloadingList();
        if ((listAll == null) || (listAll.size() <= 0))
            return;

        // Only acts while the page is visible to the user, as last reported by setUserVisibleHint;
        // calls made while it is hidden do nothing.
        if (!isVisible)
            return;
        DialogUtil.oneOperationDialog(getActivity(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final DBDownload dbDownload = DBDownload
                                .getInstance(getActivity());
                        // Clears the database rows in one call. The per-bean deletes below then
                        // also notify the service.
                        dbDownload.removeAllDownloadingFile();
                        // An empty list, not null: the progress receiver locks on it. Each task
                        // also leaves the service's queue, as a single delete does.
                        mDownloadingList = new ArrayList<>();
                        // mDownloadingList is already empty here, so each call finds nothing to
                        // remove from the list. It only broadcasts the delete and repeats the
                        // per-bean database delete.
                        for (DownloadBean bean : listAll) {
                            modifyDownloadQueue(bean, DownloadService.OPETATOR_DELETE);
                        }
                        mAdapter.notifyDataSetChanged();
                        AppUtils.setViewVisibility(mListView,
                                mAdapter.getCount() > 0 ? View.VISIBLE
                                        : View.GONE);
                    }
                }, "确定要删除所有正在下载的文件吗？", "确定");
    }

    /**
     * Last value passed to setUserVisibleHint; false until the host first calls it.
     */
    private boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
    }

    @Override
    public void onDestroy() {
        // Pairs with the two registrations in onCreate so that no broadcast reaches the fragment
        // after it is destroyed.
        getActivity().unregisterReceiver(myReciver);
        getActivity().unregisterReceiver(mNetworkReceiver);
        super.onDestroy();
    }

    /**
     * @param operatorType -1 删除当前按钮；0 暂停当前按钮；1 继续下载当前按钮
     */
    public void modifyDownloadQueue(DownloadBean bean, int operatorType) {
        // Command broadcast to the download service. The extras carry the operator type and the
        // whole serializable bean.
        Intent intent = new Intent(
                "com.landalin.jntv.activity.DownloadService.ADD_TASK");
        intent.putExtra("OPETATOR_TYPE", operatorType);
        intent.putExtra("downloadObject", bean);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intent);

        // Only deletes update the screen here. Pause and add just notify the service, because the
        // caller has already changed the bean's status.
        if (operatorType == DownloadService.OPETATOR_DELETE) {
            // Locks on the same list object as the progress receiver.
            synchronized (mDownloadingList) {
                if (mDownloadingList.contains(bean)) {
                    mDownloadingList.remove(bean);
                }
            }

            final DBDownload dbDownload = DBDownload
                    .getInstance(getActivity());
            // bean 为自定义的对象
            dbDownload.deleteMedia(bean);
            // Visibility is computed after the removal, so deleting the last row hides the list.
            AppUtils.setViewVisibility(mListView,
                    mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Reads the bean straight from the list because the adapter's getItem returns null. The
        // status string is parsed as an integer, and statuses other than -1, 0, 1 and 100 show no
        // dialog.
        final DownloadBean bean = mDownloadingList.get(position);
        switch (Integer.parseInt(bean.getStatus())) {
            // Statuses -1 and 0, which the delete and pause buttons and the connectivity receiver
            // set, offer delete, resume or cancel.
            case -1:
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setMessage("你想恢复下载 ?")
                        .setCancelable(false)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The status is set to -1 before the call, so the bean sent to the
                                // service already carries it.
                                bean.setStatus("-1");
                                modifyDownloadQueue(bean, DownloadService.OPETATOR_DELETE);
                            }
                        })
                        .setNeutralButton("恢复", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                final Context context = getActivity();
                                // getActivity() returns null once the fragment is detached, so a
                                // tap on a dialog that outlived it does nothing.
                                if (context != null) {
                                    if (HttpUtil
                                            .isNetworkConnected(getActivity())) {
                                        // Resuming needs a connection. Without one, the status
                                        // stays unchanged and a toast asks the user to retry
                                        // later.
                                        bean.setStatus("1");
                                        modifyDownloadQueue(bean, DownloadService.OPETATOR_ADD);
                                    } else {
                                        Toast.makeText(context, "网络无连接，请稍后再试！！",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            // Statuses 1 and 100 are handled alike, offering delete, pause or cancel.
            case 1:
            case 100:
                builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("你想退出下载 ?")
                        .setCancelable(false)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                bean.setStatus("-1");
                                modifyDownloadQueue(bean, DownloadService.OPETATOR_DELETE);
                            }
                        })
                        .setNeutralButton("暂停", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Pause marks the row 0, so a later tap on it offers resume.
                                bean.setStatus("0");
                                modifyDownloadQueue(bean, DownloadService.OPETATOR_PAUSE);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alert = builder.create();
                alert.show();
                break;
            default:
                break;
        }

    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null-tolerant because onCreateView creates the adapter before loading the list, and
            // the query may return null.
            return mDownloadingList == null ? 0 : mDownloadingList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; onItemClick indexes mDownloadingList
            // itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChildHolder childHolder;
            // Recycled rows keep their ChildHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.listitem_downloading, null);
                childHolder.icon = (ImageView) convertView
                        .findViewById(R.id.iv_icon);
                childHolder.title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                childHolder.author = (TextView) convertView
                        .findViewById(R.id.tv_brief);
                childHolder.size = (TextView) convertView
                        .findViewById(R.id.tv_size);
                childHolder.downloadDate = (TextView) convertView
                        .findViewById(R.id.tv_date);
                childHolder.schedule = (TextView) convertView
                        .findViewById(R.id.tv_schedule);

                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }

            // The row's name, author and icon all come from the bean's stored JSON text.
            JSONObject audioObject = null;
            try {
                audioObject = new JSONObject(mDownloadingList.get(position)
                        .getAudioJson());
            } catch (JSONException e) {
                e.printStackTrace();
                audioObject = new JSONObject();
            }

            // audioObject is empty if the stored JSON failed to parse.
            mImageLoader.displayImage(Dynamic.getPhotoUrl(audioObject.optString("Icon")) + "&Scale=0.15",
                    childHolder.icon, DisplayOptions.imageOpts());
            childHolder.title.setText(audioObject.optString("Name"));
            childHolder.author.setText("By " + audioObject.optString("F_CRUserName"));

            // The total length is treated as bytes and shown in megabytes with at least two
            // integer digits. For example, 5242880 gives 5.0, printed as "05.00 M"; an empty value
            // prints "00.00 M".
            String strSize = mDownloadingList.get(position).getSumLength();

            double size = 0.00;
            if (!TextUtils.isEmpty(strSize)) {
                size = Double.parseDouble(strSize) / 1024 / 1024;
            }

            childHolder.size.setText(new DecimalFormat("#00.00").format(size)
                    + " M");

            String releaseTime = mDownloadingList.get(position)
                    .getDownloadDate();
            // The stored download date is rendered relative to the current time by
            // Dynamic.formatReleaseTime.
            String formatReleaseTime = Dynamic.formatReleaseTime(new Date(
                            System.currentTimeMillis()),
                    releaseTime);
            childHolder.downloadDate.setText(formatReleaseTime);

            // A zero total or zero downloaded length skips the division and shows 00.00%, so a
            // zero total is never used as a divisor.
            if (mDownloadingList.get(position).getSumLength().equals("0")
                    || mDownloadingList.get(position).getDownloadedLength()
                    .equals("0"))
                childHolder.schedule.setText("00.00%");
            else {
                // The percentage is downloaded times 100 over the total. For example, 2621440 of
                // 5242880 bytes gives 50.0, printed as "50.00%".
                double temp = Double.parseDouble(mDownloadingList
                        .get(position).getDownloadedLength()) * 100.00
                        / Long.parseLong(mDownloadingList.get(position)
                        .getSumLength());
                childHolder.schedule.setText(new DecimalFormat("#00.00")
                        .format(temp) + "%");
            }

            return convertView;
        }

        /**
         * Holds one row's views so getView can rebind them without further lookups.
         */
        private class ChildHolder {
            ImageView icon;
            TextView title;
            TextView author;
            TextView size;
            TextView downloadDate;
            TextView schedule;
        }

    }

    class ScheduleBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries one whole DownloadBean snapshot from the service.
            DownloadBean downloadObject = (DownloadBean) intent.getExtras()
                    .getSerializable("downloadObject");

            synchronized (mDownloadingList) {
                for (int i = 0; i < mDownloadingList.size(); i++) {
                    DownloadBean bean = mDownloadingList.get(i);
                    // Rows match by code rather than by object, so the received bean replaces the
                    // stored one.
                    if (!bean.getCode().equals(downloadObject.getCode())) {
                        continue;
                    }

                    mDownloadingList.set(i, downloadObject);
                    // Lengths are compared as strings; equal values mean the download is finished
                    // and the row leaves this list. Only the first matching row is updated, and a
                    // code not in the list is ignored.
                    if (downloadObject.getSumLength().equals(
                            downloadObject.getDownloadedLength())) {
                        mDownloadingList.remove(i);
                    }

                    AppUtils.setViewVisibility(mListView,
                            mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every connectivity change but acts only when the network is gone.
            boolean isConnected = HttpUtil.isNetworkConnected(getActivity());
            if (!isConnected) {
                if (mDownloadingList != null) {
                    // Every row is marked paused in memory only. No broadcast is sent and the
                    // database is untouched, so the change shows on screen and in which dialog
                    // onItemClick offers.
                    for (DownloadBean bean : mDownloadingList) {
                        bean.setStatus("0");
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The adapter exists before the list is loaded; getCount tolerates the null list
        // meanwhile.
        mAdapter = new MyAdapter();

        // Inflated without a parent. The layout also holds the empty-message view that is filled
        // in below.
        View view = inflater.inflate(R.layout.layout_not_paging_list_with_empty, null);
        mListView = (ListView) view.findViewById(R.id.lv_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        ((TextView) view.findViewById(R.id.empty_message))
                .setText("赶快下载几首歌听听吧!~");

        // Loaded only here, after onCreate has already registered both receivers.
        mDownloadingList = getDownloadingList();
        // Hides the list when there are no rows to show.
        AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    public List<DownloadBean> getDownloadingList() {
        final DBDownload dbDownload = DBDownload.getInstance(getActivity());
        List<DownloadBean> downList = dbDownload
                .queryMediaByCodeDownloading("all");
        // Only an empty result is swapped for a new ArrayList. A null result is returned as null,
        // which deleteAll checks and getCount tolerates.
        if ((downList != null) && (downList.size() <= 0)) {
            downList = new ArrayList<>();
        }
        return downList;
    }
}
