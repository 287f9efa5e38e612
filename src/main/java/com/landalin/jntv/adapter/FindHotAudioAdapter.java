/*
 * Fills a list with rows of one of three kinds, which are sounds, albums or anchors, and picks the
 * kind from the title passed to setData. Each row shows an icon, a title, an intro, a count and a
 * toggle button for collect, subscribe or follow. A toggle click first passes
 * LoginUtils.loginToDo, then starts an AudioCollectAndCancelTask only if no earlier task is still
 * running. mCallback later finds the clicked item by its saved index, and toastInfoAndUpdateCount
 * flips its flag and count before the list is redrawn. setData must run before rows are drawn,
 * because it sets the row kind and user id, and the context must be an Activity.
 */
package com.landalin.jntv.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.AnchorBean;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.model.AudioCollectAndCancelTask;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadingListener;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.VLCTool;

import java.util.ArrayList;
import java.util.List;

import libcore.io.VolleySingleton;

import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

/**
 * @Description: 发现功能下的热门主播/专辑/声音适配器
 * @ClassName: FindHotAudioAdapter
 */
public class FindHotAudioAdapter extends BaseAdapter {
	/**
	 * Must be an Activity: the constructor and setData both cast it to one.
	 */
	private Context mContext;
	/**
	 * Shared by getView, to show which sound is playing, and by the play button, to start or pause
	 * playback.
	 */
	private AudioServiceController mController;// 音频播放的服务控制对象

	/**
	 * Re-read from the logged-in user on every setData call and passed to each task.
	 */
	private String mUserId;

	/**
	 * 布局相关
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * One 32nd of the screen width. A 640 px wide screen gives 20, and 1080 gives 33 after
	 * truncation.
	 */
	private int mMarginWidth = 0;
	/**
	 * Side of the square icon. Width × 106 / 640 in integer math gives 106 on a 640 px screen and
	 * 178 on 1080.
	 */
	private int mContentHeight = 0;

	/**
	 * 要显示的数据
	 */
	private List<?> mArray;
	/**
	 * One of "UserTable", "D_Album" or "D_Audio". getView casts each item to the matching bean, so
	 * the list given to setData must hold that class.
	 */
	private String mItemType = "";
	/**
	 * The most recent toggle task. While it is set and not over, toggle clicks in every row only
	 * show a wait toast.
	 */
	private AudioCollectAndCancelTask mOperateTask;
	/**
	 * The list that was bound when the current task started. The callback indexes this list rather
	 * than mArray, so a setData during the task does not change which list is updated.
	 */
	private List<?> mOperateArray;

	/**
	 * 图片加载监听器，当图片加载完毕后，notifyDataSetChanged
	 */
	ImageLoadingListener.OnLoaderFinished mLoaderFished = new ImageLoadingListener.OnLoaderFinished() {

		@Override
		public void onLoaderFinished() {

			// Redraws so the loaded image appears in its row.
			notifyDataSetChanged();
		}

		@Override
		public void onLoaderFailed() {
			// 失败了也要更新UI，恢复默认状态
			notifyDataSetChanged();

		}

	};

