/*
 * Static helpers that open other screens: each builds an explicit Intent, attaches extras under
 * fixed keys and starts the target. Playback helpers send a Media list under "media" with a
 * 0-based "index". The tab-screen helpers build three lists and route them through
 * rd2FragmentListActivity. Helpers that call overridePendingTransition or startActivityForResult
 * cast the Context to Activity, so those callers must pass an Activity or the cast throws.
 */
package com.landalin.jntv.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.ActivityOver;
import com.landalin.jntv.activity.ActivitySignUpDetail;
import com.landalin.jntv.activity.ActivityVoting;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.activity.AnchorListActivity;
import com.landalin.jntv.activity.CategoryAudioActivity;
import com.landalin.jntv.activity.CategoryDetailActivity;
import com.landalin.jntv.activity.ChannelDetailActivity;
import com.landalin.jntv.activity.CommentActivity;
import com.landalin.jntv.activity.DialogActivity;
import com.landalin.jntv.activity.DynamicDetailActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.MenuActivity;
import com.landalin.jntv.activity.ModifyVoiceActivity;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.activity.PlayProgramActivity;
import com.landalin.jntv.activity.TemplateTabListActivity;
import com.landalin.jntv.activity.TempleteWebViewActivity;
import com.landalin.jntv.fragment.AlbumHotFragment;
import com.landalin.jntv.fragment.AlbumListFragment;
import com.landalin.jntv.fragment.AnchorHotFragment;
import com.landalin.jntv.fragment.AudioHotFragment;
import com.landalin.jntv.fragment.AudioListFragment;
import com.landalin.jntv.fragment.MyAlbumFragment;
import com.landalin.jntv.fragment.MyVoiceFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.videolan.libvlc.Media;

/**
 * 跳转到指定页面的统一封装
 */
public class RedirectActivity {

	
	/**
	 * 跳转到AnchorActivity
	 * 
	 * @param context
	 * @param userId  
	 */
	public static final void redirect2AnchorActivity(Context context,String userId){
		Intent i = new Intent(context, AnchorActivity.class);
		i.putExtra("userId", userId);
		context.startActivity(i);
	}

	/**
	 * 跳转到播放页面,No Live
	 * @param context
	 * @param medias  媒体文件列表
	 * @param index	 点时媒体文件所对应的索引，从0开始
	 */
	public static final void redirect2PlayingNoLiveActivity2(Context context,ArrayList<Media> medias,int index){
		// Unlike re2Playing, this opens PlayingNoLiveActivity. index is 0-based into medias.
		Intent it = new Intent(context,PlayingNoLiveActivity.class);
		it.putParcelableArrayListExtra("media", medias);
		it.putExtra("index", index);
		context.startActivity(it);
	}
	/**
	 * Same "media" and "index" extras as redirect2PlayingNoLiveActivity2, but opens
	 * PlayProgramActivity; unlike the four-argument overload it sets no flags and no
	 * "program_type".
	 */
	public static final void re2Playing(Context context,ArrayList<Media> medias,int index){
		Intent it = new Intent(context,PlayProgramActivity.class);
		it.putParcelableArrayListExtra("media", medias);
		it.putExtra("index", index);
		context.startActivity(it);
	}
	/**
	 * Wraps the single Media in a one-element list so the target gets the same "media"/"index"
	 * shape as multi-item playback; index 0 is then the only valid position.
	 */
	public static final void redirect2PlayingLiveActivity(Context context,Media mi){
		Intent it = new Intent(context,PlayProgramActivity.class);
		ArrayList<Media> ls = new ArrayList<Media>();
		ls.add(mi);
		it.putParcelableArrayListExtra("media", ls);
		it.putExtra("index", 0);
		context.startActivity(it);
	}
	
	public static final void re2WebPage(Context context,String title,String path){
		Intent it = new Intent(context,TempleteWebViewActivity.class);
		it.putExtra("title", title);
		it.putExtra("path",  (!path.startsWith("http:") && !path.startsWith("https:")) ? "http://"+path : path);
		context.startActivity(it);
	}
	
