/*
 * Gathers static helpers for showing feed items: JSON key names and type codes, relative-time text
 * for a publish date, building a download URL from a file guid, pulling the guid back out of such
 * a URL, a clickable user span, and labels for action and object types. The only shared state is
 * the static date formatter used by formatReleaseTime.
 */
package com.landalin.jntv.db;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.landalin.jntv.view.MyUrlSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 动态的Bean<br>
 *
 */
public class Dynamic{
    
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_ACTIVITY = 3;
    public static final int TYPE_TOPIC = 4;
    public static final int TYPE_PICK = 5;
    
    /**
     * Json字段定义
     */
	public static final String CODE = "Code";
	public static final String HANDLE_TYPE = "HandleType";
	public static final String CONTENT = "Content";
	public static final String CREATE_DATE = "F_CRDATE";
	public static final String PUBLISHER = "F_CRUser";
	public static final String PUBLISHER_NAME = "F_CRUserName";
	public static final String PUBLISHER_ICON = "F_CRUserIcon";
	public static final String ROWKEY = "RowKey";
	public static final String PUBLISH_TYPE = "PublishType";
	public static final String FORWARD_AUDIO = "ForwardAudioID";
	public static final String FORWARD_AUDIO_NAME = "ForwardAudioName";
	public static final String FORWARD_AUDIO_GUID = "ForwardAudioGUID";
	public static final String FORWARD_AUDIO_ICON = "ForwardAudioIcon";
	public static final String FORWARD_AUDIO_BRIEF = "ForwardAudioBrief";

	
//	转换时间格式
    public static SimpleDateFormat FORMATTER = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

    /**
     * Picks the largest nonzero unit among years, months, days, hours and minutes, taking a month
     * as 30 days and a year as 12 months. For example, 90 minutes ago gives minute 90 and hour 1,
     * so the result is 1小时前; anything under a minute, or a time in the future, gives 刚刚.
     */
    public static String formatReleaseTime(Date current, String pastTime){

        try {
            Date past = FORMATTER.parse(pastTime);
            long curTime = current.getTime();
            long posTime = past.getTime();
            long duration = curTime > posTime ? (curTime - posTime) : 0;
            long minute = duration / 1000 / 60;
            long hour = minute / 60;
            long day = hour / 24;
            long mouth = day / 30;
            long year = mouth / 12;

            // Beyond 99 years of 360 days, the fixed text 上辈子 is returned instead of a count.
            if(year > 99)
                pastTime = "上辈子";
            else {
                long[] time = new long[]{year, mouth, day, hour, minute};
                String[] tags = new String[]{"年前", "个月前", "天前", "小时前", "分钟前"};
                for (int i = 0; i < time.length; i++) {
                    if(time[i] > 0){
                        pastTime = time[i] + tags[i];
                        return pastTime;
                    }
                }
                pastTime = "刚刚";
            }
        } catch (ParseException e) {
            // 无法解析时原样返回
        }
        return pastTime;
    }

    public static String getPhotoUrl(String guid){
        return getPhotoUrl(guid, null);
    }
    public static String getFindPhotoUrl(String guid){
        return getPhotoUrl(guid, "0.3");
    }

    public static String getPhotoUrl(String guid, String scale){

        // Only a null guid, or one not starting with http:/ or https:/, is turned into a download
        // URL; full URLs pass through untouched and ignore scale.
        if(guid == null || ! guid.startsWith("http:/") && !guid.startsWith("https:/")){
        	String str = "";
            if(!TextUtils.isEmpty(scale)){
                // The scale is appended as an extra query parameter, e.g. getFindPhotoUrl adds
                // &Scale=0.3.
                str = "&Scale=" + scale;
            }
            guid = getPanURL(guid) + str;
        }
        
        return guid;
    }


    /**
     * 获取文件下载路径<br>
     * 如果guid中含有http:/或https:/则原路返回
     * @param guid
     * @return
     */
    public static String getPanURL(String guid){
    	// Unlike getPhotoUrl, this checks contains rather than startsWith, so a guid with http:/
    	// anywhere in it is returned as is.
    	if(guid != null && (guid.contains("http:/") ||  guid.contains("https:/"))){
    		return guid;
    	}else{
    		return "http://www.radio-host.example/RadioFM/servlet/FileDownLoadServlet?guid=" + guid + "&time=99991230000000";
    	}
    }
    
    public static String formURL(String guid){
    	
    	String url = guid;
    	
    	// Any guid containing http is kept; a null guid throws here.
    	if(!guid.contains("http")){
    		url = "http://www.radio-host.example/RadioFM/servlet/FileDownLoadServlet?guid=" + guid + "&time=99991230000000";
    	}
    	
    	return url;
    }
    
    /**
     * 将内容转换为可点击的Span
     * @param content
     * @param accountId
     * @return
     */
    public static SpannableString getUserlink(String content, String accountId) {
        
        SpannableString ss = new SpannableString(content);
        MyUrlSpan span = new MyUrlSpan("innerUser://" + accountId);
        ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        return ss;
    }

    /**
     *
     * 获取guid
     *
     */
    public static String pickGUID(String url){
        String guid = null;
        if (!TextUtils.isEmpty(url)){
            // Captures the non-whitespace run between guid= and &time; for a URL with
            // guid=abc&time=1 this yields abc, and no match leaves null.
            Pattern p = Pattern.compile("guid=(\\S+)\\&time");
            Matcher m = p.matcher(url);
            if (m.find()) {
                guid =  m.group(1);
            }
        }
        return guid;
    }
    
    

    /**
     * 根据HandleType获取要显示的动作
     * @param handleType
     * @return
     */
    public static String getAction(String handleType) {
        String action = "发布了";
        // A switch on a String throws on null; values other than 1, 2 and 3 keep the default 发布了.
        switch (handleType) {
            case "0" :
                break;
            case "1" :
                action = "转发了";
                break;
            case "2" :
                action = "分享了";
                break;
            case "3" :
                action = "关注了";
                break;
        }
        
        return action;
    }
    

    /**
     * 根据objectType获取要显示的动作
     * @param objectType
     * @return
     */
    public static String getObjectType(String objectType){

        String text;
        // Comparing from the literal side makes null fall through to 动态, like any other unknown
        // value.
        if ("2".equals(objectType)) {
            text = "声音";
        } else if ("3".equals(objectType)) {
            text = "直播";
        } else if ("4".equals(objectType)) {
            text = "活动";
        } else {
            text = "动态";
        }

        return text;
    }
    
}
