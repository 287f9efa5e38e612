/*
 * Lets the user compose and publish a news post made of text and up to nine images, and send it to
 * the server. Images come from the camera, a multi-select picker or the preview screen; they are
 * kept in mPhotoModel and shown through mImageAdapter. On send, a text-only post goes straight to
 * updateUserNews; otherwise one FileUploadTask is started for each image, each under a fresh GUID.
 * ImageUploadCompleteListener counts the successful uploads and builds the post only when that
 * count equals the number of images. ReleaseT then submits the JSON and, on success, broadcasts
 * and leaves the screen.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.juning.li.emotions.IMEBar;
import com.landalin.jntv.adapter.ImageAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.view.NoScrollGridView;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseNewsActivity extends NoTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener {
    /**
     * Read again inside updateUserNews, but this copy supplies the root folder GUID and the
     * credentials for the image uploads.
     */
    private LoginUser mLoginUser;
    private EditText mInput;
    private CheckBox mCheckBox;
    private IMEBar mIMEBar;
    private Dialog mInsertImageDialog; // 选择本地图片或拍照
    private Button mSendButton;
    private GridView mGridView;
    private ImageAdapter mImageAdapter;
    private List<PhotoModel> mPhotoModel;

    private View parentView;
    private ProgressDialog mProgress;

    /**
     * Content Uri of the MediaStore row the camera writes into; it is read back when the
     * TAKE_PICTURE result arrives.
     */
    private Uri mCurrentPic;

    /**
     * Shared by every upload listener and compared with mPhotoModel.size() to decide when all
     * images have arrived.
     */
    private int mUploadImgNo = 0;// 已上传成功的图片数

    /**
     * Comma-joined upload GUIDs, e.g. "g1,g2," after two images; the trailing comma is stripped
     * before the post is built.
     */
    private String mGuidString = "";

    /**
     * Request codes that tell the results apart in onActivityResult.
     */
    private final int TAKE_PICTURE = 1;
    private final int PICK_PICTURE = 2;
    private final int PRIVIEW_PICTURE = 3;
    public final int MAX_IMAGES = 9; //最大上传图片数据为9张

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored here because the activity can be recreated while the camera is open, and
        // onActivityResult still needs the target Uri.
        if (savedInstanceState != null) {
            mCurrentPic = savedInstanceState.getParcelable("current_pic");
        }

        mImageAdapter = new ImageAdapter(this);

        mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();

        parentView = getLayoutInflater().inflate(R.layout.activity_release_news, null);
        this.setContentView(parentView);

        mProgress = new ProgressDialog(this);
        mProgress.setMessage("发布中，请稍候...");

        mInput = (EditText) findViewById(R.id.et_input);
        mInput.setOnFocusChangeListener(this);

        mCheckBox = (CheckBox) findViewById(R.id.btn_emojis);
        mIMEBar = (IMEBar) findViewById(R.id.ime_bar);

        findViewById(R.id.btn_photo).setOnClickListener(this);

        // The IMEBar must be bound to the input before setup() is called.
        mIMEBar.setEditText(mInput);
        mIMEBar.setup();

        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_num1_title)).setText("发布动态");
        mSendButton = (Button) findViewById(R.id.btn_button);
        findViewById(R.id.btn_button).setOnClickListener(this);
        mGridView = (NoScrollGridView) findViewById(R.id.gv_img);
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnItemClickListener(this);
        initImagePickDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("current_pic", mCurrentPic);
    }

    public void initImagePickDialog() {
        mInsertImageDialog = new Dialog(this, R.style.Translucent_NoTitle);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

        mInsertImageDialog.setContentView(view);
        mInsertImageDialog.setCancelable(true);
        mInsertImageDialog.setCanceledOnTouchOutside(true);
        View bt1 = view.findViewById(R.id.item_popupwindows_camera);
        View bt2 = view.findViewById(R.id.item_popupwindows_Photo);
        View bt3 = view.findViewById(R.id.item_popupwindows_cancel);

        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Each capture gets a new MediaStore row, titled with a timestamp such as
                // 2020_01_31_12_00_00. The camera writes the photo to that row's Uri through
                // EXTRA_OUTPUT.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
                String filename = timeStampFormat.format(new Date());
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, filename);
                mCurrentPic = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPic);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
                mInsertImageDialog.dismiss();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReleaseNewsActivity.this, PhotoSelectorActivity.class);
                // The picker is capped at the free slots. For example, with 3 images already
                // chosen it may return at most 6.
                int max = MAX_IMAGES;
                if (mPhotoModel != null) {
                    max -= mPhotoModel.size();
                }

                intent.putExtra("key_max", max);
                startActivityForResult(intent, PICK_PICTURE);
                mInsertImageDialog.dismiss();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInsertImageDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A first back press only clears the chosen images, and a second one leaves the screen;
        // the typed text is kept either way.
        if (mPhotoModel != null && mPhotoModel.size() != 0) {
            mPhotoModel = null;
            mImageAdapter.setData(mPhotoModel);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * isUpdateMsg is sent as PublishType. With 0 (text only) the text must not be empty; with 2
     * (images were uploaded) empty text is allowed.
     */
    private void updateUserNews(int isUpdateMsg, int handleType) {
        String content = mInput.getText().toString().trim();

        switch (isUpdateMsg) {
            case 0:
                // Hides the progress dialog before returning, since onClick has already shown it.
                if (TextUtils.isEmpty(content)) {
                    mProgress.dismiss();
                    Toast.makeText(this, "说说最近发生在自己身上的事情吧", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            case 2:
                if (TextUtils.isEmpty(content))
                    content = "";
                break;
            default:
                break;
        }

        try {
            LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
            JSONObject obj = new JSONObject();
            JSONObject rowObj = new JSONObject();


            rowObj.put("F_CRUser", user.getUserId());

            rowObj.put("F_CRUserName", user.getUserName());
            rowObj.put("F_CRUserIcon", user.getUserPhoto());
            // The creation time is formatted locally with Dynamic.FORMATTER at the moment of
            // sending, not after the uploads finish.
            rowObj.put("F_CRDATE", Dynamic.FORMATTER.format(new Date(System.currentTimeMillis())));
            rowObj.put("Content", content);
            rowObj.put("PublishType", isUpdateMsg);
            // HandleType is sent as a string, while PublishType is sent as a number.
            rowObj.put("HandleType", handleType + "");
            // 去掉末尾的逗号
            if (mGuidString.endsWith(",")) {
                mGuidString = mGuidString.substring(0, mGuidString.lastIndexOf(","));
            }

            rowObj.put("ForwardAudioGUID", mGuidString);//参数名称沿用，实则存放图片GUID

            obj.put("D_Dynamics", rowObj);
            // Runs asynchronously; a JSONException from the put calls above means no request is
            // sent.
            new ReleaseT(this).execute(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.btn_photo:
                // The photo button is refused only when exactly MAX_IMAGES are chosen; below that,
                // the emoji panel and keyboard are hidden so the dialog is not covered.
                if (mPhotoModel != null && mPhotoModel.size() == MAX_IMAGES) {
                    Toast.makeText(this, "对不起，您选择的图片数量过多，不能再选择图片！", Toast.LENGTH_SHORT).show();
                } else {
                    mIMEBar.hideEmotionsPanel();
                    FileUtil.hideKeyboard(this, mInput);
                    mInsertImageDialog.show();
                }
                break;
            case R.id.btn_button:
                // The post needs either non-empty trimmed text or at least one image.
                if (TextUtils.isEmpty(mInput.getText().toString().trim()) && (mPhotoModel == null || mPhotoModel.size() == 0)) {//检测文本和图片是否为空
                    Toast.makeText(this, "说说最近发生在自己身上的事情吧", Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays disabled during the send; it is enabled again by
                    // ReleaseT.afterAll or by an upload failure.
                    mSendButton.setEnabled(false);
                    mProgress.show();
                    FileUtil.hideKeyboard(this, mInput);
                    if (mPhotoModel != null && mPhotoModel.size() != 0) {
                        compressImage();
                    } else {
                        updateUserNews(0, 0);
                    }
                }
                break;
        }
    }

    /**
     * This does not compress anything: it resets the GUID list and the success counter, then
     * starts one upload per image without waiting for any of them. The reset keeps a second send,
     * after a failure, from reusing old GUIDs or old counts.
     */
    private void compressImage() {
        mGuidString = "";
        mUploadImgNo = 0;

        for (int i = 0; i < mPhotoModel.size(); i++) {
            PhotoModel imageItem = mPhotoModel.get(i);
            uploadNewsImage(imageItem);
        }
    }

    /**
     * Splits the path at the last '/'. For example, "/sdcard/a/b.jpg" gives the local name "b.jpg"
     * and the directory "/sdcard/a/". The server display name is always the GUID plus ".png",
     * whatever the real format.
     */
    public void uploadNewsImage(PhotoModel imageItem) {

        String filePath = imageItem.getOriginalPath();

        FileInfo fileInfo = new FileInfo();
        String fileNameString = filePath.substring(filePath.lastIndexOf("/") + 1);// 获取文件名

        String dirNameString = filePath.substring(0, filePath.lastIndexOf("/") + 1);// 获取文件所在目录
        String guidString = GUID.randomGUID().toString();
        fileInfo.setGuid(guidString);

        // The GUID is appended when the upload starts, not when it succeeds, so the list follows
        // the order of mPhotoModel.
        mGuidString += guidString + ",";
        fileInfo.setLocalName(fileNameString);
        fileInfo.setDisplayName(guidString + ".png");
        fileInfo.setDescribe("用户动态图片文件");
        fileInfo.setPath(dirNameString);
        fileInfo.setParentGuid(mLoginUser.getRootDirGUID());
        FileUploadTask upLoadTask = new FileUploadTask(ReleaseNewsActivity.this);
        upLoadTask.setOnCompleteListener(new ImageUploadCompleteListener());
        upLoadTask.execute(fileInfo, mLoginUser.getUserId(), mLoginUser.getPassword(), "0.1");
    }

    /**
     * Sends the whole list and the tapped position to the preview screen; its result replaces the
     * list in onActivityResult.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(this, PhotoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("photos", (Serializable) mPhotoModel);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, PRIVIEW_PICTURE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //拍照成功
            case TAKE_PICTURE:
                // A captured photo is added only below the limit and only when the camera reports
                // RESULT_OK.
                if ((mPhotoModel == null || mPhotoModel.size() < MAX_IMAGES) && resultCode == RESULT_OK) {
                    String currentPic = UritoString(mCurrentPic);
                    File file = new File(currentPic);
                    if (file.exists()) {
                        // The JPEG quality is inversely proportional to the file size: a
                        // 3,042,000-byte file gives 10, and a 1,014,000-byte file gives 30.
                        int quality = (int) (30420000L / file.length());
                        try {
                            // The photo is re-encoded into FileUtil.SDPATH under a millisecond
                            // timestamp name, and the camera's own file is then deleted. Only the
                            // re-encoded copy's path goes into the list.
                            Bitmap bmtemp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mCurrentPic);
                            String fileName = String.valueOf(System.currentTimeMillis()) + ".JPEG";
                            FileUtil.saveBitmapFile(bmtemp, FileUtil.SDPATH + fileName, quality);
                            //删除拍照之后的图片文件
                            file.delete();
                            bmtemp.recycle();
                            PhotoModel takePhoto = new PhotoModel();
                            takePhoto.setOriginalPath(FileUtil.SDPATH + fileName);
                            if (mPhotoModel == null) {
                                mPhotoModel = new ArrayList<PhotoModel>();
                            }
                            mPhotoModel.add(takePhoto);
                            mImageAdapter.setData(mPhotoModel);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            //从本地选择照片
            case PICK_PICTURE:
                if (resultCode == RESULT_OK) {
                    // Merged with the current selection, so picking an image already chosen does
                    // not duplicate it.
                    List<PhotoModel> photoModel = (List<PhotoModel>) data.getSerializableExtra("photos");
                    mPhotoModel = addImageRemoveSimilar(photoModel, this.mPhotoModel);
                    mImageAdapter.setData(mPhotoModel);
                }
                break;

            //图片预览
            case PRIVIEW_PICTURE:
                if (resultCode == RESULT_OK) {
                    // The preview may have removed images, so its list fully replaces the current
                    // one.
                    List<PhotoModel> photoModel = (List<PhotoModel>) data.getSerializableExtra("photos");
                    this.mPhotoModel = photoModel;
                    mImageAdapter.setData(mPhotoModel);
                }
                break;
        }
    }

    /**
     * Builds the union through a HashSet, so duplicates are those equal under PhotoModel's equals
     * and hashCode. The result follows the set's iteration order, not the order of either list. A
     * null list counts as empty, so two nulls give an empty list.
     */
    private List<PhotoModel> addImageRemoveSimilar(List<PhotoModel> list1, List<PhotoModel> list2) {
        List<PhotoModel> list = new ArrayList<PhotoModel>();
        Set<PhotoModel> set = new HashSet<PhotoModel>();
        if (list1 != null) {
            set.addAll(list1);
        }
        if (list2 != null) {
            set.addAll(list2);
        }
        Iterator<PhotoModel> iterator = set.iterator();
        while (iterator.hasNext()) {
            PhotoModel photoModel = iterator.next();
            list.add(photoModel);
        }
        return list;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Unchecks mCheckBox each time the text input gains focus.
        if (v == mInput && hasFocus)
            mCheckBox.setChecked(false);
    }

    /**
     * Looks up the Uri's DATA column in MediaStore and returns the file path from the first row;
     * the TAKE_PICTURE branch uses this path to size and later delete the capture.
     */
    public String UritoString(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        return actualimagecursor.getString(actual_image_column_index);
    }

    /**
     * Encodes the bitmap as JPEG at the given quality and decodes it again. The result keeps the
     * same dimensions but carries the compression loss.
     */
    private Bitmap compressImage(Bitmap image, int qulity) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, qulity, baos);//质量压缩方法，把压缩后的数据存放到baos中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Posts the JSON through JNTV.insertOrUpdate. On success it closes the progress dialog,
     * broadcasts com.landalin.jntv.activity.RELEASE_DYNAMIC and goes back. afterAll enables the
     * send button again.
     */
    private class ReleaseT extends AsyncT {

        public ReleaseT(Context c) {
            super(c);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doRequest(Object... params) {
            // params[0] is the JSONObject built in updateUserNews.
            return JNTV.insertOrUpdate((JSONObject) params[0]);
        }

        @Override
        public Object parseResultJSON(JSONObject r) {
            mProgress.dismiss();
            Toast.makeText(ReleaseNewsActivity.this, "动态发布成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent("com.landalin.jntv.activity.RELEASE_DYNAMIC");
            getApplication().sendBroadcast(intent);
            // By this point mPhotoModel is null (cleared in onSuccess) or empty, so onBackPressed
            // leaves the screen instead of only clearing images.
            onBackPressed();
            return null;
        }

        @Override
        public String getErrorMessage() {
            return "动态发布失败";
        }

        @Override
        public void afterAll() {
            mSendButton.setEnabled(true);
        }

        @Override
        public void handleParsedResult(Object r) {

        }
    }

    /**
     * A new instance is made for each upload, but every instance updates the activity's shared
     * counter and list.
     */
    private class ImageUploadCompleteListener implements FileUploadTask.OnCompleteListener {

        @Override
        public void onSuccess(FileInfo file) {
            mUploadImgNo++;
            // The post is built only on the last success. For example, with 3 images it fires on
            // the third onSuccess call.
            if (mUploadImgNo == mPhotoModel.size()) {
                updateUserNews(2, 0);
                // Cleared after the post has been started so that ReleaseT's later onBackPressed
                // closes the screen.
                mPhotoModel = null;
            }
        }

        @Override
        public void onFailure(FileInfo file, String error) {
            Toast.makeText(ReleaseNewsActivity.this, R.string.upload_fail, Toast.LENGTH_SHORT).show();
            mProgress.dismiss();
            mSendButton.setEnabled(true);
        }

        @Override
        public void onProgressUpdate(long currentSize, long totalSize) {

        }

    }
}
