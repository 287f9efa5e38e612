/*
 * Column-name constants for campaign records: name, brief, icon, two hotlines and contacts,
 * sign-up and run time windows, participant count, status, and creator fields. Unlike most of
 * these classes, it declares no tableName constant.
 */
package com.landalin.jntv.tablefield;

public class CampaignField {
	
    public static final String hotline1="HotLine1";
    public static final String endActivityIconGuid="EndActivityIconGuid";
    public static final String signUpEndTime = "SignUpEndTime";
    public static final String startTime = "StartTime";
    public static final String endTime = "EndTime";
    public static final String participateCount = "ParticipateCount";
    public static final String chDate = "F_CHDATE";
    public static final String contacts = "Contacts";
    public static final String crUser = "F_CRUser";
    public static final String name = "Name";
    public static final String hotline2 = "HotLine2";
    public static final String icon = "Icon";
    public static final String brief = "Brief";
    public static final String crDate = "F_CRDATE";
    public static final String crUserName = "F_CRUserName";
    public static final String crUserIcon = "F_CRUserIcon";
    public static final String del = "Del";
    /**
     * Sign-up has its own window, from signUpStartTime to signUpEndTime, kept apart from startTime
     * and endTime.
     */
    public static final String signUpStartTime = "SignUpStartTime";
    public static final String status = "Status";
	
	
}
