/*
 * Holds one activity row mapped by Gson, with each field bound to its column name through
 * @SerializedName. Because Gson uses the same names when writing, turning an instance back into
 * JSON restores the original keys. Only name and icon have getters, and the other fields are kept
 * so that they survive that round trip.
 */
package com.landalin.jntv.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 活动的Bean(D_Activity)<br>
 * 会经Gson再转回JSON交给 RedirectActivity.redirect2Activity，所以保留全部列名(见 tablefield/CampaignField)
 */
public class ActivityBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps instances that were serialized earlier readable after fields
	 * are added, as long as the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("RowKey")
	private String id;
	@SerializedName("Name")
	private String name;
	@SerializedName("Icon")
	private String icon;
	@SerializedName("Brief")
	private String brief;
	/** 2 报名，3 投票，4 结束 **/
	@SerializedName("Status")
	private String status;
	@SerializedName("SignUpStartTime")
	private String signUpStartTime;
	@SerializedName("SignUpEndTime")
	private String signUpEndTime;
	@SerializedName("StartTime")
	private String startTime;
	@SerializedName("EndTime")
	private String endTime;
	@SerializedName("HotLine1")
	private String hotline1;
	@SerializedName("HotLine2")
	private String hotline2;
	@SerializedName("Contacts")
	private String contacts;
	@SerializedName("ParticipateCount")
	private String participateCount;
	@SerializedName("EndActivityIconGuid")
	private String endActivityIconGuid;
	@SerializedName("Del")
	private String del;
	@SerializedName("F_CRUser")
	private String crUser;
	@SerializedName("F_CRUserName")
	private String crUserName;
	@SerializedName("F_CRUserIcon")
	private String crUserIcon;
	@SerializedName("F_CRDATE")
	private String crDate;
	@SerializedName("F_CHDATE")
	private String chDate;

	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
}
