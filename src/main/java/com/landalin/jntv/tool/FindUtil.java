/*
 * Keeps the discovery screen's data in the disk cache and fetches fresh data from the server.
 * writeFindData saves seven lists to find.obj on a new thread. readLastFindData loads them back
 * into FindFragment's static fields and reports the result through the fragment's handler. The
 * user's chosen categories are stored separately in category.obj by writeLabelData. readLabelData
 * reads them back, and getNewFindData turns their IDs into the CategoryArray query parameter of a
 * Volley request.
 */
package com.landalin.jntv.tool;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.ActivityBean;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.AnchorBean;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.CategoryBean;
import com.landalin.jntv.bean.FindRowAudio;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.bean.ResponseBean;
import com.landalin.jntv.bean.ScrollBean;
import com.landalin.jntv.bean.SubjectBean;
import com.landalin.jntv.fragment.FindFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import libcore.io.GsonRequest;
import libcore.io.VolleySingleton;

import org.json.JSONObject;

/**
 * application:发现相关
 */
public class FindUtil {
    /**
     * Socket timeout in milliseconds for the discovery request, 50 seconds, passed to the retry
     * policy in getNewFindData.
     */
    public static final int MY_SOCKET_TIMEOUT_MS = 50000;

    /**
     * Starts a thread and returns at once, so the handler is the only result channel. It sends 0
     * when all seven lists were read and -1 when the file is missing or any open, read or cast
     * fails. Lists read before a failure stay assigned to FindFragment.
     */
    public static void readLastFindData(final FindFragment.RefreshUIHandler refreshUIHandler) {
        // A one-element array lets the anonymous thread set the flag, since a captured local must
        // be effectively final.
        final boolean[] isSuccess = {false};//从本地读取发现数据是否成功
        Thread thread = new Thread() {
            @Override
            public void run() {
                ObjectInputStream readStream = null;
                File objFile;
                try {
                    objFile = FileUtil.getDiskCacheDir(JNTVApplication.getAppContext(), "find.obj");

                    // The early return skips the final notification, so a missing file produces
                    // exactly one -1 message.
                    if (!objFile.exists()) {
                        // 本地没有缓存数据，通知读取失败
                        refreshUIHandler.sendEmptyMessage(-1);
                        return;
                    }

                    // The reads below must match writeFindData's write order exactly: scroll, row
                    // audio, hot audio, hot album, hot anchor, topic, activity. Changing the order
                    // or count on one side breaks the other.
                    FileInputStream fis = new FileInputStream(objFile);
                    // If wrapping fails, readStream is still null and the finally block would not
                    // close the file stream, so it is closed here before rethrowing.
                    try {
                        readStream = new FileUtil.CacheObjectInputStream(fis);
                    } catch (IOException e) {
                        fis.close();
                        throw e;
                    }
                    //scrollList
                    FindFragment.mScrollList = (List<ScrollBean>) readStream.readObject();
                    //findRowAudioList
                    FindFragment.mFindRowAudio = (List<FindRowAudio>) readStream.readObject();
                    //HotAudioList
                    FindFragment.mHotAudioList = (List<AudioBean>) readStream.readObject();
                    // HotAlbumLis
                    FindFragment.mHotAlbumList = (List<AlbumBean>) readStream.readObject();
                    // HotAnchorList
                    FindFragment.mHotAnchorList = (List<AnchorBean>) readStream.readObject();
                    // topicList
                    FindFragment.mTopicList = (List<SubjectBean>) readStream.readObject();
                    // activityList
                    FindFragment.mActivityList = (List<ActivityBean>) readStream.readObject();
                    // 从本地读取发现数据成功
                    isSuccess[0] = true;

                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    // Closing the object stream also closes the FileInputStream it wraps.
                    if (null != readStream) {
                        try {
                            readStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 通知界面读取结果：0 成功，-1 失败
                refreshUIHandler.sendEmptyMessage(isSuccess[0] ? 0 : -1);
            }
        };

        thread.start();
    }

    /**
     * Writes on a new thread and returns immediately, with no success signal. A null list is
     * written as null and read back as null. Each list's elements must be Serializable. Errors are
     * only printed, and any file they leave behind makes readLastFindData report -1.
     */
    public static void writeFindData(final List<ScrollBean> scrollList,
                                     final List<FindRowAudio> findRowAudioList,
                                     final List<AudioBean> hotAudioList,
                                     final List<AlbumBean> hotAlbumList,
                                     final List<AnchorBean> hotAnchorList,
                                     final List<SubjectBean> topicList,
                                     final List<ActivityBean> activityList) {
        //在新线程中写到本地
        Thread thread = new Thread() {
            @Override
            public void run() {
                File objFile;
                FileOutputStream fos;
                ObjectOutputStream writeStream = null;
                try {
                    objFile = FileUtil.getDiskCacheDir(JNTVApplication.getAppContext(), "find.obj");
                    if (objFile.exists())
                        objFile.delete();

                    //保存当前请求数据
                    fos = new FileOutputStream(objFile);
                    writeStream = new ObjectOutputStream(fos);

                    //scrollList
                    writeStream.writeObject(scrollList);
                    //findRowAudioList
                    writeStream.writeObject(findRowAudioList);
                    //HotAudioList
                    writeStream.writeObject(hotAudioList);
                    // HotAlbumLis
                    writeStream.writeObject(hotAlbumList);
                    // HotAnchorList
                    writeStream.writeObject(hotAnchorList);
                    // topicList
                    writeStream.writeObject(topicList);
                    // activityList
                    writeStream.writeObject(activityList);


                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    if (null != writeStream) {
                        try {
                            writeStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Builds the discovery request from the saved categories and the login state, then queues it.
     * The response is parsed by GsonRequest into ResponseBean and handed to the given listeners.
     */
    public static void getNewFindData(Response.Listener<ResponseBean> successListener, Response.ErrorListener errorListener) {
        List<CategoryBean> mCategoryList = readLabelData();
        String arrStr = "";
        Context context = JNTVApplication.getAppContext();
        // The cast needs getAppContext to return the JNTVApplication instance itself.
        LoginUser loginUser = ((JNTVApplication) context).getLoginUser();
        // With no saved categories, readLabelData returns null and CategoryArray is sent empty.
        // Saved IDs 3 and 7 give "3,7," with a trailing comma.
        if (null != mCategoryList) {
            for (int i = 0; i < mCategoryList.size(); i++) {
                // 格式: ID,ID,...
                arrStr += mCategoryList.get(i).getId() + ",";
            }
        }

        Uri.Builder builder = Uri.parse("http://api.radio.example/app/servlet/MobileServlet").buildUpon()
                .appendQueryParameter("model", "27")
                .appendQueryParameter("CategoryArray", arrStr)
                .appendQueryParameter("OS", "ANDROID");

        // UserId is added only for a logged-in user with a non-empty ID; otherwise the request
        // carries no user.
        if (loginUser != null && !TextUtils.isEmpty(loginUser.getUserId()))
            builder.appendQueryParameter("UserId", loginUser.getUserId());

        GsonRequest<ResponseBean> gsonRequest = new GsonRequest<>(
                builder.build().toString(), ResponseBean.class, null, successListener, errorListener);

        // Waits up to MY_SOCKET_TIMEOUT_MS, allows one retry, and uses a backoff multiplier of
        // 1.0.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0F));
        // Bypasses Volley's response cache, so every call reaches the server.
        gsonRequest.setShouldCache(false);
        VolleySingleton.getInstance(context).getRequestQueue().add(gsonRequest);
    }




    //标签管理
    /**
     * 保存标签管理界面用户选择的标签
     */
    public static boolean writeLabelData(ArrayList<JSONObject> mCheckedList) {
        boolean isSaveSucess = false;
        List<CategoryBean> categoryList = new ArrayList<>();
        Gson gson = new Gson();
        // A null or empty selection returns false without touching category.obj, so the previously
        // saved labels stay in effect.
        if (null == mCheckedList || mCheckedList.size() <= 0)//未选中任何标签
            return isSaveSucess;

        // Gson converts each JSONObject through its JSON text into a CategoryBean; JSON keys with
        // no matching field are ignored.
        for (int i = 0; i < mCheckedList.size(); i++) {
            JSONObject category = mCheckedList.get(i);
            CategoryBean categoryBean = gson.fromJson(category.toString(), CategoryBean.class);
            categoryList.add(categoryBean);
        }

        File objFile;
        FileOutputStream fos;
        ObjectOutputStream so = null;
        try {
            //保存选中的标签
            objFile = FileUtil.getDiskCacheDir(JNTVApplication.getAppContext(), "category.obj");
            // FileOutputStream truncates category.obj, so the file holds only this selection.
            fos = new FileOutputStream(objFile);
            so = new ObjectOutputStream(fos);
            so.writeObject(categoryList);

            // True once the list is fully written; a later failure in close is only printed and
            // does not change the result.
            isSaveSucess = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (so != null) {
                try {
                    so.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSaveSucess;
    }

    /**
     * 读取标签管理界面用户选择的标签
     * 格式 List<CategoryBean>
     */
    public static List<CategoryBean> readLabelData() {
        // Returns null both when category.obj is absent and when reading or casting fails.
        // getNewFindData treats either case as having no categories.
        List<CategoryBean> categoryList = null;
        File objFile;
        ObjectInputStream o = null;
        FileInputStream fis;
        try {
            objFile = FileUtil.getDiskCacheDir(JNTVApplication.getAppContext(), "category.obj");
            if (!objFile.exists())
                return null;

            fis = new FileInputStream(objFile);
            // As in readLastFindData, the file stream is closed here because o is still null if
            // wrapping fails.
            try {
                o = new FileUtil.CacheObjectInputStream(fis);
            } catch (IOException e) {
                fis.close();
                throw e;
            }

            //读取保存的标签
            categoryList = (List<CategoryBean>) o.readObject();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (o != null) {
                try {
                    o.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return categoryList;
    }
}
