/*
 * A bottom dialog for writing a reply or comment and posting it in the background. Callers set the
 * subject and user fields with setData, then call show, which opens the dialog only when a
 * creating user id is set. The reply button wraps the trimmed text and the stored fields in a
 * D_Comment object and runs ReplyT. ReplyT shows a progress dialog, sends the object, hands the
 * returned comment to the listener and closes both dialogs. The soft keyboard opens after show and
 * is hidden on send, cancel and dismiss.
 */
package com.landalin.jntv.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyDialog implements View.OnClickListener,DialogInterface.OnCancelListener {
	private String mSubjectId;
	private String mCreateUser;
	private String mCreateUserName;
	private String mCreateUserIcon;
	private String mObjectType;
	private String mCommentType;
	private String mReplyId;
	private String mToUserId;
	private String mToUserName;
	private String mToUserIcon;
	private Dialog mDialog;
	private EditText mReplyInput;
	private Button mReplyButton;
	private Context mContext;
	private OnCommentListener mCommentListener;
	private ProgressDialog mProgress;

	/**
	 * The dialog and the progress dialog are built once here and reused on every show.
	 */
	public ReplyDialog(Context context) {
		mContext = context;
		
		mProgress = new ProgressDialog(context);
		mProgress.setMessage("请稍候...");

		this.mDialog = new Dialog(context, R.style.MyDialog);
		
		this.mDialog.setContentView(R.layout.layout_replay_dialog);
		this.mDialog.setCancelable(true);
		this.mDialog.setOnCancelListener(this);

		this.mReplyInput = (EditText) this.mDialog.findViewById(R.id.et_reply);
		this.mReplyButton = (Button) this.mDialog.findViewById(R.id.btn_reply);
		this.mReplyButton.setOnClickListener(this);
	}

	/**
	 * Only stores the values; nothing is checked until show and the reply click read them.
	 */
	public void setData(String subject, String fromUser,String fromUserName,
			String fromUserIcon, String objType, String commentType,
			String replyId, String toUser,String toUserName,String toUserIcon) {
		this.mSubjectId = subject;
		this.mCreateUser = fromUser;
		this.mCreateUserName = fromUserName;
		this.mCreateUserIcon = fromUserIcon;
		this.mObjectType = objType;
		this.mCommentType = commentType;
		this.mReplyId = replyId;
		this.mToUserId = toUser;
		this.mToUserName = toUserName;
		this.mToUserIcon = toUserIcon;
	}

	public void setCommentListener(OnCommentListener commentListener) {
		mCommentListener = commentListener;
	}

	@Override
	public void onClick(View v) {
		String content = this.mReplyInput.getText().toString().trim();
		// Input that is empty or only whitespace is ignored, and the dialog stays open.
		if (!TextUtils.isEmpty(content)) {
			hideIME();

			try {
				JSONObject obj = new JSONObject();

				JSONObject rows = new JSONObject();
				rows.put("SubjectID", this.mSubjectId);
				rows.put("F_CRUser", this.mCreateUser);
				rows.put("F_CRUserName", this.mCreateUserName);
				rows.put("F_CRUserIcon", this.mCreateUserIcon);
				rows.put("F_CRDATE", "");
				rows.put("Content", content);
				rows.put("ObjectType", this.mObjectType);
				rows.put("CommentType", this.mCommentType);
				rows.put("ReplyID", this.mReplyId);
				rows.put("ToUserID", this.mToUserId);
				rows.put("ToUserName", this.mToUserName);
				rows.put("ToUserIcon", this.mToUserIcon);
				
				obj.put("D_Comment", rows);

				new ReplyT(mContext).execute(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public void show(){
	        if(!TextUtils.isEmpty(this.mCreateUser)){
	                // The hint names the target user when one is set and otherwise asks for reply
	                // text; the input is cleared on every show.
	                if(!TextUtils.isEmpty(this.mToUserId)){
	                	this.mReplyInput.setHint("回复"+mToUserName+"：");
	                }else{
	                	this.mReplyInput.setHint("请输入回复内容：");
	                }
	                this.mReplyInput.setText(null);
	
	                // Pins the window to the bottom at full screen width and content height, with
	                // no dimming behind it.
	                Window dialogWindow = this.mDialog.getWindow();
	                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	                dialogWindow.setGravity(Gravity.BOTTOM);
	                lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
	                lp.width=WindowManager.LayoutParams.MATCH_PARENT;
	                lp.dimAmount=0.0f;
	                dialogWindow.setAttributes(lp);
	                // The keyboard toggle is queued only when the dialog was not already showing,
	                // and it runs 100 ms later on the main thread, after the dialog has been
	                // shown.
	                if (!this.mDialog.isShowing()) {
	                    this.mDialog.show();
	                    
	                    Handler handler = new Handler(Looper.getMainLooper());
	                    handler.postDelayed(new Runnable(){
	
	                        @Override
	                        public void run() {
	                                InputMethodManager inputManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
	                                inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	                        }
	                    }, 100);
	        }
	                
	    }
	}
	
	
	public void dismiss() {
		// The keyboard is hidden before closing, because hideIME looks up the dialog's focused
		// view.
		hideIME();
		if (null != this.mDialog && this.mDialog.isShowing()) {
			this.mDialog.dismiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		hideIME();
	}

	/**
	 * 隐藏输入法
	 * */
	private void hideIME() {
		InputMethodManager imm = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = this.mDialog.getCurrentFocus();
		// Nothing is hidden when no view in the dialog has focus.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 回复（评论）后的回调
	 * */
	public interface OnCommentListener {
		public void onCommentSent(JSONObject comment);
	}

	/**
	 * Runs the send through the project's async task base: onPreExecute shows the progress dialog,
	 * doRequest posts the object with JNTV.insertOrUpdate, parseResultJSON handles the response
	 * and afterAll hides the progress dialog.
	 */
	private class ReplyT extends AsyncT {

		public ReplyT(Context context) {
			super(context);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}
		
		@Override
		public JSONObject doRequest(Object... vas) {
			return JNTV.insertOrUpdate((JSONObject) vas[0]);
		}

		@Override
		public void handleParsedResult(Object parseResult) {

		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// The listener receives ResponseObject.D_Comment only when both objects are present;
			// the reply dialog is dismissed whether or not a listener is set or a comment came
			// back.
			if (mCommentListener != null) {
				JSONObject resObj = r.optJSONObject("ResponseObject");
				if (resObj != null) {
					if(resObj.optJSONObject("D_Comment")!=null){
						JSONObject newComment = resObj.optJSONObject("D_Comment");
						if (newComment != null) {
							mCommentListener.onCommentSent(newComment);
						}
					}
					
				}
			}
			dismiss();
			return null;
		}

		@Override
		public String getErrorMessage() {
			// Message returned to the base task for a failed submit.
			return "提交评论失败";
		}

		@Override
		public void afterAll() {
			mProgress.dismiss();
		}
	}
}
