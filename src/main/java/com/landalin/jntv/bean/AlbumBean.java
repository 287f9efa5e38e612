/*
 * Maps one album row, or a row that refers to an album such as a subscription, from JSON through
 * Gson's @SerializedName keys. getAlbumId chooses which id identifies the album. isOperated is the
 * one field with a setter, so the UI can change the subscribed flag locally. toString writes the
 * object back out as JSON under the same column names.
 */
package com.landalin.jntv.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 专辑的Bean(D_Album)<br>
 * JSON键名见 tablefield/AlbumField
 */
public class AlbumBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("RowKey")
	private String id;
	/** 订阅、排行等关联行里的专辑ID **/
	@SerializedName("AlbumID")
	private String albumId;
	@SerializedName("Name")
	private String name;
	@SerializedName("Icon")
	private String icon;
	@SerializedName("F_CRUser")
	private String userId;
	@SerializedName("F_CRUserName")
	private String userName;
	@SerializedName("AudioCount")
	private String audioNum;
	/** 分类ID，逗号分隔 **/
	@SerializedName("CategoryList")
	private String categoryList;
	/** 分类名称，逗号分隔 **/
	@SerializedName("Label")
	private String labelList;
	@SerializedName("Brief")
	private String simpleIntro;
	@SerializedName("F_CRDATE")
	private String createDate;
	@SerializedName("F_CHDATE")
	private String changeDate;
	/** "1" 已订阅，"0" 未订阅 **/
	@SerializedName("IsOperated")
	private String isOperated;

	public String getId() {
		return id;
	}
	/** 没有AlbumID时即为本行的RowKey **/
	public String getAlbumId() {
		// For example, a subscription row with AlbumID "a1" and RowKey "r9" returns "a1", while a
		// plain album row with no AlbumID returns its own RowKey.
		return albumId != null ? albumId : id;
	}
	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public String getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public String getAudioNum() {
		return audioNum;
	}
	public String getLabelList() {
		return labelList;
	}
	public String getSimpleIntro() {
		return simpleIntro;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getChangeDate() {
		return changeDate;
	}
	public String getIsOperated() {
		return isOperated;
	}
	/**
	 * This changes only this copy. The new value shows up in toString output but is not sent
	 * anywhere by this class.
	 */
	public void setIsOperated(String isOperated) {
		this.isOperated = isOperated;
	}
	/** 本行的JSON(如交给ModifyAlbumActivity) **/
	@Override
	public String toString() {
		// Gson writes the @SerializedName names such as "RowKey" and "IsOperated", and by default
		// it leaves out fields that are null.
		return new Gson().toJson(this);
	}
}
