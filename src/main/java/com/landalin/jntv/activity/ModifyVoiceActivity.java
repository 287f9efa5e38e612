/*
 * Edits an audio item passed in as a JSON string under "json" and saves selected fields back.
 * Label and image results return through onActivityResult, which writes labels into mVoiceJSON
 * and, as soon as a crop finishes, uploads the cached cover file. The upload listener keeps the
 * new GUID only if it matches the latest upload recorded in mFileInfo, and the save in onClick
 * copies that GUID into "Icon" along with the name and brief. ModifyAudioT then sends six fields
 * under "D_Audio" and returns the whole edited JSON to the caller.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.ViewUtil;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 修改声音信息
 * 
 */
public class ModifyVoiceActivity extends NoTitleActivity    implements    View.OnClickListener {

	private ImageView                   mVoiceCover;
	private EditText                    mAudioName;
	private EditText                    mAudioBrief;
	private TextView                    mVoiceLabels;
	/**
	 * Working copy of the item: only six of its fields are sent, but the whole object is returned
	 * to the caller.
	 */
	private JSONObject                  mVoiceJSON;
	
	/**
	 * 声音的类别
	 */
	private String                      mAudioCategoryList;
	/**
	 * 声音标签
	 */
	private String                      mAudioLabel;
	private ImageLoader                 mImageLoader;
	/**
	 * 上传声音封面到网盘  时使用
	 */
	private FileInfo                    mFileInfo;
	/**
	 * 已上传成功的声音封面 GUID
	 */
	private String                      mUploadedCoverGuid;
	private LoginUser                   mLoginUser;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		mImageLoader = ImageLoader.getInstance( );
		try {
			// Parsing happens before setContentView, so a bad or empty extra closes the screen
			// without inflating the layout.
			mVoiceJSON = new JSONObject( getIntent( ).getStringExtra( "json" ) );
		} catch (Exception e) {
			e.printStackTrace( );
		}
		if( mVoiceJSON == null || mVoiceJSON.length( ) <= 0 ){
			finish( );
			return;
		}
		setContentView( R.layout.activity_modify_voice );
		mVoiceCover   = ( ImageView     ) findViewById( R.id.iv_voice_icon    );
		
