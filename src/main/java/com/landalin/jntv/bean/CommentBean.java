/*
 * Holds one praise, comment or reply row. Gson can fill it straight from JSON keys, or it can be
 * built through the full constructor. The getters use friendlier names for the creator fields, so
 * getUserId returns crUser. rowKey, commentType, replyId and chDate have no getters and are only
 * carried along.
 */
package com.landalin.jntv.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 评论、赞的Bean(D_Comment)<br>
 * 由Gson直接生成，或由 gson/CommentDeserializer 经构造函数生成
 */
public class CommentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("RowKey")
	private String rowKey;
	/** 1 赞，2 评论，3 回复 **/
	@SerializedName("CommentType")
	private String commentType;
	@SerializedName("Content")
	private String content;
	@SerializedName("F_CRDATE")
	private String crDate;
	@SerializedName("F_CHDATE")
	private String chDate;
	@SerializedName("F_CRUser")
	private String crUser;
	@SerializedName("F_CRUserIcon")
	private String crUserIcon;
	@SerializedName("F_CRUserName")
	private String crUserName;
	/** 1 动态，2 声音，3 直播，4 活动 **/
	@SerializedName("ObjectType")
	private String objectType;
	@SerializedName("ReplyID")
	private String replyId;
	@SerializedName("SubjectID")
	private String subjectId;
	@SerializedName("SubjectName")
	private String subjectName;
	@SerializedName("ToUserID")
	private String toUserId;
	@SerializedName("ToUserIcon")
	private String toUserIcon;
	@SerializedName("ToUserName")
	private String toUserName;

	/**
	 * The arguments map one to one onto the fields in declared order. subjectName is not among
	 * them, so an instance built this way has a null getSubjectName until something else sets the
	 * field.
	 */
	public CommentBean(String rowKey, String commentType, String content, String crDate,
			String chDate, String crUser, String crUserIcon, String crUserName, String objectType,
			String replyId, String subjectId, String toUserId, String toUserIcon, String toUserName) {
		this.rowKey = rowKey;
		this.commentType = commentType;
		this.content = content;
		this.crDate = crDate;
		this.chDate = chDate;
		this.crUser = crUser;
		this.crUserIcon = crUserIcon;
		this.crUserName = crUserName;
		this.objectType = objectType;
		this.replyId = replyId;
		this.subjectId = subjectId;
		this.toUserId = toUserId;
		this.toUserIcon = toUserIcon;
		this.toUserName = toUserName;
	}

	/**
	 * This is the author of the comment, read from F_CRUser, not the user it replies to (see
	 * getToUserId).
	 */
	public String getUserId() {
		return crUser;
	}
	public String getUserName() {
		return crUserName;
	}
	public String getUserIcon() {
		return crUserIcon;
	}
	public String getToUserId() {
		return toUserId;
	}
	public String getToUserName() {
		return toUserName;
	}
	public String getToUserIcon() {
		return toUserIcon;
	}
	public String getContent() {
		return content;
	}
	public String getCrDate() {
		return crDate;
	}
	public String getObjectType() {
		return objectType;
	}
	public String getSubjectId() {
		return subjectId;
	}
	public String getSubjectName() {
		return subjectName;
	}
}
