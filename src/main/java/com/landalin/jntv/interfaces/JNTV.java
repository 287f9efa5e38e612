/*
 * Wraps the app's calls to a remote HTTP service as static methods, and holds the field names,
 * table names and code values those calls send. Most methods fill a list of form pairs, usually
 * with a numeric MODEL value that picks the operation at BASE_URL, and hand it to doPost, sdoPost
 * or doPostInGson. Each of those appends the login user id, app version and OS through
 * addCommonParameters and sends the list as a UTF-8 form POST. A 200 reply whose body starts with
 * "{" becomes a JSONObject or ResponseBean; anything else yields null. callMethod lets an Intent
 * name one of these methods and supply its arguments, then invokes it by reflection; the network
 * calls run synchronously on the caller's thread.
 */
package com.landalin.jntv.interfaces;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.bean.ResponseBean;
import com.landalin.jntv.tool.HttpsClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JNTV {

	/**
	 * Host of the plain-HTTP service; SERVICE_BASE_IP, and through it BASE_URL, ADVERTISE_URL,
	 * FileUploadUrl and the score URLs, are built from it when the class loads.
	 */
	public static final String IP = "http://www.audiohub.example";
	/**
	 * Servlet root for the plain-HTTP endpoints; service names are appended directly, so it must
	 * keep its trailing slash.
	 */
	public static final String SERVICE_BASE_IP = IP
			+ "/AudioHub/servlet/";
	/**
	 * HTTPS counterpart of SERVICE_BASE_IP; thirdLogin and getPrivateMsg post to services under it
	 * through sdoPost.
	 */
	public static final String SERVICE_BASE_IPS = "https://www.audiohub.example"
		+ "/AudioHub/servlet/";

	/**
	 * Endpoint shared by every request here that sends a MODEL field, so that field is what tells
	 * those requests apart.
	 */
	public static final String BASE_URL = SERVICE_BASE_IP + "MobileServlet";

	/**
	 * Values sent as the MODEL form field to BASE_URL, one per operation; wrappers write them with
	 * String.valueOf, so METHOD_FUZZY_QUERY goes out as "2". Some wrappers use bare literals
	 * instead (7, 9, 22, 23, 24, 25, 27, 28), and 7 and 9 equal METHOD_GET_USER_SOCIAL and
	 * METHOD_FOLLOW_USER, so keep new values clear of all of these.
	 */
	public static final int METHOD_GET_RANDOM = 1;
	public static final int METHOD_FUZZY_QUERY = 2;
	public static final int METHOD_GET_BY_CATEGORY = 3;
	public static final int METHOD_GET_LATEST_TOP = 4;
	public static final int METHOD_GET_RECOMMANDS = 5;
	public static final int METHOD_GET_FAVOR_PUBLISH = 6;
	public static final int METHOD_GET_USER_SOCIAL = 7;
	public static final int METHOD_GET_USER_MESSAGES = 8;
	public static final int METHOD_FOLLOW_USER = 9;
	public static final int METHOD_INSERT_OR_UPDATE = 10;
	public static final int METHOD_DELETE_BY_PRIMARYKEY = 11;
	public static final int METHOD_QUERY_BY_PRIMARYKEY = 12;
	public static final int METHOD_QUERY_WITH_KEYWORD = 13;
	public static final int METHOD_QUERY_COMMON = 14;
	public static final int METHOD_INCREASE_BY_ONE = 15;
	public static final int METHOD_PHONE_CODE = 17;
	public static final int METHOD_QUERY_COMMON_COMPLEX = 18;
	public static final int METHOD_DELETE_COMPLEX = 19;

	/**
	 * Also MODEL values; queryDynamics sends 20, while thirdLogin posts to its own HTTPS service
	 * and sends no MODEL field at all.
	 */
	public static final int METHOD_QUERY_DYNAMICS = 20;
	public static final int METHOD_THIRD_LOGIN = 21;

	/**
	 * Advertisement endpoint on the plain-HTTP base; getAdvertisement posts a ProgramId to it.
	 */
	public static final String ADVERTISE_URL = SERVICE_BASE_IP
	        + "PlayingLiveService";
	
	/**
	 * Both hold only the HTTPS host, with no servlet path appended.
	 */
	public static final String LoginUrl = "https://www.audiohub.example";
	public static final String RegisterUrl = "https://www.audiohub.example";
	public static final String RestPasswd = SERVICE_BASE_IPS
	        + "ModifyPwdService";
	public static final String FileUploadUrl = SERVICE_BASE_IP
			+ "FileUploadServerletService";
	public static final String FileShareLinkUrl = SERVICE_BASE_IPS
	        + "FileShareLinkService";
	public static final String ChangePhonePasswd = SERVICE_BASE_IPS
	        + "ChangePhonePassService";
	/**
	 * Absolute HTTPS address that phoneBind posts to; unlike the other endpoints it is not built
	 * from SERVICE_BASE_IPS.
	 */
	public static final String PHONE_BIND_URL = "https://www.audiohub.example/EnterpriseServerREST/RESTfulService/phone_bound";
	public static final String FileUploadCheckUrl = SERVICE_BASE_IPS
	        + "FileUploadCheckService";

	/**
	 * updateScore posts to SCORE_UPDATE and getUpdateScoreSecretKey to SCORE_UPDATE_SECRET_KEY,
	 * both on the plain-HTTP base and without a MODEL field.
	 */
	public static final String SCORE_UPDATE = SERVICE_BASE_IP + "ScoreService";
	public static final String SCORE_UPDATE_SECRET_KEY = SERVICE_BASE_IP
			+ "RandomCodeService";

	public static final String END_LIVE = "m3u8";

	/**
	 * Computed once at class load from the external storage root plus a fixed file name; it is a
	 * mutable static, so any later assignment changes it for every reader.
	 */
	public static String APP_Download_Path = Environment
			.getExternalStorageDirectory() + File.separator + "audiohub.apk";

	/**
	 * Each share base ends with an empty RowKey query parameter, so appending a row key to the
	 * string fills that parameter. These are mutable statics, unlike the endpoint constants above.
	 */
	public static String AUDIOSHARE_BASEURL = "http://www.audiohub.example/wechat/Share.do?Fn=AudioShare&RowKey=";
	public static String ANCHORSHARE_BASEURL = "http://www.audiohub.example/wechat/Share.do?Fn=AnchorShare&RowKey=";
	public static String ALBUMSHARE_BASEURL = "http://www.audiohub.example/wechat/Share.do?Fn=AlbumShare&RowKey=";
	public static String PLAYLIVE_BASEURL = "http://www.audiohub.example/wechat/Share.do?Fn=LiveShare&RowKey=";
	public static String ACTIVITY_BASEURL = "http://www.audiohub.example/wechat/Share.do?Fn=ActivityShare&RowKey=";
	public static String REIVEW_BASE = "http://www.audiohub.example/wechat/Share.do?Fn=ReListenShare&RowKey=";

	/**
	 * Intent extra keys read by callMethod: EXTRA_METHOD names the method to invoke, and both keys
	 * are removed before the remaining extras become arguments.
	 */
	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_TITLE = "title";

	/**
	 * CODE also serves as the request field in checkQRCode and exchangeTickets; phoneBind writes
	 * the same "Code" key as a literal.
	 */
	public static final String CODE = "Code";
	public static final String ERROR_CODE = "ErrorCode";
	public static final String ERROR_STRING = "ErrorString";

	/**
	 * ID carries the row key in delete, queryByPrimarykey and increaseByOne. TAG_OS with
	 * OS_PLATFORM is appended to each request by addCommonParameters, so methods that add it
	 * themselves send the OS pair twice, both with the same value.
	 */
	public static final String ID = "Id";
	public static final String TAG_OS = "OS";
	public static final String OS_PLATFORM = "ANDROID";

	public static final String RESPONSE_OBJECT = "ResponseObject";
	public static final String CATEGORY_LIST = "CategoryList";
	public static final String OBJECT_TYPE = "ObjectType";
	public static final String COMMENT_TYPE = "CommentType";
	public static final String MESSAGE_TYPE = "IsAtme";

	public static final String MESSAGE_TYPE_ALL = "0";
	public static final String MESSAGE_TYPE_PRIVATE = "1";
	public static final String MESSAGE_TYPE_ATME = "2";

	/**
	 * String codes for COMMENT_TYPE; both getUserSocial overloads send their commentType argument
	 * under that key unchanged.
	 */
	public static final String COMMENT_TYPE_ALL = "0";
	public static final String COMMENT_TYPE_ZAN = "1";
	public static final String COMMENT_TYPE_COMMENT = "2";

	public static final String BONUS_POINT = "BonusPoint";

	public static final String OBJECT_TYPE_ALL = "0";
	public static final String OBJECT_TYPE_NEWS = "1";
	public static final String OBJECT_TYPE_VOICE = "2";

	/**
	 * SEND_TYPE and TYPE share the wire name "Type"; queryDynamics sends its dynamic type under
	 * SEND_TYPE, so the DYNAMIC_TYPE values travel in that same field.
	 */
	public static final String SEND_TYPE = "Type";

	public static final String SEND_TYPE_SENT = "0";
	public static final String SEND_TYPE_RECEIVED = "1";

	/**
	 * Paging and ordering field names. Wrappers send startRow and endRow as decimal text, e.g.
	 * startRow 0 and endRow 20 go out as "0" and "20".
	 */
	public static final String START_ROW = "StartRow";
	public static final String END_ROW = "EndRow";
	public static final String OBJ_NAME = "ObjectName";
	public static final String ORDER = "OrderAsc";
	public static final String ROWKEY = "RowKey";
	public static final String ORDER_STRING = "OrderString";
	public static final String COLUMN = "Column";
	public static final String VALUE = "Value";
	public static final String COUNT = "Count";

	/**
	 * Only thirdLogin sends these, inside its JSON payload rather than as form fields.
	 */
	public static final String APP_ID_NAME = "AppId";
	public static final String APP_ID = "456";

	/**
	 * Table names used as OBJ_NAME values; OBJ_NAME_USER, USER_TABLE and TABLE_USER all hold
	 * "UserTable", as OBJ_NAME_AUDIO and TABLE_AUDIO, and OBJ_NAME_ALBUM and TABLE_ALBUM, share
	 * their values.
	 */
	public static final String OBJ_NAME_ALL = "All";
	public static final String OBJ_NAME_USER = "UserTable";
	public static final String OBJ_NAME_AUDIO = "D_Audio";
	public static final String OBJ_NAME_ALBUM = "D_Album";

	/**
	 * Values for the ORDER field (OrderAsc); queryWithKeyword, queryCommon and queryCommonComplex
	 * pass their orderAsc string through unchanged.
	 */
	public static final String ORDER_ASC = "0";
	public static final String ORDER_DESC = "1";

	/**
	 * addCommonParameters also appends LOGIN_USER_ID from the logged-in user, so getFavorOrPublish
	 * and getUserFansAndFocus, which add it from their arguments, send the key twice, the explicit
	 * value first.
	 */
	public static final String USER_ID = "UserId";
	public static final String LOGIN_USER_ID = "LoginUserId";
	public static final String SEARCH_STRING = "SearchString";
	public static final String CATEGORY_ARRAY = "CategoryArray";
	/**
	 * TOP_OR_LATEST carries TOP or LATEST for getLatestTop, and FAVOR_OR_PUBLISH carries FAVOR or
	 * PUBLISH for getFavorOrPublish; the strings are sent exactly as spelled here.
	 */
	public static final String TOP_OR_LATEST = "TopOrLastest";
	public static final String TOP = "Top";
	public static final String LATEST = "Lastest";
	public static final String RECOMMAND_TYPE = "RecommandType";
	public static final String FAVOR_OR_PUBLISH = "FavorOrPublish";
	public static final String FAVOR = "Favor";
	public static final String PUBLISH = "Publish";
	public static final String PUBLISHER = "F_CRUser";
	public static final String FOLLOWED_USER_ID = "FollowedUserId";
	public static final String TYPE = "Type";
	/**
	 * Values for TYPE in follow requests; followUser and anchorFocusAndCancel forward their type
	 * argument unchanged.
	 */
	public static final String TYPE_FOCUS = "0";
	public static final String TYPE_CANCEL_FOCUS = "1";
	public static final String ENCRYPT_PASSWORD = "Pass";

	/**
	 * Keys for third-party login; USER_TOKEN and ACCOUNT_TYPE go into thirdLogin's JSON payload,
	 * and the ACCOUNT_TYPE_ constants are the string values for ACCOUNT_TYPE.
	 */
	public static final String USER_TOKEN = "UserToken";
	public static final String ACCOUNT_TYPE = "AcountType";
	public static final String ACCOUNT_TYPE_SINA = "0";
	public static final String ACCOUNT_TYPE_QQ = "1";
	public static final String ACCOUNT_TYPE_RENREN = "2";
	public static final String QQ_ID = "QQID";
	public static final String RENREN_ID = "RenRenID";
	public static final String SINA_WEIBO_ID = "WeiBoID";
	public static final String TOKEN_QQ = "QQToken";
	public static final String TOKEN_RENREN = "RenRenToken";
	public static final String TOKEN_WEIBO = "WeiBoToken";

	public static final String DYNAMIC_TYPE_ALL = "2";
	public static final String DYNAMIC_TYPE_FRIENDS = "1";
	public static final String DYNAMIC_TYPE_SENT_BY_ME = "0";
	public static final String USER_NICKNAME = "NickName";
	public static final String USER_PLACE = "UserPlace";

	public static final String NAME = "Name";
	public static final String PROFILE = "Profile";
	public static final String SEX = "Sex";
	public static final String USER_PASSWORD = "UserPwd";
	public static final String USER_LABEL = "UserLabel";
	/**
	 * USER_PHOTO and PROFILE are the same "Profile" string, so either names the same field.
	 */
	public static final String USER_PHOTO = "Profile";
	public static final String BIRTHDAY = "Birthday";
	public static final String USER_NAME = "UserName";
	public static final String ALL_INFO = "AllInfo";

	public static final String ICON = "Icon";

	public static final String FANS_COUNT = "FansCount";
	public static final String ALBUM_COUNT = "AlbumCount";
	public static final String AUDIO_COUNT = "AudioCount";
	public static final String FOLLOW_COUNT = "FollowingCount";

	public static final String FAN_ID = "FanID";
	public static final String ALBUM_ID = "AlbumID";

	public static final String PRAISE_COUNT = "PraiseCount";
	public static final String LABEL = "Label";

	public static final String AUDIO_LABEL = "AudioLabel";
	public static final String SUBJECT_ID = "SubjectID";
	public static final String OBJECT_JSON = "ObjectJson";
	/**
	 * The wire key behind IS_VIP is "UserType".
	 */
	public static final String IS_VIP = "UserType";
	public static final String JOB = "Job";
	public static final String USER_TABLE = "UserTable";
	
	public static final String ACCEPT_PUSH = "AcceptPush";
	public static final String ROOT_DIR_GUID = "RootDirGuid";

	/**
	 * Plain table-name strings for OBJ_NAME; several repeat the OBJ_NAME_ constants above with
	 * identical values.
	 */
	public static final String TABLE_ALBUM = "D_Album";
	public static final String TABLE_AUDIO = "D_Audio";
	public static final String TABLE_COMMENT = "D_Comment";
	public static final String TABLE_USER = "UserTable";
	public static final String TABLE_CATEGORY = "D_Category";
	public static final String TABLE_ACTIVITY = "D_Activity";
	public static final String TABLE_ACTIVITY_USER = "D_ActivityUser";
	public static final String TABLE_ACTIVITY_FAVOR = "D_ActivityFavor";
	public static final String TABLE_AUDIO_FAVOR = "D_AudioFavor";
	public static final String TABLE_ALBUM_SUBSCRIBE = "D_AlbumSubscribe";
	public static final String TABLE_PRIVATE_MESSAGE = "D_PrivateMsg";
	public static final String TABLE_DYNAMIC = "D_Dynamics";
	public static final String TABLE_COMPLAINT = "D_Complaint";
	public static final String TABLE_FANS = "D_UserFans";
	public static final String TABLE_MEDIA = "D_Media";
	public static final String TABLE_PROGRAM = "D_Program";

	/**
	 * Sent by getVersion as the Release field.
	 */
	public static final String REALEASE = "1";

	/**
	 * Form key for the operation code; each wrapper that posts to BASE_URL adds it, though
	 * albumSubcribeAndCancel, anchorFocusAndCancel and queryHotData add it after their other
	 * fields.
	 */
	public static final String MODEL = "model";

	/**
	 * Built lazily by getPrimaryPackageClasses and reused afterwards; holds the wrapper classes
	 * whose values callMethod maps to primitive parameter types.
	 */
	private static ArrayList<Class<?>> PRIMARY_PACKAGE_CLASSES;

	/**
	 * Key for the filter string in queryCommonComplex and deleteComplex.
	 */
	public static final String FILTER = "Filter";

	public static final int NAME_MAX_LENGTH_BYTE = 20;

	/**
	 * 根据规定要求（所给参数类型只能是基本类型包装类或String类）调用动态调用规定的方法
	 * 
	 * ********该方法required: intent中的参数不能有非规定类型的参数 方法名需与JNTV中的方法名一致
	 * 
	 * @param intent
	 *            关联activity的intent，其中的方法，与intent的Extras的key需与JNTV中的方法名一致 其中，解析的是Intent
	 *            Extras中，按key排序后的value值
	 * @return 调用方法返回的JsonObject
	 */
	public static JSONObject callMethod(Intent intent) {
		// The method name and the arguments come from the same extras; the name is read before its
		// key is dropped from the key set below.
		String methodName = intent.getStringExtra(EXTRA_METHOD);
		Bundle b = intent.getExtras();
		// Each extra other than title and method becomes an argument, so an extra the target
		// method does not declare makes the lookup fail and the call return null.
		Set<String> keyset = b.keySet();
		keyset.remove(EXTRA_TITLE);
		keyset.remove(EXTRA_METHOD);
		String[] keys = keyset.toArray(new String[keyset.size()]);
		// Arguments are ordered by sorting the key strings, not by insertion order. With keys
		// "a_obj", "b_search", "c_start", "d_end", fuzzyQuery receives them in that order. Sorting
		// is by character, so "10" sorts before "2"; pad numeric keys to one width.
		Arrays.sort(keys);

		Class<?>[] paramClazz = new Class[keys.length];
		Object[] paramValues = new Object[keys.length];

		for (int i = 0; i < keys.length; i++) {
			// Bundle values come back as objects, so an int extra arrives here as an Integer.
			paramValues[i] = b.get(keys[i]);
			Class<?> clz;
			clz = paramValues[i].getClass();
			// getDeclaredMethod matches parameter types exactly, so a boxed Integer would not find
			// an int parameter. For wrapper classes the static TYPE field yields the primitive
			// class: Integer.TYPE is int.class, Boolean.TYPE is boolean.class. Any other class,
			// such as String, is used as it is.
			if (getPrimaryPackageClasses().contains(clz)) {
				try {
					Field f = clz.getDeclaredField("TYPE");
					f.setAccessible(true);
					clz = (Class<?>) f.get(null);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			// Holds the primitive class after a successful TYPE lookup, otherwise the value's own
			// class, in which case the search below looks for a boxed parameter.
			paramClazz[i] = clz;
		}
		Method m;
		try {
			// Overloads are told apart by argument count and types: four extras typed String,
			// String, int, int select the four-argument getByCategory, and five select the one
			// taking userId. Only methods declared on JNTV are searched.
			m = JNTV.class.getDeclaredMethod(methodName, paramClazz);
			m.setAccessible(true);
			// The target is static, so the receiver is null. An exception thrown inside the target
			// arrives as InvocationTargetException and ends in the null return below.
			Object resObj = m.invoke(null, paramValues);
			// Only JSONObject results are passed back; methods returning ResponseBean, such as
			// queryHotData, and void ones yield null here as well.
			if (resObj != null && resObj instanceof JSONObject) {
				return (JSONObject) resObj;
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached on any lookup or invocation failure or a non-JSONObject result, so callers see
		// the same null they get from a request that failed inside doPost.
		return null;
	}

	/**
	 * 基本类型包装类列表
	 */
	private static ArrayList<Class<?>> getPrimaryPackageClasses() {
		// Filled on the first call; later calls return the same list.
		if (PRIMARY_PACKAGE_CLASSES == null) {
			PRIMARY_PACKAGE_CLASSES = new ArrayList<Class<?>>();
			PRIMARY_PACKAGE_CLASSES.add(Integer.class);
			PRIMARY_PACKAGE_CLASSES.add(Double.class);
			PRIMARY_PACKAGE_CLASSES.add(Float.class);
			PRIMARY_PACKAGE_CLASSES.add(Short.class);
			PRIMARY_PACKAGE_CLASSES.add(Character.class);
			PRIMARY_PACKAGE_CLASSES.add(Byte.class);
			PRIMARY_PACKAGE_CLASSES.add(Long.class);
			PRIMARY_PACKAGE_CLASSES.add(Boolean.class);
			// Void.TYPE is void.class; the other entries are the eight wrappers of Java's
			// primitive types.
			PRIMARY_PACKAGE_CLASSES.add(Void.class);
		}
		return PRIMARY_PACKAGE_CLASSES;
	}

	/****************** service enclose **********************/

	public static JSONObject getRandom(String objName) {
		// Sends only MODEL and OBJ_NAME of its own; doPost appends the common fields.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_GET_RANDOM)));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * 获取查询后的列表及相关信息
	 */
	public static JSONObject fuzzyQuery(String objName, String searchString,
			int startRow, int endRow) {
		// searchString goes out unchanged; UrlEncodedFormEntity percent-encodes it as UTF-8, so
		// spaces and non-ASCII text reach the server intact.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_FUZZY_QUERY)));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		paramList.add(new BasicNameValuePair(SEARCH_STRING, searchString));
		paramList.add(new BasicNameValuePair(START_ROW, String
				.valueOf(startRow)));
		paramList.add(new BasicNameValuePair(END_ROW, String.valueOf(endRow)));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * Delegates with a null userId, so the UserId field is left out.
	 */
	public static JSONObject getByCategory(String objName,
			String categoryArray, int startRow, int endRow) {
		return getByCategory(objName, categoryArray, startRow, endRow, null);
	}

	public static JSONObject getByCategory(String objName,
			String categoryArray, int startRow, int endRow, String userId) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_GET_BY_CATEGORY)));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		paramList.add(new BasicNameValuePair(CATEGORY_ARRAY, categoryArray));
		paramList.add(new BasicNameValuePair(START_ROW, String
				.valueOf(startRow)));
		paramList.add(new BasicNameValuePair(END_ROW, String.valueOf(endRow)));
		// UserId is added only when non-null and non-empty, so null and "" produce the same
		// request.
		if (!(userId == null || "".equals(userId))) {
			paramList.add(new BasicNameValuePair(USER_ID, userId));
		}
		return doPost(BASE_URL, paramList);
	}

	/**
	 * Same delegation as getByCategory: a null userId leaves out the UserId field.
	 */
	public static JSONObject getLatestTop(String objName,
			String topOrLatest, int startRow, int endRow) {
		return getLatestTop(objName, topOrLatest, startRow, endRow, null);
	}

	public static JSONObject getLatestTop(String objName,
			String topOrLatest, int startRow, int endRow, String userId) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_GET_LATEST_TOP)));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		// topOrLatest is sent unchanged; TOP and LATEST are the spellings defined for it above.
		paramList.add(new BasicNameValuePair(TOP_OR_LATEST, topOrLatest));
		paramList.add(new BasicNameValuePair(START_ROW, String
				.valueOf(startRow)));
		paramList.add(new BasicNameValuePair(END_ROW, String.valueOf(endRow)));
		if (!(userId == null || "".equals(userId))) {
			paramList.add(new BasicNameValuePair(USER_ID, userId));
		}
		return doPost(BASE_URL, paramList);
	}

	/**
	 * Delegates with a null userId, so no UserId field is sent.
	 */
	public static JSONObject getRecommands(String objName,
			int recommandType, int startRow, int endRow) {
		return getRecommands(objName, recommandType, startRow, endRow, null);
	}

	public static JSONObject getRecommands(String objName,
			int recommandType, int startRow, int endRow, String userId) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_GET_RECOMMANDS)));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		// recommandType is an int sent as decimal text, e.g. 1 becomes "1".
		paramList.add(new BasicNameValuePair(RECOMMAND_TYPE, String
				.valueOf(recommandType)));
		paramList.add(new BasicNameValuePair(START_ROW, String
				.valueOf(startRow)));
		paramList.add(new BasicNameValuePair(END_ROW, String.valueOf(endRow)));
		if (!(userId == null || "".equals(userId))) {
			paramList.add(new BasicNameValuePair(USER_ID, userId));
		}
		return doPost(BASE_URL, paramList);
	}

	/**
	 * Passes "" as the login user; unlike userId in getByCategory, that empty value is still sent
	 * as a LoginUserId field.
	 */
	public static JSONObject getFavorOrPublish(String objName,
			String userId, String favorOrPublish, int startRow, int endRow) {
		return getFavorOrPublish(objName, userId, favorOrPublish, "", startRow,
				endRow);
	}

	public static JSONObject getFavorOrPublish(String objName,
			String userId, String favorOrPublish, String loginUser,
			int startRow, int endRow) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_GET_FAVOR_PUBLISH)));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		paramList.add(new BasicNameValuePair(FAVOR_OR_PUBLISH, favorOrPublish));
		// This explicit LoginUserId comes before the one addCommonParameters appends from the
		// logged-in user.
		paramList.add(new BasicNameValuePair(LOGIN_USER_ID, loginUser));
		paramList.add(new BasicNameValuePair(START_ROW, String
				.valueOf(startRow)));
		paramList.add(new BasicNameValuePair(END_ROW, String.valueOf(endRow)));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * Overload without SubjectID; callMethod tells it from the next overload by argument count,
	 * six against seven.
	 */
	public static JSONObject getUserSocial(String userId, String sendType,
			String objType, String commentType, int startRow, int endRow) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_GET_USER_SOCIAL)));
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		paramList.add(new BasicNameValuePair(SEND_TYPE, sendType));
		paramList.add(new BasicNameValuePair(OBJECT_TYPE, objType));
		paramList.add(new BasicNameValuePair(COMMENT_TYPE, commentType));
		paramList.add(new BasicNameValuePair(START_ROW, String
				.valueOf(startRow)));
		paramList.add(new BasicNameValuePair(END_ROW, String.valueOf(endRow)));
		return doPost(BASE_URL, paramList);
	}

	public static JSONObject getUserSocial(String userId, String sendType,
			String objType, String subjectId, String commentType,
			int startRow, int endRow) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_GET_USER_SOCIAL)));
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		paramList.add(new BasicNameValuePair(SEND_TYPE, sendType));
		paramList.add(new BasicNameValuePair(OBJECT_TYPE, objType));
		// The only difference from the overload above: subjectId is sent under SubjectID.
		paramList.add(new BasicNameValuePair(SUBJECT_ID, subjectId));
		paramList.add(new BasicNameValuePair(COMMENT_TYPE, commentType));
		paramList.add(new BasicNameValuePair(START_ROW, String
				.valueOf(startRow)));
		paramList.add(new BasicNameValuePair(END_ROW, String.valueOf(endRow)));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * 用于获取直播间聊天内容
	 */
	public static JSONObject getLiveChats(String subjectId) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		// Literal 7 is the same value as METHOD_GET_USER_SOCIAL; unlike getUserSocial this sends
		// no user, paging, send type or comment type fields, only OBJECT_TYPE "3" and SubjectID.
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(7)));
		paramList.add(new BasicNameValuePair(OBJECT_TYPE, "3"));// 3代表直播评论互动的类型
		paramList.add(new BasicNameValuePair(SUBJECT_ID, subjectId));
		return doPost(BASE_URL, paramList);
	}

	public static JSONObject getUserMessages(String userId, String sendType,
			String isAtMe, int startRow, int endRow) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_GET_USER_MESSAGES)));
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		paramList.add(new BasicNameValuePair(SEND_TYPE, sendType));
		// isAtMe goes under the IsAtme key; MESSAGE_TYPE_ALL, MESSAGE_TYPE_PRIVATE and
		// MESSAGE_TYPE_ATME are the string values defined for it.
		paramList.add(new BasicNameValuePair(MESSAGE_TYPE, isAtMe));
		paramList.add(new BasicNameValuePair(START_ROW, String
				.valueOf(startRow)));
		paramList.add(new BasicNameValuePair(END_ROW, String.valueOf(endRow)));
		return doPost(BASE_URL, paramList);
	}

	public static JSONObject followUser(String userId, String followedUserId,
			String type) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		// type goes under TYPE ("Type"); anchorFocusAndCancel builds the same fields with the
		// literal "9".
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_FOLLOW_USER)));
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		paramList.add(new BasicNameValuePair(FOLLOWED_USER_ID, followedUserId));
		paramList.add(new BasicNameValuePair(TYPE, type));
		return doPost(BASE_URL, paramList);
	}

	public static JSONObject insertOrUpdate(JSONObject jsonObj) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_INSERT_OR_UPDATE)));
		// The whole object is serialized into one ObjectJson form field; its contents are not
		// inspected here.
		paramList.add(new BasicNameValuePair(OBJECT_JSON, jsonObj.toString()));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * @param isCascade
	 *            true级联删除明细
	 */
	public static JSONObject delete(String objName, String rowkey,
			boolean isCascade) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_DELETE_BY_PRIMARYKEY)));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		paramList.add(new BasicNameValuePair(ID, rowkey));
		// Sent as the text "true" or "false" produced by String.valueOf.
		paramList.add(new BasicNameValuePair("IsCascade", String
				.valueOf(isCascade)));
		return doPost(BASE_URL, paramList);
	}

	public static JSONObject queryByPrimarykey(String objName, String rowkey) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_QUERY_BY_PRIMARYKEY)));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		// The row key goes out unchanged under the "Id" key.
		paramList.add(new BasicNameValuePair(ID, rowkey));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * 关键字搜索
	 */
	public static JSONObject queryWithKeyword(String keyword, String objName,
			String orderField, String orderAsc, int startRow, int endRow) {
		// orderField and orderAsc go under OrderString and OrderAsc; ORDER_ASC and ORDER_DESC are
		// the string values for the latter.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_QUERY_WITH_KEYWORD)));
		paramList.add(new BasicNameValuePair(SEARCH_STRING, keyword));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		paramList.add(new BasicNameValuePair(ORDER_STRING, orderField));
		paramList.add(new BasicNameValuePair(ORDER, orderAsc));
		paramList.add(new BasicNameValuePair(START_ROW, String
				.valueOf(startRow)));
		paramList.add(new BasicNameValuePair(END_ROW, String.valueOf(endRow)));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * Same fields as queryWithKeyword plus OS, parsed through doPostInGson into a ResponseBean
	 * instead of a JSONObject; since addCommonParameters also appends OS, the request carries OS
	 * twice.
	 */
	public static ResponseBean queryWithKeywordInGson(String keyword,
	        String objName, String orderField, String orderAsc, int startRow,
	        int endRow) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_QUERY_WITH_KEYWORD)));
		paramList.add(new BasicNameValuePair(SEARCH_STRING, keyword));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		paramList.add(new BasicNameValuePair(ORDER_STRING, orderField));
		paramList.add(new BasicNameValuePair(ORDER, orderAsc));
		paramList.add(new BasicNameValuePair(START_ROW, String
		        .valueOf(startRow)));
		paramList.add(new BasicNameValuePair(END_ROW, String.valueOf(endRow)));
		paramList.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		return doPostInGson(BASE_URL, paramList);
	}

	/**
	 * 某列条件查询
	 */
	public static JSONObject queryCommon(String objName, String column,
			String value, String orderField, String orderAsc, int startRow,
			int endRow) {
		// COLUMN names one column and VALUE the value for it, with the same ordering and paging
		// fields as queryWithKeyword.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_QUERY_COMMON)));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		paramList.add(new BasicNameValuePair(COLUMN, column));
		paramList.add(new BasicNameValuePair(VALUE, value));
		paramList.add(new BasicNameValuePair(ORDER_STRING, orderField));
		paramList.add(new BasicNameValuePair(ORDER, orderAsc));
		paramList.add(new BasicNameValuePair(START_ROW, String
				.valueOf(startRow)));
		paramList.add(new BasicNameValuePair(END_ROW, String.valueOf(endRow)));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * 增加后台相关计数器的值
	 */
	public static JSONObject increaseByOne(String objName, String rowkey,
			String column) {
		// The counter is picked by table, row key and column name; no step or amount is sent.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_INCREASE_BY_ONE)));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		paramList.add(new BasicNameValuePair(ID, rowkey));
		paramList.add(new BasicNameValuePair(COLUMN, column));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * 获取验证码
	 */
	public static JSONObject sendPhoneCode(String phone) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_PHONE_CODE)));
		// "Phone" is a literal key with no constant; the number goes out unchanged.
		paramList.add(new BasicNameValuePair("Phone", phone));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * 多字段查询
	 */
	public static JSONObject queryCommonComplex(String objName, String filter,
	        String orderField, String orderAsc, int startRow, int endRow) {
		// The filter string is sent as is under Filter, the same key deleteComplex uses.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_QUERY_COMMON_COMPLEX)));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		paramList.add(new BasicNameValuePair(FILTER, filter));
		paramList.add(new BasicNameValuePair(ORDER_STRING, orderField));
		paramList.add(new BasicNameValuePair(ORDER, orderAsc));
		paramList.add(new BasicNameValuePair(START_ROW, String
				.valueOf(startRow)));
		paramList.add(new BasicNameValuePair(END_ROW, String.valueOf(endRow)));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * Like delete but selects rows by FILTER instead of a row key, and sends no IsCascade flag.
	 */
	public static JSONObject deleteComplex(String objName, String filter) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_DELETE_COMPLEX)));
		paramList.add(new BasicNameValuePair(OBJ_NAME, objName));
		paramList.add(new BasicNameValuePair(FILTER, filter));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * 获取用户动态
	 * 
	 * @param type
	 *            动态查询类型：
	 *            0:查自己发布的动态;1:查好友发布和分享的动态;2:查所有的动态
	 */
	public static JSONObject queryDynamics(String userId, String type,
			int startRow, int endRow) {
		// type goes under SEND_TYPE, whose wire name "Type" it shares with TYPE.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(METHOD_QUERY_DYNAMICS)));
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		paramList.add(new BasicNameValuePair(SEND_TYPE, type));
		paramList.add(new BasicNameValuePair(START_ROW, String
				.valueOf(startRow)));
		paramList.add(new BasicNameValuePair(END_ROW, String.valueOf(endRow)));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * 三方登录后使用此接口登录本应用
	 */
	public static JSONObject thirdLogin(String userToken, String accountType,
			String userName) {
		// Login data is sent as one JSON string in a json form field rather than as separate
		// fields; only the common fields from addCommonParameters travel beside it.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(USER_TOKEN, userToken);
			jsonObject.put(ACCOUNT_TYPE, accountType);
			jsonObject.put(APP_ID_NAME, APP_ID);
			jsonObject.put(USER_NAME, userName);
			// AllInfo is fixed to "0" and FROM to the OS string; FROM is upper case here, while
			// getVersion sends "From".
			jsonObject.put(ALL_INFO, "0");
			jsonObject.put("FROM", OS_PLATFORM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("json", jsonObject.toString()));
		// Posts over HTTPS through sdoPost to a dedicated service, so no MODEL field is sent.
		return sdoPost(SERVICE_BASE_IPS + "UserTokenLoginService", paramList);
	}

	/**
	 * 获取互动回放地址
	 */
	public static JSONObject queryReviewUrl(String segmentId, String date) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		// Literal model 23; SegmentID and Date are sent as the given strings.
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(23)));
		paramList.add(new BasicNameValuePair("SegmentID", segmentId));
		paramList.add(new BasicNameValuePair("Date", date));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * 获取版本信息
	 */
	public static JSONObject getVersion() {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		// Literal model 24; From is fixed to "0" and Release to REALEASE.
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(24)));
		paramList.add(new BasicNameValuePair("From", "0"));
		paramList.add(new BasicNameValuePair("Release", REALEASE));
		return doPost(BASE_URL, paramList);
	}

	public static ResponseBean getFindData(List<String> categoryList,
	        String userId) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		// Literal model 27; the reply is parsed by Gson into a ResponseBean.
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(27)));

		// Joins categories with a trailing comma: ["a", "b"] becomes "a,b,". A null or empty list
		// sends an empty CategoryArray value.
		String categoryInString = "";
		if (categoryList != null && categoryList.size() > 0) {

			for (int i = 0; i < categoryList.size(); i++) {
				categoryInString += categoryList.get(i) + ",";
			}
		} else {
			categoryInString = "";
		}

		paramList.add(new BasicNameValuePair(CATEGORY_ARRAY, categoryInString));
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		paramList.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		return doPostInGson(BASE_URL, paramList);
	}

	public static JSONObject phoneBind(String userId, String phoneNumber,
	        String authCode, String password) {
		// Binding data is packed into one JSON string, as in thirdLogin, and sent over HTTPS
		// through sdoPost.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Phone", phoneNumber);
			jsonObject.put("UserId", userId);
			jsonObject.put("Code", authCode);
			// TextUtils.isEmpty is true for both null and "", so either leaves Pass out of the
			// JSON.
			if (!TextUtils.isEmpty(password)) {
	            jsonObject.put("Pass", password);
            }
			jsonObject.put(TAG_OS, OS_PLATFORM);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("json", jsonObject.toString()));
		return sdoPost(JNTV.PHONE_BIND_URL, paramList);

	}

	/**
	 * Appends to the caller's list in place, so a list passed through the post helpers twice would
	 * collect these fields twice. It adds LoginUserId from the logged-in user, or "" when none;
	 * AppVer from the package versionName, or "" when unavailable; and OS.
	 */
	public static void addCommonParameters(List<NameValuePair> parmList) {
		String userId = "";
		String appver = "";
		// Reads the login user from the application object; the cast requires the app context to
		// be a JNTVApplication.
		LoginUser loginUser = ((JNTVApplication) JNTVApplication
				.getAppContext()).getLoginUser();
		if (loginUser != null) {
			userId = loginUser.getUserId();
		}
		// Any failure here, such as the package not being found, is swallowed and leaves AppVer as
		// "".
		try {
			PackageManager pm = JNTVApplication.getAppContext()
					.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(JNTVApplication.getAppContext()
					.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A null versionName is turned into "" as well.
				appver = (pi.versionName == null) ? "" : pi.versionName;
			}
		} catch (Exception ex) {
		}

		parmList.add(new BasicNameValuePair(LOGIN_USER_ID, userId));
		parmList.add(new BasicNameValuePair("AppVer", appver));
		parmList.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
	}

	/**
	 * Synchronous form POST: appends the common fields, encodes the pairs as UTF-8 form data, and
	 * returns a JSONObject only when the status is 200, the body starts with "{" and it parses. A
	 * non-200 status, a body like "[...]" or " {...}" with leading whitespace, malformed JSON, or
	 * a network or protocol error all return null after logging.
	 */
	public static JSONObject doPost(String url, List<NameValuePair> paramList) {
		addCommonParameters(paramList);
		HttpPost post = new HttpPost(url);
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);
		HttpResponse r;
		// A new client is made per call and its connection manager is shut down in finally, so no
		// connection outlives the request.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			r = client.execute(post);
			if (r != null
					&& r.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String entityStr = EntityUtils
						.toString(r.getEntity(), HTTP.UTF_8);
				// 查看字符串开头是否为“{",储存看服务器返回的json格式是否正常
				// 格式正常的json字符串，可直接转为JSONObject
				if (entityStr.startsWith("{")) {
					try {
						return new JSONObject(entityStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Same request building and reply handling as doPost, but executed by the client from
	 * HttpsClient.getHttpsClient(); thirdLogin, phoneBind and getPrivateMsg use it. Unlike doPost
	 * it does not shut that client's connection manager down afterwards.
	 */
	public static JSONObject sdoPost(String url, List<NameValuePair> paramList) {
		addCommonParameters(paramList);
	    HttpPost post = new HttpPost(url);
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);
		HttpResponse r = null;
		try {
			r = HttpsClient.getHttpsClient().execute(post);
			if (r != null
					&& r.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String entityStr = EntityUtils
						.toString(r.getEntity(), HTTP.UTF_8);
				// 查看字符串开头是否为“{",储存看服务器返回的json格式是否正常
				// 格式正常的json字符串，可直接转为JSONObject
				if (entityStr.startsWith("{")) {
					try {
						return new JSONObject(entityStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断用户昵称是否被占用
	 */
	public static JSONObject isNicknameRepeat(String userId, String nickname) {
		// Literal model 25; sends the nickname to check together with the user id.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(JNTV.MODEL, String.valueOf(25)));
		paramList.add(new BasicNameValuePair(JNTV.USER_NICKNAME, nickname));
		paramList.add(new BasicNameValuePair(JNTV.USER_ID, userId));
		return doPost(JNTV.BASE_URL, paramList);
	}

	/**
	 * 获取更新积分所需的密钥
	 */
	public static JSONObject getUpdateScoreSecretKey(String userId) {
		// Posts straight to the random-code service without a MODEL field; OS is added here and
		// again by addCommonParameters.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(JNTV.TAG_OS, JNTV.OS_PLATFORM));
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		return doPost(SCORE_UPDATE_SECRET_KEY, paramList);
	}

	/**
	 * 更新用户分数
	 */
	public static JSONObject updateScore(String userId, String encryptedScore,
			String type) {
		// The score string is forwarded under Score as given; no encryption happens in this
		// method.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(JNTV.TAG_OS, JNTV.OS_PLATFORM));
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		paramList.add(new BasicNameValuePair("Score", encryptedScore));
		paramList.add(new BasicNameValuePair("Type", type));
		return doPost(SCORE_UPDATE, paramList);
	}

	/**
	 * 更新用户分数，添加一些备注
	 */
	public static JSONObject updateScore(String userId, String encryptedScore,
			String type, String description) {
		// Same request as the three-argument overload plus a Remark field carrying the
		// description.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		paramList.add(new BasicNameValuePair("Score", encryptedScore));
		paramList.add(new BasicNameValuePair(TYPE, type));
		paramList.add(new BasicNameValuePair("Remark", description));
		return doPost(SCORE_UPDATE, paramList);
	}

	/**
	 * 获取广告
	 */
	public static JSONObject getAdvertisement(String radioId) {
		// radioId is sent under the ProgramId key to ADVERTISE_URL.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(JNTV.TAG_OS, JNTV.OS_PLATFORM));
		paramList.add(new BasicNameValuePair("ProgramId", radioId));
		return JNTV.doPost(JNTV.ADVERTISE_URL, paramList);
	}

	/**
	 * 收藏、取消收藏语音
	 */
	public static JSONObject audioCollectAndCancel(String userId, String type,
	        String audioId) {
		// Posts to CollectAudioService on the plain-HTTP base, forwarding type under TYPE
		// unchanged.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(JNTV.TAG_OS, JNTV.OS_PLATFORM));
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		paramList.add(new BasicNameValuePair(TYPE, type));
		paramList.add(new BasicNameValuePair("AudioID", audioId));
		return doPost(SERVICE_BASE_IP + "CollectAudioService", paramList);
	}

	/**
	 * 订阅与取消订阅专辑
	 */
	public static JSONObject albumSubcribeAndCancel(String userId,
	        String type, String albumID) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		paramList.add(new BasicNameValuePair(TYPE, type));
		paramList.add(new BasicNameValuePair("AlbumID", albumID));
		// MODEL is the literal "22" rather than a named constant.
		paramList.add(new BasicNameValuePair(MODEL, "22"));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * 关注与取消关注主播
	 */
	public static JSONObject anchorFocusAndCancel(String userId, String type,
	        String anchorId) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		paramList.add(new BasicNameValuePair(TYPE, type));
		paramList.add(new BasicNameValuePair(FOLLOWED_USER_ID, anchorId));
		// Literal "9" equals METHOD_FOLLOW_USER and the fields match followUser's, so both build
		// the same request for the same arguments.
		paramList.add(new BasicNameValuePair(MODEL, "9"));
		return doPost(BASE_URL, paramList);
	}

	/**
	 * 查询用户积分明细
	 */
	public static JSONObject getGradeList(String userID, String type,
	        int startRow, int endRow) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		params.add(new BasicNameValuePair(USER_ID, userID));
		// String concatenation turns a null type into the text "null"; startRow and endRow become
		// decimal text.
		params.add(new BasicNameValuePair(TYPE, "" + type));
		params.add(new BasicNameValuePair(START_ROW, "" + startRow));
		params.add(new BasicNameValuePair(END_ROW, "" + endRow));
		return doPost(SERVICE_BASE_IP + "ScoreRecordsService", params);
	}

	/**
	 * 查询用户积分排名
	 */
	public static JSONObject getGradeRanking(String userId) {
		// Plain user-id lookup on QueryPersonalScore, with no paging fields.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		params.add(new BasicNameValuePair(USER_ID, userId));
		return doPost(SERVICE_BASE_IP + "QueryPersonalScore", params);
	}

	/**
	 * 查询排名详情
	 */
	public static JSONObject getGradeRankingDetail(String userId, String type) {
		// type goes under TYPE; posts to QueryScoreTop.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		params.add(new BasicNameValuePair(USER_ID, userId));
		params.add(new BasicNameValuePair(TYPE, type));
		return doPost(SERVICE_BASE_IP + "QueryScoreTop", params);
	}

	/**
	 * 获取个人消息
	 */
	public static JSONObject getPersonMsg(String userId, int startRow,
	        int endRow) {
		// Paged query on QueryPersonalMsg; the rows are sent as decimal text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		params.add(new BasicNameValuePair(USER_ID, userId));
		params.add(new BasicNameValuePair(START_ROW, "" + startRow));
		params.add(new BasicNameValuePair(END_ROW, "" + endRow));
		return doPost(SERVICE_BASE_IP + "QueryPersonalMsg", params);
	}

	/**
	 * 个人中心的劵查询
	 */
	public static JSONObject getPersonTickets(String userID, String type) {
		// Posts to QueryTickets with the user id and type unchanged.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		params.add(new BasicNameValuePair(USER_ID, userID));
		params.add(new BasicNameValuePair(TYPE, type));
		return doPost(SERVICE_BASE_IP + "QueryTickets", params);
	}

	/**
	 * 检验二维码
	 */
	public static JSONObject checkQRCode(String userId, String code) {
		// The code travels under CODE ("Code").
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		params.add(new BasicNameValuePair(USER_ID, userId));
		params.add(new BasicNameValuePair(CODE, code));
		return doPost(SERVICE_BASE_IP + "QueryExchangeTicketInfo", params);
	}

	/**
	 * 积分兑换劵
	 */
	public static JSONObject exchangeTickets(String userID, String code,
	        String count) {
		// count is already a string and is sent unchanged under Count.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		params.add(new BasicNameValuePair(USER_ID, userID));
		params.add(new BasicNameValuePair(CODE, code));
		params.add(new BasicNameValuePair(COUNT, count));
		return doPost(SERVICE_BASE_IP + "ScoreExchangeService", params);
	}

	/**
	 * 解绑手机
	 */
	public static JSONObject unBindPhone(String userID) {
		// Sends only the user id of its own; doPost also appends LoginUserId for the logged-in
		// user.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		params.add(new BasicNameValuePair(USER_ID, userID));
		return doPost(SERVICE_BASE_IP + "UnBoundPhoneService", params);
	}

	/**
	 * 活动排名
	 */
	public static JSONObject getMyActivityGrade(String phoneNum) {
		// Identifies the user by phone number under PhoneNumber, not by user id.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		params.add(new BasicNameValuePair("PhoneNumber", phoneNum));
		return doPost(SERVICE_BASE_IP + "QueryActivityPosition", params);
	}

	/**
	 * 获取粉丝和关注
	 */
	public static JSONObject getUserFansAndFocus(String userID, String MyId,
	        String type, int startRow, int endRow) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		params.add(new BasicNameValuePair(USER_ID, userID));
		// The literal "LoginUserId" equals LOGIN_USER_ID, so with addCommonParameters this request
		// carries that key twice, MyId first.
		params.add(new BasicNameValuePair("LoginUserId", MyId));
		params.add(new BasicNameValuePair(TYPE, type));
		params.add(new BasicNameValuePair(START_ROW, "" + startRow));
		params.add(new BasicNameValuePair(END_ROW, "" + endRow));
		return doPost(SERVICE_BASE_IP + "QueryFriends", params);
	}

	/**
	 * 获取聊天记录，使用sdoPost
	 */
	public static JSONObject getPrivateMsg(String userID, String talkerId,
	        String isPrivate, String pass, int startRow, int endRow) {
		// Goes through sdoPost to the HTTPS QueryPrivateMsg service, with the pass string sent as
		// an ordinary form field.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		params.add(new BasicNameValuePair(USER_ID, userID));
		params.add(new BasicNameValuePair("SendUserId", talkerId));
		params.add(new BasicNameValuePair(TYPE, isPrivate));
		params.add(new BasicNameValuePair("Pass", pass));
		params.add(new BasicNameValuePair(START_ROW, "" + startRow));
		params.add(new BasicNameValuePair(END_ROW, "" + endRow));
		return sdoPost(SERVICE_BASE_IPS + "QueryPrivateMsg", params);
	}

	/**
	 * 获取发现页中热门数据
	 *
	 * @param objectName
	 *            表名
	 */
	public static ResponseBean queryHotData(String objectName, String style,
	        int startRow, int endRow, String userId) {
		// Fields are added before MODEL here; the literal model 28 travels with them and the reply
		// is parsed into a ResponseBean.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair(OBJ_NAME, objectName));
		paramList.add(new BasicNameValuePair("Style", style));
		paramList.add(new BasicNameValuePair(START_ROW, startRow + ""));
		paramList.add(new BasicNameValuePair(END_ROW, endRow + ""));
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		paramList.add(new BasicNameValuePair(MODEL, String.valueOf(28)));
		paramList.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		return doPostInGson(BASE_URL, paramList);
	}

	/**
	 * 查询用户信息
	 */
	public static JSONObject queryUserInfo(String userId) {
		// Posts to QueryUserInfo directly rather than through BASE_URL.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(USER_ID, userId));
		params.add(new BasicNameValuePair(TAG_OS, OS_PLATFORM));
		return doPost(SERVICE_BASE_IP + "QueryUserInfo", params);
	}

	/**
	 * Same request path as doPost, but the reply is mapped by Gson onto ResponseBean. A 200 body
	 * starting with "{" goes to Gson.fromJson, whose parse errors are unchecked and not caught
	 * here, so they reach the caller after the client is shut down; other failures return null.
	 */
	public static ResponseBean doPostInGson(String url,
	        List<NameValuePair> paramList) {
		addCommonParameters(paramList);
		Gson gson = new Gson();
		HttpPost post = new HttpPost(url);
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);
		HttpResponse r;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			r = client.execute(post);
			if (r != null
					&& r.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String entityStr = EntityUtils
						.toString(r.getEntity(), HTTP.UTF_8);
				// 查看字符串开头是否为“{",储存看服务器返回的json格式是否正常
				// 格式正常的json字符串，可直接由Gson解析
				if (entityStr.startsWith("{")) {
					return gson.fromJson(entityStr, ResponseBean.class);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

}