	/**
	 * 跳转的播放页面
	 */
	public static final void re2Playing(Context context,List<Media> medias,int index,boolean closeWithAnim){
		// Starts from the application context, not the caller's, which is why
		// FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TOP brings an existing PlayProgramActivity
		// forward and clears the activities above it.
		Intent it = new Intent(JNTVApplication.getAppContext(),PlayProgramActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The cast means callers must pass an ArrayList; any other List implementation throws
		// ClassCastException here.
		it.putParcelableArrayListExtra("media", (ArrayList<Media>)medias);
		// Exactly one item selects "type_review"; null, empty or a list of two or more (for
		// example three) selects "type_live".
		if(medias!=null && medias.size()==1){
			it.putExtra("program_type", "type_review");
		}else{
			it.putExtra("program_type", "type_live");
		}
		it.putExtra("index", index);
		JNTVApplication.getAppContext().startActivity(it);
		// The transition runs only when closeWithAnim is true and context is non-null, and that
		// context must then be an Activity.
		if(closeWithAnim && context!=null)
			((Activity)context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	
	/**
	 * Status is read as a string and defaults to "2" when absent; "2" and any unlisted value open
	 * ActivitySignUpDetail, "3" opens ActivityVoting and "4" opens ActivityOver, and the whole
	 * object is forwarded as its string form.
	 */
	public static final void redirect2Activity(Context showDialog, JSONObject json){
		String status = json.optString("Status","2");
		Intent it = null;
		switch (status){
			case "2"://报名中
				it = new Intent(showDialog,ActivitySignUpDetail.class);
				break;
			case "3"://评比中
				it = new Intent(showDialog,ActivityVoting.class);
				break;
			case "4"://已结束
				it = new Intent(showDialog,ActivityOver.class);
				break;
			default:
				it = new Intent(showDialog,ActivitySignUpDetail.class);
		}
		it.putExtra("jsonObject", json.toString());
		showDialog.startActivity(it);
	}
	
	/**
	 * optString gives "" for a missing key, so absent fields arrive as empty strings, not null;
	 * note the lower-case keys here versus "RowKey"/"Name" in the category helpers.
	 */
	public static final void redirect2AlbumActivity(Context showDialog, JSONObject json){
		Intent it = new Intent(showDialog,AlbumActivity.class);
		it.putExtra("rowkey", json.optString("RowKey"));
		it.putExtra("title",  json.optString("Name"));
		it.putExtra("creator",  json.optString("F_CRUserName"));
		showDialog.startActivity(it);
	}
	
	public static final void redirect2CategoryDetailActivity(Context showDialog, JSONObject json){
		Intent it = new Intent(showDialog,CategoryDetailActivity.class);
		it.putExtra("RowKey", json.optString("RowKey"));
		it.putExtra("Name",  json.optString("Name"));
		showDialog.startActivity(it);
	}
	
	public static final void redirect2CategoryAudioAActivity(Context showDialog, String rowKey,String name){
		Intent it = new Intent(showDialog,CategoryAudioActivity.class);
		it.putExtra("RowKey", rowKey);
		it.putExtra("Name",  name);
		showDialog.startActivity(it);
	}
	
	/**
	 * Context must be an Activity; the result comes back to that activity with requestCoude as the
	 * request code.
	 */
	public static final void rd2ModifyAudioActivity(final Context context,final JSONObject json,int requestCoude){
		Intent it = new Intent(context,ModifyVoiceActivity.class);
		it.putExtra("json",  json.toString());
		((Activity)context).startActivityForResult(it,requestCoude);
	}
	
	/**
	 * Sends the audio id and the whole Parcelable Media, then applies the left-in/right-out
	 * transition after starting.
	 */
	public static final void re2MenuActivity(Context context,Media mi){
		Intent it = new Intent(context,MenuActivity.class);
		it.putExtra("mediaId", mi.getAudioId());
		it.putExtra("media",  mi);
		((Activity)context).startActivity(it);
		((Activity)context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/**
	 * The "title" extra is always the literal "1", not a JSON field; this transition slides from
	 * the right, the reverse of re2MenuActivity.
	 */
	public static final void re2ProgramDetailActivity(Context showDialog, JSONObject json){
		Intent it = new Intent(showDialog ,ChannelDetailActivity.class);
		it.putExtra("iconurl",  json.optString("Icon"));
		it.putExtra("title", "1");
		it.putExtra("introMsg",  json.optString("Notes"));
		showDialog.startActivity(it);
		((Activity)showDialog).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * The title argument is sent as "subject_id" and path as "publisher_id"; "comment_type" is
	 * always 3.
	 */
	public static final void re2PlayComment(Context context,String title,String path){
		Intent it = new Intent(context,CommentActivity.class);
		it.putExtra("subject_id", title);
		it.putExtra("comment_type", 3);
		it.putExtra("publisher_id", path);
		context.startActivity(it);
	}
	
	/**
	 * Builds four tabs that all use AudioHotFragment and differ only in their "style" bundle;
	 * position i of titles, fragments and bundles belong together, so tab 0 gets "Week" and tab 3
	 * "Total".
	 */
	public static final void rd2AudioHotActivity(Context activity){
		String title = "热门声音";
		
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("本周");
		titles.add("本月");
		titles.add("本年");
		titles.add("累计");
		
		ArrayList<String> fragments = new ArrayList<String>();
		fragments.add(AudioHotFragment.class.getName());
		fragments.add(AudioHotFragment.class.getName());
		fragments.add(AudioHotFragment.class.getName());
		fragments.add(AudioHotFragment.class.getName());
		
		// A new Bundle is made for each tab; reusing one object would leave all four list entries
		// pointing at the same bundle, each showing the last style, "Total".
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();
		Bundle bundle = new Bundle();
		bundle.putString("style", "Week");
		bundles.add(bundle);
		
		bundle = new Bundle();
		bundle.putString("style", "Month");
		bundles.add(bundle);
		
		bundle = new Bundle();
		bundle.putString("style", "Year");
		bundles.add(bundle);
		
		bundle = new Bundle();
		bundle.putString("style", "Total");
		bundles.add(bundle);
		
		rd2FragmentListActivity(activity,title,titles,fragments,bundles);
	}
	
	/**
	 * Same four-tab layout and styles as rd2AudioHotActivity, using AlbumHotFragment.
	 */
	public static final void rd2AlbumHotActivity(Context activity){
		String title = "热门专辑";
		
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("本周");
		titles.add("本月");
		titles.add("本年");
		titles.add("累计");
		
		ArrayList<String> fragments = new ArrayList<String>();
		fragments.add(AlbumHotFragment.class.getName());
		fragments.add(AlbumHotFragment.class.getName());
		fragments.add(AlbumHotFragment.class.getName());
		fragments.add(AlbumHotFragment.class.getName());
		
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();
		Bundle bundle = new Bundle();
		bundle.putString("style", "Week");
		bundles.add(bundle);
		
		bundle = new Bundle();
		bundle.putString("style", "Month");
		bundles.add(bundle);
		
		bundle = new Bundle();
		bundle.putString("style", "Year");
		bundles.add(bundle);
		
		bundle = new Bundle();
		bundle.putString("style", "Total");
		bundles.add(bundle);
		
		rd2FragmentListActivity(activity,title,titles,fragments,bundles);
	}
	
	
	
	/**
	 * Same four-tab layout and styles as rd2AudioHotActivity, using AnchorHotFragment.
	 */
	public static final void rd2AnchorHotActivity(Context activity){
		String title = "热门主播";
		
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("本周");
		titles.add("本月");
		titles.add("本年");
		titles.add("累计");
		
		ArrayList<String> fragments = new ArrayList<String>();
		fragments.add(AnchorHotFragment.class.getName());
		fragments.add(AnchorHotFragment.class.getName());
		fragments.add(AnchorHotFragment.class.getName());
		fragments.add(AnchorHotFragment.class.getName());
		
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();
		Bundle bundle = new Bundle();
		bundle.putString("style", "Week");
		bundles.add(bundle);
		
		bundle = new Bundle();
		bundle.putString("style", "Month");
		bundles.add(bundle);
		
		bundle = new Bundle();
		bundle.putString("style", "Year");
		bundles.add(bundle);
		
		bundle = new Bundle();
		bundle.putString("style", "Total");
		bundles.add(bundle);
		
		rd2FragmentListActivity(activity,title,titles,fragments,bundles);
	}
	
	/**
	 * Every caller in this class passes titles, fragment class names and bundles of equal length,
	 * entry i of each describing tab i; fragments are named by class name strings rather than
	 * instances.
	 */
	public static final void rd2FragmentListActivity(Context activity,String title,ArrayList<String> titles,ArrayList<String> fragments,ArrayList<Bundle> bundles){
		Intent it = new Intent(activity,TemplateTabListActivity.class);
		it.putExtra("title_activity", title);
		it.putExtra("titles_tab", titles);
		it.putExtra("fragments_tab", fragments);
		it.putExtra("bundle_tab", bundles);
		activity.startActivity(it);
	}

	/**
	 * The first tab gets an empty bundle but it is still added, keeping one bundle per tab so
	 * positions stay aligned; only the second tab sets "emptyInfo".
	 */
	public static final void rd2MyAudioActivity(Context context){
		String title = "声音";
		
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("我的声音");
		titles.add("收藏的声音");
		
		ArrayList<String> fragments = new ArrayList<String>();
		fragments.add(MyVoiceFragment.class.getName());
		fragments.add(AudioListFragment.class.getName());
		
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();
		Bundle bundle0 = new Bundle();
		bundles.add(bundle0);
		Bundle bundle1 = new Bundle();
		bundle1.putString("emptyInfo","还没有收藏声音哦\n快去发现自己喜爱的声音吧~");
		bundles.add(bundle1);
		
		rd2FragmentListActivity(context,title,titles,fragments,bundles);
	}
	
	/**
	 * Single tab; unlike the collection tab in rd2MyAudioActivity, its bundle also carries the
	 * anchor's userId and type "Publish".
	 */
	public static final void rd2PublishAudioListActivity(Context context,String userId){
		String title = "声音";
		
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("声音");
		
		ArrayList<String> fragments = new ArrayList<String>();
		fragments.add(AudioListFragment.class.getName());
		
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();
		Bundle bundle0 = new Bundle();
		bundle0.putString("emptyInfo","该主播还没有发布声音，敬请期待~");
		bundle0.putString("userId", userId);
		bundle0.putString("type","Publish");
		bundles.add(bundle0);
		
		rd2FragmentListActivity(context,title,titles,fragments,bundles);
	}
	
	/**
	 * Both bundles are empty but are still added so each tab has a bundle at its position.
	 */
	public static final void rd2MyAlbumActivity(Context context){
		String title = "专辑";
		
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("我的专辑");
		titles.add("订阅的专辑");
		
		ArrayList<String> fragments = new ArrayList<String>();
		fragments.add(MyAlbumFragment.class.getName());
		fragments.add(AlbumListFragment.class.getName());
		
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();
		Bundle bundle0 = new Bundle();
		bundles.add(bundle0);
		Bundle bundle1 = new Bundle();
		bundles.add(bundle1);
		
		rd2FragmentListActivity(context,title,titles,fragments,bundles);
	}
	
	/**
	 * Mirrors rd2PublishAudioListActivity for albums: one tab whose bundle carries userId, type
	 * "Publish" and its own emptyInfo text.
	 */
	public static final void rd2AnchorAlbumListActivity(Context context,String userId){
		String title = "专辑";
		
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("专辑");
		
		ArrayList<String> fragments = new ArrayList<String>();
		fragments.add(AlbumListFragment.class.getName());
		
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();
		Bundle bundle0 = new Bundle();
		bundle0.putString("emptyInfo","该主播还没有发布专辑，敬请期待~");
		bundle0.putString("userId", userId);
		bundle0.putString("type","Publish");
		bundles.add(bundle0);
		
		rd2FragmentListActivity(context,title,titles,fragments,bundles);
	}
	
	
	public static final void rd2DymamicDetail(Context context, String key) {
		Intent it = new Intent(context,DynamicDetailActivity.class);
		it.putExtra("dynamic_rowkey", key);
		context.startActivity(it);
	}
	

	public static final void rd2DialogActivity(Context context,String title,String msg) {
		Intent it = new Intent(context,DialogActivity.class);
		it.putExtra("title",title);
		it.putExtra("msg",msg);
		context
		.startActivity(it);
	}
	
	/**
	 * Values meant for the type argument of rd2AnchorListActivity, which sends it as
	 * "anchor_type".
	 */
	public static final String TYPE_FOCUS = "0";
	public static final String TYPE_FANS = "1";
	
	public static final void rd2AnchorListActivity(Context context,String title,String anchorId,String type){
		Intent it = new Intent(context,AnchorListActivity.class);
		it.putExtra("title", title);
		it.putExtra("anchorId", anchorId);
		it.putExtra("anchor_type", type);
		// "tag_from" is always 1 from this helper.
		it.putExtra("tag_from", 1);
		context.startActivity(it);
	}
}
