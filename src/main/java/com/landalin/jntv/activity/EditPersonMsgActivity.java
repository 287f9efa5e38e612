/*
 * Lets the logged-in user view and edit their profile. onCreate wires the views and starts
 * QueryMeInfoT, whose result becomes mUserInfoObj and is copied into the form by fillUserInfo;
 * until it arrives, every action except going back is ignored because each one checks
 * mUserInfoObj. Birthday, voice signature and category choices are kept in mUserInfoObj or the
 * category fields rather than read back from views, while the other fields are read from the views
 * on save. Saving first runs Model25 with the user id and name, and only its correct-result
 * callback starts SaveMeInfoT, which uploads all fields, updates the stored login user and closes
 * the screen.
 */
package com.landalin.jntv.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.LabelAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.Model25;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

public class EditPersonMsgActivity extends NoTitleActivity implements View.OnClickListener {

    /**
     * Field names of the user record, used both to read the queried object and to build the saved
     * one, so renaming a key here changes both directions.
     */
    private static final String KEY_USERNAME = "UserName";
    private static final String KEY_BIRTHDAY = "BirthDay";
    private static final String KEY_GENDER = "Sex";
    private static final String KEY_LOCATION = "UserPlace";
    private static final String KEY_JOB = "Job";
    private static final String KEY_SIGNATURE = "UserLabel";
    private static final String KEY_CATEGORY_LIST = "CategoryList";
    private static final String KEY_CATEGORY_NAME_LIST = "Label";
    private static final String KEY_VOICE_SIGNATURE = "AudioLabel";
    private static final String KEY_SIMPLE_INTRO = "SimpleIntro";

    private EditText mUsername;
    private EditText mBirthday;
    private RadioGroup mGender;
    private EditText mLocation;
    private EditText mJob;
    private EditText mSignature;
    private EditText mSimpleIntro;

    private GridView mGVLabels;

    /**
     * Raw user record from the query; null until QueryMeInfoT succeeds. Birthday and voice
     * signature edits are written into it, so it also holds unsaved state.
     */
    private JSONObject mUserInfoObj;

    private String mUserId;

    private String mUserName;
    private String mAudioLabel;
    /**
     * Comma-joined category ids and names; they must stay parallel, since the grid shows the names
     * while the ids go to LabelActivity and to the save.
     */
    private String mCategoryIds;
    private String mCategoryNames;

