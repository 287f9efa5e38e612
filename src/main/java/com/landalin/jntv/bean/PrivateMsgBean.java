/*
 * Carries one private message between users. Gson maps the server's JSON keys onto the fields
 * through the SerializedName annotations, and plain getters and setters expose them. Every value,
 * dates and ids included, is kept as a String, so callers parse them as needed.
 */
package com.landalin.jntv.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 私信的Bean<br>
 *
 */
public class PrivateMsgBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Gson fills this from the JSON key Content; a missing key leaves it null.
	 */
	@SerializedName("Content")
	private String content;
	
	/**
	 * The To fields describe the receiving user, while the crUser fields below describe the
	 * sender.
	 */
	@SerializedName("ToUserName")
	private String toUserName;
	@SerializedName("ToUserID")
	private String toUserID;
	@SerializedName("ToUserIcon")
	private String toUserIcon;
	
	/** 发送者IGUID **/
	@SerializedName("F_CRUser")
	private String crUser;
	
	/** 发送者名称 **/
	@SerializedName("F_CRUserName")
	private String crUserName;
	
	/** 发送者头像GUID **/
	@SerializedName("F_CRUserIcon")
	private String crUserIcon;
	
	/** 发送时间 **/
	@SerializedName("F_CRDATE")
	private String crDate;
	
	/**
	 * The server's RowKey is exposed as the message id through getId and setId.
	 */
	@SerializedName("RowKey")
	private String id;
	
	
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getCrUser() {
		return crUser;
	}
	public void setCrUser(String crUser) {
		this.crUser = crUser;
	}
	public String getCrUserName() {
		return crUserName;
	}
	public void setCrUserName(String crUserName) {
		this.crUserName = crUserName;
	}
	public String getCrUserIcon() {
		return crUserIcon;
	}
	public void setCrUserIcon(String crUserIcon) {
		this.crUserIcon = crUserIcon;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getToUserName() {
		return toUserName;
	}
	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}
	public String getToUserID() {
		return toUserID;
	}
	public void setToUserID(String toUserID) {
		this.toUserID = toUserID;
	}
	public String getToUserIcon() {
		return toUserIcon;
	}
	public void setToUserIcon(String toUserIcon) {
		this.toUserIcon = toUserIcon;
	}
	public String getCrDate() {
		return crDate;
	}
	public void setCrDate(String crDate) {
		this.crDate = crDate;
	}
	/**
	 * Static accessor for the serialization version constant; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
	

	
}
