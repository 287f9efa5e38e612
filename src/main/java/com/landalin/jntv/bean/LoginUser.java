/*
 * Keeps the logged-in user's main fields together with the full user JSON, and saves or restores
 * them as one set of SharedPreferences entries. The JSON constructor reads from a server row,
 * saveToLocal writes every field, and readFromLocal rebuilds an instance with the same defaults as
 * the no-argument constructor, so a user that was never saved reads back as the logged-out object.
 * Setters change only memory until saveToLocal is called again.
 */
package com.landalin.jntv.bean;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * 登录用户<br>
 * 保留服务器返回的用户JSON(UserTable行)，并从中取出常用字段；
 * 未登录时为一个userId为空的对象。用 saveToLocal / readFromLocal 存取"login"配置。
 */
public class LoginUser {

	/**
	 * These constants are both the JSON keys read in the constructor and the preference keys.
	 * KEY_VIP is read as a string from JSON but stored as a boolean in preferences.
	 */
	private static final String KEY_USER_ID = "UserId";
	private static final String KEY_USER_NAME = "UserName";
	private static final String KEY_PASSWORD = "UserPwd";
	private static final String KEY_PHOTO = "Profile";
	private static final String KEY_CATEGORY_LIST = "CategoryList";
	private static final String KEY_ROOT_DIR = "RootDirGuid";
	private static final String KEY_VIP = "UserType";
	private static final String KEY_JSON = "UserJSON";

	/**
	 * Every string defaults to "", so a logged-out user returns empty strings from its getters and
	 * never null.
	 */
	private String userId = "";
	private String userName = "";
	private String password = "";
	private String userPhoto = "";
	private String categoryList = "";
	private String rootDirGUID = "";
	/** UserType为"1"时是VIP，发布的声音无需审核 **/
	private boolean vip;
	/** 用户JSON的字符串 **/
	private String userJSON = "";

	/** 未登录的用户 **/
	public LoginUser() {
	}

	/**
	 * 由登录返回的用户JSON生成
	 * @param user UserTable的一行(UserId或RowKey, UserName, Profile, CategoryList, RootDirGuid, UserType...)
	 * @param password 登录密码
	 */
	public LoginUser(JSONObject user, String password) {
		// Uses UserId and falls back to RowKey. If both are missing, optString returns "".
		userId = user.optString(KEY_USER_ID, user.optString("RowKey"));
		userName = user.optString(KEY_USER_NAME);
		userPhoto = user.optString(KEY_PHOTO);
		categoryList = user.optString(KEY_CATEGORY_LIST);
		rootDirGUID = user.optString(KEY_ROOT_DIR);
		// "1" gives true, while "0", any other value or a missing key gives false.
		vip = "1".equals(user.optString(KEY_VIP));
		userJSON = user.toString();
		// A null password is stored as "" so the non-null rule for the string fields still holds.
		this.password = password == null ? "" : password;
	}

	/**
	 * 保存到"login"配置
	 */
	public static void saveToLocal(SharedPreferences sp, LoginUser user) {
		// commit writes synchronously and returns a success flag, which is ignored here.
		sp.edit().putString(KEY_USER_ID, user.userId)
				.putString(KEY_USER_NAME, user.userName)
				.putString(KEY_PASSWORD, user.password)
				.putString(KEY_PHOTO, user.userPhoto)
				.putString(KEY_CATEGORY_LIST, user.categoryList)
				.putString(KEY_ROOT_DIR, user.rootDirGUID)
				.putBoolean(KEY_VIP, user.vip)
				.putString(KEY_JSON, user.userJSON)
				.commit();
	}

	/**
	 * 从"login"配置读取，没有保存过时返回未登录的用户
	 */
	public static LoginUser readFromLocal(SharedPreferences sp) {
		// Each read falls back to the same default as a new LoginUser, so missing keys give "" or
		// false.
		LoginUser user = new LoginUser();
		user.userId = sp.getString(KEY_USER_ID, "");
		user.userName = sp.getString(KEY_USER_NAME, "");
		user.password = sp.getString(KEY_PASSWORD, "");
		user.userPhoto = sp.getString(KEY_PHOTO, "");
		user.categoryList = sp.getString(KEY_CATEGORY_LIST, "");
		user.rootDirGUID = sp.getString(KEY_ROOT_DIR, "");
		user.vip = sp.getBoolean(KEY_VIP, false);
		user.userJSON = sp.getString(KEY_JSON, "");
		return user;
	}

	public String getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUserPhoto() {
		return userPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}
	public String getCategoryList() {
		return categoryList;
	}
	public void setCategoryList(String categoryList) {
		this.categoryList = categoryList;
	}
	public String getRootDirGUID() {
		return rootDirGUID;
	}
	public boolean isVip() {
		return vip;
	}
	public String getUserJSON() {
		return userJSON;
	}
	public void setUserJSON(String userJSON) {
		this.userJSON = userJSON;
	}
}