    /**
     * Used both to parse the stored birthday for the picker and to format the picked date, so
     * stored and chosen values share one form.
     */
    private SimpleDateFormat mBirthdayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DatePickerDialog.OnDateSetListener mBirthdayPickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Starts from the current time and overwrites only the date fields; monthOfYear is
            // zero-based like Calendar.MONTH, so year 1990, month 4, day 9 formats as 1990-05-09.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String birthday = mBirthdayFormat.format(c.getTime());
            try {
                // The save reads the birthday from this object, not from the EditText, so this put
                // is what makes the choice persist.
                mUserInfoObj.put(KEY_BIRTHDAY, birthday);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mBirthday.setText(birthday);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken once from the application's login user; the category and save actions do nothing
        // while it is empty.
        mUserId = ((JNTVApplication)getApplication()).getLoginUser().getUserId();

        setContentView(R.layout.activity_private_message);

        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_num1_title)).setText("编辑资料");
        Button finishBtn = (Button) findViewById(R.id.btn_button);
        finishBtn.setText("完成");
        finishBtn.setOnClickListener(this);

        mUsername = (EditText)findViewById(R.id.et_username);
        mBirthday = (EditText)findViewById(R.id.et_birthday);
        mGender = (RadioGroup)findViewById(R.id.rg_gender);
        mLocation = (EditText)findViewById(R.id.et_location);
        mJob = (EditText)findViewById(R.id.et_job);
        mSignature = (EditText)findViewById(R.id.et_signature);
        mSimpleIntro = (EditText)findViewById(R.id.et_simple_intro);
        mGVLabels = (GridView) findViewById(R.id.gv_show_lable);

        mBirthday.setOnClickListener(this);
        findViewById(R.id.btn_button).setOnClickListener(this);
        findViewById(R.id.btn_set_category).setOnClickListener(this);
        findViewById(R.id.btn_upload_voice_signature).setOnClickListener(this);

        loadUserInfo();
    }

    private void loadUserInfo(){
        new QueryMeInfoT(this).execute();
    }


    private void fillUserInfo(){
        if(mUserInfoObj != null){
            mUsername.setText(mUserInfoObj.optString(KEY_USERNAME));
            mBirthday.setText(mUserInfoObj.optString(KEY_BIRTHDAY));
            // Only M, in either case, selects male; F, a missing key or any other value selects
            // female.
            mGender.check("M".equalsIgnoreCase(mUserInfoObj.optString(KEY_GENDER)) ? R.id.radio_male : R.id.radio_female);
            mLocation.setText(mUserInfoObj.optString(KEY_LOCATION));
            mJob.setText(mUserInfoObj.optString(KEY_JOB));
            mSignature.setText(mUserInfoObj.optString(KEY_SIGNATURE));
            mCategoryIds = mUserInfoObj.optString(KEY_CATEGORY_LIST);
            mCategoryNames = mUserInfoObj.optString(KEY_CATEGORY_NAME_LIST);
            mSimpleIntro.setText(mUserInfoObj.optString(KEY_SIMPLE_INTRO));
			// optString yields an empty string for a missing key, so mCategoryNames is never null
			// here and the grid is hidden when there are no names.
			if(!mCategoryNames.equals(""))
				mGVLabels.setVisibility(View.VISIBLE);
			else
				mGVLabels.setVisibility(View.GONE);
			
			LabelAdapter mAdapter = new LabelAdapter(this);
			// Splitting an empty string gives one empty element, so the adapter still gets data
			// while the grid is hidden; "a,b" gives two labels.
			String [] mCategory = mCategoryNames.split(",");
			mAdapter.setData(mCategory);
			mGVLabels.setAdapter(mAdapter);
        }
        ableListenSignature();
    }

    private void ableListenSignature(){
    }

    /**
     * Joins the items with the separator between neighbours only: ["3", "7"] with "," gives "3,7";
     * a null or empty collection gives an empty string.
     */
    private String list2String(Collection<String> list, String sperator){
        StringBuilder sb = new StringBuilder();
        if(list != null && list.size() > 0){
            Iterator<String> iterator = list.iterator();
            while(iterator.hasNext()){
                String next = iterator.next();
                sb.append(next);
                if(iterator.hasNext()){
                    sb.append(sperator);
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.et_birthday:
                if(mUserInfoObj != null){
                    selectBirthday();
                }
                break;
            // Plays the stored voice signature as a single-item list through the audio service,
            // using the user's name and photo for display; nothing happens when no signature is
            // stored.
            case R.id.btn_listen_voice_signature:
                if(mUserInfoObj != null){
                    String audioLabel = mUserInfoObj.optString(KEY_VOICE_SIGNATURE);
                    if(!TextUtils.isEmpty(audioLabel)){
                        LoginUser me = ((JNTVApplication)getApplication()).getLoginUser();
                        Media m = new Media(Dynamic.getPanURL(audioLabel),0, 0, -1,
                                                    null, "我的声音签名", me.getUserName(), "", "", 0, 0, "", 0, Integer.MAX_VALUE);
                        m.setPictureUrl(Dynamic.getPanURL(me.getUserPhoto()));
                        List<Media> list = new ArrayList<Media>();
                        list.add(m);
                        AudioServiceController.getInstance().loadMedia(list, 0, true);
                    }
                }
                break;
            case R.id.btn_upload_voice_signature:
                if(mUserInfoObj != null){
                    Intent intent = new Intent(this, ReleaseVoiceActivity.class);
                    // Request code 1 routes the returned guid to the voice-signature branch of
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.btn_set_category:
                if(!TextUtils.isEmpty(mUserId) && mUserInfoObj != null){
                    Intent intent = new Intent(this, LabelActivity.class);
                    // Passes the current ids so the label screen can start from them; request code
                    // 0 selects the label branch of onActivityResult.
                    intent.putExtra("category_list", mCategoryIds);
                    startActivityForResult(intent, 0);

                }
                break;
            case R.id.btn_button:
                if(!TextUtils.isEmpty(mUserId) && mUserInfoObj != null){
                    mUserName = mUsername.getText().toString().trim();
                    try {
                        // Length is measured in GBK bytes, where a Chinese character takes two, so
                        // eleven such characters (22 bytes) exceed the limit of 20 and are passed
                        // to FileUtil.idgui.
                        if (mUserName.getBytes("gbk").length > 20) {
                            mUserName = FileUtil.idgui(mUserName, 20);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Birthday comes from mUserInfoObj, where the picker stores it; gender maps
                    // the checked button to M or F, and signature and intro are kept untrimmed.
                    final String birthday = mUserInfoObj.optString(KEY_BIRTHDAY);
                    final String gender = mGender.getCheckedRadioButtonId() == R.id.radio_male ? "M" : "F";
                    final String location = mLocation.getText().toString().trim();
                    final String job = mJob.getText().toString().trim();
                    final String signature = mSignature.getText().toString();
                    final String simpleIntro = mSimpleIntro.getText().toString();
                    // The save is chained inside Model25's correct-result callback with the id and
                    // final name, so nothing is uploaded unless Model25 reports a correct result.
                    AsyncTask<Object, Void, Object> isNickRepeat = new Model25(
                            new ModelCallback() {

                                @Override
                                public void onGetCorrectResult(Object object) {
                                    // Argument order must match the indexes SaveMeInfoT.doRequest
                                    // reads; the voice signature is read from mUserInfoObj at this
                                    // moment, so a guid returned earlier from the upload screen is
                                    // included.
                                    new SaveMeInfoT(EditPersonMsgActivity.this).execute(mUserId, mUserName, birthday, gender, location, job, signature, mUserInfoObj.optString(KEY_VOICE_SIGNATURE), mCategoryIds, mCategoryNames, simpleIntro);
                                }

                                @Override
                                public void onFail(String failMsg) {
                                }
                            }, mUserId, mUserName);
                    isNickRepeat.execute();
                }
                break;

            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    private void selectBirthday(){
        // An empty or unparseable stored birthday falls back to today, so the picker always opens
        // on a valid date.
        String birthday = mUserInfoObj.optString(KEY_BIRTHDAY);
        Date d;
        try {
            d = mBirthdayFormat.parse(birthday);
        } catch (ParseException e) {
            d = new Date();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        DatePickerDialog dpd = new DatePickerDialog(this, mBirthdayPickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dpd.setCancelable(true);
        dpd.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == 0 && resultCode == RESULT_OK && data != null){
            @SuppressWarnings("unchecked")
            HashMap<String, String> labelMap = (HashMap<String, String>) data.getSerializableExtra("label");
            mCategoryIds = list2String(labelMap.keySet(), ",");
            mCategoryNames = list2String(labelMap.values(), ",");
            
            if(!mCategoryNames.equals(""))
				mGVLabels.setVisibility(View.VISIBLE);
			else
				mGVLabels.setVisibility(View.GONE);
			
			LabelAdapter adapter = new LabelAdapter(this);
			String [] mCategory = mCategoryNames.split(",");
			adapter.setData(mCategory);
			mGVLabels.setAdapter(adapter);
        }else if(requestCode == 1 && resultCode == RESULT_OK){
            if(data != null){
                String audioGuid = data.getStringExtra("guid");
                try {
                    // The guid is only kept in mUserInfoObj and reaches the server when the
                    // profile is saved.
                    mUserInfoObj.put(KEY_VOICE_SIGNATURE, audioGuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ableListenSignature();
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Loads the user's record by primary key from UserTable; parseResultJSON narrows the response
     * to ResponseObject.UserTable, and handleParsedResult keeps it only when it is a non-null
     * JSONObject before filling the form.
     */
    private class QueryMeInfoT extends AsyncT{

        public QueryMeInfoT(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            return JNTV.queryByPrimarykey("UserTable", mUserId);
        }

        @Override
        public void handleParsedResult(Object r) {
            if(r != null && (r instanceof JSONObject)){
                mUserInfoObj = (JSONObject) r;

                fillUserInfo();
            }
        }

        @Override
        public Object parseResultJSON(JSONObject r) {
            JSONObject resObj = r.optJSONObject("ResponseObject");
            // Returns null when either level is missing, which leaves mUserInfoObj unset.
            return resObj != null ? resObj.optJSONObject("UserTable") : null;
        }

        @Override
        public String getErrorMessage() {
            return "查询用户信息失败";
        }

        @Override
        public void afterAll() {
            if(!isResultOK()){
                // 如果查询不成功则直接返回
                finish();
            }
        }
    }

    /**
     * Uploads the edited profile as a UserTable object keyed by RowKey, then mirrors the new name
     * and category ids into the login user.
     */
    private class SaveMeInfoT extends AsyncT{

        /**
         * Set by doRequest so parseResultJSON can copy the submitted values into the login user.
         */
        private String _username;
		private String _categoryList;

        public SaveMeInfoT(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            // Parameters are positional: id, name, birthday, gender, location, job, signature,
            // voice guid, category ids, category names, intro.
            String userId = (String) params[0];
            _username = (String) params[1];
            String birthday = (String) params[2];
            String gender = (String) params[3];
            String location = (String) params[4];
            String job = (String) params[5];
            String signature = (String) params[6];
            String audioLabel = (String) params[7];
            _categoryList = (String) params[8];
            String categoryNameList = (String) params[9];
            String simpleIntro = (String) params[10];
            JSONObject object = null;
            try {
                JSONObject usrObj = new JSONObject();
                JSONObject paramObj = new JSONObject();
                paramObj.put("RowKey", userId);
                paramObj.put(KEY_USERNAME, _username);
                paramObj.put(KEY_BIRTHDAY, birthday);
                paramObj.put(KEY_GENDER, gender);
                paramObj.put(KEY_LOCATION, location);
                paramObj.put(KEY_JOB, job);
                paramObj.put(KEY_SIGNATURE, signature);
                paramObj.put(KEY_VOICE_SIGNATURE, audioLabel);
                paramObj.put(KEY_CATEGORY_LIST, _categoryList);
                paramObj.put(KEY_CATEGORY_NAME_LIST, categoryNameList);
                paramObj.put(KEY_SIMPLE_INTRO, simpleIntro);

                usrObj.put("UserTable", paramObj);
                object = JNTV.insertOrUpdate(usrObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException while building the request leaves this null.
            return object;
        }

        @Override
        public void handleParsedResult(Object r) {
        }

        @Override
        public Object parseResultJSON(JSONObject r) {
            // Updates the in-memory login user and writes it to the "login" preferences, then
            // shows a success toast and closes the screen.
            LoginUser loginUser = ((JNTVApplication)getApplication()).getLoginUser();
            loginUser.setUserName(_username);
            loginUser.setCategoryList(_categoryList);
            LoginUser.saveToLocal(getSharedPreferences("login", 0), loginUser);
            Toast.makeText(EditPersonMsgActivity.this, "保存我的资料成功", Toast.LENGTH_SHORT).show();
            finish();
            return null;
        }

        @Override
        public String getErrorMessage() {
            return "保存我的资料失败";
        }

        @Override
        public void afterAll() {
        }
    }
}
