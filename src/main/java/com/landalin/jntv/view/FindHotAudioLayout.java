/*
 * Renders one section of a discovery screen: a title bar and up to three item slots, each showing
 * an anchor, an album or an audio depending on the section name given to setData. The constructor
 * inflates the layout and sizes every slot from the screen width. setData then picks the column
 * type, and setData2ViewHolder fills each slot and wires its operation button and, for audio, its
 * play button. An operation tap starts an AudioCollectAndCancelTask, but only when no earlier task
 * is still running. The task's callback flips the bean's operated flag, adjusts an anchor's fan
 * count and rebinds the slot, while a tap on the slot itself opens the matching screen.
 */
package com.landalin.jntv.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.AnchorBean;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.model.AudioCollectAndCancelTask;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.VLCTool;

import java.util.ArrayList;
import java.util.List;

import libcore.io.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

public class FindHotAudioLayout extends LinearLayout implements View.OnClickListener{
	private Context mContext;
	private AudioServiceController mController;
	/**
	 * Horizontal spacing in pixels, 1/32 of the screen width. A 720 px screen gives 22 (22.5
	 * truncated by the int cast). It is reused as padding and margin throughout every slot.
	 */
	private int mMarginWidth = 0;
	public static final String COLUMN_TYPE = "column_type";
	/**
	 * These are the values mType can hold. setData2ViewHolder and onClick switch on them to decide
	 * which bean class each list item is cast to.
	 */
	public static final String COLUMN_TYPE_ANCHOR = "UserTable";
	public static final String COLUMN_TYPE_ALBUM = "D_Album";
	public static final String COLUMN_TYPE_HOT_AUDIO= "D_Audio";
	private String mType;
	/**
	 * Side of the square icon in pixels, screenWidth * 106 / 640. On a 720 px screen that is 76320
	 * / 640 = 119 after integer division.
	 */
	private int mContentHeight = 0;
	private FindItemTitleBar mTitleBar;
	private ViewHolder mAnchor0Holder;
	private ViewHolder mAnchor1Holder;
	private ViewHolder mAnchor2Holder;
	private View mDivide;
	/**
	 * List bound by the most recent setData. Click listeners read it when tapped, not when they
	 * were set, so they always see the current list.
	 */
	private List<?> mArray;
	/**
	 * At most one request runs at a time. A new one is refused while this task reports it is not
	 * over.
	 */
	private AudioCollectAndCancelTask mOperateTask;
	/**
	 * Copy of the mArray reference taken when a request starts, so the callback updates the item
	 * that was tapped even if setData binds another list meanwhile.
	 */
	private List<?> mOperateArray;
	public FindHotAudioLayout(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Must run before setData, because it creates the three holders that setData binds.
	 */
	private void init(Context context){
		mContext = context;
		inflate(context, R.layout.find_row_hot_voice, this);
		mTitleBar = (FindItemTitleBar) findViewById(R.id.titlebar);
		mDivide = findViewById(R.id.list_divide);
		// The divider is half of 1/32 of the screen width, e.g. 22 / 2 = 11 px on a 720 px screen.
		// The context must be an Activity, because the screen width is read through one.
		int d = (int) (FileUtil.getScreenWidth((Activity) context) * 0.03125f);
		LinearLayout.LayoutParams ll0 = (LayoutParams) mDivide.getLayoutParams();
		ll0.height = d / 2;
		mContext = context;
		mController = AudioServiceController.getInstance();
		// Both sizes are set here, before initViewHolder is called below, because initViewHolder
		// sizes child views from them.
		mMarginWidth = (int) (FileUtil.getScreenWidth((Activity) context) * 0.03125f);
		mContentHeight = FileUtil.getScreenWidth((Activity) context) * 106 / 640;
		LinearLayout ray0 = (LinearLayout) findViewById(R.id.view_anchor0);
		// Tags "0" to "2" are parsed back into list positions in onClick, so they must follow the
		// order of the holders.
		ray0.setTag("0");
		ray0.setOnClickListener(this);
		LinearLayout ray1 = (LinearLayout) findViewById(R.id.view_anchor1);
		ray1.setTag("1");
		ray1.setOnClickListener(this);
		LinearLayout ray2 = (LinearLayout) findViewById(R.id.view_anchor2);
		ray2.setTag("2");
		ray2.setOnClickListener(this);
		// Only the first slot gets no top padding, so spacing appears between slots but not above
		// the first one.
		mAnchor0Holder = initViewHolder(ray0, true);
		mAnchor1Holder = initViewHolder(ray1, false);
		mAnchor2Holder = initViewHolder(ray2, false);
	}
	
	/**
	 * Any section name other than the three known ones falls back to the hot-audio type. isLast
	 * hides the divider under the final section.
	 */
	public void setData(String sectionName, List<?> array, boolean isLast){
		mArray = array;
		switch (sectionName) {
		case "热门专辑":
			mType = COLUMN_TYPE_ALBUM;
			break;
		case "热门主播":
			mType = COLUMN_TYPE_ANCHOR;
			break;
		case "热门声音":
			mType = COLUMN_TYPE_HOT_AUDIO;
			break;
		default:
			mType = COLUMN_TYPE_HOT_AUDIO;
			break;
		}
		// The title bar gets an empty first argument and the section name as its text.
		mTitleBar.setData("",sectionName);
		if(isLast){
			
			mDivide.setVisibility(View.GONE);
		}else{
			mDivide.setVisibility(View.VISIBLE);
		}
		// Only the first three items are bound. Slots with no item are hidden.
		ViewHolder[] holders = {mAnchor0Holder, mAnchor1Holder, mAnchor2Holder};
		for(int i = 0; i < holders.length; i ++){
			boolean hasItem = array != null && i < array.size();
			holders[i].totalLayout.setVisibility(hasItem ? View.VISIBLE : View.GONE);
			if(hasItem) setData2ViewHolder(holders[i], array.get(i));
		}
	}
	
	/**
	 * Sizes the slot's children from mContentHeight and mMarginWidth, so both must already be set.
	 * The holder keeps references to the views, so later binds do not need findViewById again.
	 */
	public ViewHolder initViewHolder(View emptyView, boolean isFirstHolder){
		ViewHolder holder = new ViewHolder();
		holder.totalLayout =  (LinearLayout) emptyView;
		holder.contentLayout = (LinearLayout) emptyView.findViewById(R.id.ll_content);
		LayoutParams llContentParams = (LayoutParams) holder.contentLayout.getLayoutParams();
		// Row height is the icon height plus one margin, which the bottom padding below takes up,
		// so the icon fits exactly above it.
		llContentParams.height = mContentHeight + mMarginWidth;
		holder.contentLayout.setPadding(0, 0, 0, mMarginWidth);
		holder.iconParent = (RelativeLayout) emptyView.findViewById(R.id.rl_icon);
		LayoutParams rlIconParams = (LayoutParams) holder.iconParent.getLayoutParams();
		rlIconParams.height = mContentHeight;
		rlIconParams.width = mContentHeight;
		rlIconParams.setMargins(0, 0, mMarginWidth, 0);
		holder.icon = (NetworkImageView) emptyView.findViewById(R.id.iv_audio_icon);
		RelativeLayout.LayoutParams rlIconCoverParam = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
		rlIconCoverParam.width = mContentHeight;
		rlIconCoverParam.height = mContentHeight;
		holder.play = (ImageView) emptyView.findViewById(R.id.iv_play_pause);
		holder.title = (TextView) emptyView.findViewById(R.id.tv_audio_name);
		holder.simpleIntro = (TextView) emptyView.findViewById(R.id.tv_audio_simple);
		holder.simpleIntro.setPadding(0, mMarginWidth / 2, 0, 0);
		holder.number = (TextView) emptyView.findViewById(R.id.tv_num);
		holder.number.setPadding(mMarginWidth / 4, 0, 0, 0);
		holder.numIcon = (ImageView) emptyView.findViewById(R.id.num_icon);
		holder.operation = (TextView) emptyView.findViewById(R.id.tv_operation);
		LayoutParams tvOperationParams = (LayoutParams) holder.operation.getLayoutParams();
		tvOperationParams.width = LayoutParams.WRAP_CONTENT;
		// The button wraps its text and sits one margin to the right of the text column.
		tvOperationParams.setMargins(mMarginWidth * 1, 0, 0, 0);
		if(isFirstHolder){
			holder.totalLayout.setPadding(mMarginWidth, 0, mMarginWidth, 0);
		}else{
			holder.totalLayout.setPadding(mMarginWidth, mMarginWidth, mMarginWidth, 0);
		}
		return holder;
	}
	
	/**
	 * Casts o by mType, so the list items must match the current column type. Each branch resets
	 * the play visibility, the title drawable and the count icon, because a holder keeps its old
	 * state when it is rebound with a different type.
	 */
	public void setData2ViewHolder(ViewHolder holder, Object o){
		String audioName;
		String simpleIntro;
		String iconUrl;
		String location;
		String playTime;
		switch (mType) {
		case COLUMN_TYPE_ANCHOR:
			AnchorBean bean = (AnchorBean) o;
			holder.play.setVisibility(View.INVISIBLE);
			audioName = bean.getName();
			simpleIntro = bean.getSimpleIntro();
			iconUrl = Dynamic.getFindPhotoUrl(bean.getIcon());
			playTime = FileUtil.clearNull2Zero(bean.getFansNum());
			holder.title.setText(FileUtil.findNewLine(audioName, 13));
			if(TextUtils.isEmpty(simpleIntro)){
				holder.simpleIntro.setText("未设置签名");
			}else {
				holder.simpleIntro.setText(FileUtil.findNewLine(simpleIntro, 16));
			}
			holder.icon.setImageUrl(iconUrl, VolleySingleton.getInstance(JNTVApplication.getAppContext()).getImageLoader());
			holder.icon.setDefaultImageResId(R.drawable.default_anchor);
			holder.number.setText(playTime);
			holder.numIcon.setImageResource(R.drawable.find_icon_anchor);
			
			// Any value other than "1", null included, counts as not followed. The listener
			// captures this value, so after a successful request the rebind installs a new
			// listener that holds the flipped state.
			String anchorIsOperated = "1".equals(bean.getIsOperated()) ? "1" : "0";
			holder.operation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(LoginUtils.loginToDo(mContext)){
						// A second tap while a request is pending only shows a wait toast.
						if(mOperateTask != null && !mOperateTask.isTaskOver()){
							Toast.makeText(mContext, "正在处理中，请稍后...", Toast.LENGTH_LONG).show();
						}else{
							int index = 0;
							// The slot index comes from comparing the holder by identity with the
							// three fields; any other holder is treated as slot 2.
							if(holder == mAnchor0Holder){
								index = 0;
							}else if(holder == mAnchor1Holder){
								index = 1;
							} else {
								index = 2;
							}
							LoginUser user = ((JNTVApplication)mContext.getApplicationContext()).getLoginUser();
							mOperateTask = new AudioCollectAndCancelTask(mCallback, user.getUserId(), anchorIsOperated, bean.getId(), "anchor");
							// Snapshot of the current list. The callback reads the model back from
							// it at this index.
							mOperateArray = mArray;
							mOperateTask.setIndex(index);
							mOperateTask.execute();
						}
					}
				}
			});
			// The button's icon, colour and label follow the state captured at bind time.
			if("1".equals(anchorIsOperated)){
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.find_icon_focus, 0, 0);
				holder.operation.setTextColor(mContext.getResources().getColor(R.color.find_operate_chosed));
				holder.operation.setText("已关注");
			}else{
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.find_icon_unfocus, 0, 0);
				holder.operation.setTextColor(mContext.getResources().getColor(R.color.find_operate_unchosed));
				holder.operation.setText("关注");
			}
			
			// Verified anchors get a badge on the right of the title. The album and audio branches
			// clear it, since a reused holder may still show one.
			boolean isV = "1".equals(bean.getIsVerify()) ? true : false ;
			if(isV){
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.me_verify, 0);
			} else {
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		    }
			break;
		case COLUMN_TYPE_ALBUM:
			AlbumBean albumbean = (AlbumBean) o;
			holder.play.setVisibility(View.INVISIBLE);
			audioName = albumbean.getName();
			simpleIntro = albumbean.getSimpleIntro();
			iconUrl = Dynamic.getFindPhotoUrl(albumbean.getIcon());
			String AlbumnumberNum = FileUtil.clearNull2Zero(albumbean.getAudioNum());
			holder.title.setText(FileUtil.findNewLine(audioName, 13));
			if(TextUtils.isEmpty(simpleIntro)){
				holder.simpleIntro.setText("未设置简介");
			}else {
				String filteredIntro = FileUtil.findNewLine(simpleIntro, 16);
				// If the trimmed intro comes back empty, the placeholder text is shown.
				holder.simpleIntro.setText(TextUtils.isEmpty(filteredIntro) ? "未设置简介" : filteredIntro);
			}
			holder.icon.setImageUrl(iconUrl, VolleySingleton.getInstance(JNTVApplication.getAppContext()).getImageLoader());
			holder.icon.setDefaultImageResId(R.drawable.default_icon);
			holder.number.setText(AlbumnumberNum);
			holder.numIcon.setImageResource(R.drawable.find_icon_alubm);
			
			// Same capture rule as for anchors: anything but "1" is the "0" state sent with the
			// request.
			String albumIsOperated = "1".equals(albumbean.getIsOperated()) ? "1" : "0";
			holder.operation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(LoginUtils.loginToDo(mContext)){
						if(mOperateTask != null && !mOperateTask.isTaskOver()){
							Toast.makeText(mContext, "正在处理中，请稍后...", Toast.LENGTH_LONG).show();
						}else{
							int index = 0;
							if(holder == mAnchor0Holder){
								index = 0;
							}else if(holder == mAnchor1Holder){
								index = 1;
							} else {
								index = 2;
							}
							LoginUser user = ((JNTVApplication)mContext.getApplicationContext()).getLoginUser();
							mOperateTask = new AudioCollectAndCancelTask(mCallback, user.getUserId(), albumIsOperated, albumbean.getId(), "album");
							mOperateArray = mArray;
							mOperateTask.setIndex(index);
							mOperateTask.execute();
						}
					}
				}
			});
			if("1".equals(albumIsOperated)){
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.find_icon_subscribe, 0, 0);
				holder.operation.setTextColor(mContext.getResources().getColor(R.color.find_operate_chosed));
				holder.operation.setText("已订阅");
			}else{
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.find_icon_unsubscribe, 0, 0);
				holder.operation.setTextColor(mContext.getResources().getColor(R.color.find_operate_unchosed));
				holder.operation.setText("订阅");
			}
			
			holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			
			break;
		case COLUMN_TYPE_HOT_AUDIO:
			AudioBean albumbean2 = (AudioBean) o;
			holder.play.setVisibility(View.VISIBLE);
			audioName = albumbean2.getName();
			simpleIntro = albumbean2.getSimpleIntro();
			iconUrl = Dynamic.getFindPhotoUrl(albumbean2.getIcon());
			// The URL built from the guid is only used to ask the controller whether this audio is
			// the one playing, which picks the pause or play icon.
			location = Dynamic.formURL(albumbean2.getGuid());
			playTime = FileUtil.clearNull2Zero(albumbean2.getPlayNum());
			holder.title.setText(FileUtil.findNewLine(audioName, 13));
			if(TextUtils.isEmpty(simpleIntro)){
				holder.simpleIntro.setText("未设置简介");
			}else {
				holder.simpleIntro.setText(FileUtil.findNewLine(simpleIntro, 16));
			}
			holder.icon.setImageUrl(iconUrl, VolleySingleton.getInstance(JNTVApplication.getAppContext()).getImageLoader());
			holder.icon.setDefaultImageResId(R.drawable.default_icon);
			holder.play.setImageResource(VLCTool.isMediaPlaying(mController, location) ?  R.drawable.ic_suspend : R.drawable.ic_play);
			holder.number.setText(playTime);
			holder.numIcon.setImageResource(R.drawable.find_icon_play);
			
			// Queues every item of mArray as media and starts at this slot's index. Exceptions are
			// printed and then dropped. An empty or null list does nothing.
			holder.play.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							ArrayList<Media> medias = new ArrayList<Media>();
							if(mArray != null && mArray.size() > 0){
								for(int i = 0; i < mArray.size(); i ++){
									AudioBean audioBean = (AudioBean) mArray.get(i);
									Media media = Media.fromAudioBean(audioBean);
									medias.add(media);
								}
								int index = 0;
								if(holder == mAnchor0Holder){
									index = 0;
								}else if(holder == mAnchor1Holder){
									index = 1;
								} else {
									index = 2;
								}
								VLCTool.playPauseLiveMedia(mController, medias, index);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			});
			
			String audioIsOperated = "1".equals(albumbean2.getIsOperated()) ? "1" : "0";
			holder.operation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(LoginUtils.loginToDo(mContext)){
						if(mOperateTask != null && !mOperateTask.isTaskOver()){
							Toast.makeText(mContext, "正在处理中，请稍后...", Toast.LENGTH_LONG).show();
						}else{
							int index = 0;
							if(holder == mAnchor0Holder){
								index = 0;
							}else if(holder == mAnchor1Holder){
								index = 1;
							} else {
								index = 2;
							}
							LoginUser user = ((JNTVApplication)mContext.getApplicationContext()).getLoginUser();
							// The object type "audio" is handed back through the task, and
							// toastInfoAndUpdateCount uses it to choose the toast and the bean
							// cast.
							mOperateTask = new AudioCollectAndCancelTask(mCallback, user.getUserId(), audioIsOperated, albumbean2.getId(), "audio");
							mOperateArray = mArray;
							mOperateTask.setIndex(index);
							mOperateTask.execute();
						}
					}
				}
			});
			if("1".equals(audioIsOperated)){
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.find_saved, 0, 0);
				holder.operation.setTextColor(mContext.getResources().getColor(R.color.find_operate_chosed));
				holder.operation.setText("已收藏");
			}else{
				holder.operation.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.find_unsaved, 0, 0);
				holder.operation.setTextColor(mContext.getResources().getColor(R.color.find_operate_unchosed));
				holder.operation.setText("收藏");
			}
			holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		default:
			break;
		}	
	}
	
	
	/**
	 * 
	 * @param index 0,表示第一条数据; 1,表示第二条数据; 2,表示第三条数据.
	 * @param type 如果是"1"表示已关注,则现在取消关注; 否则是"0",表示 未关注,现在变成已关注
	 */
	public void toastInfoAndUpdateCount(Object operatedModel,String operateObjectType,String type, int index){
		// True when the new state is operated, which happens when the old type was "0".
		boolean isOperated = "0".equals(type) ? true : false;
		switch (operateObjectType) {
		case "anchor":
			if(type.equals("0")){
				Toast.makeText(mContext, "主播关注成功!", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mContext, "取消关注主播成功!", Toast.LENGTH_LONG).show();
			}
			((AnchorBean)operatedModel).setIsOperated(isOperated ? "1" : "0");
			break;
		case "album":
			if(type.equals("0")){
				Toast.makeText(mContext, "专辑订阅成功!", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mContext, "取消订阅专辑成功!", Toast.LENGTH_LONG).show();
			}
			((AlbumBean)operatedModel).setIsOperated(isOperated ? "1" : "0");
			break;
		case "audio":
			if(type.equals("0")){
				Toast.makeText(mContext, "声音收藏成功!", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mContext, "取消收藏声音成功!", Toast.LENGTH_LONG).show();
			}
			((AudioBean)operatedModel).setIsOperated(isOperated ? "1" : "0");
			break;
		default:
			break;
		}
		// Fan count example: "5" becomes "6" with type "0" and "4" with type "1". An empty or "0"
		// count becomes "1" when following and stays "0" when unfollowing, so a zero count is
		// never decremented.
		if(operatedModel instanceof AnchorBean){
			AnchorBean anchorBean = (AnchorBean)operatedModel;
			String str = anchorBean.getFansNum();
			String newLableNum = "0";
			if(!TextUtils.isEmpty(str) && Integer.valueOf(str) != 0){
				int i = 0;
				if(type.equals("0")){
					i =  Integer.valueOf(str) + 1;
				}else{
					i = Integer.valueOf(str) - 1;
				}
				newLableNum = String.valueOf(i);
			}else{
				newLableNum = type.equals("0")?"1":"0";
			}
			anchorBean.setFansNum(newLableNum);
		}
		// Rebinding rebuilds the button's look and listener from the flipped flag and the new
		// count.
		if(index == 0){
			setData2ViewHolder(mAnchor0Holder, operatedModel);
		}else if(index == 1){
			setData2ViewHolder(mAnchor1Holder, operatedModel);
		}else if(index == 2){
			setData2ViewHolder(mAnchor2Holder, operatedModel);
		}
	}
	
	/**
	 * Passed to every AudioCollectAndCancelTask. onFail shows the failure text as a toast and
	 * leaves the model and the slot unchanged.
	 */
	ModelCallback mCallback = new ModelCallback() {
		
		@Override
		public void onGetCorrectResult(Object result) {
			// The index, object type and old state all come from the finished task. The model is
			// read from the list bound when the request started, and the slot is rebound only if
			// that list is still bound.
			if(mOperateTask != null){
				int index = mOperateTask.getOperateIndex();
				// The index is valid for mOperateArray, because it was taken from the slot bound
				// to that same list.
				Object operatedModel = mOperateArray.get(index);
				toastInfoAndUpdateCount(operatedModel, mOperateTask.getOperateObject(), mOperateTask.getOperateType(), mOperateArray == mArray ? index : -1);
			}
			
		}
		
		@Override
		public void onFail(String failString) {
			Toast.makeText(mContext, failString, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Handles taps on the three slot layouts; the play and operation buttons have their own
	 * listeners. The tag set in init gives the list position, and mType picks the destination.
	 */
	@Override
	public void onClick(View v) {
		if(v instanceof  LinearLayout){
			String viewTag = "" + v.getTag();
			// Integer.valueOf turns the tag string "0" to "2" back into the slot position.
			int postion = Integer.valueOf(String.valueOf(viewTag));
			switch (mType) {
			case COLUMN_TYPE_ANCHOR:
				RedirectActivity.redirect2AnchorActivity(mContext,((AnchorBean)mArray.get(postion)).getId());
				break;
			case COLUMN_TYPE_ALBUM:
				// The album bean is turned into JSON with Gson and parsed into a JSONObject, the
				// form the redirect takes. On a JSONException the trace is printed and no screen
				// opens.
				Gson gson = new Gson();
				String albumBeantemp = gson.toJson(mArray.get(postion), AlbumBean.class);
				JSONObject json = null;
				try {
					json = new JSONObject(albumBeantemp);
					RedirectActivity.redirect2AlbumActivity(mContext,json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case COLUMN_TYPE_HOT_AUDIO:
				// The whole section goes to the player as media, so it can move between items,
				// starting at the tapped position.
				ArrayList<Media> medias = new ArrayList<Media>();
				for(int j = 0; j < mArray.size(); j ++){
					AudioBean audioBean = (AudioBean) mArray.get(j);
					Media media = Media.fromAudioBean(audioBean);
					medias.add(media);
				}
				RedirectActivity.redirect2PlayingNoLiveActivity2(mContext, medias, postion);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * One slot's views, created once per slot by initViewHolder and refilled by setData2ViewHolder
	 * on every bind.
	 */
	class ViewHolder{
		LinearLayout totalLayout;
		LinearLayout contentLayout;
		RelativeLayout iconParent;
		public NetworkImageView icon;
		ImageView play;
		TextView title;
		TextView simpleIntro;
		ImageView numIcon;
		TextView number;
		TextView operation;
		@Override
		public String toString() {
			return  title.getText().toString() + simpleIntro.getText().toString() + number.getText().toString();
		}
		
	}
}
