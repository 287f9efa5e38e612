/*
 * Holds one campaign's details as plain strings: creator, start and end times, sign-up window,
 * hotlines, contacts, status and participant count. It is Serializable and declares no accessors
 * for its private fields.
 */
package com.landalin.jntv.bean;

import java.io.Serializable;

/**
 * 活动详情Bean<br>
 *
 */
public class CampaignBean implements Serializable {

    private static final long serialVersionUID = 1L;

	private String crUser;//创建用户
	private String crUserName;
	private String crUserIcon;
	private String del;
	private String startTime;
	private String icon;
	private String endTime;
	private String name;
	private String brief;//内容
	private String hotline1;
	private String hotline2;
	private String status;
	private String crDate;
	private String chDate;
	private String signUpStartTime;
	private String signUpEndTime;
	private String contacts;
	private String endActivityIconGuid;
	private String participateCount;


}
