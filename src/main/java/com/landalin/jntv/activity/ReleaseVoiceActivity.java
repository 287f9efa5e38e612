/*
 * Publishes a recorded audio clip, taking its file path and suggested name from the launching
 * intent and letting the user add a description, labels, an album and an optional cropped cover
 * image. On publish, a chosen cover is first uploaded through FileUploadTask, and its success
 * starts the audio upload in saveVoice. A successful audio upload builds a D_Audio record that
 * AudioInsertT completes with the clip's length and inserts. ReleaseAudioT then inserts a
 * D_Dynamics feed entry pointing at that audio, broadcasts, and finishes. The steps share state
 * through fields: mFileInfo holds the cover upload, mAudioId the inserted audio's RowKey, and
 * mAlbumIcon the fallback icon.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.task.GetSelectAlbumT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.ViewUtil;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 发布声音
 * 
 */
public class ReleaseVoiceActivity extends NoTitleActivity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener {
    private SimpleAlbumAdapter mAdapter;
    /**
     * Rebuilt on every selectAlbum call, and shown by the album query's callback once results
     * arrive.
     */
    private AlertDialog.Builder mSelectAlbumDialogBuilder;
    private final String TAG = "ReleaseVoiceActivity";
    private Button mAlbumSelect;
    private View mAlbumCreate;
    private EditText mVoiceName;
    private EditText mVoiceDescribe;
    private ImageView mVoiceCover;
    /**
     * The single cache file for the cover image: the camera writes it, the crop step reads it
     * back, and updateIcon2Pan uploads it.
     */
    public String mIconSDPath;

    private Button mReleaseBtn;
    private String mVoicePath;
    private MediaPlayer mPlayer;
    private ProgressDialog mProgressDialog;
    private Dialog mSelectAlbumDialog;
    private Dialog mLoadingDialog;
    /**
     * True only after a crop has produced a cover. It decides whether publishing uploads a cover
     * first and whether an album pick may replace the preview image.
     */
    private boolean isChoseCover = false;
    private Button mTryListen;
    private TextView mVoiceLabels;
    private LoginUser mLoginUser;
    /**
     * Set only by updateIcon2Pan. Non-null means the cover's GUID, not mAlbumIcon, becomes the
     * audio and feed icon.
     */
    private FileInfo mFileInfo;
    private String mAlbumName;
    /**
     * Empty until an album is picked from the list, and publishing is refused while it is empty.
     */
    private String mAlbumId;
    /**
     * RowKey of the D_Audio row, filled in by AudioInsertT after a successful insert and read by
     * ReleaseAudioT.
     */
    private String mAudioId;
    /**
     * Kept apart from request codes 1, 2 and 3, which onActivityResult uses for the image pick,
     * camera and crop steps.
     */
    private static final int REQUEST_CODE_VOICE_LABEL = 4;
    /**
     * Comma-joined keys from the label map returned by LabelActivity. It is also sent back to
     * LabelActivity and carried to the upload as the FileInfo mkey.
     */
    private String mAudioCategoryList;
    private String mAudioLabel;
    /**
     * Icon value of the selected album, used as the record icon when no cover was uploaded.
     */
    private String mAlbumIcon;