		findViewById( R.id.rl_chose_image ).setOnClickListener( this );
		mLoginUser = ( ( JNTVApplication )this.getApplication( ) ).getLoginUser( );
		mAudioName    = ( EditText      ) findViewById( R.id.et_audio_name );
		mAudioBrief   = ( EditText      ) findViewById( R.id.et_audio_brief );
		mVoiceLabels  = ( TextView      ) findViewById( R.id.tv_labels );
		findViewById( R.id.btn_set_labels ).setOnClickListener( this );
		( ( TextView )findViewById( R.id.tv_num1_title ) ).setText(  "编辑声音详情"  );
		AppUtils.setViewVisibility( findViewById( R.id.tv_broadcast ) , View.INVISIBLE );
		findViewById( R.id.iv_back ).setOnClickListener( this );
		findViewById( R.id.btn_save ).setOnClickListener( this );
		// fill() needs both the views found above and a non-empty mVoiceJSON.
		fill();
	}

	private void fill( ) {
		mAudioName.setText( mVoiceJSON.optString( "Name" ) );
		mAudioBrief.setText( mVoiceJSON.optString( "Brief" ) );
		mAudioCategoryList = mVoiceJSON.optString( "CategoryList" );
		mAudioLabel = mVoiceJSON.optString( "Label" );
		mVoiceLabels.setText( mAudioLabel );
		mImageLoader.displayImage( Dynamic.getPhotoUrl( mVoiceJSON.optString( "Icon" ) ) , 
		                           mVoiceCover , 
		                           DisplayOptions.musicOpts( ) );
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult( int requestCode , int resultCode , Intent data ) {
		// Every branch requires RESULT_OK, so a cancelled label pick, image pick or crop changes
		// nothing. Codes: 0 is labels, 1 is a picked image, 2 is a finished crop, and 3 crops the
		// cached file again.
		if ( resultCode == RESULT_OK ) {
			switch ( requestCode ) {
			case 0:
				HashMap<String, String> label = (HashMap<String, String>) data
						.getSerializableExtra("label");
				try {
					// Keys go to CategoryList and values to Label; both come from one HashMap with
					// the same iteration order, so the pairs stay aligned.
					mVoiceJSON.put("CategoryList", collectionToStr(label.keySet()));
					mVoiceJSON.put("Label", collectionToStr(label.values()));
					mVoiceLabels.setText( collectionToStr( label.values( ) ) );
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Uri uri = data.getData();
				Intent intent1 = new Intent(ModifyVoiceActivity.this, CropImageViewActivity.class);
				byte[] bytes = uri.toString().getBytes();
				intent1.putExtra("path_in_byte", bytes);
				// Request code 2 routes the crop result back into case 2 of this method.
				startActivityForResult(intent1, 2);
				break;
			case 2:
				Bitmap bm = BitmapFactory.decodeFile( getExternalCacheDir( ) + File.separator + "dingdongicon.png", null);
				mVoiceCover.setImageBitmap( bm );
				// The upload starts when the crop returns, not at save, so the GUID can already be
				// known when the user taps save.
				updateIcon2Pan( getExternalCacheDir( ) + File.separator + "dingdongicon.png" );
				break;
			case 3:
				try {
					Intent intent2 = new Intent( this, CropImageViewActivity.class);
					// Here the crop screen gets the cached file's path under "ImgPath" instead of
					// a URI.
					intent2.putExtra( "ImgPath",  getExternalCacheDir( ) + File.separator + "dingdongicon.png" );
					startActivityForResult( intent2, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/*
	 * 封面图片上传的监听器, 监听是否上传下载更新了一个新的图片.
	 */
	private FileUploadTask.OnCompleteListener muploadCoverCompleteListener = new FileUploadTask.OnCompleteListener() {
		// The listener reports the outcome. On success the new GUID is kept and reaches "Icon" at
		// save time.
		@Override
		public void onSuccess( FileInfo fileInfo ) {
			// The GUID check ties the result to the latest upload. If a second crop has started a
			// new upload, mFileInfo holds the newer GUID and the earlier upload's success is
			// ignored.
			if ( mFileInfo != null && fileInfo != null && mFileInfo.getGuid( ) != null
					&& mFileInfo.getGuid( ).equals( fileInfo.getGuid( ) ) ) {
				mUploadedCoverGuid = fileInfo.getGuid( );
			}
			// The toast uses the application context rather than this activity.
			Toast.makeText( JNTVApplication.getAppContext(),  "上传声音封面成功!" , Toast.LENGTH_SHORT ).show( );
		}

		@Override
		public void onProgressUpdate( long transferredSize, long totalSize) {	
		}
		
		@Override
		public void onFailure( FileInfo fileInfo , String strMsg) {
			Toast.makeText( JNTVApplication.getAppContext(),  strMsg,     Toast.LENGTH_SHORT ).show( );
		}
	};
	
	/************************************************************************************
                         上传声音封面图片到网盘上
	***********************************************************************************/
	public void updateIcon2Pan(String imagePath) {
		String     mLocalDir     = null;
		String     mLocalName    = null;
		// Splits at the last '/': "/cache/dingdongicon.png" gives the name "dingdongicon.png" and
		// the directory "/cache/".
		mLocalName = imagePath.substring( imagePath.lastIndexOf("/") + 1 );
		mLocalDir  = imagePath.substring( 0, imagePath.lastIndexOf("/" ) + 1 );
		mFileInfo = new FileInfo();
		// Clearing the old GUID means a save made during this upload keeps the original Icon, not
		// the cover from an earlier upload.
		mUploadedCoverGuid = null;
		// A fresh GUID identifies the upload and the listener's match check, and names the file as
		// GUID plus ".png" under the user's root directory.
		String guid = GUID.randomGUID().toString();
		mFileInfo.setGuid(guid);
		mFileInfo.setLocalName(mLocalName);
		mFileInfo.setDisplayName( guid + ".png" );
		mFileInfo.setDescribe("声音封面文件");
		mFileInfo.setPath(mLocalDir);
		mFileInfo.setParentGuid(mLoginUser.getRootDirGUID());
		
		FileUploadTask upLoadTask = new FileUploadTask( this );
		upLoadTask.setOnCompleteListener( muploadCoverCompleteListener );
		upLoadTask.execute( mFileInfo, mLoginUser.getUserId( ), mLoginUser.getPassword( ) );
	}
	
	/**
	 * Joins the items with commas in iteration order; for example a, b gives "a,b", and null or
	 * empty gives "".
	 */
	private String collectionToStr( Collection< String > collection ){
		StringBuilder s = new StringBuilder();
		if( collection != null && collection.size( ) > 0 ){
			Iterator< String > iterator = collection.iterator( );
			String tmp = iterator.next();
			s.append( tmp );
			while( iterator.hasNext( ) ){
				tmp = iterator.next();
				s.append( "," ).append( tmp );
			}
		}
		return s.toString( );
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId( )) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_set_labels:
			Intent intent = new Intent( this , LabelActivity.class );
			// LabelActivity receives the current CategoryList, which includes any label choice
			// already made on this screen.
			intent.putExtra( "category_list" , mVoiceJSON.optString( "CategoryList" ) );
			startActivityForResult( intent , 0 );
			break;
		case R.id.btn_save:
			String name = mAudioName.getText().toString().trim();
			// A blank name stops the save before the JSON is changed or a request starts.
			if( TextUtils.isEmpty( name ) ){
				Toast.makeText( this , "声音名称不能为空" , Toast.LENGTH_SHORT ).show( );
				break;
			}
			String brief = mAudioBrief.getText().toString().trim();
			try{
				mVoiceJSON.put( "Name" , name );
				mVoiceJSON.put( "Brief" , brief);
				// "Icon" is changed only after a cover chosen on this screen finished uploading;
				// otherwise the original value is kept.
				if (mUploadedCoverGuid != null) {
					mVoiceJSON.put( "Icon", mUploadedCoverGuid );
				}
			}catch( JSONException e ){
				e.printStackTrace();
			}
			// Save does not wait for a pending cover upload; it sends whatever Icon is current.
			new ModifyAudioT( this ).execute();
			break;
		case R.id.rl_chose_image:
			// The image-source dialog opens only when LoginUtils.loginToDo returns true.
			if( LoginUtils.loginToDo( this ) ){
				Dialog dialog = ViewUtil.choseImageDialog(this, this);
				dialog.show( );
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the edited fields: doRequest builds the body, parseResultJSON returns the result to
	 * the caller and closes the screen, and afterAll dismisses the dialog.
	 */
	private class ModifyAudioT extends AsyncT {
		private ProgressDialog      mProgressDialog;
		public ModifyAudioT( Context c ) {
			super( c );
			mProgressDialog = new ProgressDialog( c );
			mProgressDialog.setMessage( "提交中，请稍候" );
			mProgressDialog.setCancelable( true );
		}
		
		@Override
		protected void onPreExecute( ) {
			super.onPreExecute( );
			mProgressDialog.show( );
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			JSONObject json = new JSONObject();
			try {
				JSONObject audio = new JSONObject();
				// RowKey identifies the record being updated. optString turns any missing field
				// into an empty string rather than omitting it.
				audio.put( "RowKey"              , mVoiceJSON.optString( "RowKey" ) );
				audio.put( "Name"                , mVoiceJSON.optString( "Name" ) );
				audio.put( "Brief"               , mVoiceJSON.optString( "Brief" ) );
				audio.put( "CategoryList"        , mVoiceJSON.optString( "CategoryList" ) );
				audio.put( "Label"               , mVoiceJSON.optString( "Label" ) );
				audio.put( "Icon"                , mVoiceJSON.optString( "Icon" ) );
				json.put( "D_Audio" , audio );
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
			return JNTV.insertOrUpdate( json );
		}

		@Override
		public void handleParsedResult(Object parsedResult) {
			
		}

		@Override
		public Object parseResultJSON(JSONObject jsonObj) {
			Toast.makeText( ModifyVoiceActivity.this , "修改声音信息成功" ,Toast.LENGTH_SHORT ).show( );
			Intent data = new Intent( );
			// The whole mVoiceJSON goes back to the caller, not just the six fields that were
			// sent.
			data.putExtra( "json" , mVoiceJSON.toString( ) );
			setResult( ModifyVoiceActivity.RESULT_OK , data );
			finish( );
			return null;
		}

		@Override
		public String getErrorMessage( ) {
			return "修改声音信息失败";
		}
		
		@Override
		public void afterAll( ) {
			mProgressDialog.dismiss( );
		}
	}
}
