/*
 * Maps one audio row, or a row that refers to an audio such as a favourite, through Gson's
 * @SerializedName keys. Every value, counts and duration included, is kept as the raw string from
 * the server, so callers parse numbers themselves. getAudioId picks the referenced id over the
 * row's own key. isOperated is the only field that can be changed after parsing.
 */
package com.landalin.jntv.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 声音的Bean(D_Audio)<br>
 * JSON键名见 tablefield/AudioField
 */
public class AudioBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The row's own key. In a referring row this is the key of that row, not the audio's, which is
	 * why getAudioId prefers audioId.
	 */
	@SerializedName("RowKey")
	private String id;
	/** 收藏、排行等关联行里的声音ID **/
	@SerializedName("AudioID")
	private String audioId;
	@SerializedName("Name")
	private String name;
	@SerializedName("Icon")
	private String icon;
	/**
	 * Key of the stored audio file, kept apart from the row id.
	 */
	@SerializedName("FileGuid")
	private String guid;
	@SerializedName("F_CRUser")
	private String userId;
	@SerializedName("F_CRUserName")
	private String userName;
	/** 时长，秒 **/
	@SerializedName("Length")
	private String length;
	@SerializedName("PlayTimes")
	private String playNum;
	/**
	 * The praise count, read from PraiseTimes.
	 */
	@SerializedName("PraiseTimes")
	private String goodTime;
	@SerializedName("CommentTimes")
	private String commentNum;
	@SerializedName("F_CRDATE")
	private String createDate;
	@SerializedName("F_CHDATE")
	private String changeDate;
	@SerializedName("Brief")
	private String simpleIntro;
	@SerializedName("AlbumID")
	private String albumId;
	@SerializedName("AlbumName")
	private String albumName;
	/** 分类ID和名称，逗号分隔 **/
	@SerializedName("CategoryList")
	private String categoryList;
	@SerializedName("Label")
	private String label;
	/** 0 草稿，1 待审核，2 已发布 **/
	@SerializedName("F_SYZT")
	private String approveStatus;
	/**
	 * The rejection text that goes with approveStatus.
	 */
	@SerializedName("RebutReason")
	private String failReason;
	/** "1" 已收藏，"0" 未收藏 **/
	@SerializedName("IsOperated")
	private String isOperated;

	public String getId() {
		return id;
	}
	/** 没有AudioID时即为本行的RowKey **/
	public String getAudioId() {
		// For example, a favourite row with AudioID "x" returns "x", and a plain audio row returns
		// its RowKey.
		return audioId != null ? audioId : id;
	}
	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public String getGuid() {
		return guid;
	}
	public String getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public String getLength() {
		return length;
	}
	public String getPlayNum() {
		return playNum;
	}
	public String getGoodTime() {
		return goodTime;
	}
	public String getCommentNum() {
		return commentNum;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getChangeDate() {
		return changeDate;
	}
	public String getSimpleIntro() {
		return simpleIntro;
	}
	public String getAlbumName() {
		return albumName;
	}
	public String getApproveStatus() {
		return approveStatus;
	}
	public String getFailReason() {
		return failReason;
	}
	public String getIsOperated() {
		return isOperated;
	}
	/**
	 * This updates only this object. The value is the string "1" or "0", as in the field comment.
	 */
	public void setIsOperated(String isOperated) {
		this.isOperated = isOperated;
	}
}