    /**
     * Wires every clickable view to this activity's onClick, reads the clip path and name extras,
     * and prepares the cover cache path. The name extra is shown only when it is non-empty, so an
     * absent name leaves the field blank for the user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingDialog = DialogUtil.createLoadingDialog(this);
        // 图标在sd卡上的存储路径
        mIconSDPath = getExternalCacheDir() + File.separator + "dingdongicon.png";
        setContentView(R.layout.activity_release_voice);
        // TITLE
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_num1_title)).setText("发布声音");
        mReleaseBtn = ((Button) findViewById(R.id.btn_button));
        mReleaseBtn.setText("发布");
        mReleaseBtn.setOnClickListener(this);

        // 选择封面图标
        mVoiceCover = (ImageView) findViewById(R.id.iv_voice_icon);
        findViewById(R.id.rl_chose_image).setOnClickListener(this);
        mAlbumSelect = (Button) findViewById(R.id.btn_select_album);
        mAlbumSelect.setOnClickListener(this);
        mAlbumCreate = findViewById(R.id.btn_new_album);
        mAlbumCreate.setOnClickListener(this);
        mVoiceName = (EditText) findViewById(R.id.et_voice_name);
        mTryListen = (Button) findViewById(R.id.btn_try_listen);
        mTryListen.setOnClickListener(this);
        mVoiceDescribe = (EditText) findViewById(R.id.et_voice_describe);
        mVoiceLabels = (TextView) findViewById(R.id.tv_labels);
        findViewById(R.id.btn_set_labels).setOnClickListener(this);
        // The only source of the clip to preview and upload; nothing else in this class sets
        // mVoicePath.
        mVoicePath = getIntent().getStringExtra("path");
        String srcFileName = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(srcFileName)) {
            this.mVoiceName.setText(srcFileName);
        }
        // Makes the hardware volume keys adjust the music stream, which is the stream the preview
        // player uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Joins the items in iteration order, putting the separator only between them. For example
     * ["a", "b", "c"] with "," gives "a,b,c", a single item gives "a", and a null or empty
     * collection gives "".
     */
    private String list2String(Collection<String> list, String sperator) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                sb.append(next);
                if (iterator.hasNext()) {
                    sb.append(sperator);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Results other than RESULT_OK are dropped without reaching super, so a cancelled pick or crop
     * leaves the current cover and labels unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri uri;
            Intent intent;
            switch (requestCode) {
            // 选择好头像
                case 1:
                    // Gallery pick: the chosen image URI goes to the crop screen as the bytes of
                    // its string, and the crop result comes back as request 2.
                    uri = data.getData();
                    intent = new Intent(this, CropImageViewActivity.class);
                    intent.putExtra("path_in_byte", uri.toString().getBytes());
                    startActivityForResult(intent, 2);
                    break;
                // 照相的方式
                case 3:
                    // Camera capture: the photo is expected at mIconSDPath, so only that path is
                    // handed to the crop screen.
                    intent = new Intent(this, CropImageViewActivity.class);
                    intent.putExtra("ImgPath", mIconSDPath);
                    startActivityForResult(intent, 2);
                    break;
                // 裁剪返回后
                case 2:
                    // After cropping, the cover is decoded from mIconSDPath. Setting isChoseCover
                    // here is what makes publishing upload the cover before the audio.
                    Bitmap bm = BitmapFactory.decodeFile(mIconSDPath, null);
                    mVoiceCover.setImageBitmap(bm);
                    mVoiceCover.setTag("setting");
                    isChoseCover = true;
                    break;
                    // 返回标签
                case REQUEST_CODE_VOICE_LABEL:
                    // The returned map is split into keys and values. A map of {k1=v1, k2=v2}
                    // yields categories "k1,k2" and labels "v1,v2", each joined in its own
                    // collection's iteration order, and only the values are shown on screen.
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> lableMap = (HashMap<String, String>) data
                            .getSerializableExtra("label");
                    mAudioCategoryList = list2String(lableMap.keySet(), ",");
                    mAudioLabel = list2String(lableMap.values(), ",");
                    this.mVoiceLabels.setText(mAudioLabel);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Refreshes mLoginUser each time the screen returns, because updateIcon2Pan reads this cached
     * user rather than fetching it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
    }

    /**
     * Uploads the cover file into the user's root directory under a fresh GUID, keeping the
     * FileInfo in mFileInfo so the later records can use that GUID as their icon. Completion is
     * handled by muploadCoverCompleteListener, which goes on to the audio upload.
     */
    public void updateIcon2Pan(String filePath) {
        Log.v(TAG, "开始上传底图");
        // The dialog is created once and reused. saveVoice later keeps it because it is still
        // showing.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(ReleaseVoiceActivity.this);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("发布中，请稍候...");
        }
        mProgressDialog.show();
        // Splits at the last '/', keeping the slash on the directory. For
        // "/cache/dingdongicon.png" this gives the name "dingdongicon.png" and the directory
        // "/cache/".
        String fileNameString = filePath.substring(filePath.lastIndexOf("/") + 1);
        String dirNameString = filePath.substring(0, filePath.lastIndexOf("/") + 1);
        mFileInfo = new FileInfo();
        String guidString = GUID.randomGUID().toString();// 主动生成GUID
        mFileInfo.setGuid(guidString);
        mFileInfo.setLocalName(fileNameString);
        // The server-side name is the GUID plus ".png", whatever the local name is.
        mFileInfo.setDisplayName(guidString + ".png");
        mFileInfo.setDescribe("声音封面文件");
        mFileInfo.setPath(dirNameString);
        mFileInfo.setParentGuid(mLoginUser.getRootDirGUID()); // 父节点的ID
        FileUploadTask upLoadTask = new FileUploadTask(this);
        // Progress updates are ignored. Success and failure decide whether the release goes on.
        upLoadTask.setOnCompleteListener(muploadCoverCompleteListener);
        upLoadTask.execute(mFileInfo, mLoginUser.getUserId(), mLoginUser.getPassword());
    }