	/**
	 * Given to every toggle task. Only the success path changes any state.
	 */
	ModelCallback mCallback = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object object) {

			// The task keeps the row index it was started from. The item is looked up at that index
			// in the list bound when the task started, then its flag and count are updated before
			// the list is redrawn.
			if (mOperateTask != null) {
				int index = mOperateTask.getOperateIndex();
				Object item = mOperateArray.get(index);
				String operateType = mOperateTask.getOperateType();
				String operateObject = mOperateTask.getOperateObject();

				// operateType is the flag the row had when clicked, so "0" means the action was an
				// add.
				toastInfoAndUpdateCount(item, operateObject, operateType, index);
			}

			// Redraws even without a task, so the button text and count follow the updated bean.
			notifyDataSetChanged();

		}

		// On failure nothing is shown or changed, so the button keeps its previous state.
		@Override
		public void onFail(String errorMessage) {
		}
	};

	/**
	 * 構造方法
	 * @param context
	 */
	public FindHotAudioAdapter(Context context) {
		this.mContext = context;
		mController = AudioServiceController.getInstance();
		this.mLayoutInflater = LayoutInflater.from(context);
		// Screen width is read once here, so rows keep these sizes for the adapter's lifetime.
		mMarginWidth = (int) (FileUtil.getScreenWidth((Activity) context)
				* 0.03125F);
		mContentHeight = FileUtil.getScreenWidth((Activity) context) * 106
				/ 640;
	}

	/**
	 * 为Adapter设置数据
	 * 
	 * @param data
	 */
	public void setData(List<?> data, String titleName) {

		this.mArray = data;
		// titleName must not be null, since a switch on a null String throws NullPointerException.
		// Any unknown title falls back to sound rows.
		switch (titleName) {
		case "热门主播":
			mItemType = "UserTable";
			break;
		case "热门专辑":
			mItemType = "D_Album";
			break;
		case "热门声音":
			mItemType = "D_Audio";
			break;
		default:
			mItemType = "D_Audio";
			break;
		}
		// Refreshed here so that tasks started after this call carry the current login's id.
		mUserId = ((JNTVApplication) ((Activity) mContext).getApplication())
				.getLoginUser().getUserId();
		notifyDataSetChanged();
	}

	/**
	 * 提供给外界获得当前载体中的数据
	 * 
	 * @return
	 */
	public List<?> getAudios() {
		return this.mArray;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return mArray == null ? 0 : mArray.size();
	}

	@Override
	public Object getItem(int position) {
		// No null check on the list, which is safe only because positions never reach getCount.
		return mArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	// ViewHolder 用于存储要初始化的View，加快效率；否则每次getView都会创建新的View，浪费资源
	public class ViewHolder {
		private LinearLayout totalLayout;
		private LinearLayout contentLayout;
		private RelativeLayout iconParent;
		public NetworkImageView icon;
		private TextView title;
		private TextView simpleIntro;
		private TextView number;
		private ImageView play;
		private ImageView numIcon;
		private TextView operation;

		@Override
		public String toString() {
			// Joins the three texts, for example "AB" + "intro" + "12" gives "ABintro12".
			String s = title.getText().toString()
					+ simpleIntro.getText().toString()
					+ number.getText().toString();
			return s;
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// A new row is inflated and sized once here. Recycled rows keep these sizes and only get
		// their content rebound below.
		if (null == convertView) {

			// 调用优化方式
			viewHolder = new ViewHolder();

			// 创建一个View，解析进来
			convertView = mLayoutInflater.inflate(
					R.layout.find_listitem_audio, parent, false);

			// 寻找布局文件中Item的各个View

			viewHolder.totalLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_hot_audio);
			viewHolder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_content);
			LinearLayout.LayoutParams cParams = 
					(LinearLayout.LayoutParams) viewHolder.contentLayout
					.getLayoutParams();
			// Content height is the icon side plus a bottom gap. On a 640 px screen that is 106 +
			// 20 = 126, matching the bottom padding below.
			cParams.height = mContentHeight + mMarginWidth;
			viewHolder.contentLayout.setPadding(0, 0, 0, mMarginWidth);
			viewHolder.iconParent = (RelativeLayout) convertView
					.findViewById(R.id.rl_icon);
			LinearLayout.LayoutParams iParams = 
					(LinearLayout.LayoutParams) viewHolder.iconParent
					.getLayoutParams();
			iParams.height = mContentHeight;
			iParams.width = mContentHeight;
			// Right margin separates the icon from the text column.
			iParams.setMargins(0, 0, mMarginWidth, 0);
			viewHolder.icon = (NetworkImageView) convertView
					.findViewById(R.id.iv_audio_icon);
			// New params replace the XML ones so the image fills the square icon area exactly.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					mContentHeight, mContentHeight);
			viewHolder.icon.setLayoutParams(param);
			viewHolder.play = (ImageView) convertView
					.findViewById(R.id.iv_play_pause);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tv_audio_name);
			viewHolder.simpleIntro = (TextView) convertView
					.findViewById(R.id.tv_audio_simple);
			// Half a margin above the intro and a quarter margin before the count, which is 10 and
			// 5 px on a 640 px screen.
			viewHolder.simpleIntro.setPadding(0, mMarginWidth / 2, 0, 
					0);
			viewHolder.number = (TextView) convertView
					.findViewById(R.id.tv_num);
			viewHolder.number.setPadding(mMarginWidth / 4, 0, 0, 0);
			viewHolder.numIcon = (ImageView) convertView
					.findViewById(R.id.num_icon);
			viewHolder.operation = (TextView) convertView
					.findViewById(R.id.tv_operation);
			LinearLayout.LayoutParams param2 = 
					(LinearLayout.LayoutParams) viewHolder.operation
					.getLayoutParams();
			param2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			param2.setMargins(mMarginWidth * 1, 0, 0, 0);

			// The tag is required, because the recycled branch reads the holder back from it.
			convertView.setTag(viewHolder);

			// 当滚动时，从ListView的缓存中拿出一个View
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the first row has no top padding; every later row gets one margin of gap above it.
		if (position == 0) {
			viewHolder.totalLayout.setPadding(mMarginWidth, 0, mMarginWidth,
					0);
		} else {
			viewHolder.totalLayout.setPadding(mMarginWidth, mMarginWidth,
					mMarginWidth, 0);
		}

		// 可能会有脏数据，判空处理
		Object object = getItem(position);
		// A null item leaves the recycled row showing whatever it held before.
		if (null != object) {
			// 给ViewHolder内部的View赋值
			String name = null;
			String simpleIntro = null;
			String icon = null;
			String num = null;
			String url = null;
			switch (mItemType) {
			case "D_Audio":
				AudioBean audioBean = (AudioBean) object;
				viewHolder.play.setVisibility(View.VISIBLE);
				name = audioBean.getName();
				simpleIntro = audioBean.getSimpleIntro();
				icon = Dynamic.getPhotoUrl(audioBean.getIcon());
				// This URL is what VLCTool.isMediaPlaying compares against the controller's
				// current media.
				url = Dynamic.formURL(audioBean.getGuid());
				num = FileUtil.clearNull2Zero(audioBean.getPlayNum());
				viewHolder.title.setText(FileUtil.findNewLine(name, 13));
				if (TextUtils.isEmpty(simpleIntro)) {
					viewHolder.simpleIntro.setText("未设置简介");
				} else {
					viewHolder.simpleIntro.setText(FileUtil.findNewLine(
							simpleIntro, 16));
				}
				viewHolder.icon
						.setImageUrl(icon, VolleySingleton.getInstance(
								JNTVApplication.getAppContext())
								.getImageLoader());
				// The default image is set after the URL, so it shows while the image loads and
				// when the URL fails.
				viewHolder.icon.setDefaultImageResId(R.drawable.default_icon);
				// Shows the pause icon when this row's URL is playing. Each redraw re-checks it,
				// so the icon stays current.
				boolean isMediaPlaying = VLCTool.isMediaPlaying(mController,
						url);
				viewHolder.play
						.setImageResource(isMediaPlaying ? R.drawable.ic_suspend
								: R.drawable.ic_play);
				viewHolder.number.setText(num);
				viewHolder.numIcon.setImageResource(R.drawable.find_icon_play);

				// Builds a Media list from every row and passes this row's position, so playback
				// can move through the whole list. Each item is cast to AudioBean, and any
				// exception is caught and printed.
				viewHolder.play.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							ArrayList<Media> audios = new ArrayList<Media>();
							// An empty or null list starts nothing.
							if (mArray == null || mArray.size() <= 0) {
								return;
							}
							for (int i = 0; i < mArray.size(); i++) {
								AudioBean bean2 = (AudioBean) mArray
										.get(i);
								Media audioBean2 = Media
										.fromAudioBean(bean2);
								audios.add(audioBean2);

							}
							VLCTool.playPauseLiveMedia(mController,
									audios, position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// The flag at bind time is captured by the listener. After a success the bean's
				// flag flips and the redraw binds a new listener with the new value.
				String audioIsOperated = audioBean.getIsOperated();
				viewHolder.operation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!LoginUtils.loginToDo(mContext)) {
							return;
						}
						// The busy check is shared across all rows and all three row kinds.
						if (mOperateTask != null && !mOperateTask.isTaskOver()) {
							Toast.makeText(mContext, "正在处理中，请稍后...",
									Toast.LENGTH_LONG).show();
						} else {
							mOperateTask = new AudioCollectAndCancelTask(
									mCallback, mUserId, audioIsOperated,
									audioBean.getId(), "audio");
							// The list and position are saved so the callback can find the same
							// bean when the task ends.
							mOperateArray = mArray;
							mOperateTask.setIndex(position);
							mOperateTask.execute();
						}

					}
				});

				// 如果已经被关注/订阅或者收藏了，刷新界面
				if (!TextUtils.isEmpty(audioIsOperated)
						&& audioIsOperated.equals("1")) {
					viewHolder.operation
							.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.find_saved, 0, 0);
					viewHolder.operation.setTextColor(mContext.getResources()
							.getColor(R.color.find_operate_chosed));
					viewHolder.operation.setText("已收藏");
				} else {
					viewHolder.operation
							.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.find_unsaved, 0, 0);
					viewHolder.operation.setTextColor(mContext.getResources()
							.getColor(R.color.find_operate_unchosed));
					viewHolder.operation.setText("收藏");
				}
				break;
			case "D_Album":
				AlbumBean albumBean = (AlbumBean) object;
				viewHolder.play.setVisibility(View.INVISIBLE);
				name = albumBean.getName();
				simpleIntro = albumBean.getSimpleIntro();
				icon = Dynamic.getPhotoUrl(albumBean.getIcon());
				num = FileUtil.clearNull2Zero(albumBean.getAudioNum());
				viewHolder.title.setText(FileUtil.findNewLine(name, 13));
				if (TextUtils.isEmpty(simpleIntro)) {
					viewHolder.simpleIntro.setText("未设置简介");
				} else {
					simpleIntro = FileUtil.findNewLine(simpleIntro, 16);
					if (!TextUtils.isEmpty(simpleIntro)) {
						viewHolder.simpleIntro.setText(simpleIntro);
					}
				}
				viewHolder.icon
						.setImageUrl(icon, VolleySingleton.getInstance(
								JNTVApplication.getAppContext())
								.getImageLoader());
				viewHolder.icon.setDefaultImageResId(R.drawable.default_icon);
				viewHolder.number.setText(num);
				viewHolder.numIcon.setImageResource(R.drawable.find_icon_alubm);
				// 有值且不为0即视为已订阅
				String albumIsOperated;
				if (TextUtils.isEmpty(albumBean.getIsOperated())
						|| "0".equals(albumBean.getIsOperated())) {
					albumIsOperated = "0";
				} else {
					albumIsOperated = "1";
				}
				viewHolder.operation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!LoginUtils.loginToDo(mContext)) {
							return;
						}
						if (mOperateTask != null && !mOperateTask.isTaskOver()) {
							Toast.makeText(mContext, "正在处理中，请稍后...",
									Toast.LENGTH_LONG).show();
						} else {
							mOperateTask = new AudioCollectAndCancelTask(
									mCallback, mUserId, albumIsOperated,
									albumBean.getId(), "album");
							mOperateArray = mArray;
							mOperateTask.setIndex(position);
							mOperateTask.execute();
						}

					}
				});

				// 如果已经被关注/订阅或者收藏了，刷新界面
				if (!TextUtils.isEmpty(albumIsOperated)
						&& albumIsOperated.equals("1")) {
					viewHolder.operation
							.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.find_icon_subscribe, 0, 0);
					viewHolder.operation.setTextColor(mContext.getResources()
							.getColor(R.color.find_operate_chosed));
					viewHolder.operation.setText("已订阅");
				} else {
					viewHolder.operation
							.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.find_icon_unsubscribe, 0, 0);
					viewHolder.operation.setTextColor(mContext.getResources()
							.getColor(R.color.find_operate_unchosed));
					viewHolder.operation.setText("订阅");
				}

				break;
			case "UserTable":
				AnchorBean anchorBean = (AnchorBean) object;

				viewHolder.play.setVisibility(View.INVISIBLE);
				name = anchorBean.getName();
				simpleIntro = anchorBean.getSimpleIntro();
				icon = Dynamic.getPhotoUrl(anchorBean.getIcon());
				// The count comes from the fan number rather than a play or audio count.
				num = anchorBean.getFansNum();
				num = FileUtil.clearNull2Zero(num);
				viewHolder.title.setText(FileUtil.findNewLine(name, 13));
				if (TextUtils.isEmpty(simpleIntro)) {
					viewHolder.simpleIntro.setText("未设置签名");
				} else {
					viewHolder.simpleIntro.setText(FileUtil.findNewLine(
							simpleIntro, 16));
				}
				viewHolder.icon
						.setImageUrl(icon, VolleySingleton.getInstance(
								JNTVApplication.getAppContext())
								.getImageLoader());
				viewHolder.icon.setDefaultImageResId(R.drawable.default_anchor);
				viewHolder.number.setText(num);
				viewHolder.numIcon.setImageResource(R.drawable.find_icon_anchor);
				// 有值且不为0即视为已关注
				String isOperated;
				if (TextUtils.isEmpty(anchorBean.getIsOperated())
						|| "0".equals(anchorBean.getIsOperated())) {
					isOperated = "0";
				} else {
					isOperated = "1";
				}
				viewHolder.operation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!LoginUtils.loginToDo(mContext)) {
							return;
						}
						if (mOperateTask != null && !mOperateTask.isTaskOver()) {
							Toast.makeText(mContext, "正在处理中，请稍后...",
									Toast.LENGTH_LONG).show();
						} else {
							mOperateTask = new AudioCollectAndCancelTask(
									mCallback, mUserId, isOperated,
									anchorBean.getId(), "anchor");
							mOperateArray = mArray;
							mOperateTask.setIndex(position);
							mOperateTask.execute();
						}

					}
				});

				
				if (!TextUtils.isEmpty(isOperated)
						&& isOperated.equals("1")) {
					viewHolder.operation
							.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.find_icon_focus, 0, 0);
					viewHolder.operation.setTextColor(mContext.getResources()
							.getColor(R.color.find_operate_chosed));
					viewHolder.operation.setText("已关注");
				} else {
					viewHolder.operation
							.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.find_icon_unfocus, 0, 0);
					viewHolder.operation.setTextColor(mContext.getResources()
							.getColor(R.color.find_operate_unchosed));
					viewHolder.operation.setText("关注");
				}

				// 设置认证的用户名后面-显示一个小图标
				if ("1".equals(anchorBean.getIsVerify())) {
					viewHolder.title
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									0,
									R.drawable.me_verify,
									0);
				} else {
					viewHolder.title
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

				break;
			}

		}
		return convertView;
	}

	/**
	 * operateType "0" means the action was an add, so the new flag is "1", and any other value
	 * yields "0". An unknown operateObject gives no toast and no flag change, but an AnchorBean
	 * still gets its fan count adjusted.
	 */
	public void toastInfoAndUpdateCount(Object object, String operateObject,
			String operateType, int position) {
		String newOperateType = "";
		if ("0".equals(operateType))
			newOperateType = "1";
		else
			newOperateType = "0";
		switch (operateObject) {
		case "audio":
			if (operateType.equals("0"))
				Toast.makeText(mContext, "声音收藏成功!", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(mContext, "取消收藏声音成功!", Toast.LENGTH_LONG)
						.show();
			// 更新当前收藏列表中的对象
			((AudioBean) object).setIsOperated(newOperateType);
			break;
		case "album":
			if (operateType.equals("0"))
				Toast.makeText(mContext, "专辑订阅成功!", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(mContext, "取消订阅专辑成功!", Toast.LENGTH_LONG).show();
			// 更新当前收藏列表中的对象
			((AlbumBean) object).setIsOperated(newOperateType);
			break;
		case "anchor":
			if (operateType.equals("0"))
				Toast.makeText(mContext, "主播关注成功!", Toast.LENGTH_LONG)
						.show();
			else
				Toast.makeText(mContext, "取消关注主播成功!", Toast.LENGTH_LONG).show();
			// 更新当前收藏列表中的对象
			((AnchorBean) object).setIsOperated(newOperateType);
			break;
		default:
			break;
		}

		// 主播粉丝数的更新需要特殊处理
		if (object instanceof AnchorBean) {
			AnchorBean anchorBean = (AnchorBean) object;
			String newOperaType = "";
			String totalNum = anchorBean.getFansNum();
			if (TextUtils.isEmpty(totalNum)
					|| Integer.valueOf(totalNum) == 0) {
				if (operateType.equals("0"))
					newOperaType = "1";
				else
					newOperaType = "0";
			} else {
				int intTotalNum;
				if (operateType.equals("0"))
					intTotalNum = Integer.valueOf(totalNum) + 1;
				else
					intTotalNum = Integer.valueOf(totalNum) - 1;
				newOperaType = String.valueOf(intTotalNum);
			}
			anchorBean.setFansNum(newOperaType);
		}
	}

}
