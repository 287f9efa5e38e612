/*
 * Maps one anchor (user) row from JSON through Gson. getUserId falls back to the row's own key
 * when no UserId is present. The follow flag and the fan count have setters so the UI can update
 * them locally after a follow or unfollow.
 */
package com.landalin.jntv.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 主播的Bean(UserTable)<br>
 * JSON键名见 tablefield/UserTableField
 */
public class AnchorBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("RowKey")
	private String id;
	@SerializedName("UserId")
	private String userId;
	@SerializedName("UserName")
	private String name;
	@SerializedName("Profile")
	private String icon;
	@SerializedName("SimpleIntro")
	private String simpleIntro;
	@SerializedName("AudioCount")
	private String audioNum;
	@SerializedName("FansCount")
	private String fansNum;
	/** "1" 已认证 **/
	@SerializedName("Style")
	private String isVerify;
	/** "1" 已关注，"0" 未关注 **/
	@SerializedName("IsOperated")
	private String isOperated;

	public String getId() {
		return id;
	}
	/** 没有UserId时即为本行的RowKey **/
	public String getUserId() {
		// A row from a follow list carries UserId, while a row from the user table itself has only
		// RowKey, and either way this returns an id.
		return userId != null ? userId : id;
	}
	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public String getSimpleIntro() {
		return simpleIntro;
	}
	public String getAudioNum() {
		return audioNum;
	}
	public String getFansNum() {
		return fansNum;
	}
	/**
	 * The count is a string. Any change in the number is worked out by the caller, not here.
	 */
	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}
	public String getIsVerify() {
		return isVerify;
	}
	public String getIsOperated() {
		return isOperated;
	}
	public void setIsOperated(String isOperated) {
		this.isOperated = isOperated;
	}
}