    /**
     * Releases and clears the player, so the next preview builds a fresh one. A null player makes
     * this a no-op.
     */
    private void stopListen() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Releases the player so an unfinished preview does not keep its resources after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopListen();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        refreshPlayState();
    }

    /**
     * Button text follows the real player state. After completion or pause isPlaying is false, so
     * the button offers playback again.
     */
    private void refreshPlayState() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            this.mTryListen.setText("暂停");
        } else {
            this.mTryListen.setText("试听");
        }
    }

    /**
     * Dispatches every click on this screen, including the title back button, the label, cover and
     * album actions, the preview toggle and publishing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
            case R.id.iv_back:
                onBackPressed();
                break;
            // 设置标签
            case R.id.btn_set_labels:
                Intent intent = new Intent(this, LabelActivity.class);
                // Passes the current comma-joined label RowKeys, which are null until labels have
                // been chosen once.
                intent.putExtra("category_list", this.mAudioCategoryList);
                startActivityForResult(intent, REQUEST_CODE_VOICE_LABEL);
                break;
            // 选择头像
            case R.id.rl_chose_image:
                // The cover chooser opens only when LoginUtils.loginToDo returns true. Its dialog
                // receives this activity as the click listener.
                if (LoginUtils.loginToDo(ReleaseVoiceActivity.this)) {
                    Dialog dialog = ViewUtil.choseImageDialog(ReleaseVoiceActivity.this, this);
                    dialog.show();
                }
                break;
            // 选择专辑
            case R.id.btn_select_album:
                selectAlbum();
                break;
            // 新建专辑
            case R.id.btn_new_album:
                createAlbum();
                break;
                // 试听
            case R.id.btn_try_listen:
                // Acts as a toggle: a playing preview is paused and kept, so pressing again
                // resumes from the same spot. Nothing happens if the file no longer exists.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    File f = new File(mVoicePath);
                    if (f.exists()) {
                        // The player is prepared only once and reused across pause and resume.
                        if (mPlayer == null) {
                            mPlayer = new MediaPlayer();
                            mPlayer.setOnCompletionListener(this);
                            try {
                                mPlayer.setDataSource(mVoicePath);
                                mPlayer.prepare();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A source that cannot be set or prepared leaves mPlayer null, so
                                // the start below is skipped and the button stays on its play
                                // label.
                                stopListen();
                            }
                        }
                        if (mPlayer != null) {
                            mPlayer.start();
                        }
                    }
                }
                // Runs after both branches so the label matches whatever the player ended up
                // doing.
                refreshPlayState();
                break;
            case R.id.tv_cancel:
                onBackPressed();
                break;
            // 发布声音
            case R.id.btn_button:
                // Checks run in order, album first and then a trimmed non-empty name. Each failure
                // shows a toast and leaves the button enabled.
                if (TextUtils.isEmpty(mAlbumId)) {
                    Toast.makeText(this, "请选择所属专辑", Toast.LENGTH_SHORT).show();
                    break;
                }
                String voiceName = mVoiceName.getText().toString().trim();
                if (TextUtils.isEmpty(voiceName)) {
                    Toast.makeText(this, "给声音取个名字吧", Toast.LENGTH_SHORT).show();
                    break;
                }
                String describ = mVoiceDescribe.getText().toString().trim();
                // Disabled so the release cannot be started twice. The upload and insert failure
                // handlers turn it back on.
                mReleaseBtn.setEnabled(false);
                // With a cover, saveVoice is deferred until the cover upload succeeds. Otherwise
                // the audio is uploaded straight away.
                if (isChoseCover) {
                    updateIcon2Pan(mIconSDPath);
                } else {
                    saveVoice(voiceName, describ);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Stops any preview and uploads the clip under the user's root directory, with the typed name
     * and description. The labels ride along in the FileInfo so mTaskCompleteListener can copy
     * them into the D_Audio record.
     */
    private void saveVoice(String name, String describe) {
        stopListen();
        // When the cover upload already shows the progress dialog it is kept; otherwise a new one
        // is shown.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(ReleaseVoiceActivity.this);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("发布中，请稍候...");
            mProgressDialog.show();
        }
        // 上传声音文件
        LoginUser loginUser = ((JNTVApplication) getApplication()).getLoginUser();
        FileInfo fileInfo = new FileInfo();
        fileInfo.setGuid(GUID.randomGUID().toString()); // 主动生成GUID
        // For a path such as "/sdcard/rec/a.amr" the local name is "a.amr".
        fileInfo.setLocalName(Uri.parse(mVoicePath).getLastPathSegment());
        fileInfo.setDisplayName(name);
        fileInfo.setDescribe(describe);
        // Unlike the cover upload, the directory is stored without its trailing slash, so
        // "/sdcard/rec/a.amr" gives "/sdcard/rec". AudioInsertT rebuilds the full path by adding
        // File.separator.
        fileInfo.setPath(mVoicePath.substring(0, mVoicePath.lastIndexOf("/")));
        fileInfo.setParentGuid(loginUser.getRootDirGUID()); // 父节点的ID
        // Both may still be null if no labels were chosen.
        fileInfo.setMkey(mAudioCategoryList);
        fileInfo.setmValuel(mAudioLabel);
        FileUploadTask upLoadTask = new FileUploadTask(this);
        upLoadTask.setOnCompleteListener(mTaskCompleteListener);
        upLoadTask.execute(fileInfo, loginUser.getUserId(), loginUser.getPassword());
    }

    /**
     * Started without a request code. A new album appears the next time selectAlbum runs, because
     * that method re-queries the list each time.
     */
    private void createAlbum() {
        Intent intent = new Intent(ReleaseVoiceActivity.this, CreateAlbumActivity.class);
        startActivity(intent);
    }

    /**
     * Queries the current user's albums and shows them in a dialog list. Picking one records its
     * id, name and icon, then closes the dialog.
     */
    private void selectAlbum() {
        View albumView = LayoutInflater.from(this).inflate(R.layout.dialog_select_album, null);
        ListView aListView = (ListView) albumView.findViewById(R.id.list_album);
        // The adapter is kept across calls, and each query result replaces its data.
        if (mAdapter == null) {
            mAdapter = new SimpleAlbumAdapter(this);
        }

        String userId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();
        // 获取专辑列表
        mLoadingDialog.show();
        GetSelectAlbumT albumList = new GetSelectAlbumT(this);
        // A null or empty result shows no dialog and asks the user to create an album instead.
        albumList.setCallback(new ModelCallback() {
            @Override
            public void onGetCorrectResult(Object object) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.cancel();
                }
                if (object != null && ((JSONArray) object).length() != 0) {
                    mAdapter.setData((JSONArray) object);
                    mSelectAlbumDialog = mSelectAlbumDialogBuilder.show();
                } else {
                    Toast.makeText(ReleaseVoiceActivity.this, "赶快创建一个专辑吧!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String failMsg) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.cancel();
                }
                Toast.makeText(ReleaseVoiceActivity.this, failMsg, Toast.LENGTH_SHORT).show();
            }
        });
        // Queries the D_Album table filtered on F_CRUser equal to the current user, from 0 up to
        // Integer.MAX_VALUE.
        albumList.execute("D_Album", "F_CRUser", userId, "", "", 0, Integer.MAX_VALUE);

        mLoadingDialog.show();
        // The builder carries the list view inflated above, which gets its adapter and click
        // handler below.
        mSelectAlbumDialogBuilder = new AlertDialog.Builder(ReleaseVoiceActivity.this);
        mSelectAlbumDialogBuilder.setTitle("选择专辑").setNegativeButton("取消", null);
        mSelectAlbumDialogBuilder.setView(albumView).create();

        aListView.setAdapter(mAdapter);
        aListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen album fills mAlbumId, mAlbumIcon and mAlbumName for the later
                // records. Its icon is shown as the cover preview only while no custom cover has
                // been cropped, so a cropped cover is never replaced.
                JSONObject jsonObject = mAdapter.getItem(position);
                String albumId = jsonObject.optString("RowKey");
                ReleaseVoiceActivity.this.mAlbumId = albumId;
                mAlbumIcon = jsonObject.optString("Icon");
                if (!isChoseCover) {
                    ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(mAlbumIcon), mVoiceCover,
                            DisplayOptions.imageOpts());
                }
                mAlbumName = jsonObject.optString("Name");
                mAlbumSelect.setText(mAlbumName);
                if (mSelectAlbumDialog.isShowing()) {
                    mSelectAlbumDialog.dismiss();
                }
            }
        });
    }

    /**
     * Handles the cover upload. Success moves on to the audio upload, and failure undoes the busy
     * state so the user can try again.
     */
    private FileUploadTask.OnCompleteListener muploadCoverCompleteListener = new FileUploadTask.OnCompleteListener() {

        @Override
        public void onSuccess(FileInfo file) {
            Log.v(TAG, "声音底图上传成功");
            // The fields are read again at this point, so edits made during the cover upload are
            // what get published.
            String voiceName = mVoiceName.getText().toString().trim();
            String voiceDes = mVoiceDescribe.getText().toString().trim();
            saveVoice(voiceName, voiceDes);
        }

        @Override
        public void onFailure(FileInfo file, String message) {
            // Re-enabling the button and closing the dialog returns the screen to its state before
            // publishing.
            mReleaseBtn.setEnabled(true);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            Toast.makeText(ReleaseVoiceActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgressUpdate(long updated, long total) {

        }
    };

    /**
     * Turns a finished audio upload into a D_Audio record, with the labels carried in the
     * FileInfo, and hands it to AudioInsertT together with that FileInfo.
     */
    private FileUploadTask.OnCompleteListener mTaskCompleteListener = new FileUploadTask.OnCompleteListener() {
        @Override
        public void onSuccess(FileInfo file) {
            String audioCoverGUID = null;
            LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
            try {
                JSONObject audiObj = new JSONObject();
                JSONObject recordObj = new JSONObject();
                recordObj.put("Name", file.getDisplayName());
                recordObj.put("F_CRUser", user.getUserId());
                recordObj.put("F_CRUserName", user.getUserName());
                recordObj.put("F_CRUserIcon", user.getUserPhoto());
                recordObj.put("F_CRDATE", "");
                recordObj.put("F_CHDATE", "");
                recordObj.put("PlayTimes", 0);
                recordObj.put("PraiseTimes", 0);
                recordObj.put("CommentTimes", 0);
                // Left empty here. AudioInsertT overwrites it with the duration in seconds when
                // the file can be prepared.
                recordObj.put("Length", "");
                recordObj.put("Brief", file.getDescribe());
                // Icon is the uploaded cover's GUID when a cover was uploaded for this release,
                // otherwise the selected album's icon. mFileInfo is set only by updateIcon2Pan and
                // is cleared once the feed post is published.
                if (mFileInfo != null) {
                    Log.v(TAG, "底图guid:" + mFileInfo.getGuid());
                    audioCoverGUID = mFileInfo.getGuid();
                } else {
                    audioCoverGUID = mAlbumIcon;
                }
                recordObj.put("Icon", audioCoverGUID);
                recordObj.put("AlbumID", mAlbumId);
                recordObj.put("AlbumName", mAlbumName);
                // Set to "2" for a VIP user and "1" otherwise.
                recordObj.put("F_SYZT", user.isVip() ? "2" : "1");
                recordObj.put("CategoryList", file.getMkey());
                recordObj.put("Label", file.getmValuel());
                // Links the record to the uploaded audio file's GUID, which the upload task was
                // given in saveVoice.
                recordObj.put("FileGuid", file.getGuid());
                audiObj.put("D_Audio", recordObj);
                // The FileInfo travels along so AudioInsertT can find the local file and later
                // start the feed entry.
                new AudioInsertT().execute(audiObj, file);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(FileInfo file, String message) {
            // Clears the busy state: re-enables the button, shows the server message, and closes
            // the progress dialog.
            mReleaseBtn.setEnabled(true);
            Toast.makeText(ReleaseVoiceActivity.this, message, Toast.LENGTH_SHORT).show();
            dismissProgress();
        }

        @Override
        public void onProgressUpdate(long updated, long total) {
        }
    };

    /**
     * Inserts the D_Dynamics feed entry that forwards the new audio. It runs only after
     * AudioInsertT succeeds, so the audio GUID, and usually its RowKey, already exist.
     */
    private class ReleaseAudioT extends AsyncTask<Object, Long, JSONObject> {
        @Override
        protected JSONObject doInBackground(Object... params) {
            FileInfo fi = (FileInfo) params[0];
            LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
            try {
                JSONObject obj = new JSONObject();
                JSONObject rows = new JSONObject();

                rows.put("F_CRUser", user.getUserId());
                rows.put("F_CRUserName", user.getUserName());
                rows.put("F_CRUserIcon", user.getUserPhoto());
                rows.put("F_CRDATE", "");
                rows.put("Content", fi.getDescribe());
                rows.put("HandleType", "0");
                rows.put("PublishType", "1");
                // ForwardAudioID is added only when AudioInsertT stored a RowKey in mAudioId.
                rows.put("ForwardAudioGUID", fi.getGuid());
                if (mAudioId != null) {
                    rows.put("ForwardAudioID", mAudioId);
                }
                String iconUrl = null;
                // Chooses the same icon as the D_Audio record: the uploaded cover's GUID if there
                // is one, otherwise the album icon.
                if (mFileInfo != null) {
                    iconUrl = mFileInfo.getGuid();
                } else {
                    iconUrl = mAlbumIcon;
                }
                rows.put("ForwardAudioIcon", iconUrl);
                rows.put("ForwardAudioName", fi.getDisplayName());
                rows.put("ForwardAudioBrief", fi.getDescribe());
                obj.put("D_Dynamics", rows);
                // Returns the server's JSON reply. A JSONException while building the request
                // makes it return null, which onPostExecute treats as failure.
                return JNTV.insertOrUpdate(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            String message = "声音发布失败";
            if (result != null && result instanceof JSONObject) {
                if ("0".equals(result.optString("ErrorCode"))) {
                    Toast.makeText(ReleaseVoiceActivity.this, "声音发布成功！", Toast.LENGTH_SHORT).show();
                    // Clearing the cover state before finishing keeps a later publish from reusing
                    // this cover.
                    mFileInfo = null;
                    isChoseCover = false;
                    dismissProgress();
                    // Broadcast at application level so other screens can react to the new feed
                    // entry before this activity finishes.
                    Intent intent = new Intent("com.landalin.jntv.activity.RELEASE_DYNAMIC");
                    getApplication().sendBroadcast(intent);
                    finish();
                    return;
                } else {
                    message = result.optString("ErrorString");
                }
            } else {
                mReleaseBtn.setEnabled(true);
            }
            dismissProgress();
            Toast.makeText(ReleaseVoiceActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Safe to call when no dialog exists or it is already hidden.
     */
    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Adds the clip length to the D_Audio record and inserts it. On success it stores the new
     * RowKey in mAudioId, sets this activity's result, and chains ReleaseAudioT.
     */
    private class AudioInsertT extends AsyncTask<Object, Long, JSONObject> {

        /**
         * Kept from doInBackground so onPostExecute can return the GUID and pass the file on.
         */
        private FileInfo _fileInfo;
        private String _guid;

        @Override
        protected JSONObject doInBackground(Object... params) {
            JSONObject obj = (JSONObject) params[0];
            _fileInfo = (FileInfo) params[1];
            _guid = _fileInfo.getGuid();
            // 计算音频时长
            MediaPlayer player = null;
            try {
                player = new MediaPlayer();
                player.setDataSource(_fileInfo.getPath() + File.separator + _fileInfo.getLocalName());
                player.prepare();
                // Duration is in milliseconds and divided with integer division, so 95400 ms
                // becomes "95". If preparing fails, Length stays "" and the insert still goes
                // ahead.
                String length = String.valueOf(player.getDuration() / 1000);
                obj.optJSONObject("D_Audio").put("Length", length);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (player != null) {
                    player.release();
                }
            }
            // Runs whether or not the length was found. The player is already released in the
            // finally block.
            return JNTV.insertOrUpdate(obj);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            String message = "声音上传失败";
            if (result != null && result instanceof JSONObject) {
                if ("0".equals(result.optString("ErrorCode"))) {
                    JSONObject audioObject = result.optJSONObject("ResponseObject");
                    JSONObject audiObj = audioObject.optJSONObject("D_Audio");
                    // The RowKey comes from ResponseObject.D_Audio in the reply and is needed by
                    // ReleaseAudioT.
                    mAudioId = audiObj.optString("RowKey");
                    Toast.makeText(ReleaseVoiceActivity.this, "声音上传成功！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("guid", _guid);
                    // The result carries the audio file's GUID. The progress dialog is left
                    // showing because the feed insert is still pending.
                    setResult(RESULT_OK, intent);
                    if (_fileInfo != null) {
                        // Chaining here keeps the order: audio record first, then the feed entry
                        // that refers to it.
                        new ReleaseAudioT().execute(_fileInfo);
                    }
                    return;
                } else {
                    message = result.optString("ErrorString");
                    mReleaseBtn.setEnabled(true);
                }
            } else {
                mReleaseBtn.setEnabled(true);
            }
            Toast.makeText(ReleaseVoiceActivity.this, message, Toast.LENGTH_SHORT).show();
            dismissProgress();
        }
    }

    /**
     * Backs the album picker list with the JSONArray returned by the album query, one album object
     * per row.
     */
    private class SimpleAlbumAdapter extends BaseAdapter {
        private JSONArray mArray;

        public SimpleAlbumAdapter(Context context) {

        }

        public void setData(JSONArray arr) {
            this.mArray = arr;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero rows until setData supplies an array, so the list can be attached
            // before results arrive.
            return this.mArray == null ? 0 : this.mArray.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // optJSONObject gives null for an index out of range or an entry that is not an
            // object.
            return this.mArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Reuses recycled rows through the ViewHolder tag and inflates only when no view is
            // given. Each row shows the album name in 《》, so "Morning" is shown as 《Morning》.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ReleaseVoiceActivity.this).inflate(R.layout.listitem_dialog_album,
                        null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_content2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 内容填充
            viewHolder.textView.setText("《" + getItem(position).optString("Name") + "》");
            return convertView;
        }

        // ListItem实例
        private class ViewHolder {
            /**
             * The row's title view, looked up once per inflated row and reused afterwards.
             */
            private TextView textView;
        }

    }
}
